// Stand-in for the platform's menu widgets (com.mathworks.widgets.menus): a menu builder for a labelled menu, an action's menu, a merge tag's menu, or a context menu.
package com.mathworks.widgets.menus;

import com.mathworks.matlab.api.menus.MenuGroupID;

public class DefaultMenuBuilder extends com.mathworks.matlab.api.menus.MenuBuilder {
    public DefaultMenuBuilder() { }

    public DefaultMenuBuilder(String label, String actionCommandKey, MenuGroupID[] groups) {
        super(new javax.swing.JMenu(label));
        getMenu().setActionCommand(actionCommandKey);
        addGroups(groups);
    }

    /** Fills a context menu (groups parted by separators). */
    public DefaultMenuBuilder(javax.swing.JPopupMenu popup, MenuGroupID[] groups) {
        super(popup);
        addGroups(groups);
    }

    /** A menu that merges into the desktop's menu named by the tag. */
    public DefaultMenuBuilder(Object tag, MenuGroupID[] groups) {
        super(new javax.swing.JMenu(String.valueOf(tag)));
        getMenu().setName(String.valueOf(tag));
        if (tag instanceof com.mathworks.widgets.desk.DTMenuMergeTag) ((com.mathworks.widgets.desk.DTMenuMergeTag) tag).setTag(getMenu());
        addGroups(groups);
    }

    public DefaultMenuBuilder(javax.swing.Action action, String name, MenuGroupID[] groups) {
        super(new javax.swing.JMenu(action));
        getMenu().setName(name);
        addGroups(groups);
    }
}
