// Stand-in for the commercial grid's exception (com.jidesoft.grid), written from its callers.
package com.jidesoft.grid;

/** Thrown when a cell editor refuses to stop editing because its value is not valid. */
public class EditingNotStoppedException extends RuntimeException {
    public EditingNotStoppedException(String message) {
        super(message);
    }
}
