// Stand-in for the host engine's property editor of an engine array value (com.mathworks.jmi.types), a bean property editor.
package com.mathworks.jmi.types;

public class MLArrayRefEditor extends java.beans.PropertyEditorSupport {
    private Object fCachedScalar;

    public MLArrayRefEditor() {
    }

    /** Keeps the scalar shown for the value, so it needs no engine call to display. */
    public void setCachedScalar(Object scalar) {
        fCachedScalar = scalar;
    }

    @Override
    public String getAsText() {
        return fCachedScalar != null ? String.valueOf(fCachedScalar) : super.getAsText();
    }
}
