// Stand-in for the host engine's "waiting for input at the prompt" event (com.mathworks.mvm.eventmgr.prompt).
package com.mathworks.mvm.eventmgr.prompt;

import com.mathworks.mvm.eventmgr.FirableMvmEvent;

/** Fired each time the engine is back at its prompt. */
public class IqmInputRequestEvent implements FirableMvmEvent {
    private final InputRequester fRequester;

    public IqmInputRequestEvent(InputRequester requester) {
        fRequester = requester;
    }

    public InputRequester getRequester() {
        return fRequester;
    }
}
