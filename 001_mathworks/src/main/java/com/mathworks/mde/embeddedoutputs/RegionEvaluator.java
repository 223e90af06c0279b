package com.mathworks.mde.embeddedoutputs;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.cmdwin.CmdWinMLIF;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.MatlabBusyIdleStateManager;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MatlabDesktopServices;

public final class RegionEvaluator {

    /**
     * Holds the status to restore when execution ends. It is static and shared, so a second
     * mark-as-executing before done overwrites the saved state. It stays null until the first
     * mark.
     */
    private static MLExecutionEvent.InterpretedStatus sPreviousState = null;

    /**
     * Marks the editor as executing. The MATLAB desktop and the busy/idle
     * state manager are told that MATLAB is busy, and the cached command
     * window state is cleared.
     */
    public static void markEditorAsExecuting() {
        // Check to see if the java desktop exists. If it doesn't exist
        // don't do anything. We are only interested in setting the statuses
        // if the MATLAB desktop is present in the Java JVM.
        if (!NativeMatlab.desktopRequestedAtStartup()) {
            return;
        }

        // The event must be built before the listeners are told, because building it also records
        // the previous state.
        MLExecutionEvent event = setStatuses();
        
        ((MLDesktop) MatlabDesktopServices.getDesktop()).stateChanged(event);
        MatlabBusyIdleStateManager.getInstance().stateChanged(event);

        // Cleared after the listeners are notified, so the command window does not keep a stale
        // status.
        CmdWinMLIF.clearCachedState();
    }

    /**
     * Figure out what the new state of the MATLAB should be. If the profiler
     * is on, we want the MATLAB desktop to go to the profiler BUSY state.
     */
    private static MLExecutionEvent setStatuses() {
        MLDesktop mlDesktop = (MLDesktop) MatlabDesktopServices.getDesktop();
        // The event starts with the desktop's current status; setStatuses reads it and replaces it.
        MLExecutionEvent event = MLExecutionEvent.getInstance(mlDesktop, 0,
                mlDesktop.getMatlabStatus());
        return setStatuses(event);
    }

    /**
     * Figure out what the new state of the MATLAB should be. If the profiler
     * is on, we want the MATLAB desktop to go to the profiler BUSY state.
     * @param event the MLExecutionEvent to be changed.
     */
    private static MLExecutionEvent setStatuses(final MLExecutionEvent event) {
        // Always get the current state of the MATLAB desktop.
        sPreviousState = event.getInterpretedStatus();
        MLExecutionEvent.InterpretedStatus status = MLExecutionEvent.InterpretedStatus.BUSY;

        // Check to see if the profiler is on, but the MATLAB desktop
        // didn't get updated with this state. In this case, we will
        // mark the state of the desktop as BUSY and PROFILING.
        final boolean stillProfiling = sPreviousState
                .equals(MLExecutionEvent.InterpretedStatus.BUSY_AND_PROFILING)
                || sPreviousState
                        .equals(MLExecutionEvent.InterpretedStatus.PROFILER_ON)
                || sPreviousState
                        .equals(MLExecutionEvent.InterpretedStatus.IDLE_AND_PROFILING);
        if (stillProfiling) {
            status = MLExecutionEvent.InterpretedStatus.BUSY_AND_PROFILING;
        }

        // Check to see if the profiler was on, but the desktop was marked
        // as idle and profiling. Return to the proper idle state when the
        // statuses are set back to idle.
        if (sPreviousState
                .equals(MLExecutionEvent.InterpretedStatus.PROFILER_ON)) {
            sPreviousState = MLExecutionEvent.InterpretedStatus.IDLE_AND_PROFILING;
        } else if (sPreviousState
                .equals(MLExecutionEvent.InterpretedStatus.PROFILER_OFF)) {
            sPreviousState = MLExecutionEvent.InterpretedStatus.IDLE;
        }

        event.setStatus(0, status);
        return event;
    }

    /**
     * Marks the editor as done executing by restoring the state that the
     * desktop had before execution started.
     */
    public static void markEditorAsDoneExecuting() {
        // Check to see if the java desktop exists. If it doesn't exist
        // don't do anything. We are only interested in unsetting the busy
        // state if the MATLAB desktop is present in the Java JVM.
        if (!NativeMatlab.desktopRequestedAtStartup()) {
            return;
        }

        // If we were never executing, use the idle state.
        if (sPreviousState == null) {
            sPreviousState = MLExecutionEvent.InterpretedStatus.IDLE;
        }

        final MLDesktop mlDesktop = (MLDesktop) MatlabDesktopServices.getDesktop();
        final MLExecutionEvent mlExecutionEvent = MLExecutionEvent.getInstance(
                mlDesktop, 0, sPreviousState);
        // The status is set explicitly even though it was given to getInstance, so the restored
        // state is applied to the event.
        mlExecutionEvent.setStatus(0, sPreviousState);

        mlDesktop.stateChanged(mlExecutionEvent);
        MatlabBusyIdleStateManager.getInstance().stateChanged(mlExecutionEvent);
    }
}
