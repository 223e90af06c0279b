// Stand-in for the platform's toolbars classes (com.mathworks.matlab.api.toolbars), written from their callers.
package com.mathworks.matlab.api.toolbars;

public class ToolBarBuilder<T> {
    public java.lang.Object getItems() { return null; }
    public void add(com.mathworks.matlab.api.editor.EditorToolBarGroupID a0, java.lang.Object a1) {  }
    public void addToFront(com.mathworks.matlab.api.editor.EditorToolBarGroupID a0, java.lang.Object a1) {  }
}
