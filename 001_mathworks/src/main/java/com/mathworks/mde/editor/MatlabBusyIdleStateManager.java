package com.mathworks.mde.editor;

import com.mathworks.mde.cmdwin.CmdWinSinkRegistrar;
import com.mathworks.mde.editor.plugins.editordataservice.MatlabClientUtilities;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import javax.swing.event.ChangeEvent;

/**
 * This class manages listeners to the busy/idle state of MATLAB.
 *
 * The listener is notified as soon as the state changes, so no change
 * will be ignored, even if it happens quickly.
 */
public class MatlabBusyIdleStateManager extends BusyIdleStateManager implements MLExecutionListener
{
    /**
     * Read once at class load; under the web UI, stateChanged ignores every event.
     */
    private static volatile boolean isWebUI = CmdWinSinkRegistrar.isWebuiEnabled();

    private static MatlabBusyIdleStateManager sSingleton = null;

    /**
     * Return an instance of MatlabBusyIdleStateManager
     */
    public static synchronized MatlabBusyIdleStateManager getInstance()
    {
        if (sSingleton == null) {
            sSingleton = new MatlabBusyIdleStateManager();

            // Registered only once, on first creation, and removed on the "shutdown" global event.
            MLExecuteServices.addMLExecutionListener(sSingleton);
            GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
                public void actionPerformed(String eventName) {
                    MLExecuteServices.removeMLExecutionListener(sSingleton);
                }
            });
        }

        return sSingleton;
    }

    /** Handle change in MATLAB state
     */
    public void stateChanged(ChangeEvent e) {
        // Events are ignored under the web UI or when isJSD() is true, so neither the busy flag
        // nor listeners change then.
        if (!isWebUI && !MatlabClientUtilities.isJSD()) {
            // Assumes every event delivered here is an MLExecutionEvent; anything else throws
            // ClassCastException.
            MLExecutionEvent mlee = (MLExecutionEvent)e;
            MLExecutionEvent.InterpretedStatus is = mlee.getInterpretedStatus();
            boolean busy = MatlabBusyIdleStateManager.statusMeansBusy(is);
            boolean idle = MatlabBusyIdleStateManager.statusMeansIdle(is);

            // The flag is set for every status, but listeners are told only about busy or idle
            // statuses; any other status clears the flag silently.
            fIsBusy.set(busy);

            if (busy) {
                notifyListeners(busy);
            }
            else if (idle) {
                notifyListeners(busy);
            }
        }
    }

    /** MATLAB 'busy' predicate.
     *
     * @param is The input state.
     * @return Whether the MATLAB state is busy.
     */
    private static boolean statusMeansBusy(MLExecutionEvent.InterpretedStatus is) {
        return((is == MLExecutionEvent.InterpretedStatus.BUSY) ||
               (is == MLExecutionEvent.InterpretedStatus.BUSY_AND_PROFILING));
    }

    /** MATLAB 'idle' predicate.
     *
     * @param is The input state.
     * @return Whether the MATLAB state is idle.
     */
    private static boolean statusMeansIdle(MLExecutionEvent.InterpretedStatus is) {
        // Waiting for input, paused and stopped at a breakpoint all count as idle, since MATLAB is
        // not running code then.
        return((is == MLExecutionEvent.InterpretedStatus.IDLE) ||
               (is == MLExecutionEvent.InterpretedStatus.IDLE_AND_PROFILING) ||
               (is == MLExecutionEvent.InterpretedStatus.AWAITING_INPUT) ||
               (is == MLExecutionEvent.InterpretedStatus.PAUSED) ||
               (is == MLExecutionEvent.InterpretedStatus.AT_BREAKPOINT));
    }

}
