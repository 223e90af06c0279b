// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/** Builds a context menu from the action groups that its decorator chooses, with separators between groups. */
public class DefaultContextMenuBuilder implements HtmlContextMenuBuilder {

    protected DefaultHtmlActionsDecorator fHtmlActionDecorator;

    public DefaultContextMenuBuilder() {
        this(new DefaultHtmlActionsDecorator());
    }

    public DefaultContextMenuBuilder(DefaultHtmlActionsDecorator decorator) {
        fHtmlActionDecorator = decorator;
    }

    public JPopupMenu buildContextMenu(HtmlActions actions, ContextMenuTargetData targetData) {
        JPopupMenu menu = new JPopupMenu();
        boolean first = true;
        for (HtmlActionGroup group : fHtmlActionDecorator.getActionGroups(actions, targetData).getAllGroups()) {
            if (group.getAllActions().isEmpty()) {
                continue;
            }
            if (!first) {
                menu.addSeparator();
            }
            first = false;
            for (Action a : group.getAllActions().values()) {
                menu.add(a);
            }
        }
        return menu;
    }
}
