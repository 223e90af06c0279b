// Stand-in for the platform's toolbars classes (com.mathworks.matlab.api.toolbars), written from their callers.
package com.mathworks.matlab.api.toolbars;

public class ToolBars<T> {
    public java.lang.Object getToolBarIDs() { return null; }
    public java.lang.Object getBuilder(com.mathworks.matlab.api.toolbars.ToolBarID a0) { return null; }
    public void addNewToolBar(com.mathworks.matlab.api.toolbars.ToolBarID a0, com.mathworks.matlab.api.toolbars.ToolBarBuilder a1) {  }
}
