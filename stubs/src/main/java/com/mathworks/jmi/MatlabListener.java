// Stand-in for the host engine's event listener (com.mathworks.jmi), written from its callers.
package com.mathworks.jmi;

/** Told of engine events, e.g. the end of an eval or feval request (event type 3). */
public interface MatlabListener extends java.util.EventListener {
    void matlabEvent(MatlabEvent event);
}
