/*
 * Builds a scrolling two-column table in which each row is a product with a checkbox, and tracks
 * which products are checked. The panel owns a ProductFilterModel, which holds one item per
 * product and is the only store of checked state. The renderer and editor draw column 0 from the
 * model's booleans, and most of the panel's own methods delegate to the model. Initial checks come
 * from a caller-supplied set or, when that set is empty, from HelpPrefs. Two panel flags feed back
 * into the inner classes: fProductFilterEnabled grays the checkboxes in the renderer, and
 * fEnableNonRefPages limits which rows may be edited, selected or cleared.
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.ContentFormatManager;
import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Panel with a table of products, each with a checkbox selecting
 * whether the product is searched.
 */
class ProductTablePanel implements ComponentBuilder
{
    /**
     * Outer container returned by getComponent; the scroll pane holding the table sits in its
     * center with 4-pixel side padding.
     */
    private final MJPanel fTablePanel;

    /** 
     * Whether the product filter is enabled. The table is enabled/disabled
     * instead of the individual checkboxes.
     */
    private boolean fProductFilterEnabled;
    /**
     * Table bound to fTableModel; the constructor gives column 0 the custom checkbox renderer and
     * editor.
     */
    private final MJTable fTable;
    /**
     * Holds every row item and its checked flag; all selection queries and bulk changes go through
     * it.
     */
    private final ProductFilterModel fTableModel;

    /**
     * A flag to indicate if non reference pages are allowed for search. 
     * Default is true. 
     */
    private boolean fEnableNonRefPages = true;

    /**
     * Shows installed products only, and because the selection set is empty each checkbox starts
     * from the state stored in HelpPrefs.
     */
    ProductTablePanel()
    {
        this(false, Collections.<ProductIdentifier>emptySet());
    }

