// Stand-in for the platform's desk classes (com.mathworks.widgets.desk), written from their callers.
package com.mathworks.widgets.desk;

public class DTUnableToOpenException extends java.lang.RuntimeException {
    public DTUnableToOpenException() { }
    public DTUnableToOpenException(java.lang.String message) { super(message); }
}
