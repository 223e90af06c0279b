// Stand-in for the platform's menus classes (com.mathworks.matlab.api.menus), written from their callers.
package com.mathworks.matlab.api.menus;

/** What a menu contributor works on: the builders of a menu bar's menus, by id (the tool supplies them). */
public class MenuContext {
    public void addNewMenu(com.mathworks.widgets.menus.DefaultMenuID id, java.lang.String label, java.lang.String actionCommandKey) { addNewMenu((MenuID) id, label, actionCommandKey); }
    public com.mathworks.matlab.api.menus.MenuBuilder getBuilder(java.lang.Object id) { return id instanceof MenuID ? getBuilder((MenuID) id) : null; }
    public void refresh() {  }

    /** Adds a new menu of that id and label to the menu bar; the tool's context does it. */
    public void addNewMenu(MenuID id, java.lang.String label, java.lang.String actionCommandKey) { }

    /** The builder of the menu of that id; the tool's context supplies it. */
    public com.mathworks.matlab.api.menus.MenuBuilder getBuilder(MenuID id) { return null; }
}
