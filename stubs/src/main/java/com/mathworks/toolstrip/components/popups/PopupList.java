// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components.popups;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;

/** The list that a drop-down tool shows; a click or Enter chooses an item and tells the listeners. */
public class PopupList extends JList<ListItem> {
    private final List<ListActionListener> fListeners = new CopyOnWriteArrayList<ListActionListener>();
    private ListStyle fStyle = ListStyle.TEXT_ONLY;

    public PopupList() { this(new DefaultListModel<ListItem>()); }

    public PopupList(ListModel<ListItem> model) {
        super(model);
        addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                int i = locationToIndex(e.getPoint());
                if (i >= 0) choose(i);
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER && getSelectedIndex() >= 0) choose(getSelectedIndex());
            }
        });
        // A check box item shows its check before its label; an item of a disabled action (not a header) shows greyed,
        // as a click on it does nothing; a header shows a rule above it, an item with a separator one below it.
        setCellRenderer(new javax.swing.DefaultListCellRenderer() {
            public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                ListItem item = value instanceof ListItem ? (ListItem) value : null;
                boolean box = item != null && Boolean.TRUE.equals(item.getAttribute(ListItem.HAS_CHECKBOX));
                String check = box ? (Boolean.TRUE.equals(item.getAttribute(ListItem.CHECKVALUE_STATE)) ? "\u2611 " : "\u2610 ") : "";
                java.awt.Component c = super.getListCellRendererComponent(list, check + value, index, selected, focus);
                c.setEnabled(item == null || Boolean.TRUE.equals(item.getAttribute(ListItem.IS_HEADER)) || !Boolean.FALSE.equals(item.getAttribute(ListItem.ENABLED_STATE)));
                int above = item != null && Boolean.TRUE.equals(item.getAttribute(ListItem.IS_HEADER)) ? 1 : 0;
                int below = item != null && Boolean.TRUE.equals(item.getAttribute(ListItem.HAS_SEPARATOR)) ? 1 : 0;
                if (above + below > 0) setBorder(javax.swing.BorderFactory.createMatteBorder(above, 0, below, 0, java.awt.Color.GRAY));
                return c;
            }
        });
    }

    public PopupList(ListModel<ListItem> model, ListStyle style) { this(model); fStyle = style; }

    /** Chooses the item at the index, as a click would. */
    public void choose(int index) {
        ListItem item = getModel().getElementAt(index);
        if (item == null || Boolean.FALSE.equals(item.getAttribute(ListItem.ENABLED_STATE))) return;
        if (Boolean.TRUE.equals(item.getAttribute(ListItem.HAS_CHECKBOX))) {
            // A check box item changes its check when chosen, and its action's selected state with it.
            boolean checked = !Boolean.TRUE.equals(item.getAttribute(ListItem.CHECKVALUE_STATE));
            item.setAttribute(ListItem.CHECKVALUE_STATE, checked);
            Object action = item.getAttribute(com.mathworks.toolstrip.factory.TSFactory.ACTION_ATTRIBUTE);
            if (action instanceof javax.swing.Action) ((javax.swing.Action) action).putValue(javax.swing.Action.SELECTED_KEY, checked);
            repaint();
        }
        ListActionEvent e = new ListActionEvent(this, item);
        java.awt.Container popup = javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JPopupMenu.class, this);
        if (popup != null) popup.setVisible(false);
        for (ListActionListener l : fListeners) l.listItemSelected(e);
    }

    /** Adds the listener once (bridges that run the chosen item's action are all one listener). */
    public void addListActionListener(ListActionListener l) { if (!fListeners.contains(l)) fListeners.add(l); }
    public void removeListActionListener(ListActionListener l) { fListeners.remove(l); }
    public void setListStyle(ListStyle style) { fStyle = style; }
    public ListStyle getListStyle() { return fStyle; }
    public void dispose() { fListeners.clear(); }

    public PopupList(ListItem[] items) {
        this(new DefaultListModel<ListItem>());
        for (ListItem i : items) ((DefaultListModel<ListItem>) getModel()).addElement(i);
    }

    public PopupList(List<ListItem> items) {
        this(items.toArray(new ListItem[items.size()]));
    }
}
