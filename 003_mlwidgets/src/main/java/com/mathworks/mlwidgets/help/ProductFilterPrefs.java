package com.mathworks.mlwidgets.help;

import com.mathworks.product.util.ProductIdentifier;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Preferences access and updates for the Product Filter.
 *
 */
public class ProductFilterPrefs {
    
    /**
     * The doc center filter enabled flag.
     *
     * <p>When absent the filter is treated as enabled. It is removed whenever
     * the product filter is saved.
     */
    public static final String DOC_CENTER_FILTER_ENABLED = "DocCenterFilterEnabled";
    
    /**
     * Show uninstalled flag.
     *
     * <p>This flag was set to true if the Show Uninstalled Products option is checked.
     */
    public static final String SHOW_UNINSTALLED_PRODUCTS = "ShowUninstalledProducts";
    
    /**
     * The unselected installed products.
     *
     * <p>A semicolon delimited list of ProductIdentifier bit numbers.  Those products
     * in this list are UNSELECTED</p>
     */
    public static final String INSTALLED_PRODUCT_FILTER = "InstalledProductFilter";
    
    /**
     * The unselected uninstalled products.
     *
     * <p>A semicolon delimited list of ProductIdentifier bit numbers.  Those products
     * in this list are UNSELECTED</p>
     */
    public static final String UNINSTALLED_PRODUCT_FILTER = "UninstalledProductFilter";
    
    /**
     * Product Pref string value when the user selects "NONE"
     */
    private static final String PRODUCT_FILTER_NONE = "NONE";
    
    /**
     * The selected installed products.
     *
     * <p>A semicolon delimited list of ProductIdentifier bit numbers.  Those products
     * not in this list are UNSELECTED</p>
     * 
     * <p>Note that this value has been replaced by INSTALLED_PRODUCT_FILTER
     * Use it here to migrate old selected value prefs.</p> 
     */
    private static final String SELECTED_INSTALLED_PRODUCTS_OBSOLETE = "SelectedInstalledProducts";
    
    
    /**
     * The selected uninstalled products.
     *
     * <p>A semicolon delimited list of ProductIdentifier bit numbers.  Those products
     * not in this list are UNSELECTED</p>
     *
     * <p>Note that this value has been replaced by UNINSTALLED_PRODUCT_FILTER
     * Use it here to migrate old selected value prefs.</p>
     */
    private static final String SELECTED_UNINSTALLED_PRODUCTS_OBSOLETE = "SelectedUninstalledProducts";

    /**
     * Value of an obsolete selected products pref indicating that all
     * products are selected.
     */
    private static final String ALL_SELECTED = "ALL";
    
    /** Help Preference Accessor */
    private static HelpPreferenceAccessor sPreferenceAccessor;
    
    
    /**
     * The installed products.  This is needed since it is possible
     * that some of the their Selected or Uninstalled Prefs have values
     * that no longer include such installed products.
     */
    private final EnumSet<ProductIdentifier> fInstalledProducts;

    /**
     * The doc set items (products) that are NOT selected
     */
    private final EnumSet<ProductIdentifier> fUnselectedProducts;

    
    /**
     * Construct with the specified list of installed products (for unknown
     * products in pref)
     */
    ProductFilterPrefs(final Collection<ProductIdentifier> installedProducts) {
        // The accessor is static; every new instance replaces it for all instances.
        this(installedProducts, new DefaultHelpPreferenceAccessor());
    }
        
    /**
     * Construct with the specified list of installed products (for unknown
     * products in pref)
     */
    ProductFilterPrefs(final Collection<ProductIdentifier> installedProducts,
                       final HelpPreferenceAccessor prefAccessor) {
        setPreferenceAccessor(prefAccessor);

        fInstalledProducts = copyOf(installedProducts);
        // Reads, and may migrate, the stored preferences during construction, so the constructor
        // may write preferences.
        fUnselectedProducts = copyOf(initUnselectedProductsFromPref(fInstalledProducts));
    }
    
    private static synchronized void setPreferenceAccessor(HelpPreferenceAccessor prefAccessor) {
        sPreferenceAccessor = prefAccessor;
    }

    private static synchronized HelpPreferenceAccessor getPreferenceAccessor() {
        return sPreferenceAccessor;
    }