    /**
     * The model is built before the table because MJTable takes it at construction and the column
     * setup below reads its column 0; a non-empty selectedProducts overrides HelpPrefs for the
     * initial checks.
     */
    ProductTablePanel(boolean showUninstalledProducts, Set<ProductIdentifier> selectedProducts)
    {
        fTablePanel = new MJPanel(new BorderLayout());
        fTablePanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        // Attaches this panel object to the component under that client-property key, where
        // getClientProperty can read it back.
        fTablePanel.putClientProperty("mwjavaguitest.instance", this);

        fTableModel = new ProductFilterModel(this, showUninstalledProducts, selectedProducts);

        fTable = new MJTable(fTableModel);
        fTable.setName("Product Filter Table");
        fTable.setShowGrid(false);
        // Only the last (name) column absorbs width changes, which pairs with the fixed-width
        // checkbox column set below.
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // With no header the two columns show no titles, only rows.
        fTable.setTableHeader(null);
        fTable.setRowSelectionAllowed(true);
        fTable.setColumnSelectionAllowed(false);
        fTable.setCellViewerEnabled(true);
        fTable.setRowSelectionInterval(0, 0);

        //limit the checkbox column to the checkbox width and remove the resize ability of the column.
        final TableColumn column = fTable.getColumnModel().getColumn(0);
        // Editor and renderer both take the checkbox colors from the table, so a cell looks the
        // same while it is being edited.
        column.setCellEditor(new ProductTableEditor());
        ProductTableRenderer renderer = new ProductTableRenderer();
        column.setCellRenderer(renderer);
        // Caps the column at the checkbox's preferred width plus 5 pixels; for example a 20-pixel
        // checkbox gives a 25-pixel column, leaving the remaining width to the name column.
        column.setMaxWidth((int)(renderer.getPreferredSize().getWidth()) + 5);
        column.setResizable(false);
        
        final MJScrollPane scrollPane = new MJScrollPane(fTable);
        scrollPane.getViewport().setBackground(Color.white);
        fTable.setBackground(ColorPrefs.getBackgroundColor());
        // The viewport background is set again from ColorPrefs, so the empty area below the last
        // row matches the rows.
        scrollPane.getViewport().setBackground(ColorPrefs.getBackgroundColor());
        fTable.setForeground(ColorPrefs.getTextColor());
        fTablePanel.add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    public JComponent getComponent()
    {
        return fTablePanel;
    }
    
    int getTableRowHeight()
    {
        return fTable.getRowHeight();
    }

    /**
     * Listeners get a cell update for each checkbox change and a full data-changed event after
     * each bulk operation; a null listener is ignored.
     */
    void addTableModelListener(TableModelListener listener)
    {
        if (listener != null) {
            fTableModel.addTableModelListener(listener);
        }
    }

    void removeTableModelListener(TableModelListener listener)
    {
        if (listener != null) {
            fTableModel.removeTableModelListener(listener);
        }
    }

    /**
     * Restores each row's checkbox from its content format and HelpPrefs, dropping any selection
     * passed to the constructor or made since.
     */
    void resetProducts()
    {
        fTableModel.resetProducts();
    }

    /**
     * Returns a new set on each call, in table order: installed products first, then uninstalled
     * ones if they are shown.
     */
    Set<ProductIdentifier> getSelectedProducts()
    {
        return fTableModel.getSelectedProducts();
    }

    void fireTableDataChanged()
    {
        // Notifies the table and every registered listener that any row may have changed, which
        // makes the table repaint all rows.
        fTableModel.fireTableDataChanged();
    }

    /**
     * Select all the products of the filter table.
     */
    public void selectAll()
    {
        // Rows that the non-ref-page rule keeps from being changed keep their current state; see
        // the model's selectAll.
        fTableModel.selectAll();
    }

    public void clearAll()
    {
        // Clears every checkbox the non-ref-page rule allows changing; blocked rows keep their
        // state.
        fTableModel.clearAll();
    }

    /**
     * Check if all the values are selected.
     *
     * @return true if every product is selected
     */
    public boolean isAllSelected()
    {
        // Counts every row, including rows that the non-ref-page rule keeps from being changed; an
        // empty table reports true.
        return fTableModel.isAllSelected();
    }

    /**
     * Check if all the values are clear.
     *
     * @return true if no product is selected
     */
    public boolean isAllCleared()
    {
        // An empty table also reports true here, so isAllSelected and isAllCleared can both be
        // true at once.
        return fTableModel.isAllCleared();
    }

    /**
     * Enables disables {@link #fTable}.
     * Enabling/disabling the Product filter from the JTable for better UI representation. <br>
     * Note: the actions/keystrokes of the product column of filter table is controlled by fProductFilterEnabled
     *
     * @param enable true if the product filter is enabled, false otherwise.
     */
    void enableProductTable(boolean enable)
    {
        fProductFilterEnabled = enable;
        // Disabling the whole table blocks editing and row selection; the renderer also reads the
        // flag to gray each checkbox.
        fTable.setEnabled(fProductFilterEnabled);
    }

    /**
     * @return the indices of the selected rows
     */
    int[] getSelectedRows()
    {
        // These are the highlighted rows, which are separate from the checked ones;
        // getSelectedProducts reports the checked products.
        return fTable.getSelectedRows();
    }

    /**
     * @return true if the productFilter is enabled false otherwise
     */
    boolean isProductFilterEnabled()
    {
        return fProductFilterEnabled;
    }

    /**
     * Set the flag for non-ref pages search
     */
    void setEnableNonRefPages(boolean bValue)
    {
        // Only stores the flag and fires no event; it takes effect on the next edit check, bulk
        // select or clear, or repaint.
        fEnableNonRefPages = bValue;
    }

    private ProductTableItem[] getProductTableItems(boolean showUninstalledProducts, Set<ProductIdentifier> selectedProducts)
    {
        return getProductIdentifierTableItems(showUninstalledProducts, selectedProducts);
    }

    /**
     * Builds one item per product, installed products first from HelpPrefs and then uninstalled
     * ones only when requested; each item's starting check comes from isProductSelected.
     */
    private ProductTableItem[] getProductIdentifierTableItems(boolean showUninstalledProducts, Set<ProductIdentifier> selectedProducts)
    {
        // Add all installed products to the ProductTableItem list
        final Collection<ProductIdentifier> installedProducts = HelpPrefs.getInstalledProducts();
        final List<ProductTableItem> tableItems = new ArrayList<ProductTableItem>();
        for (ProductIdentifier product : installedProducts) {
            boolean isSelected = isProductSelected(product, true, selectedProducts);
            tableItems.add(new ProductIdentifierTableItem(product, true, isSelected));
        }
        // Add uninstalled products, if requested
        if (showUninstalledProducts) {
            final Collection<ProductIdentifier> uninstalledProducts = HelpPrefs.getUninstalledProducts();
            for (ProductIdentifier product : uninstalledProducts) {
                boolean isSelected = isProductSelected(product, false, selectedProducts);
                tableItems.add(new ProductIdentifierTableItem(product, false, isSelected));
            }
        }
        return tableItems.toArray(new ProductTableItem[tableItems.size()]);
    }

    /**
     * A null or empty set falls back to the choice stored in HelpPrefs by product name, with
     * separate lookups for installed and uninstalled products; otherwise only membership counts.
     * For example, with selectedProducts = {A}, product A starts checked and every other product
     * starts unchecked, whatever HelpPrefs holds. An empty set therefore cannot request a start
     * with nothing checked.
     */
    private boolean isProductSelected(ProductIdentifier product, boolean installed, Set<ProductIdentifier> selectedProducts) {
        if (selectedProducts == null || selectedProducts.isEmpty()) {
            if (installed) {
                return HelpPrefs.isInstalledProductSelected(product.getName());
            } else {
                return HelpPrefs.isUninstalledProductSelected(product.getName());
            }
        }
        return selectedProducts.contains(product);
    }

    /**
     * One table row: its product, its installed flag and its mutable checked state, plus the
     * traits that decide editability and reset behavior.
     */
    private interface ProductTableItem {
        boolean isSelected();

        String getProductName();

        void setSelected(boolean selected);

        boolean hasRefPages();

        boolean isInstalled();

        ContentFormat getContentFormat();

        ProductIdentifier getProductIdentifier();
    }

    /**
     * Row item for a ProductIdentifier; because hasRefPages always returns true, the non-ref-page
     * rule never blocks its row.
     */
    private class ProductIdentifierTableItem implements ProductTableItem {
        private final ProductIdentifier iProductIdentifier;
        private final boolean iInstalled;
        /**
         * The only mutable part of an item, changed through the model's setValueAt.
         */
        private boolean iSelected;

        private ProductIdentifierTableItem(ProductIdentifier productIdentifier, boolean installed, boolean selected) {
            iProductIdentifier = productIdentifier;
            iInstalled = installed;
            iSelected = selected;
        }

        @Override
        public boolean isSelected() {
            return iSelected;
        }

        @Override
        public String getProductName() {
            return iProductIdentifier.getName();
        }

        @Override
        public void setSelected(boolean selected) {
            iSelected = selected;
        }

        @Override
        public boolean hasRefPages() {
            return true;
        }

        @Override
        public boolean isInstalled() {
            return iInstalled;
        }

        @Override
        public ContentFormat getContentFormat() {
            // Every item reports the same format, so resetProducts treats all rows alike: all are
            // forced on when it equals CLASSIC_DOC, otherwise all are read from HelpPrefs.
            return ContentFormatManager.CURRENT_CONTENT_FORMAT;
        }

        @Override
        public ProductIdentifier getProductIdentifier() {
            return iProductIdentifier;
        }
    }

    /**
     * Table model for customizing the product filter checkboxes.
     */
    private class ProductFilterModel extends AbstractTableModel
    {
        /**
         * Assigned only in the constructor; every row index used by the model indexes into this
         * array.
         */
        private ProductTableItem[] fProductTableItem;
        /**
         * Back-reference to the owning panel, used to read fEnableNonRefPages at call time.
         */
        private ProductTablePanel fProductTablePanel;

        /**
         *
         * @param productTablePanel the owning panel
         * @param showUninstalledProducts Whether to include uninstalled products
         * @param tempProductSelections  If not empty, use this as the default value for the products instead of
         * the ones from Helpprefs
         */
        private ProductFilterModel(ProductTablePanel productTablePanel,
                                   boolean showUninstalledProducts,
                                   Set<ProductIdentifier> tempProductSelections)
        {
            fProductTablePanel = productTablePanel;

            // Uses the outer panel's builder, which reads HelpPrefs once here, so later HelpPrefs
            // changes appear only after resetProducts.
            fProductTableItem = getProductTableItems(showUninstalledProducts,
                                                     tempProductSelections);
        }

        public boolean isCellEditable(int row, int col)
        {
            // Only the checkbox column is editable, and only while non-ref pages are allowed or
            // the row has ref pages; JTable checks this before it starts the editor, so the
            // editor's always-true test does not get around it.
            return (col == 0) && (fProductTablePanel.fEnableNonRefPages || hasRefPages(row));
        }

        public int getColumnCount()
        {
            return 2;   // 1 - product name check box  2 - product name
        }

        public int getRowCount()
        {
            return fProductTableItem.length;
        }

        public boolean isSelected(int rowIndex)
        {
            return fProductTableItem[rowIndex].isSelected();
        }

        /**
         * LinkedHashSet keeps table order and holds each identifier once, even if two rows carry
         * equal identifiers.
         */
        public Set<ProductIdentifier> getSelectedProducts()
        {
            Set<ProductIdentifier> result = new LinkedHashSet<ProductIdentifier>();
            for (ProductTableItem item : fProductTableItem) {
                if (item.isSelected()) {
                    result.add(item.getProductIdentifier());
                }
            }
            return result;
        }

        public void selectAll()
        {
            // Each change goes through setSelected, so listeners receive one cell update per
            // changed row before the final data-changed event.
            for (int row = 0; row < fProductTableItem.length; row++) {
                // Don't select non-ref pages if they aren't allowed.
                if (fProductTablePanel.fEnableNonRefPages || hasRefPages(row)) {
                    setSelected(row, true);
                }
            }
            fireTableDataChanged();
        }

        public void clearAll()
        {
            for (int row = 0; row < fProductTableItem.length; row++) {
                // Don't clear non-ref pages if they aren't allowed.
                if (fProductTablePanel.fEnableNonRefPages || hasRefPages(row)) {
                    setSelected(row, false);
                }
            }
            fireTableDataChanged();
        }

        public boolean isAllSelected()
        {
            for (ProductTableItem productTableItem : fProductTableItem) {
                if (!productTableItem.isSelected()) {
                    return false;
                }
            }
            return true;
        }

        public boolean isAllCleared()
        {
            for (ProductTableItem productTableItem : fProductTableItem) {
                if (productTableItem.isSelected()) {
                    return false;
                }
            }
            return true;
        }

        public void resetProducts()
        {
            for (int row = 0; row < fProductTableItem.length; row++) {
                // Items in the CLASSIC_DOC format are forced on; the others take the HelpPrefs
                // choice for installed or uninstalled products by name, as in isProductSelected's
                // fallback. Unlike selectAll and clearAll, this pass ignores the non-ref-page
                // rule.
                if (fProductTableItem[row].getContentFormat() == ContentFormat.CLASSIC_DOC) {
                    setSelected(row, true);
                } else if (fProductTableItem[row].isInstalled()) {
                    setSelected(row, HelpPrefs.isInstalledProductSelected(fProductTableItem[row].getProductName()));
                } else {
                    setSelected(row, HelpPrefs.isUninstalledProductSelected(fProductTableItem[row].getProductName()));
                }
            }
            fireTableDataChanged();
        }
        
        public void setSelected(int row, boolean state)
        {
            // The boolean is autoboxed and routed through setValueAt, so the item update and the
            // cell event happen in one place.
            setValueAt(state, row, 0);
        }

        public String getName(int row)
        {
            return fProductTableItem[row].getProductName();
        }

        public Object getValueAt(int row, int column)
        {
            if (column == 0) {  // return boolean as first column is checkbox
                return fProductTableItem[row].isSelected();
            }

            return fProductTableItem[row].getProductName();
        }

        public void setValueAt(Object value, int row, int column)
        {
            if (column == 0) {
                // A null value counts as unchecked; a value that isn't a Boolean throws
                // ClassCastException.
                fProductTableItem[row].setSelected((value != null) && (Boolean) value);
            }
            // The cell event is fired whichever column was given.
            fireTableCellUpdated(row, column);
        }

        public Class<?> getColumnClass(int index)
        {
            if (index == 0) {
                return Boolean.class;
            }
            
            return fProductTableItem[0].getProductName().getClass();
        }
        
        public boolean hasRefPages(int row)
        {
            return fProductTableItem[row].hasRefPages();
        }

    }


    /**
     * CellRenderer to display the Checkbox for the first column.
     * This is to set the color of the checkbox.
     */
    private class ProductTableRenderer extends MJCheckBox implements TableCellRenderer
    {

        /**
         * Empty border and centering match the editor's checkbox, so a cell looks the same in both
         * states.
         */
        private ProductTableRenderer()
        {
            setBorder(BorderFactory.createEmptyBorder());
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {

            // A single checkbox paints every cell, so each call resets its colors, checked state,
            // enabled state and border.
            setForeground(table.getForeground());
            setBackground(table.getBackground());
            setSelected((value != null) && (Boolean)value);

            // Disable any non-ref pages
            if (fProductFilterEnabled && (fEnableNonRefPages || fTableModel.hasRefPages(row))) {
                // Enabled only while the filter is on and the row passes the same non-ref-page
                // test as isCellEditable; otherwise it is painted grayed.
                setEnabled(true);
            } else {
                this.setEnabled(false);
            }

            // A 1-pixel border in the text color marks the focused cell, and the border is painted
            // only then.
            if (hasFocus) {
                setBorder(BorderFactory.createLineBorder(table.getForeground(), 1));
            } else {
                setBorder(BorderFactory.createEmptyBorder());
            }
            setBorderPainted(hasFocus);
            return this;
        }
    }


    /**
     * CellEditor to control the editing of the checkboxes.
     * This is to control the color of the checkbox.
     */
    private class ProductTableEditor extends DefaultCellEditor
    {
        /**
         * A DefaultCellEditor built on a checkbox hands back the box's Boolean when editing stops,
         * and JTable then passes that value to the model's setValueAt.
         */
        private ProductTableEditor()
        {
            super(new MJCheckBox());
            ((MJCheckBox)getComponent()).setBorder(BorderFactory.createEmptyBorder());
            ((MJCheckBox)getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
        }


        public boolean isCellEditable(EventObject anEvent)
        {
            // Accepts any event, so editing starts on the first click or key; whether a cell may
            // be edited at all is still decided by the model's isCellEditable.
            return true;
        }


        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column)
        {

            // The superclass returns the shared checkbox; its colors are then copied from the
            // table so it matches the renderer.
            MJCheckBox checkbox = (MJCheckBox)super.getTableCellEditorComponent(table, value, isSelected,
                                                                                row, column);
            checkbox.setForeground(table.getForeground());
            checkbox.setBackground(table.getBackground());
            // A null value shows as unchecked.
            checkbox.setSelected((value != null) && (Boolean)value);
            return checkbox;
        }
    }
}
