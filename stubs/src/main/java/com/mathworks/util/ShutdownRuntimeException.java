// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

/** Thrown when work is refused because the application is shutting down. */
public class ShutdownRuntimeException extends RuntimeException {
    public ShutdownRuntimeException() {
    }

    public ShutdownRuntimeException(String message) {
        super(message);
    }
}
