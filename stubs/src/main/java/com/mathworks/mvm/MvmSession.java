// Stand-in for the host engine's session (com.mathworks.mvm), written from its callers.
package com.mathworks.mvm;

import com.mathworks.mvm.eventmgr.EventMgr;

public final class MvmSession {
    private MvmSession() {
    }

    public static EventMgr getEventMgr() {
        return EventMgr.get();
    }
}
