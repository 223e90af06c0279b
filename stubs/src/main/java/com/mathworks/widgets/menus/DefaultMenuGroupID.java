// Stand-in for the platform's menus classes (com.mathworks.widgets.menus), written from their callers.
package com.mathworks.widgets.menus;

public class DefaultMenuGroupID extends com.mathworks.matlab.api.menus.MenuGroupID {
    public DefaultMenuGroupID() { }
    public DefaultMenuGroupID(java.lang.String name) { }
}
