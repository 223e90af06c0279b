// Stand-in for the platform's product information (com.mathworks.product.dao), written from its callers.
package com.mathworks.product.dao;

import com.mathworks.product.AbstractProduct;
import com.mathworks.product.Product;
import com.mathworks.product.util.ProductIdentifier;

import java.util.ArrayList;
import java.util.Collection;

/** The products installed in the environment: the products this stand-in knows. */
public class ProductDao {
    public Collection<Product> getInstalledProducts() {
        Collection<Product> products = new ArrayList<>();
        for (final ProductIdentifier id : ProductIdentifier.values()) {
            products.add(new AbstractProduct() {
                public Integer getBitNumber() { return id.getBitNum(); }
                public String getName() { return id.getName(); }
                public String getVersion() { return null; }
                public String getRelease() { return null; }
                public String getDate() { return null; }
            });
        }
        return products;
    }
}
