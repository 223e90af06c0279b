// Stand-in for the host engine's debug-loop event (com.mathworks.mvm.eventmgr.prompt), written from its callers.
package com.mathworks.mvm.eventmgr.prompt;

import com.mathworks.mvm.eventmgr.FirableMvmEvent;

/** Entering or leaving a debug or keyboard prompt. */
public class DebugLoopEvent implements FirableMvmEvent {
    public enum LoopState { ENTERED, EXITED }

    private final LoopState fState;
    private final InputRequester fWhichLoop;

    public DebugLoopEvent(LoopState state, InputRequester whichLoop) {
        fState = state;
        fWhichLoop = whichLoop;
    }

    public LoopState getState() {
        return fState;
    }

    public InputRequester getWhichLoop() {
        return fWhichLoop;
    }
}
