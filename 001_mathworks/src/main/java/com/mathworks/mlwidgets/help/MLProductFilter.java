/*
 * Restricts a documentation set to the products whose base codes a ProductFilterModel marks as
 * selected. The base codes are converted to DocProduct objects through the documentation set's
 * base-code map when the filter is constructed. The model is kept so that getSelectedBaseCodes
 * reads it again on each call.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;

import java.util.Collection;
import java.util.Set;

public class MLProductFilter extends ProductFilter {

    private final ProductFilterModel fModel;

    MLProductFilter(final DocumentationSet docSet, final ProductFilterModel model) {
        // A static helper is needed because the selection must be computed before the superclass
        // constructor runs.
        super(docSet, getSelectedProducts(model, docSet));
        fModel = model;
    }

    private static Collection<DocProduct> getSelectedProducts(final ProductFilterModel model,
                                                                      final DocumentationSet docSet) {
        final Set<String> selectedBaseSet = model.getSelectedBaseCodes();
        return docSet.getBaseCodeMap().getDocProductsForBaseCodes(selectedBaseSet);
    }

    /**
     * Checks membership in the product selection held by the superclass.
     */
    boolean isProductEnabled(final DocProduct docProduct) {
        return getSelectedProducts().contains(docProduct);
    }

    public Collection<String> getSelectedBaseCodes() {
        return fModel.getSelectedBaseCodes();
    }
}
