// Stand-in for the platform's toolstrip gallery (com.mathworks.toolstrip.components.gallery), written from its callers.
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery's items in a list under their category headings. One item can be selected; Enter
 * or a click runs it (in menu behaviour the view then closes through the close listener).
 */
public class CategorizedView {

    /** Where an item is: its category and the item. */
    public static class ItemLocationInfo {
        public final Category iCategory;
        public final Item iItem;

        public ItemLocationInfo(Category category, Item item) {
            iCategory = category;
            iItem = item;
        }
    }

    /** The selected item, with listeners told of each change. */
    public static class SelectionModel {
        private Category fCategory;
        private Item fItem;
        private final List<javax.swing.event.ChangeListener> fListeners = new java.util.concurrent.CopyOnWriteArrayList<javax.swing.event.ChangeListener>();

        public Item getSelectedItem() {
            return fItem;
        }

        public Category getSelectedCategory() {
            return fCategory;
        }

        public void setSelectedItem(Category category, Item item, boolean byMouse) {
            if (fItem == item && fCategory == category) return;
            fCategory = category;
            fItem = item;
            javax.swing.event.ChangeEvent e = new javax.swing.event.ChangeEvent(this);
            for (javax.swing.event.ChangeListener l : fListeners) l.stateChanged(e);
        }

        public void deselect() {
            setSelectedItem(null, null, false);
        }

        public void addChangeListener(javax.swing.event.ChangeListener l) {
            fListeners.add(l);
        }

        public void removeChangeListener(javax.swing.event.ChangeListener l) {
            fListeners.remove(l);
        }
    }

    private final GalleryModel fModel;
    private final SelectionModel fSelection = new SelectionModel();
    private final javax.swing.DefaultListModel<Object> fRows = new javax.swing.DefaultListModel<Object>();
    private final javax.swing.JList<Object> fList = new javax.swing.JList<Object>(fRows);
    private final javax.swing.JScrollPane fScrollPane = new javax.swing.JScrollPane(fList);
    private final javax.swing.event.ChangeListener fModelListener = e -> rebuild();
    private java.awt.event.ActionListener fCloseListener;
    private boolean fMenuBehavior;