    private static EnumSet<ProductIdentifier> copyOf(final Collection<ProductIdentifier> set) {
        // EnumSet.copyOf cannot take an empty plain collection, hence noneOf for the empty case.
        // The result is always a fresh mutable copy.
        return set.isEmpty() ? EnumSet.noneOf(ProductIdentifier.class) : EnumSet.copyOf(set);
    }

    private static Collection<ProductIdentifier> initUnselectedProductsFromPref(final EnumSet<ProductIdentifier> installedProducts) {
        final EnumSet<ProductIdentifier> uninstalledProducts = EnumSet.complementOf(installedProducts);
        
        final Collection<ProductIdentifier> unselectedInstalledProducts = getUnselectedFromPref(installedProducts, uninstalledProducts, true);

        final Collection<ProductIdentifier>  unselectedUninstalledProducts = getUnselectedFromPref(installedProducts, uninstalledProducts, false);
        
        // Unselected uninstalled products count only while uninstalled products are shown.
        return buildUnselectedProductsSet(unselectedInstalledProducts,  unselectedUninstalledProducts, isShowUninstalledProducts());
    }

    private static Collection<ProductIdentifier> buildUnselectedProductsSet(final Collection<ProductIdentifier> unselectedInstalled,
                                                                            final Collection<ProductIdentifier> unselectedUninstalled,
                                                                            final boolean isShowUninstalled) {
        
        final Collection<ProductIdentifier> set = EnumSet.noneOf(ProductIdentifier.class);
        set.addAll(unselectedInstalled);
        if (isShowUninstalled) {
            set.addAll(unselectedUninstalled);
        }

        return Collections.unmodifiableCollection(set);
    }
    
    /**
     * Updates the unselected products from the given selected products.
     */
    private void updateUnselectedProductsFromSelected(final Collection<ProductIdentifier> selectedInstalled, 
                                                      final Collection<ProductIdentifier> selectedUninstalled, 
                                                      final boolean isShowUninstalled) {
        // Unselected installed products
        final Collection<ProductIdentifier> installedProducts = copyOf(getInstalledProducts());        
        // Alias of the fresh copy, so removeAll below does not touch fInstalledProducts.
        final Collection<ProductIdentifier>  unselectedInstalled = installedProducts;
        unselectedInstalled.removeAll(selectedInstalled);
        
        // Unselected uninstalled products
        final Collection<ProductIdentifier> uninstalledProducts = copyOf(getUninstalledProducts());
        final Collection<ProductIdentifier>  unselectedUninstalled = uninstalledProducts;
        unselectedUninstalled.removeAll(selectedUninstalled);

        updateUnselectedProducts(unselectedInstalled, unselectedUninstalled, isShowUninstalled);
    }

    /**
     * Replaces the unselected products with the given ones.
     */
    private synchronized void updateUnselectedProducts(final Collection<ProductIdentifier> unselectedInstalledProducts,
                                           final Collection<ProductIdentifier> unselectedUninstalledProducts,
                                           final boolean isShowUninstalled) {

        // fUnselectedProducts is final and shared through unmodifiable views, so it is cleared and
        // refilled in place rather than replaced.
        fUnselectedProducts.clear();

        final Collection<ProductIdentifier> productSet = buildUnselectedProductsSet(unselectedInstalledProducts, unselectedUninstalledProducts, isShowUninstalled);
        fUnselectedProducts.addAll(productSet);

    }
    
    /**
     * Get the unselected products from Prefs
     * NOTE: This method migrates an obsolete selected products pref to the
     * unselected products pref if it is still present.
     *  
     * "SelectedInstalledProducts" could be a very long list....  So switching 
     * to "InstalledProductFilter" which holds the smaller sub-set of
     * products the user does NOT have selected by default.
     *  
     */
    private static Collection<ProductIdentifier> getUnselectedFromPref(final EnumSet<ProductIdentifier> installedProducts,
                                                                   final EnumSet<ProductIdentifier> uninstalledProducts,
                                                                   final boolean isInstalledProductsPref) {
        Collection<ProductIdentifier> unselectedProducts;
        
        if (isInstalledProductsPref) {
            unselectedProducts = getUnselectedProductsFromPref(installedProducts, 
                                                               (getPreferenceAccessor().getHelpPrefix() + SELECTED_INSTALLED_PRODUCTS_OBSOLETE), 
                                                               (getPreferenceAccessor().getHelpPrefix() + INSTALLED_PRODUCT_FILTER));
        } else {
            unselectedProducts = getUnselectedProductsFromPref(uninstalledProducts, 
                                                               (getPreferenceAccessor().getHelpPrefix() + SELECTED_UNINSTALLED_PRODUCTS_OBSOLETE), 
                                                               (getPreferenceAccessor().getHelpPrefix() + UNINSTALLED_PRODUCT_FILTER));
        }
        
        // CAUTION: The unselectedProducts may hold some uninstalled products when isInstalledProductsPref=true
        // (and v/v).  Remove these from the unselected set.
        unselectedProducts.removeAll(EnumSet.complementOf((isInstalledProductsPref ? installedProducts : uninstalledProducts)));
        
        return unselectedProducts;
    }
 
