// Stand-in for the platform's tool bar API (com.mathworks.matlab.api.toolbars): adds items to the tool bars of the editor.
package com.mathworks.matlab.api.toolbars;

public interface ToolBarContributor {
    /** One item of a tool bar: an action, or a component with a label and icon. */
    public class ToolBarItem {
        private final String fId;
        private final javax.swing.Action fAction;
        private final String fLabel;
        private final java.awt.Component fComponent;
        private final javax.swing.Icon fIcon;
        public ToolBarItem(String id, javax.swing.Action action) { this(id, action, null, null, null); }
        public ToolBarItem(String id, String label, java.awt.Component component, javax.swing.Icon icon) { this(id, null, label, component, icon); }
        private ToolBarItem(String id, javax.swing.Action action, String label, java.awt.Component component, javax.swing.Icon icon) {
            fId = id; fAction = action; fLabel = label; fComponent = component; fIcon = icon;
        }
        public javax.swing.Action getAction() { return fAction; }
        public String getID() { return fId; }
        public String getLabel() { return fLabel; }
        public java.awt.Component getComponent() { return fComponent; }
        public javax.swing.Icon getIcon() { return fIcon; }
    }
    default void contributeToEditorGroup(ToolBars<ToolBarItem> toolBars) {  }
    default void contributeToEditor(ToolBars<ToolBarItem> toolBars, com.mathworks.matlab.api.editor.Editor editor) {  }
    default void layoutItems(com.mathworks.widgets.toolbars.DefaultToolBars toolBars) {  }
}
