// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import javax.swing.Action;
import javax.swing.JComponent;

/** A tag that marks a menu, menu item or action, so menus of clients and the desktop can be merged. */
public class DTMenuMergeTag {
    private static final String KEY = "DTMenuMergeTag";
    private final String fName;

    protected DTMenuMergeTag(String name) { fName = name; }

    public static final DTMenuMergeTag START_OF_MENU = new DTMenuMergeTag("start_of_menu");
    public static final DTMenuMergeTag CLOSE = new DTMenuMergeTag("close");
    public static final DTMenuMergeTag HELP = new DTMenuMergeTag("help");
    public static final DTMenuMergeTag FILE = new DTMenuMergeTag("file");
    public static final DTMenuMergeTag OPEN = new DTMenuMergeTag("open");
    public static final DTMenuMergeTag PAGE_SETUP = new DTMenuMergeTag("page_setup");
    public static final DTMenuMergeTag PRINT = new DTMenuMergeTag("print");
    public static final DTMenuMergeTag PRINT_SELECTION = new DTMenuMergeTag("print_selection");
    public static final DTMenuMergeTag EDIT = new DTMenuMergeTag("edit");
    public static final DTMenuMergeTag UNDO = new DTMenuMergeTag("undo");
    public static final DTMenuMergeTag REDO = new DTMenuMergeTag("redo");
    public static final DTMenuMergeTag CUT = new DTMenuMergeTag("cut");
    public static final DTMenuMergeTag COPY = new DTMenuMergeTag("copy");
    public static final DTMenuMergeTag PASTE = new DTMenuMergeTag("paste");
    public static final DTMenuMergeTag SELECT_ALL = new DTMenuMergeTag("select_all");
    public static final DTMenuMergeTag DELETE = new DTMenuMergeTag("delete");
    public static final DTMenuMergeTag FIND = new DTMenuMergeTag("find");
    public static final DTMenuMergeTag WINDOW = new DTMenuMergeTag("window");
    public static final DTMenuMergeTag NEW = new DTMenuMergeTag("new");
    public static final DTMenuMergeTag CLOSE_GROUP = new DTMenuMergeTag("close_group");
    public static final DTMenuMergeTag DESKTOP = new DTMenuMergeTag("desktop");
    public static final DTMenuMergeTag SAVE = new DTMenuMergeTag("save");
    public static final DTMenuMergeTag SAVE_AS = new DTMenuMergeTag("save_as");
    public static final DTMenuMergeTag EXIT = new DTMenuMergeTag("exit");
    public static final DTMenuMergeTag ABOUT = new DTMenuMergeTag("about");
    public static final DTMenuMergeTag TOOLS = new DTMenuMergeTag("tools");

    /** Tags a component; returns it. */
    public <T extends JComponent> T setTag(T component) {
        if (component != null) component.putClientProperty(KEY, this);
        return component;
    }

    /** Tags an action; returns it. */
    public <T extends Action> T setTag(T action) {
        if (action != null) action.putValue(KEY, this);
        return action;
    }

    public static DTMenuMergeTag getTag(JComponent component) {
        Object o = component == null ? null : component.getClientProperty(KEY);
        return o instanceof DTMenuMergeTag ? (DTMenuMergeTag) o : null;
    }

    public static DTMenuMergeTag getTag(Action action) {
        Object o = action == null ? null : action.getValue(KEY);
        return o instanceof DTMenuMergeTag ? (DTMenuMergeTag) o : null;
    }

    public String toString() { return fName; }
}
