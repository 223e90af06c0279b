// Stand-in for the platform's menus classes (com.mathworks.matlab.api.menus), written from their callers.
package com.mathworks.matlab.api.menus;

public class MenuBuilder {
    public javax.swing.JMenu getMenu() { return null; }
    public void add(java.lang.Object a0, java.lang.Object a1) {  }
    public void insertNextGroup(com.mathworks.widgets.menus.DefaultMenuGroupID a0) {  }
    public java.lang.Object clearContents() { return null; }
    public java.lang.Object insertGroupAfter(java.lang.Object a0, java.lang.Object a1) { return null; }
    public void insertGroupBefore(java.lang.Object a0, java.lang.Object a1) {  }
}
