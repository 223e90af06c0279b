// Stand-in for the commercial combo-box popup panel (com.jidesoft.combobox), written from its callers.
package com.jidesoft.combobox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/** The panel that a combo box pops up; it holds the object the user selects there. */
public class PopupPanel extends JPanel {
    private Object fSelectedObject;
    private final EventListenerList fItemListeners = new EventListenerList();

    public Object getSelectedObject() { return fSelectedObject; }

    public void setSelectedObject(Object selected) { setSelectedObject(selected, true); }

    /** Selects the object; with fireEvent, tells the item listeners. */
    public void setSelectedObject(Object selected, boolean fireEvent) {
        fSelectedObject = selected;
        if (fireEvent) {
            ItemEvent e = new ItemEvent(new java.awt.List(), ItemEvent.ITEM_STATE_CHANGED, selected, ItemEvent.SELECTED);
            for (ItemListener l : fItemListeners.getListeners(ItemListener.class)) l.itemStateChanged(e);
        }
    }

    public void addItemListener(ItemListener l) { fItemListeners.add(ItemListener.class, l); }

    public void removeItemListener(ItemListener l) { fItemListeners.remove(ItemListener.class, l); }
}
