// Stand-in for the platform's editor classes (com.mathworks.widgets.editor), written from their callers.
package com.mathworks.widgets.editor;

public class SaveOnBlurImpl extends com.mathworks.matlab.api.editor.SaveOnBlur {
    public SaveOnBlurImpl() { }
    public SaveOnBlurImpl(com.mathworks.matlab.api.datamodel.BackingStore backingStore, com.mathworks.matlab.api.editor.DirtyState dirtyState) { }
}
