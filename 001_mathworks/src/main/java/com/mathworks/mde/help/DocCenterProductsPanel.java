/*
 * Builds the products part of the Doc Center preferences: a titled panel with a product table in
 * the center and, below it, a row holding the show-uninstalled checkbox and the select-all and
 * clear-all buttons. Whenever the list of products must change, the table panel is replaced rather
 * than updated: reloadProductTable unhooks the old table, builds a new one that keeps the given
 * selection, and attaches a new TableModelHandler. That handler keeps each button enabled only
 * while pressing it would change something. Clicks on the checkbox do not reload anything
 * directly. They go to the shared dispatcher, which calls back into the listener registered here,
 * and location events arrive by the same route.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Is NOT thread safe. Can only be used from the EDT.
 */
class DocCenterProductsPanel implements ComponentBuilder {
    /**
     * A ProductsPanel, whose preferred height is derived from the current table and fNumTableRows.
     */
    private final ProductsPanel fPanel;
    private final MJPanel fSelectPanel;
    private final MJButton fSelectAllButton;
    private final MJButton fClearAllButton;
    private final MJCheckBox fShowUninstalledCheckBox;

    /**
     * Always the listener attached to the current fProductTablePanel; the two fields are replaced
     * together so the old listener can be detached before its table is dropped.
     */
    private TableModelListener fTableModelListener;
    private ProductTablePanel fProductTablePanel;
    /**
     * The number of table rows that the preferred height reserves space for.
     */
    private int fNumTableRows;

    /**
     * Static, so only the listener of the most recently built instance stays registered;
     * building a new instance removes the previous instance's listener.
     */
    private static DocCenterSettingListener sDocCenterSettingListener;

    DocCenterProductsPanel(final DocLocation docLocation) {
      // Reserves space for ten table rows.
      this(10, docLocation);
    }

    DocCenterProductsPanel(final int numTableRows, final DocLocation docLocation) {
        fNumTableRows = numTableRows;
        fPanel = new ProductsPanel();
        fPanel.putClientProperty("mwjavaguitest.instance", this);

        fPanel.setName("DocCenterProductsPanel");
        fPanel.setLayout(new BorderLayout());
        final Border titledBorder = BorderFactory.createTitledBorder(HelpUtils.getLocalizedString("prefs.doc_products.title"));
        fPanel.setBorder(titledBorder);
        fPanel.getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString("prefs.doc_products.title"));

        // Uninstalled products start out shown only when the location is the web and the stored
        // preference asks for them; for the installed location this is always false.
        final boolean showUninstalledProducts = shouldShowUninstalledProducts(docLocation);
        fTableModelListener = new TableModelHandler();

        // The first table is given an empty set of products to keep selected.
        fProductTablePanel = createProductTablePanel(showUninstalledProducts, fTableModelListener, Collections.<ProductIdentifier>emptySet());

        fPanel.add(fProductTablePanel.getComponent(), BorderLayout.CENTER);

        final ActionListener checkBoxActionListener = new CheckBoxActionListener();

        // Add the Show Uninstalled Products checkbox
        fShowUninstalledCheckBox = new MJCheckBox(HelpUtils.getLocalizedString("prefs.doc_products.select_not_installed"));
        fShowUninstalledCheckBox.setName("ShowUninstalled");
        fShowUninstalledCheckBox.setSelected(showUninstalledProducts);
        fShowUninstalledCheckBox.addActionListener(checkBoxActionListener);
        // The checkbox can be clicked only for the web location; for the installed location it
        // keeps its state but is disabled.
        fShowUninstalledCheckBox.setEnabled(docLocation == DocLocation.WEB);

        // Add the SELECT ALL button
        fSelectAllButton = new MJButton(HelpUtils.getLocalizedString("filter.select_all"));
        fSelectAllButton.setName("filter.select_all");
        // The initial enabled state follows the same rule that TableModelHandler applies on every
        // later table change.
        fSelectAllButton.setEnabled(!fProductTablePanel.isAllSelected());
        fSelectAllButton.addActionListener(new ActionListener(){
                public void actionPerformed(final ActionEvent e){
                    fProductTablePanel.selectAll();
                }
            });