    /**
     * Returns a mutable set in both branches; the caller removes from it.
     */
    private static Collection<ProductIdentifier> getUnselectedProductsFromPref(final Collection<ProductIdentifier> productSet,
                                                                               final String SELECTED_PRODUCTS_PREF,
                                                                               final String UNSELECTED_PRODUCTS_PREF) {
        Collection<ProductIdentifier> unselectedProducts;
        
        // If SELECTED_PRODUCTS_PREF hasn't been removed, convert it
        final String selectedProductsPref = getProductsFromSelectedPref(SELECTED_PRODUCTS_PREF);
        // An old selected-products value takes priority. It is turned into an unselected set, the
        // old key is removed, and the new key is written so the migration happens once.
        if (!selectedProductsPref.isEmpty()) {
            // "ALL" means every product of the set is selected, giving an empty unselected set.
            unselectedProducts = toProductIdentifierComplement(productSet, selectedProductsPref, ALL_SELECTED);
            removeSelectedProductsPref(SELECTED_PRODUCTS_PREF);
            // An empty unselected set is written as "NONE" rather than "", so a stored value
            // exists.
            final String unselectedProductPrefString = unselectedProducts.isEmpty() ? PRODUCT_FILTER_NONE : toPreferenceString(unselectedProducts);
            getPreferenceAccessor().setStringPref(UNSELECTED_PRODUCTS_PREF, unselectedProductPrefString);
        } else {
            final String unselectedProductsPref = getProductsFromUnselectedPref(UNSELECTED_PRODUCTS_PREF);
            // "NONE" or "" contain no numbers, so both give an empty set, meaning all selected.
            unselectedProducts = toProductIdentifierCollection(unselectedProductsPref);
        }
        
        return unselectedProducts;
    }
    
    private EnumSet<ProductIdentifier> getInstalledProducts() {
        return fInstalledProducts;
    }
    
    private Collection<ProductIdentifier> getUninstalledProducts() {
        return EnumSet.complementOf(getInstalledProducts());
    }
    
    private synchronized Set<ProductIdentifier> getUnselectedProducts() {
        return Collections.unmodifiableSet(fUnselectedProducts);
    }
    
    synchronized Set<ProductIdentifier> getSelectedProducts() {
        final Set<ProductIdentifier> set = getUnselectedProducts();            
        final EnumSet<ProductIdentifier> unselectedProducts;
        // A missing enabled flag counts as enabled; when disabled, or nothing is unselected, all
        // products count as selected.
        if (set.isEmpty() || !isDocCenterFilterEnabled()) {
            unselectedProducts =  EnumSet.noneOf(ProductIdentifier.class); // none unselected = ALL SELECTED
        } else {
            unselectedProducts =  copyOf(set);
        }

        // Compute list of selected and remove uninstalled if not shown
        final Set<ProductIdentifier> selectedProducts = EnumSet.complementOf(unselectedProducts);
        if (!isShowUninstalledProducts()) {
            selectedProducts.removeAll(getUninstalledProducts());
        }
        
        return Collections.unmodifiableSet(selectedProducts);
    }
  
    /**
     * @return the selected products preferences string (delimited by ';')
     */
    private static String getProductsFromSelectedPref(final String key) {
        return getPreferenceAccessor().getStringPref(key, "");
    }
    
    /**
     * @return the unselected products preferences string (delimited by ';')
     */
    private static String getProductsFromUnselectedPref(final String key) {
        return getPreferenceAccessor().getStringPref(key, "");
    }
    
    /**
     * Removes the specified selected products preference key.
     *
     * @param key the selected products preference key.
     */
    private static void removeSelectedProductsPref(final String key) {
        if (getPreferenceAccessor().exists(key)) {
            getPreferenceAccessor().remove(key);
        }
    }
    
