// Stand-in for the desktop services layer's execution state event (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

/**
 * The engine's execution state: the raw status code (0 idle, 1 busy, as Matlab.getExecutionStatus
 * reads it) and the interpreted status that the tools show.
 */
public class MLExecutionEvent extends javax.swing.event.ChangeEvent {
    public enum InterpretedStatus {
        INITIALIZING, IDLE, BUSY, PAUSED, AT_BREAKPOINT, AWAITING_INPUT, COMPLETING_BLOCK,
        BUSY_AND_PROFILING, IDLE_AND_PROFILING, PROFILER_ON, PROFILER_OFF
    }

    private int fStatus;
    private InterpretedStatus fInterpretedStatus;
    private InterpretedStatus fPrevious;

    public MLExecutionEvent(Object source, int status, InterpretedStatus interpreted) {
        super(source);
        fStatus = status;
        fInterpretedStatus = interpreted;
    }

    public static MLExecutionEvent getInstance(Object source, int status, InterpretedStatus interpreted) {
        return new MLExecutionEvent(source, status, interpreted);
    }

    public int getStatus() {
        return fStatus;
    }

    public InterpretedStatus getInterpretedStatus() {
        return fInterpretedStatus;
    }

    public void setStatus(int status, InterpretedStatus interpreted) {
        fPrevious = fInterpretedStatus;
        fStatus = status;
        fInterpretedStatus = interpreted;
    }

    /** Running a command (with or without the profiler). */
    public boolean isCommandBusy() {
        return fInterpretedStatus == InterpretedStatus.BUSY || fInterpretedStatus == InterpretedStatus.BUSY_AND_PROFILING;
    }

    /** The engine waits for the user's input (input() or keyboard). */
    public boolean isEnteringInputMode() {
        return fInterpretedStatus == InterpretedStatus.AWAITING_INPUT && fPrevious != InterpretedStatus.AWAITING_INPUT;
    }

    /** The engine stops in the debugger (K>> prompt). */
    public boolean isEnteringKeyboardMode() {
        return fInterpretedStatus == InterpretedStatus.AT_BREAKPOINT && fPrevious != InterpretedStatus.AT_BREAKPOINT;
    }

    /** The command has ended and the engine is back at its prompt (with or without the profiler). */
    public boolean isCommandOver() {
        return fInterpretedStatus == InterpretedStatus.IDLE || fInterpretedStatus == InterpretedStatus.IDLE_AND_PROFILING;
    }

    /** A command is running or its block is being completed. */
    public boolean isCommandInProgress() {
        return isCommandBusy() || fInterpretedStatus == InterpretedStatus.COMPLETING_BLOCK;
    }

    /** The engine waits for the user's input (input() or keyboard). */
    public boolean isAwaitingInput() {
        return fInterpretedStatus == InterpretedStatus.AWAITING_INPUT;
    }

    /** The engine stands at the debugger's keyboard prompt (at a breakpoint or paused). */
    public boolean isAtKeyboard() {
        return fInterpretedStatus == InterpretedStatus.AT_BREAKPOINT || fInterpretedStatus == InterpretedStatus.PAUSED;
    }

    /** Raised by the engine side, not by a desktop component (which raises its own events to restore a state). */
    public boolean fromInterpreter() {
        return !(getSource() instanceof java.awt.Component);
    }
}
