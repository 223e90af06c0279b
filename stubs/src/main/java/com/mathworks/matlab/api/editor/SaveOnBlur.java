// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public class SaveOnBlur {
    public java.lang.Object setShouldSaveOnBlur(boolean shouldSave) { return null; }
    public boolean shouldSaveOnBlur() { return false; }
}
