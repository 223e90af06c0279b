// Stand-in for the comparison framework's comparison error (com.mathworks.comparisons.exception), written from its callers.
package com.mathworks.comparisons.exception;

public class ComparisonException extends Exception {
    public ComparisonException(Throwable cause) {
        super(cause);
    }

    public ComparisonException(String message) {
        super(message);
    }
}
