// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public class EditorEventListener {
    public void eventOccurred(com.mathworks.matlab.api.editor.EditorEvent event) {  }
}
