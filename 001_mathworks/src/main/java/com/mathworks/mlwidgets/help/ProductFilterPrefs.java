/*
 * Persists the help browser's product filter in preferences and keeps an in-memory set of the
 * unselected products derived from them. The preferences store the unselected products, not the
 * selected ones, under one key for installed and one for uninstalled products. Each key holds
 * semicolon-separated bit numbers, or NONE when nothing is unselected. Construction reads both
 * keys, moving older selected-product keys into them, and builds the unselected set.
 * getSelectedProducts inverts that set, and saveProductFilter writes the keys and then rebuilds
 * it. Every static helper goes through one static accessor, which each constructor replaces.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.product.util.ProductIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ProductFilterPrefs {

    /**
     * Key suffixes, each appended to the accessor's help prefix before use.
     */
    public static final String DOC_CENTER_FILTER_ENABLED = "DocCenterFilterEnabled";
    public static final String SHOW_UNINSTALLED_PRODUCTS = "ShowUninstalledProducts";
    public static final String INSTALLED_PRODUCT_FILTER = "InstalledProductFilter";
    public static final String UNINSTALLED_PRODUCT_FILTER = "UninstalledProductFilter";

    /**
     * Stored when a state has no unselected products. It is non-numeric, so
     * toProductIdentifierCollection skips it and reads back an empty set.
     */
    private static final String PRODUCT_FILTER_NONE = "NONE";
    // Older selection keys; when present they are migrated into the product filter keys and removed.
    private static final String SELECTED_INSTALLED_PRODUCTS_OBSOLETE = "SelectedInstalledProducts";
    private static final String SELECTED_UNINSTALLED_PRODUCTS_OBSOLETE = "SelectedUninstalledProducts";

    /**
     * Value of the older keys that means every product of the state is selected.
     */
    private static final String ALL_SELECTED = "ALL";

    /**
     * Shared by all instances, and each constructor overwrites it, so the accessor of the most
     * recently constructed instance serves every instance.
     */
    private static HelpPreferenceAccessor sPreferenceAccessor;

    private final Set<ProductIdentifier> fInstalledProducts;
    /**
     * Mutable set that is cleared and refilled in place under this instance's lock, never
     * reassigned.
     */
    private final Set<ProductIdentifier> fUnselectedProducts;

    private static Set<ProductIdentifier> copyOf(final Collection<ProductIdentifier> products) {
        return new LinkedHashSet<ProductIdentifier>(products);
    }

    /**
     * Takes the complement relative to all ProductIdentifier values, in their order. For example,
     * with all values {A, B, C}, {B} gives {A, C}.
     */
    private static Set<ProductIdentifier> complementOf(final Set<ProductIdentifier> products) {
        final Set<ProductIdentifier> allProducts = new LinkedHashSet<ProductIdentifier>(Arrays.asList(ProductIdentifier.values()));
        allProducts.removeAll(new ArrayList<ProductIdentifier>(products));
        return allProducts;
    }

    ProductFilterPrefs(final Collection<ProductIdentifier> installedProducts) {
        this(installedProducts, new DefaultHelpPreferenceAccessor());
    }

    ProductFilterPrefs(final Collection<ProductIdentifier> installedProducts,
                       final HelpPreferenceAccessor preferenceAccessor) {
        // Must come first, because the static helpers called next read, and may write, preferences
        // through this accessor.
        setPreferenceAccessor(preferenceAccessor);
        fInstalledProducts = copyOf(installedProducts);
        final Collection<ProductIdentifier> unselectedProducts = initUnselectedProductsFromPref(fInstalledProducts);
        fUnselectedProducts = copyOf(unselectedProducts);
    }

    private static synchronized void setPreferenceAccessor(final HelpPreferenceAccessor preferenceAccessor) {
        ProductFilterPrefs.sPreferenceAccessor = preferenceAccessor;
    }

    private static synchronized HelpPreferenceAccessor getPreferenceAccessor() {
        return ProductFilterPrefs.sPreferenceAccessor;
    }

    /**
     * Treats every product not installed as uninstalled. Both keys are read, and moved from the
     * older keys if needed, even when uninstalled products are hidden, but in that case only the
     * installed part is kept.
     */
    private static Collection<ProductIdentifier> initUnselectedProductsFromPref(final Set<ProductIdentifier> installedSet) {
        final Set<ProductIdentifier> uninstalledSet = complementOf(installedSet);
        final Collection<ProductIdentifier> installedUnselected = getUnselectedFromPref(installedSet, uninstalledSet, true);
        final Collection<ProductIdentifier> uninstalledUnselected = getUnselectedFromPref(installedSet, uninstalledSet, false);
        final boolean showUninstalled = isShowUninstalledProducts();
        return buildUnselectedProductsSet(installedUnselected, uninstalledUnselected, showUninstalled);
    }

    /**
     * For example, installed-unselected {A} and uninstalled-unselected {C} give {A} when
     * showUninstalled is false and {A, C} when it is true. The result is read-only.
     */
    private static Collection<ProductIdentifier> buildUnselectedProductsSet(final Collection<ProductIdentifier> installedUnselected,
                                                                            final Collection<ProductIdentifier> uninstalledUnselected,
                                                                            final boolean showUninstalled) {
        final Collection<ProductIdentifier> unselectedProducts = new LinkedHashSet<ProductIdentifier>();
        unselectedProducts.addAll(installedUnselected);
        if (showUninstalled) {
            unselectedProducts.addAll(uninstalledUnselected);
        }
        return Collections.unmodifiableCollection(unselectedProducts);
    }

    /**
     * For example, installed {A, B} with {A} selected leaves {B} unselected. Uninstalled products
     * are handled the same way against selectedUninstalled.
     */
    private void updateUnselectedProductsFromSelected(final Collection<ProductIdentifier> selectedInstalled,
                                                      final Collection<ProductIdentifier> selectedUninstalled,
                                                      final boolean showUninstalled) {
        final Collection<ProductIdentifier> installedUnselected = copyOf(getInstalledProducts());
        installedUnselected.removeAll(selectedInstalled);

        final Collection<ProductIdentifier> uninstalledUnselected = copyOf(getUninstalledProducts());
        uninstalledUnselected.removeAll(selectedUninstalled);
        updateUnselectedProducts(installedUnselected, uninstalledUnselected, showUninstalled);
    }

    /**
     * Clears and refills under this instance's lock, so synchronized readers such as
     * getSelectedProducts never see a half-built set.
     */
    private synchronized void updateUnselectedProducts(final Collection<ProductIdentifier> installedUnselected,
                                                       final Collection<ProductIdentifier> uninstalledUnselected,
                                                       final boolean showUninstalled) {
        fUnselectedProducts.clear();
        final Collection<ProductIdentifier> unselectedProducts = buildUnselectedProductsSet(installedUnselected,
                                                                                            uninstalledUnselected,
                                                                                            showUninstalled);
        fUnselectedProducts.addAll(unselectedProducts);
    }

    /**
     * Reads one state's unselected products, then drops any that fall outside that state, such as
     * an installed-key entry for a product no longer installed. Both read paths return mutable
     * sets, which removeAll needs.
     */
    private static Collection<ProductIdentifier> getUnselectedFromPref(final Set<ProductIdentifier> installedSet,
                                                         final Set<ProductIdentifier> uninstalledSet,
                                                         final boolean forInstalled) {
        final Collection<ProductIdentifier> newFormatSelected;
        if (forInstalled) {
            newFormatSelected = getUnselectedProductsFromPref(installedSet,
                                                           getPreferenceAccessor().getHelpPrefix() + SELECTED_INSTALLED_PRODUCTS_OBSOLETE,
                                                           getPreferenceAccessor().getHelpPrefix() + INSTALLED_PRODUCT_FILTER);
        } else {
            newFormatSelected = getUnselectedProductsFromPref(uninstalledSet,
                                                            getPreferenceAccessor().getHelpPrefix() + SELECTED_UNINSTALLED_PRODUCTS_OBSOLETE,
                                                            getPreferenceAccessor().getHelpPrefix() + UNINSTALLED_PRODUCT_FILTER);
        }
        newFormatSelected.removeAll(complementOf(forInstalled ? installedSet : uninstalledSet));
        return newFormatSelected;
    }

    /**
     * If the older key holds a value, that value lists selected products or ALL. It is converted
     * to the unselected products within stateProducts, the older key is removed, and the new key
     * is written, as NONE when the list is empty. For example, state {A, B, C} with an older value
     * of ALL leaves nothing unselected and writes NONE. Otherwise the new key is parsed, and a
     * missing key reads as "", which gives an empty set.
     */
    private static Collection<ProductIdentifier> getUnselectedProductsFromPref(final Collection<ProductIdentifier> stateProducts,
                                                                               final String oldPref,
                                                                               final String newPref) {
        final String products = getProductsFromSelectedPref(oldPref);
        if (!products.isEmpty()) {
            final Collection<ProductIdentifier> installedUnselectedList = toProductIdentifierComplement(stateProducts, products, ALL_SELECTED);
            removeSelectedProductsPref(oldPref);
            final String newPrefString = installedUnselectedList.isEmpty() ? PRODUCT_FILTER_NONE : toPreferenceString(installedUnselectedList);
            getPreferenceAccessor().setStringPref(newPref, newPrefString);
            return installedUnselectedList;
        }
        return toProductIdentifierCollection(getProductsFromUnselectedPref(newPref));
    }

    private Set<ProductIdentifier> getInstalledProducts() {
        return fInstalledProducts;
    }

    private Collection<ProductIdentifier> getUninstalledProducts() {
        return complementOf(getInstalledProducts());
    }

    private synchronized Set<ProductIdentifier> getUnselectedProducts() {
        return Collections.unmodifiableSet(fUnselectedProducts);
    }

    /**
     * For example, with all values {A, B, C}, installed {A, B}, unselected {B}, the filter enabled
     * and uninstalled products hidden: the complement is {A, C}, removing uninstalled C leaves
     * {A}.
     */
    synchronized Set<ProductIdentifier> getSelectedProducts() {
        final Set<ProductIdentifier> unselectedProducts = getUnselectedProducts();
        final Set<ProductIdentifier> set;
        // No unselected products, or a disabled filter, means everything is selected, because the
        // complement of the empty set is every product.
        if ((unselectedProducts.isEmpty()) || (!isDocCenterFilterEnabled())) {
            set = new LinkedHashSet<ProductIdentifier>();
        } else {
            set = copyOf(unselectedProducts);
        }
        final Set<ProductIdentifier> selectedProducts = complementOf(set);
        if (!isShowUninstalledProducts()) {
            selectedProducts.removeAll(getUninstalledProducts());
        }
        return Collections.unmodifiableSet(selectedProducts);
    }

    private static String getProductsFromSelectedPref(final String preference) {
        return getPreferenceAccessor().getStringPref(preference, "");
    }

    private static String getProductsFromUnselectedPref(final String preference) {
        return getPreferenceAccessor().getStringPref(preference, "");
    }

    /**
     * Removes the key only if it exists, so an absent key causes no remove call.
     */
    private static void removeSelectedProductsPref(final String pref) {
        if (getPreferenceAccessor().exists(pref)) {
            getPreferenceAccessor().remove(pref);
        }
    }


    /**
     * Order matters. The installed key and the show flag are always written, but the uninstalled
     * key only when shown, so a hidden uninstalled filter keeps its earlier value. Removing the
     * filter-enabled key makes it read as the default true. The in-memory set is rebuilt last,
     * from the same selections.
     */
    synchronized void saveProductFilter(final Collection<ProductIdentifier> selectedInstalled,
                                        final Collection<ProductIdentifier> selectedUninstalled,
                                        final boolean showUninstalled) {
        saveProductFilter(selectedInstalled, true);
        setShowUninstalledProducts(showUninstalled);
        if (showUninstalled) {
            saveProductFilter(selectedUninstalled, false);
        }
        removeDocCenterFilterEnabled();
        updateUnselectedProductsFromSelected(selectedInstalled, selectedUninstalled, showUninstalled);
    }

    /**
     * A selection that covers every product of the state is stored as NONE. Extra products from
     * the other state in the selection do not change this.
     */
    private void saveProductFilter(final Collection<ProductIdentifier> products,
                                   final boolean installed) {
        if (areAllProductsSelected(products, installed)) {
            saveAllSelectedPref(installed);
        } else {
            saveProductFilterPref(products, installed);
        }
    }

    private static void saveAllSelectedPref(final boolean installed) {
        final String pref = getPrefName(installed);
        getPreferenceAccessor().setStringPref(pref, PRODUCT_FILTER_NONE);
    }

    /**
     * Stores the state's products that are not selected. This list is never empty here, since full
     * coverage was already stored as NONE.
     */
    private void saveProductFilterPref(final Collection<ProductIdentifier> selectedProducts,
                                       final boolean installed) {
        final String pref = getPrefName(installed);
        final Collection<ProductIdentifier> stateProducts = getInstalledStateProducts(installed);
        final String prefString = toPreferenceStringCompliment(stateProducts, selectedProducts);
        getPreferenceAccessor().setStringPref(pref, prefString);
    }

    private static String getPrefName(final boolean installed) {
        return installed ? getPreferenceAccessor().getHelpPrefix() + INSTALLED_PRODUCT_FILTER :
                           getPreferenceAccessor().getHelpPrefix() + UNINSTALLED_PRODUCT_FILTER;
    }

    private Collection<ProductIdentifier> getInstalledStateProducts(final boolean installed) {
        return installed ? getInstalledProducts() : getUninstalledProducts();
    }

    private boolean areAllProductsSelected(final Collection<ProductIdentifier> products,
                                           final boolean installed) {
        return installed ? products.containsAll(getInstalledProducts()) :
                           products.containsAll(getUninstalledProducts());
    }


    private static void removeDocCenterFilterEnabled() {
        if (getPreferenceAccessor().exists(getPreferenceAccessor().getHelpPrefix() + DOC_CENTER_FILTER_ENABLED)) {
            getPreferenceAccessor().remove(getPreferenceAccessor().getHelpPrefix() + DOC_CENTER_FILTER_ENABLED);
        }
    }

    /**
     * An absent key counts as enabled.
     */
    private static boolean isDocCenterFilterEnabled() {
        return getPreferenceAccessor().getBooleanPref(getPreferenceAccessor().getHelpPrefix() + DOC_CENTER_FILTER_ENABLED, true);
    }

    /**
     * An absent key counts as hidden.
     */
    static boolean isShowUninstalledProducts() {
        return getPreferenceAccessor().getBooleanPref(getPreferenceAccessor().getHelpPrefix() + SHOW_UNINSTALLED_PRODUCTS, false);
    }

    private static void setShowUninstalledProducts(final boolean showUninstalledProducts) {
        getPreferenceAccessor().setBooleanPref(getPreferenceAccessor().getHelpPrefix() + SHOW_UNINSTALLED_PRODUCTS, showUninstalledProducts);
    }

    /**
     * Converts a selected-products string into the products of the given collection that it leaves
     * unselected.
     */
    private static Collection<ProductIdentifier> toProductIdentifierComplement(final Collection<ProductIdentifier> products,
                                                                               final String prefString,
                                                                               final String prefStringDefault) {
        final Collection<ProductIdentifier> selectedProducts = getProductsFromPrefString(products, prefString, prefStringDefault);
        return getProductIdentifierComplement(products, selectedProducts);
    }

    private static String toPreferenceStringCompliment(final Collection<ProductIdentifier> products,
                                                       final Collection<ProductIdentifier> selectedProducts) {
        return toPreferenceString(getProductIdentifierComplement(products, selectedProducts));
    }

    private static Set<ProductIdentifier> getProductIdentifierComplement(final Collection<ProductIdentifier> products,
                                                                         final Collection<ProductIdentifier> omitProducts) {
        final Set<ProductIdentifier> complement = copyOf(products);
        complement.removeAll(omitProducts);
        return complement;
    }

    private static Collection<ProductIdentifier> getProductsFromPrefString(final Collection<ProductIdentifier> products,
                                                                           final String prefString,
                                                                           final String prefStringDefault) {
        // A value equal to the default is resolved by getProductsFromDefaultPrefString. Anything
        // else is parsed as bit numbers.
        if (prefString.equals(prefStringDefault)) {
            return getProductsFromDefaultPrefString(products, prefStringDefault);
        }
        return toProductIdentifierCollection(prefString);
    }

    /**
     * A NONE default yields no products. The only caller passes ALL, which yields every product
     * given, so an older ALL value leaves nothing unselected.
     */
    private static Collection<ProductIdentifier> getProductsFromDefaultPrefString(final Collection<ProductIdentifier> products,
                                                                                  final String prefStringDefault) {
        if (prefStringDefault.equals(PRODUCT_FILTER_NONE)) {
            return Collections.emptySet();
        }
        return products;
    }

    /**
     * For example, products with bit numbers 3 and 17 build ";3;17", and substring(1) returns
     * "3;17". An empty input returns "".
     */
    private static String toPreferenceString(final Iterable<ProductIdentifier> selectedProducts) {
        final StringBuilder buf = new StringBuilder();
        for(final ProductIdentifier productIdentifier : selectedProducts) {
            buf.append(';').append(productIdentifier.getBitNum());
        }
        if(buf.length() > 0) {
            return buf.substring(1);
        }
        return "";
    }

    /**
     * For example, "3;x;;17" tries 3, skips x when parsing throws, skips the empty piece, then
     * tries 17. Numbers for which get returns null are dropped, and repeated numbers collapse in
     * the set.
     */
    private static Collection<ProductIdentifier> toProductIdentifierCollection(final String bitNumberString) {
        final Set<ProductIdentifier> products = new LinkedHashSet<ProductIdentifier>();
        final String[] bitNumbers = bitNumberString.split(";");
        for(final String bitNumber : bitNumbers) {
            if(!bitNumber.isEmpty()) {
                try {
                    final ProductIdentifier productIdentifier = ProductIdentifier.get(Integer.parseInt(bitNumber));
                    if (productIdentifier != null) {
                        products.add(productIdentifier);
                    }
                } catch (final Exception e) {
                    // keep going
                }
            }
        }
        return products;
    }
}
