// Stand-in for the platform's menus classes (com.mathworks.matlab.api.menus), written from their callers.
package com.mathworks.matlab.api.menus;

public class MenuContext {
    public void addNewMenu(com.mathworks.widgets.menus.DefaultMenuID a0, java.lang.String a1, java.lang.String a2) {  }
    public com.mathworks.matlab.api.menus.MenuBuilder getBuilder(java.lang.Object a0) { return null; }
    public void refresh() {  }
}
