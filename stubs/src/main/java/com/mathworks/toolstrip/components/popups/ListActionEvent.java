// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components.popups;

import java.awt.event.ActionEvent;

/** An item of a popup list was chosen. */
public class ListActionEvent extends ActionEvent {
    private final ListItem fItem;
    private final boolean fAdjusting;

    public ListActionEvent(Object source, ListItem item) { this(source, item, false); }
    public ListActionEvent(Object source, ListItem item, boolean adjusting) {
        super(source, ACTION_PERFORMED, item == null ? null : item.getName());
        fItem = item;
        fAdjusting = adjusting;
    }

    public ListItem getListItem() { return fItem; }
    public boolean getValueIsAdjusting() { return fAdjusting; }
}