    /**
     * Saves the product filter to preferences.
     *
     * @param selectedInstalledProducts - a collection of selected installed products.
     * @param selectedUninstalledProducts - a collection of selected uninstalled products.
     * @param showUninstalledProducts - if true, show uninstalled products, false otherwise.
     */
    synchronized void saveProductFilter(final Collection<ProductIdentifier> selectedInstalledProducts,
                           final Collection<ProductIdentifier> selectedUninstalledProducts,
                           final boolean showUninstalledProducts) {
        // Installed products are always saved, the uninstalled filter only while uninstalled
        // products are shown, so a hidden uninstalled filter keeps its old stored value.
        saveProductFilter(selectedInstalledProducts, true);
        setShowUninstalledProducts(showUninstalledProducts);
        if (showUninstalledProducts) {
            saveProductFilter(selectedUninstalledProducts, false);
        }
        // Saving removes the enabled flag, so the filter counts as enabled after any save.
        removeDocCenterFilterEnabled();
        // The in-memory state is updated last, after all preferences are written.
        updateUnselectedProductsFromSelected(selectedInstalledProducts, selectedUninstalledProducts, showUninstalledProducts);
    }

    /**
     * Saves the product filter to preferences.
     *
     * @param selectedProducts - a collection of product identifiers.
     * @param installed - filter depicted by the state of ProductIdentifiers (i.e. true == installed, false otherwise)
     */
    private void saveProductFilter(final Collection<ProductIdentifier> selectedProducts, final boolean installed) {
        // All selected is stored as "NONE", meaning no product is unselected.
        if (areAllProductsSelected(selectedProducts, installed)) {
            saveAllSelectedPref(installed);
        } else {
            saveProductFilterPref(selectedProducts, installed);
        }
    }

    /**
     * Save all selected Prefs
     *
     * @param installed - filter depicted by the state of ProductIdentifiers (i.e. true == installed, false otherwise)
     */
    private static void saveAllSelectedPref(final boolean installed) {
        final String key = getPrefName(installed);
        getPreferenceAccessor().setStringPref(key, PRODUCT_FILTER_NONE);
    }

    /**
     * Store the Filter preferences
     * Store only the UNSELECTED Products
     *
     * @param selectedProducts - a collection of product identifiers.
     * @param installed - filter depicted by the state of ProductIdentifiers (i.e. true == installed, false otherwise)
     */
    private void saveProductFilterPref(final Collection<ProductIdentifier> selectedProducts, final boolean installed) {
        final String key = getPrefName(installed);
        // Stores the complement: products of this state that are not selected.
        final String productString = toPreferenceStringCompliment(getInstalledStateProducts(installed), selectedProducts);
        getPreferenceAccessor().setStringPref(key, productString);
    }

    private static String getPrefName(final boolean installed) {
        final String key = installed ? (getPreferenceAccessor().getHelpPrefix() + INSTALLED_PRODUCT_FILTER) : (getPreferenceAccessor().getHelpPrefix() + UNINSTALLED_PRODUCT_FILTER);
        return key;
    }

    private Collection<ProductIdentifier> getInstalledStateProducts(final boolean installed) {
       return installed ? getInstalledProducts() : getUninstalledProducts();        
    }

    /**
     * @return true if all products for some installed state are selected, false otherwise.
     */
    private boolean areAllProductsSelected(final Collection<ProductIdentifier> selectedProducts, final boolean installed) {
        // Extra products outside the state do not stop this returning true.
        return installed ? selectedProducts.containsAll(getInstalledProducts()) : selectedProducts.containsAll(getUninstalledProducts());
    }
    
    /**
     * Removes doc center filter enable preference.
     */
    private static void removeDocCenterFilterEnabled() {
        if (getPreferenceAccessor().exists(getPreferenceAccessor().getHelpPrefix() + DOC_CENTER_FILTER_ENABLED)) {
            getPreferenceAccessor().remove(getPreferenceAccessor().getHelpPrefix() + DOC_CENTER_FILTER_ENABLED);
        }
    }
    
    /**
     * @return true if the doc center filter is enabled, false otherwise.
     */
    private static boolean isDocCenterFilterEnabled() {
        return getPreferenceAccessor().getBooleanPref(getPreferenceAccessor().getHelpPrefix() + DOC_CENTER_FILTER_ENABLED, true);
    }
    
    /**
     * @return true if uninstalled products are shown in the product filter, false otherwise.
     */
    static boolean isShowUninstalledProducts() {
        return getPreferenceAccessor().getBooleanPref(getPreferenceAccessor().getHelpPrefix() + SHOW_UNINSTALLED_PRODUCTS, false);
    }
    
