// Stand-in for the platform's toolbars classes (com.mathworks.widgets.toolbars), written from their callers.
package com.mathworks.widgets.toolbars;

public class ToolBarItems {
    /** A tool bar item with id a0 that runs action a1. */
    public static com.mathworks.matlab.api.toolbars.ToolBarContributor.ToolBarItem createActionToolBarItem(java.lang.String a0, java.lang.Object a1) {
        return new com.mathworks.matlab.api.toolbars.ToolBarContributor.ToolBarItem(a0, (javax.swing.Action) a1);
    }

    /** A tool bar item with id a0 that shows component a2 with label a1 and icon a3. */
    public static com.mathworks.matlab.api.toolbars.ToolBarContributor.ToolBarItem createComponentToolBarItem(java.lang.String a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3) {
        return new com.mathworks.matlab.api.toolbars.ToolBarContributor.ToolBarItem(a0, a1, (java.awt.Component) a2, (javax.swing.Icon) a3);
    }
}
