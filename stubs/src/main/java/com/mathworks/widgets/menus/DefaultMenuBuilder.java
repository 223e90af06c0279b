// Stand-in for the platform's menus classes (com.mathworks.widgets.menus), written from their callers.
package com.mathworks.widgets.menus;

public class DefaultMenuBuilder extends com.mathworks.matlab.api.menus.MenuBuilder {
    public DefaultMenuBuilder() { }
    public DefaultMenuBuilder(java.lang.String a0, java.lang.String a1, com.mathworks.matlab.api.menus.MenuGroupID[] a2) { }
    public DefaultMenuBuilder(java.lang.Object a0, com.mathworks.matlab.api.menus.MenuGroupID[] a1) { }
    public DefaultMenuBuilder(javax.swing.Action a0, java.lang.String a1, com.mathworks.matlab.api.menus.MenuGroupID[] a2) { }
}
