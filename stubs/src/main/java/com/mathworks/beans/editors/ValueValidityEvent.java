// Stand-in for the platform's bean editors (com.mathworks.beans.editors), written from their callers: whether the source's value is valid.
package com.mathworks.beans.editors;

public class ValueValidityEvent extends java.util.EventObject {
    private final boolean fValid;

    public ValueValidityEvent(Object source, boolean valid) {
        super(source);
        fValid = valid;
    }

    public boolean isValueValid() { return fValid; }
}
