package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.TestProduct;
import com.mathworks.product.util.ProductIdentifier;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Simple class to group the various dimensions of the product filter model.
 */
public class ProductFilterModel {
    
    /**
     * Current state of the product filter:
     * <ul>
     * <li>Installed - The user has chosen to only show installed products.</li>
     * <li>Uninstalled - The user has chosen to only show uninstalled products.</li>
     * <li>All - The user has chosen to show both installed and not installed products.</li>
     * </ul>
     */
    public static enum InstalledState {
        /**
         * Each constant copies its product set once, when the enum is first loaded; later install
         * changes are not seen. EnumSet.copyOf throws on an empty non-EnumSet collection, so an
         * empty installed or uninstalled list from a plain collection would fail here.
         */
        INSTALLED(InstalledProductUtils.getInstalledProducts()),
        UNINSTALLED(InstalledProductUtils.getUninstalledProducts()),
        ALL(EnumSet.allOf(ProductIdentifier.class));
        
        private final Set<ProductIdentifier> iProducts;
        
        private InstalledState(final Collection<ProductIdentifier> products) {
            iProducts = EnumSet.copyOf(products);
        }
        
        public Set<ProductIdentifier> getProducts() {
            return Collections.unmodifiableSet(iProducts);
        }
    }
    
    private final Set<ProductIdentifier> fSelectedProducts;
    private final boolean fShowTestProducts;
    private final InstalledState fInstalledState;
    
    public ProductFilterModel(final Collection<ProductIdentifier> selectedProducts,
                              final boolean showUninstalledProducts) {
        // The boolean only chooses ALL or INSTALLED; UNINSTALLED cannot be reached through the
        // public constructors.
        this(selectedProducts,
             showUninstalledProducts ? InstalledState.ALL : InstalledState.INSTALLED);
    }
    
    public ProductFilterModel(final Collection<ProductIdentifier> selectedProducts,
                              final boolean showUninstalledProducts,
                              final DependencyProvider dependencyProvider) {
        this(selectedProducts,
             showUninstalledProducts ? InstalledState.ALL : InstalledState.INSTALLED,
             dependencyProvider);
    }
    
    private ProductFilterModel(final Collection<ProductIdentifier> selectedProducts,
                               final InstalledState installedState) {
        this(selectedProducts, installedState, new DefaultDependencyProvider());
    }
    
    private ProductFilterModel(final Collection<ProductIdentifier> selectedProducts,
                               final InstalledState installedState,
                               final DependencyProvider dependencyProvider) {
        // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so callers
        // must pass a non-empty or EnumSet selection.
        fSelectedProducts = EnumSet.copyOf(selectedProducts);
        fShowTestProducts = dependencyProvider.getShowTestProducts();
        fInstalledState = installedState;
    }
    
    /**
     * @return the selected products for the current installed state of the model.
     */
    Set<ProductIdentifier> getSelectedProducts() {
        return getSelectedProducts(fInstalledState);
    }
    
    /**
     * @param installedState - the installed state of a product (i.e. installed/uninstalled).
     * @return the selected products given some installed state (i.e. installed/uninstalled/all).
     */
    Set<ProductIdentifier> getSelectedProducts(final InstalledState installedState) {
        return getProducts(fSelectedProducts, installedState);
    }
    
    /**
     * @return the base codes for the given selected products.
     */
    Set<String> getSelectedBaseCodes() {
        // Insertion order puts the selected product codes first and test product codes after, with
        // duplicates dropped.
        final Set<String> baseCodes = new LinkedHashSet<String>();
        for (ProductIdentifier product : getSelectedProducts()) {
            baseCodes.add(product.getBaseCode());
        }
        if (fShowTestProducts) {
            for (TestProduct product : TestProduct.values()) {
                baseCodes.add(product.getBaseCode());
            }
        }
        return baseCodes;
    }
    
    /**
     * @param installedState - installed state of a product (i.e. installed/uninstalled).
     * @return true if all products for the current installed state are selected, false otherwise.
     */
    boolean areAllProductsSelected(final InstalledState installedState) {
        // Compares the selected subset of this state with the state's full set, so selections
        // outside the state do not matter.
        return getSelectedProducts(installedState).equals(installedState.getProducts());
    }
    
    private static Set<ProductIdentifier> getProducts(final Collection<ProductIdentifier> set,
                                                      final InstalledState installedState) {
        // Copies the state's set before retainAll so the shared enum set is never changed.
        final Set<ProductIdentifier> products = EnumSet.copyOf(installedState.getProducts());
        products.retainAll(set);
        return products;
    }
    
    /**
     * @return the filter state of the product filter.
     */
    InstalledState getInstalledState() {
        return fInstalledState;
    }

    /**
     * Hashcode for the Product Filter Model.
     *
     * @return the hashcode for the model.
     */
    @Override
    public int hashCode() {
        // fShowTestProducts is left out of the hash; equal models still hash the same since equals
        // only adds a condition.
        return 29 + (13 * fSelectedProducts.hashCode()) + (13 * fInstalledState.hashCode());
    }
    
    /**
     * @param o - the object to test equality against.
     * @return true if the supplied object is a ProductFilterModel object whose attributes
     * match those of this instance, false otherwise.
     */
    @Override
    public boolean equals(final Object o) {
        if (o instanceof ProductFilterModel) {
            final ProductFilterModel that = (ProductFilterModel) o;
            return this.fInstalledState == that.getInstalledState()
                && this.fSelectedProducts.equals(that.getSelectedProducts(InstalledState.ALL))
                && this.fShowTestProducts == that.fShowTestProducts;
        }
        return false;
    }

    public interface DependencyProvider {
        
        /**
         * @return true to show test products in the product filter, false otherwise.
         */
        boolean getShowTestProducts();
    }
    
    private static class DefaultDependencyProvider implements DependencyProvider {

        @Override
        public boolean getShowTestProducts() {
            return DocCenterProductPrefs.getShowTestProducts();
        }
    }
}
