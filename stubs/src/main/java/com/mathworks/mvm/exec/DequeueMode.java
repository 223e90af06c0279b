// Stand-in for the host engine's request queueing modes (com.mathworks.mvm.exec), written from its callers.
package com.mathworks.mvm.exec;

public enum DequeueMode {
    /** Run when the engine has no other work queued. */
    IDLE,
    /** Run in the order of submission. */
    ANY
}
