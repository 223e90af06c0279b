// Stand-in for the host's debug state of an editor line (com.mathworks.matlab.api.debug), written from its callers.
package com.mathworks.matlab.api.debug;

/** Where a line stands on the engine's call stack while debugging. */
public enum LineDebugState {
    NOT_ON_STACK,
    TOP_OF_STACK,
    IN_STACK,
    EXITING_STACK
}
