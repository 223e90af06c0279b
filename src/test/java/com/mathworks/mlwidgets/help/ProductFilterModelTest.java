/*
 * Checks that a product filter built from every product identifier reports all products selected
 * and yields just the MATLAB base code, while one built from no identifiers reports not all
 * selected and yields no base codes.
 */
package com.mathworks.mlwidgets.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.product.util.ProductIdentifier;

import java.util.Collections;
import java.util.EnumSet;

import org.junit.Test;

/** The product filter's selection and its base codes. */
public class ProductFilterModelTest {

    /**
     * A dependency provider that answers false when asked whether test products are shown; both
     * filters in the test share it.
     */
    private static final ProductFilterModel.DependencyProvider NO_TEST_PRODUCTS = new ProductFilterModel.DependencyProvider() {
        public boolean getShowTestProducts() {
            return false;
        }
    };

    @Test
    public void selectionGivesBaseCodesAndAllSelectedState() {
        ProductFilterModel all = new ProductFilterModel(EnumSet.allOf(ProductIdentifier.class), true, NO_TEST_PRODUCTS);
        assertTrue(all.areAllProductsSelected(ProductFilterModel.InstalledState.ALL));
        assertEquals(Collections.singleton(ProductIdentifier.MATLAB.getBaseCode()), all.getSelectedBaseCodes());

        ProductFilterModel none = new ProductFilterModel(EnumSet.noneOf(ProductIdentifier.class), true, NO_TEST_PRODUCTS);
        assertFalse(none.areAllProductsSelected(ProductFilterModel.InstalledState.ALL));
        assertTrue(none.getSelectedBaseCodes().isEmpty());
    }
}
