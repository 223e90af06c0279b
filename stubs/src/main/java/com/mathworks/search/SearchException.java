// Stand-in for the platform's search library (com.mathworks.search), written from its callers.
package com.mathworks.search;

/** A search that could not be run. */
public class SearchException extends Exception {
    public SearchException() {
    }

    public SearchException(String message) {
        super(message);
    }

    public SearchException(Throwable cause) {
        super(cause);
    }

    public SearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
