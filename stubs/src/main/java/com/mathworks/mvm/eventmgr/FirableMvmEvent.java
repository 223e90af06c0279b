// Stand-in for the host engine's marker of events that the engine fires (com.mathworks.mvm.eventmgr).
package com.mathworks.mvm.eventmgr;

public interface FirableMvmEvent {
}