        // Add the CLEAR ALL button
        fClearAllButton = new MJButton(HelpUtils.getLocalizedString("filter.clear_all"));
        fClearAllButton.setName("filter.clear_all");
        fClearAllButton.setEnabled(!fProductTablePanel.isAllCleared());
        fClearAllButton.addActionListener(new ActionListener(){
                public void actionPerformed(final ActionEvent e){
                    fProductTablePanel.clearAll();
                }
            });

        final MJPanel buttonPanel = new MJPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        buttonPanel.add(fSelectAllButton);
        buttonPanel.add(fClearAllButton);

        // Column layout: a 2dlu gap, the checkbox at its preferred width, and a growing right
        // column where the buttons sit right-aligned.
        final FormLayout layout = new FormLayout("2dlu, left:pref, right:pref:grow", "pref");
        fSelectPanel = new MJPanel(layout);
        final CellConstraints cc = new CellConstraints();
        fSelectPanel.add(fShowUninstalledCheckBox, cc.xy(2, 1));
        fSelectPanel.add(buttonPanel, cc.xywh(3, 1, 1, 1, "r, b"));

        fPanel.add(fSelectPanel, BorderLayout.SOUTH);

        // Detaches the previous instance's listener before the static field is overwritten; once
        // the field is overwritten, that listener could no longer be reached to remove it.
        if (sDocCenterSettingListener != null) {
            removeListeners();
        }
        sDocCenterSettingListener = new DocCenterSettingListener() {
                public void docCenterSettingChanged(final DocCenterSettingChangedEventDispatcher.DocCenterSettingChangedEvent event) {
                    // The selection is read before any reload, so the rebuilt table can keep the
                    // products that were checked.
                    final Set<ProductIdentifier> selectedProducts = getSelectedProducts();

                    switch (event) {
                        case LOCATION_WEB:
                            fShowUninstalledCheckBox.setEnabled(true);
                            // If we're showing uninstalled products, change to web location should reflect in the products list
                            if (fShowUninstalledCheckBox.isSelected()) {
                                // A reload happens only when the checkbox is selected, because
                                // only then does the list depend on the location. For example,
                                // with the box checked, a switch to installed rebuilds the table
                                // with uninstalled products hidden, while the box stays selected
                                // but disabled.
                                reloadProductTable(true, selectedProducts);
                            }
                            break;
                        case LOCATION_INSTALLED:
                            fShowUninstalledCheckBox.setEnabled(false);
                            if (fShowUninstalledCheckBox.isSelected()) {
                                reloadProductTable(false, selectedProducts);
                            }
                            break;
                        case SHOW_UNINSTALLED_PRODUCTS_TRUE:
                            // Setting the box to match the event keeps it in step when the event
                            // comes from elsewhere; in Swing, setSelected does not fire an
                            // ActionEvent, so this does not send the event again.
                            fShowUninstalledCheckBox.setSelected(true);
                            reloadProductTable(true, selectedProducts);
                            fireTableDataChanged();
                            break;
                        case SHOW_UNINSTALLED_PRODUCTS_FALSE:
                            fShowUninstalledCheckBox.setSelected(false);
                            reloadProductTable(false, selectedProducts);
                            fireTableDataChanged();
                            break;
                        default:
                            break;
                    }
                }
            };

