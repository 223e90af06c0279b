// Stand-in for the desktop services layer (com.mathworks.mlservices): the pause observer, written from its callers.
package com.mathworks.mlservices;

/** Hears that a pause of the running program was asked for. */
public interface MatlabPauseObserver {
    void doPause();
}
