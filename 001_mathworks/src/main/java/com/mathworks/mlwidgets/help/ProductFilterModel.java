/*
 * Holds a product selection for the help browser together with the install state it is viewed
 * against: all products, or installed ones only. Queries intersect the stored selection with that
 * state's product set, so selected products outside the state are dropped from the results but
 * kept in the model. getSelectedBaseCodes maps the result to base codes and adds test products
 * when the dependency provider reported them shown. The provider is read once, in the constructor.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.TestProduct;
import com.mathworks.product.util.ProductIdentifier;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ProductFilterModel {
    private final Set<ProductIdentifier> fSelectedProducts;
    private final boolean fShowTestProducts;
    private final InstalledState fInstalledState;

    /**
     * Each constant copies its product list once, when the enum is initialized, into an
     * insertion-ordered set, and getProducts returns a read-only view of that fixed set. The
     * constructors here only pick ALL or INSTALLED, but UNINSTALLED can still be passed to the
     * state-taking queries.
     */
    public static enum InstalledState {
        INSTALLED(InstalledProductUtils.getInstalledProducts()),
        UNINSTALLED(InstalledProductUtils.getUninstalledProducts()),
        ALL(Arrays.asList(ProductIdentifier.values()));

        private final Set<ProductIdentifier> iProducts;

        private InstalledState(final Collection<ProductIdentifier> products) {
            iProducts = new LinkedHashSet<ProductIdentifier>(products);
        }

        public Set<ProductIdentifier> getProducts() {
           return Collections.unmodifiableSet(iProducts);
        }
    }

    /**
     * When showAll is true the selection is viewed against every product, otherwise against
     * installed products only. The test-product flag comes from DocCenterProductPrefs.
     */
    public ProductFilterModel(final Collection<ProductIdentifier> selectedProducts, final boolean showAll) {
        this(selectedProducts,
             showAll ? InstalledState.ALL : InstalledState.INSTALLED);
    }

    /**
     * Same as the two-argument form, but the test-product flag comes from the supplied provider.
     */
    public ProductFilterModel(final Collection<ProductIdentifier> selectedProducts,
                              final boolean showAll,
                              final DependencyProvider provider) {
        this(selectedProducts,
             showAll ? InstalledState.ALL : InstalledState.INSTALLED,
             provider);
    }

    private ProductFilterModel(final Collection<ProductIdentifier> selectedProducts,
                               final InstalledState installedState) {
        this(selectedProducts, installedState, new DefaultDependencyProvider());
    }

    private ProductFilterModel(final Collection<ProductIdentifier> selectedProducts,
                               final InstalledState installedState,
                               final DependencyProvider dependencyProvider) {
        // The copy keeps the caller's order and drops duplicates, and later changes to the
        // caller's collection do not reach the model.
        fSelectedProducts = new LinkedHashSet<ProductIdentifier>(selectedProducts);
        fShowTestProducts = dependencyProvider.getShowTestProducts();
        fInstalledState = installedState;
    }

    Set<ProductIdentifier> getSelectedProducts() {
        return getSelectedProducts(fInstalledState);
    }

    Set<ProductIdentifier> getSelectedProducts(final InstalledState installedState) {
        return getProducts(fSelectedProducts, installedState);
    }

    /**
     * For example, with the INSTALLED state the selection {A, B, C} and installed {A, B} give the
     * base codes of A and B, plus every TestProduct base code when the flag is set. The set
     * removes any repeated code.
     */
    Set<String> getSelectedBaseCodes() {
        final Set<String> selectedBaseCodes = new LinkedHashSet<String>();
        for(ProductIdentifier product : getSelectedProducts()) {
            selectedBaseCodes.add(product.getBaseCode());
        }

        // DocCenter needs to include help for test products if show test products
        // in help browser is enabled.
        if(fShowTestProducts) {
            for (TestProduct testProduct : TestProduct.values()) {
                selectedBaseCodes.add(testProduct.getBaseCode());
            }
        }

        return selectedBaseCodes;
    }

    /**
     * True when every product of the state is selected. For example, INSTALLED {A, B} with
     * selection {A, B, C} narrows to {A, B}, which equals the state set, so the result is true. A
     * state with no products is also true.
     */
    boolean areAllProductsSelected(InstalledState installedState) {
        return getSelectedProducts(installedState).equals(installedState.getProducts());
    }

    /**
     * Starts from the state's set and retains only the selected products, so the result follows
     * the state's order. For example, selection {A, B} with state {B, C} gives {B}.
     */
    private static Set<ProductIdentifier> getProducts(final Collection<ProductIdentifier> productFilter,
                                                      final InstalledState installedState) {
        final Set<ProductIdentifier> uninstalledSelected = new LinkedHashSet<ProductIdentifier>(installedState.getProducts());
        uninstalledSelected.retainAll(productFilter);
        return uninstalledSelected;
    }

    InstalledState getInstalledState() {
        return fInstalledState;
    }

    @Override
    public int hashCode() {
        return 29 + 13 * fSelectedProducts.hashCode()
                  + 13 * fInstalledState.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if ((obj instanceof ProductFilterModel)) { // NOPMD
            final ProductFilterModel that = (ProductFilterModel) obj;
            final boolean isSameState = this.fInstalledState == that.getInstalledState();
            // Reads the other model's selection through ALL, which limits it to
            // ProductIdentifier.values(). Set equality ignores order, so equal selections in
            // different orders still match.
            final boolean isSameProducts = this.fSelectedProducts.equals(that.getSelectedProducts(InstalledState.ALL));
            final boolean isSameTestProductChoice = this.fShowTestProducts == that.fShowTestProducts;
            return isSameState && isSameProducts && isSameTestProductChoice;
        }
        return false;
    }

    /**
     * Supplies the test-product flag, so callers can replace the preference lookup.
     */
    public interface DependencyProvider {
        public boolean getShowTestProducts();
    }

    private static class DefaultDependencyProvider implements DependencyProvider {
        @Override
        public boolean getShowTestProducts() {
            // Reads the preference on each call, but the model calls this only once, during
            // construction.
            return DocCenterProductPrefs.getShowTestProducts();
        }
    }
}