    /**
     * Sets the show uninstalled products pref.
     *
     * @param showUninstalledProducts - true to show uninstalled products, false otherwise.
     */
    private static void setShowUninstalledProducts(final boolean showUninstalledProducts) {
        getPreferenceAccessor().setBooleanPref(getPreferenceAccessor().getHelpPrefix() + SHOW_UNINSTALLED_PRODUCTS, showUninstalledProducts);
    }
    
    private static Collection<ProductIdentifier> toProductIdentifierComplement(final Collection<ProductIdentifier> products,
                                                                               final String productsString,
                                                                               final String allString) {
        final Collection<ProductIdentifier> selectedProducts = getProductsFromPrefString(products, productsString, allString);
        final Collection<ProductIdentifier> complement = getProductIdentifierComplement(products, selectedProducts);
        return complement;
    }
    
  
    private static String toPreferenceStringCompliment(final Collection<ProductIdentifier> products,
                                                       final Collection<ProductIdentifier> selectedProducts) {
        final Collection<ProductIdentifier> unselectedProducts = getProductIdentifierComplement(products, selectedProducts);
        return toPreferenceString(unselectedProducts);
    }
    
    private static Set<ProductIdentifier> getProductIdentifierComplement(final Collection<ProductIdentifier> products,
                                                                         final Collection<ProductIdentifier> selectedProducts) {
        final Set<ProductIdentifier> unselectedProducts = copyOf(products);
        unselectedProducts.removeAll(selectedProducts);
        return unselectedProducts;
    }
    
    private static Collection<ProductIdentifier> getProductsFromPrefString(final Collection<ProductIdentifier> products,
                                                                           final String productsString,
                                                                           final String allString) {
        final Collection<ProductIdentifier> selectedProducts;
        if (productsString.equals(allString)) {
            selectedProducts = getProductsFromDefaultPrefString(products, allString);
        } else {
            selectedProducts = toProductIdentifierCollection(productsString);
        }
        return selectedProducts;
    }
    

    private static Collection<ProductIdentifier> getProductsFromDefaultPrefString(final Collection<ProductIdentifier> products,
                                                                                  final String prefString) {
        final Collection<ProductIdentifier> selectedProducts;
        if (prefString.equals(PRODUCT_FILTER_NONE)) { // none, none = none selected
            selectedProducts = Collections.emptySet();
        } else { // all, default = all selected
            selectedProducts = products;
        }
        return selectedProducts;
    }
    
    /**
     * Converts a collection of product IDs into a preference compatible string.
     *
     * @param selectedProducts - a collection of selected products.
     * 
     * @return a preference compatible string representing the selected product set.
     */
    private static String toPreferenceString(final Iterable<ProductIdentifier> selectedProducts) {
        final StringBuilder stringBuilder = new StringBuilder();
        
        for (final ProductIdentifier id : selectedProducts) {
            // Bit numbers are joined with ';', e.g. products with bits 3 and 17 give "3;17".
            stringBuilder.append(';').append(id.getBitNum());
        }
        if (stringBuilder.length() > 0) {
            return stringBuilder.substring(1); // remove leading separator.
        } else {
            return "";
        }
    }
    
    /**
     * Converts a string representation of a product collection from pref into a collection
     * of product identifiers.
     *
     * @param selectedProductsString - a string representing a collection of product identifiers from a
     * preference store.  The bit number of product identifiers are separated by ';'.
     *
     * @return a collection of product identifiers that correspond to the specified selected
     * products string.
     */
    private static Collection<ProductIdentifier> toProductIdentifierCollection(final String selectedProductsString) {
        final Set<ProductIdentifier> selectedProducts = EnumSet.noneOf(ProductIdentifier.class);
        // Empty pieces are skipped; a piece that is not a number or maps to no product is dropped
        // without error, so bad values only shrink the set.
        for (final String selection : selectedProductsString.split(";")) {
            if (!selection.isEmpty()) {
                try {
                    final ProductIdentifier product = ProductIdentifier.get(Integer.parseInt(selection));
                    // It's possible that the parsed selection doesn't evaluate into
                    // a product identifier instance.
                    if (product != null) {
                        selectedProducts.add(product);
                    }
                } catch (final Exception ignored) {}
            }
        }
        return selectedProducts;
    }
}
