// Stand-in for the platform's toolbars classes (com.mathworks.widgets.toolbars), written from their callers.
package com.mathworks.widgets.toolbars;

public class DefaultToolBarID extends com.mathworks.matlab.api.toolbars.ToolBarID {
    public DefaultToolBarID() { }
    public DefaultToolBarID(java.lang.String internalName, java.lang.String displayName) { }
}
