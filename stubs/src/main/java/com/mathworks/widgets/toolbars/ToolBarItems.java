// Stand-in for the platform's toolbars classes (com.mathworks.widgets.toolbars), written from their callers.
package com.mathworks.widgets.toolbars;

public class ToolBarItems {
    public static com.mathworks.matlab.api.toolbars.ToolBarContributor.ToolBarItem createActionToolBarItem(java.lang.String a0, java.lang.Object a1) { return null; }
    public static com.mathworks.matlab.api.toolbars.ToolBarContributor.ToolBarItem createComponentToolBarItem(java.lang.String a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3) { return null; }
}
