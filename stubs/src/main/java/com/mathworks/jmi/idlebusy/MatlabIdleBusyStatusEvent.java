// Stand-in for the host engine's idle/busy event (com.mathworks.jmi.idlebusy): fired on the MVM event manager as the Octave engine starts and ends commands.
package com.mathworks.jmi.idlebusy;

import com.mathworks.mvm.eventmgr.FirableMvmEvent;

public class MatlabIdleBusyStatusEvent implements FirableMvmEvent {
    private final boolean fBusy;

    public MatlabIdleBusyStatusEvent(boolean busy) {
        fBusy = busy;
    }

    public boolean isBusy() {
        return fBusy;
    }

    public boolean isIdle() {
        return !fBusy;
    }
}
