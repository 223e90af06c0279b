/*
 * Keeps one shared product filter model and a test-products flag, and saves the user's product
 * filter choices. getProductFilterModel builds the model from the saved selected products and the
 * show-uninstalled flag on first use, or again after the cached model has been cleared.
 * setSelectedProductPreferences swaps in the new model at once and leaves the save to the Swing
 * event thread. Changing the test-products flag clears the cached model, so the next read rebuilds
 * it.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.product.util.ProductIdentifier;
import java.util.Set;

import javax.swing.SwingUtilities;

public class DocCenterProductPrefs {
    /**
     * Cached model. Null means it is rebuilt from the saved preferences on the next
     * getProductFilterModel call.
     */
    private static ProductFilterModel sCurrentModel = null;
    private static boolean sShowTestProducts = false;
    /**
     * Built once, at class load, from the set of installed products.
     */
    private static final ProductFilterPrefs PRODUCT_FILTER_PREFS =
            new ProductFilterPrefs(ProductFilterModel.InstalledState.INSTALLED.getProducts());

    // Prevent instantiation
    private DocCenterProductPrefs() {}

    /**
     * @return the product state to be used, not to be changed directly
     */
    static synchronized ProductFilterModel getProductFilterModel() {
        // Rebuild only when nothing is cached, which means first use or after setShowTestProducts
        // changed the flag.
        if (sCurrentModel == null) {
            Set<ProductIdentifier> selectedProducts = PRODUCT_FILTER_PREFS.getSelectedProducts();
            boolean showUninstalledProducts = ProductFilterPrefs.isShowUninstalledProducts();

            sCurrentModel = new ProductFilterModel(selectedProducts, showUninstalledProducts);
        }

        return sCurrentModel;
    }

    /**
     * Set and save the current user preferences.
     *
     * @param model
     */
    public static synchronized void setSelectedProductPreferences(final ProductFilterModel model) {
        setProductFilterModel(model);

        // Callers see the new model right away, but the preferences are written later on the event
        // thread using the captured model.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                saveProductPreferences(model);
            }
        });
    }

    private synchronized static void setProductFilterModel(final ProductFilterModel currentModel) {
        sCurrentModel = currentModel;
    }

    private static void saveProductPreferences(final ProductFilterModel model) {
        Set<ProductIdentifier> installedProducts = model.getSelectedProducts(ProductFilterModel.InstalledState.INSTALLED);
        Set<ProductIdentifier> uninstalledProducts = model.getSelectedProducts(ProductFilterModel.InstalledState.UNINSTALLED);

        // Only the ALL state is saved as show-all; every other state saves false.
        boolean showAllProducts = model.getInstalledState() == ProductFilterModel.InstalledState.ALL;

        PRODUCT_FILTER_PREFS.saveProductFilter(installedProducts, uninstalledProducts, showAllProducts);
    }

    public static void setShowTestProducts(final boolean showTestProducts) {
        // Clear the cache only on a real change, so repeated calls with the same value keep the
        // current model.
        if (showTestProducts != sShowTestProducts) {
            sShowTestProducts = showTestProducts;
            setProductFilterModel(null);
        }
    }

    static boolean getShowTestProducts() {
        return sShowTestProducts;
    }
}