    /**
     * The view of the model. The int and the two objects size and decorate the platform's view and
     * are not used here; menuBehavior closes the view after an item runs; the last flag shows the
     * category headings.
     */
    public CategorizedView(GalleryModel model, GalleryOptions options, GalleryOptions.PopupViewType type, int columns,
                           Object decorator, Object listener, boolean menuBehavior, boolean showHeadings) {
        fModel = model;
        fMenuBehavior = menuBehavior;
        fList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        fList.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
            public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> l, Object v, int i, boolean s, boolean f) {
                super.getListCellRendererComponent(l, v, i, s && v instanceof ItemLocationInfo, f);
                if (v instanceof ItemLocationInfo) {
                    Item item = ((ItemLocationInfo) v).iItem;
                    setText("  " + item.getLabel());
                    setIcon(item.getIcon());
                } else {
                    setText(String.valueOf(v));
                    setFont(getFont().deriveFont(java.awt.Font.BOLD));
                }
                return this;
            }
        });
        fList.addListSelectionListener(e -> {
            Object v = fList.getSelectedValue();
            if (v instanceof ItemLocationInfo) fSelection.setSelectedItem(((ItemLocationInfo) v).iCategory, ((ItemLocationInfo) v).iItem, true);
        });
        fSelection.addChangeListener(e -> {
            int row = rowOf(fSelection.getSelectedItem());
            if (row < 0) fList.clearSelection();
            else if (fList.getSelectedIndex() != row) fList.setSelectedIndex(row);
        });
        fList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (javax.swing.SwingUtilities.isLeftMouseButton(e) && e.getClickCount() >= (fMenuBehavior ? 1 : 2)) runSelected();
            }

            /** A right click on an item offers its extra actions (edit, delete, ...) in a menu. */
            public void mouseReleased(java.awt.event.MouseEvent e) {
                int row = fList.locationToIndex(e.getPoint());
                if (!javax.swing.SwingUtilities.isRightMouseButton(e) || row < 0 || !(fRows.get(row) instanceof ItemLocationInfo)) return;
                fList.setSelectedIndex(row);
                com.mathworks.toolstrip.components.gallery.model.ActionsProvider extra = fSelection.getSelectedItem().getAuxiliaryActionsProvider();
                if (extra == null) return;
                javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
                for (javax.swing.Action a : extra.getActions()) menu.add(a);
                // The drop-down that holds the view closes as the menu opens: the menu goes with the drop-down's button.
                javax.swing.JPopupMenu owner = (javax.swing.JPopupMenu) javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JPopupMenu.class, fList);
                final java.awt.Component at = owner != null && owner.getInvoker() != null ? owner.getInvoker() : fList;
                final java.awt.Point p = javax.swing.SwingUtilities.convertPoint(fList, e.getPoint(), at);
                if (owner != null) owner.setVisible(false);
                javax.swing.SwingUtilities.invokeLater(() -> menu.show(at, p.x, p.y));
            }
        });
        fList.getInputMap().put(javax.swing.KeyStroke.getKeyStroke("ENTER"), "run-item");
        fList.getActionMap().put("run-item", new javax.swing.AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                runSelected();
            }
        });
        model.addChangeListener(fModelListener);
        rebuild();
    }

    private void runSelected() {
        Item item = fSelection.getSelectedItem();
        if (item == null || item.getAction() == null) return;
        item.getAction().actionPerformed(new java.awt.event.ActionEvent(fList, java.awt.event.ActionEvent.ACTION_PERFORMED, item.getName()));
        if (fMenuBehavior && fCloseListener != null) fCloseListener.actionPerformed(new java.awt.event.ActionEvent(this, 0, "close"));
    }

    private void rebuild() {
        fRows.clear();
        for (Category c : fModel.getCategories()) {
            fRows.addElement(c.getLabel());
            for (Item i : fModel.getItems(c)) fRows.addElement(new ItemLocationInfo(c, i));
        }
    }

    private int rowOf(Item item) {
        if (item == null) return -1;
        for (int r = 0; r < fRows.size(); r++) {
            Object v = fRows.get(r);
            if (v instanceof ItemLocationInfo && ((ItemLocationInfo) v).iItem == item) return r;
        }
        return -1;
    }

    private List<ItemLocationInfo> items() {
        List<ItemLocationInfo> out = new ArrayList<ItemLocationInfo>();
        for (int r = 0; r < fRows.size(); r++) if (fRows.get(r) instanceof ItemLocationInfo) out.add((ItemLocationInfo) fRows.get(r));
        return out;
    }

    private int selectedIndex(List<ItemLocationInfo> items) {
        for (int i = 0; i < items.size(); i++) if (items.get(i).iItem == fSelection.getSelectedItem()) return i;
        return -1;
    }

    public SelectionModel getSelectionModel() {
        return fSelection;
    }

    /** The item before the selected one, or null at the top (or with nothing selected). */
    public ItemLocationInfo getPreviousItem() {
        List<ItemLocationInfo> items = items();
        int i = selectedIndex(items);
        return i > 0 ? items.get(i - 1) : null;
    }

    /** The item after the selected one (the first with nothing selected), or null at the end. */
    public ItemLocationInfo getNextItem() {
        List<ItemLocationInfo> items = items();
        int i = selectedIndex(items);
        return i + 1 < items.size() ? items.get(i + 1) : null;
    }

    public ItemLocationInfo getLastItem() {
        List<ItemLocationInfo> items = items();
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public javax.swing.JComponent getComponent() {
        return fScrollPane;
    }

    public javax.swing.JScrollPane getScrollPane() {
        return fScrollPane;
    }

    public int getPreferredHeight() {
        return fList.getPreferredSize().height + 4;
    }

    public void ensureItemVisible(Category category, Item item) {
        int row = rowOf(item);
        if (row >= 0) fList.ensureIndexIsVisible(row);
    }

    public void ensureSelectedItemVisible() {
        ensureItemVisible(fSelection.getSelectedCategory(), fSelection.getSelectedItem());
    }

    public void scrollToBottom() {
        if (!fRows.isEmpty()) fList.ensureIndexIsVisible(fRows.size() - 1);
    }

    public void setMenuBehavior(boolean menuBehavior) {
        fMenuBehavior = menuBehavior;
    }

    public void setCloseActionListener(java.awt.event.ActionListener listener) {
        fCloseListener = listener;
    }

    public void dispose() {
        fModel.removeChangeListener(fModelListener);
        fCloseListener = null;
    }
}
