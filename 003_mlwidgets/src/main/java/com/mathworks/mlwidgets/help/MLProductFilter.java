package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;

import java.util.Collection;
import java.util.Set;

/**
 * The MATLAB doctools specific extension of the product filter class.
 * <p>
 * This class has its initial configuration from the product filter model used
 * in the Help Browser.
 */
public class MLProductFilter extends ProductFilter {

    private final ProductFilterModel fModel;

    MLProductFilter(final DocumentationSet docSet, final ProductFilterModel prodFilterModel) {
        super(docSet, getSelectedProducts(prodFilterModel, docSet));
        fModel = prodFilterModel;
    }

    private static Collection<DocProduct> getSelectedProducts(final ProductFilterModel filterModel,
            final DocumentationSet docSet) {
        // The products are resolved once, when the object is built; later changes to the model's
        // selected base codes do not change getSelectedProducts.
        final Set<String> baseCodes = filterModel.getSelectedBaseCodes();
        return docSet.getBaseCodeMap().getDocProductsForBaseCodes(baseCodes);
    }

    boolean isProductEnabled(final DocProduct prod) {
        return getSelectedProducts().contains(prod);
    }

    /**
     * This reads the live model, so it can differ from the product set fixed when the filter was
     * built.
     */
    Collection<String> getSelectedBaseCodes() {
        return fModel.getSelectedBaseCodes();
    }

}
