// Stand-in for the platform's toolbars classes (com.mathworks.widgets.toolbars), written from their callers.
package com.mathworks.widgets.toolbars;

public class ToolBarItems {
    /** A tool bar item with the id that runs the action. */
    public static com.mathworks.matlab.api.toolbars.ToolBarContributor.ToolBarItem createActionToolBarItem(java.lang.String id, java.lang.Object action) {
        return new com.mathworks.matlab.api.toolbars.ToolBarContributor.ToolBarItem(id, (javax.swing.Action) action);
    }

    /** A tool bar item with the id that shows the component with the label and the icon. */
    public static com.mathworks.matlab.api.toolbars.ToolBarContributor.ToolBarItem createComponentToolBarItem(java.lang.String id, java.lang.String label, java.lang.Object component, java.lang.Object icon) {
        return new com.mathworks.matlab.api.toolbars.ToolBarContributor.ToolBarItem(id, label, (java.awt.Component) component, (javax.swing.Icon) icon);
    }
}
