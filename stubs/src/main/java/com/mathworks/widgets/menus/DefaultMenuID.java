// Stand-in for the platform's menus classes (com.mathworks.widgets.menus), written from their callers.
package com.mathworks.widgets.menus;

public class DefaultMenuID implements com.mathworks.matlab.api.menus.MenuID {
    public DefaultMenuID() { }
    public DefaultMenuID(java.lang.String name) { }
}
