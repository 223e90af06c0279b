// Stand-in for the platform's licence manager (com.mathworks.services.lmgr), written from its callers.
package com.mathworks.services.lmgr;

/** A failure inside the native licence library. */
public class JNIException extends RuntimeException {
    public JNIException(String message) {
        super(message);
    }
}
