// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public class EditorApplicationListener {
    public void editorOpened(com.mathworks.matlab.api.editor.Editor editor) {  }
    public void editorClosed(com.mathworks.matlab.api.editor.Editor editor) {  }
}