        DocCenterSettingChangedEventDispatcher.getInstance().addDocCenterSettingListener(sDocCenterSettingListener);
    }

    private boolean shouldShowUninstalledProducts(final DocLocation docLocation) {
        // Both conditions must hold; the installed location never shows uninstalled products at
        // first, whatever the preference says.
        return docLocation == DocLocation.WEB && HelpPrefs.isShowUninstalledProducts();
    }

    boolean getShowUninstalledProducts() {
        return fShowUninstalledCheckBox.isSelected();
    }


    private void reloadProductTable(final boolean showUninstalledProducts) {
        reloadProductTable(showUninstalledProducts, Collections.<ProductIdentifier>emptySet());
    }

    /**
     * Replaces the product table with a newly created one.
     */
    private void reloadProductTable(final boolean showUninstalledProducts, final Set<ProductIdentifier> selectedProducts) {
        // This check runs only when Java assertions are enabled.
        assert SwingUtilities.isEventDispatchThread() : "ProductTable must be loaded on the EDT.";
        // The old table's listener is removed first, so events from the discarded table no longer
        // change the buttons.
        fProductTablePanel.removeTableModelListener(fTableModelListener);
        fPanel.remove(fProductTablePanel.getComponent());

        fTableModelListener = null;
        fProductTablePanel = null;

        fTableModelListener = new TableModelHandler();

        fProductTablePanel = createProductTablePanel(showUninstalledProducts, fTableModelListener, selectedProducts);

        fPanel.add(fProductTablePanel.getComponent(), BorderLayout.CENTER);
        // Validates again so the new table component is laid out in the center slot.
        fPanel.validate();
    }

    private void fireTableDataChanged() {
        fProductTablePanel.fireTableDataChanged();
    }

    private ProductTablePanel createProductTablePanel(final boolean shouldShowUninstalledProducts, final TableModelListener modelListener, final Set<ProductIdentifier> selectedProducts) {
        final ProductTablePanel productTablePanel = new ProductTablePanel(shouldShowUninstalledProducts, selectedProducts);
        productTablePanel.enableProductTable(true);

        // If nothing is selected: default to "all checked"
        if (productTablePanel.isAllCleared()) {
            // A table that reports no products selected is switched to all selected, so an empty
            // starting selection ends up with every product checked.
            productTablePanel.selectAll();
        }


        // The listener is attached after the default selection has been applied.
        productTablePanel.addTableModelListener(modelListener);

        return productTablePanel;
    }

    public JComponent getComponent() {
        return fPanel;
    }

    /**
     * Panel that contains all of the UI elements
     */
     private class ProductsPanel extends MJPanel{
         @Override
         public Dimension getPreferredSize(){
             // Example: a row height of 16 with 10 rows gives 160, plus a 30-pixel select row and
             // 20 more, for a height of 210; the width is fixed at 250.
             final int tableHeight = fProductTablePanel.getTableRowHeight()*fNumTableRows;
             final int totalHeight = tableHeight + (int)fSelectPanel.getPreferredSize().getHeight() + 20;
             return new Dimension(250, totalHeight);
         }
     }

    /**
     * TableModelListener that changes the state of
     * the SELECT ALL and CLEAR ALL buttons based on
     * the systems state
     */
    private class TableModelHandler implements TableModelListener{
        /**
         * Each button is enabled only when it would change the selection: select-all when
         * something is unchecked, clear-all when something is checked.
         */
        public void tableChanged(final TableModelEvent e){
            fSelectAllButton.setEnabled(!fProductTablePanel.isAllSelected());
            fClearAllButton.setEnabled(!fProductTablePanel.isAllCleared());
        }
    }

    void resetSelectedProducts() {
        fProductTablePanel.resetProducts();
    }

    Set<ProductIdentifier> getSelectedProducts() {
        // Returns an empty set rather than failing if no table panel is present.
        if(fProductTablePanel != null){
            return fProductTablePanel.getSelectedProducts();
        }
        else{
            return Collections.emptySet();
        }
    }

    boolean isProductFilterEnabled() {
        return fProductTablePanel.isProductFilterEnabled();
    }

    private class CheckBoxActionListener implements ActionListener {

        /**
         * Only reports the new checkbox state. The table is rebuilt when the dispatcher sends
         * SHOW_UNINSTALLED_PRODUCTS_TRUE or SHOW_UNINSTALLED_PRODUCTS_FALSE back to the registered
         * listener, which happens right away on the event thread.
         */
        public void actionPerformed(final ActionEvent e) {
            DocCenterSettingChangedEventDispatcher.getInstance().docCenterShowUninstalledProductsChanged(fShowUninstalledCheckBox.isSelected());
        }
    }

    /**
     * Removes whatever listener the static field holds; the dispatcher ignores a null value.
     */
    static void removeListeners() {
        DocCenterSettingChangedEventDispatcher.getInstance().removeDocCenterSettingListener(sDocCenterSettingListener);
    }
}
