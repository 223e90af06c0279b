// Stand-in for the platform's ReadWriteException (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class ReadWriteException extends Exception {

    public ReadWriteException() {
    }

    public ReadWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
