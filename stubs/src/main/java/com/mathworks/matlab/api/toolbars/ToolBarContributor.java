// Stand-in for the platform's toolbars classes (com.mathworks.matlab.api.toolbars), written from their callers.
package com.mathworks.matlab.api.toolbars;

public interface ToolBarContributor {
    public class ToolBarItem {
        public java.lang.Object getAction() { return null; }
    public java.lang.Object getID() { return null; }
    public java.lang.Object getLabel() { return null; }
    public java.lang.Object getComponent() { return null; }
    public java.lang.Object getIcon() { return null; }
}
    default void contributeToEditorGroup(com.mathworks.matlab.api.toolbars.ToolBars a0) {  }
    default void contributeToEditor(com.mathworks.matlab.api.toolbars.ToolBars a0, com.mathworks.matlab.api.editor.Editor a1) {  }
    default void layoutItems(com.mathworks.widgets.toolbars.DefaultToolBars a0) {  }
}
