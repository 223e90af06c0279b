// Stand-in for the host engine's error exception (com.mathworks.jmi), written from its callers.
package com.mathworks.jmi;

/** Thrown by a synchronous engine call whose command ended in an error; the message is the engine's. */
public class MatlabException extends Exception {
    public MatlabException(String message) {
        super(message);
    }
}
