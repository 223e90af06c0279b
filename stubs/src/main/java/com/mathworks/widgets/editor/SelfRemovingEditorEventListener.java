// Stand-in for the platform's editor classes (com.mathworks.widgets.editor), written from its callers.
package com.mathworks.widgets.editor;

public class SelfRemovingEditorEventListener {
    public SelfRemovingEditorEventListener() { }
    public SelfRemovingEditorEventListener(com.mathworks.matlab.api.editor.Editor editor) { }
    public void cleanup() {  }
    public void handleEventOccurred(com.mathworks.matlab.api.editor.EditorEvent event) {  }
}
