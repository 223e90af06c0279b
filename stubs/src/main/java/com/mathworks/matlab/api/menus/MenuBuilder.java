// Stand-in for the platform's menu API (com.mathworks.matlab.api.menus): builds a menu from items in groups; groups are parted by separators.
package com.mathworks.matlab.api.menus;

public class MenuBuilder {
    private final javax.swing.JMenu fMenu;
    /** What the items go in: the menu's popup, or a context menu's. */
    private final javax.swing.JPopupMenu fPopup;
    /** The items and separators that the builder put there (a context menu keeps the others). */
    private final java.util.List<java.awt.Component> fShown = new java.util.ArrayList<java.awt.Component>();
    private final java.util.List<Object> fGroups = new java.util.ArrayList<Object>();
    private final java.util.Map<Object, java.util.List<java.awt.Component>> fItems = new java.util.HashMap<Object, java.util.List<java.awt.Component>>();

    public MenuBuilder() { this(new javax.swing.JMenu()); }

    protected MenuBuilder(javax.swing.JMenu menu) { fMenu = menu; fPopup = menu.getPopupMenu(); }

    /** Builds into a context menu; it has no menu of its own. */
    protected MenuBuilder(javax.swing.JPopupMenu popup) { fMenu = null; fPopup = popup; }

    protected void addGroups(Object[] groups) { if (groups != null) for (Object g : groups) if (!fGroups.contains(g)) fGroups.add(g); }

    public javax.swing.JMenu getMenu() { return fMenu; }

    /** Adds an item (an action, a menu item or a menu) to a group; a new group goes last. */
    public void add(Object group, Object item) {
        if (!fGroups.contains(group)) fGroups.add(group);
        java.awt.Component c = item instanceof javax.swing.Action ? new javax.swing.JMenuItem((javax.swing.Action) item)
                : item instanceof java.awt.Component ? (java.awt.Component) item : new javax.swing.JMenuItem(String.valueOf(item));
        fItems.computeIfAbsent(group, g -> new java.util.ArrayList<java.awt.Component>()).add(c);
        rebuild();
    }

    public void insertNextGroup(Object group) { if (!fGroups.contains(group)) fGroups.add(group); }
    /** Puts the new group right after (or before) the existing one, as the contributors name them: existing first. */
    public void insertGroupAfter(Object existing, Object newGroup) { insertAt(newGroup, fGroups.indexOf(existing) + 1); }
    public void insertGroupBefore(Object existing, Object newGroup) { insertAt(newGroup, Math.max(0, fGroups.indexOf(existing))); }

    private void insertAt(Object group, int index) {
        fGroups.remove(group);
        fGroups.add(Math.min(Math.max(index, 0), fGroups.size()), group);
        rebuild();
    }

    public void clearContents() { fItems.clear(); rebuild(); }

    private void rebuild() {
        for (java.awt.Component c : fShown) fPopup.remove(c);
        fShown.clear();
        for (Object g : fGroups) {
            java.util.List<java.awt.Component> items = fItems.get(g);
            if (items == null || items.isEmpty()) continue;
            if (!fShown.isEmpty()) fShown.add(new javax.swing.JPopupMenu.Separator());
            fShown.addAll(items);
        }
        for (java.awt.Component c : fShown) fPopup.add(c);
    }
}
