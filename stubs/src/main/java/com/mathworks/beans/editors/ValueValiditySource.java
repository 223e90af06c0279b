// Stand-in for the platform's bean editors (com.mathworks.beans.editors), written from their callers: an editor component that reports whether its value is valid.
package com.mathworks.beans.editors;

public interface ValueValiditySource {
    void addValueValidityListener(ValueValidityListener l);
    void removeValueValidityListener(ValueValidityListener l);
    boolean isValueValid();
}
