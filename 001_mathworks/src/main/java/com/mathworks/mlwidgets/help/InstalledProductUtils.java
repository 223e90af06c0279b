/*
 * Works out which products are installed, which known products are not, and which documentation
 * products have doc files on disk. The installed list is read once, at class load, through a
 * WRAPPER-type product DAO rooted at the MATLAB root. It is sorted by the products' natural
 * ordering and mapped to product identifiers by bit number. The uninstalled list holds every known
 * identifier, sorted the same way, whose name is not in the installed list. Both lists live in
 * static fields and are handed out as read-only views, while the doc product list is rebuilt on
 * every call by probing files under the doc data root.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.FileHelpPathBuilder;
import com.mathworks.helpsearch.HelpPathBuilder;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.jmi.Matlab;
import com.mathworks.product.AbstractProduct;
import com.mathworks.product.Product;
import com.mathworks.product.dao.DaoStrategyType;
import com.mathworks.product.dao.DefaultDaoFactory;
import com.mathworks.product.dao.config.file.AbstractFileDaoConfig;
import com.mathworks.product.util.ProductIdentifier;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class InstalledProductUtils {
    private InstalledProductUtils() {}

    /**
     * Returns a one-element array holding this class's fully qualified name.
     */
    public static String[] getClassNames() {
        return new String[] {InstalledProductUtils.class.getName()};
    }

    public static List<ProductIdentifier> getInstalledProducts() {
        return Collections.unmodifiableList(INSTALLED_PRODUCT_IDS);
    }

    static List<ProductIdentifier> getUninstalledProducts() {
        return Collections.unmodifiableList(UNINSTALLED_PRODUCT_IDS);
    }

    /**
     * Not cached: each call reads the documentation set again and checks the file system for every
     * product.
     */
    static List<DocProduct> getInstalledDocProducts() {
        return Collections.unmodifiableList(findInstalledDocProducts());
    }

    /**
     * Field order matters because static initializers run top to bottom, so INSTALLED_PRODUCT_IDS
     * is set before the next line reads it; swapped, the next line would pass null and iteration
     * in findUninstalledProducts would throw.
     */
    private static final List<ProductIdentifier> INSTALLED_PRODUCT_IDS = findInstalledProducts();
    private static final List<ProductIdentifier> UNINSTALLED_PRODUCT_IDS = findUninstalledProducts(INSTALLED_PRODUCT_IDS);

    private static List<ProductIdentifier> findInstalledProducts() {
        final DaoConfiguration localConfiguration = new DaoConfiguration(Matlab.matlabRoot());
        final Collection<Product> installedProducts = DefaultDaoFactory.getDao(localConfiguration).getProductDao().getInstalledProducts();

        // TreeSet orders by Product's natural ordering and keeps only one of any products that
        // compare as equal.
        final SortedSet<Product> sortedProducts = new TreeSet<Product>(installedProducts);
        final List<ProductIdentifier> installedProductIds = new LinkedList<ProductIdentifier>();

        for (final Product product : sortedProducts) {
            // A product whose bit number maps to no identifier is skipped.
            final ProductIdentifier productIdentifier = ProductIdentifier.get(product.getBitNumber());

            if (productIdentifier != null) {
                installedProductIds.add(productIdentifier);
            }
        }

        // The result is never empty: if no installed product maps to an identifier, the MATLAB
        // identifier is returned alone.
        if (installedProductIds.isEmpty()) {
            installedProductIds.add(ProductIdentifier.get("MATLAB"));
        }

        return installedProductIds;
    }

    /**
     * Matches by name, so a known identifier counts as installed whenever an installed identifier
     * has the same name; the output keeps the order of getSortedProductIdentifiers.
     */
    private static List<ProductIdentifier> findUninstalledProducts(final Collection<ProductIdentifier> installedProductIds) {
        final Set<String> installedProductNames = new HashSet<String>();

        for (final ProductIdentifier productId : installedProductIds) {
            installedProductNames.add(productId.getName());
        }

        final List<ProductIdentifier> uninstalledProductIds = new LinkedList<ProductIdentifier>();

        for (final ProductIdentifier productId : getSortedProductIdentifiers()) {
            if (!installedProductNames.contains(productId.getName())) {
                uninstalledProductIds.add(productId);
            }
        }

        return uninstalledProductIds;
    }


    /**
     * Puts all known identifiers in the same order the installed products get: each one is wrapped
     * in a ProdIdentifierProduct so the Product ordering applies, then mapped back by bit number.
     * Wrappers that compare as equal collapse into one.
     */
    private static List<ProductIdentifier> getSortedProductIdentifiers() {
        final ProductIdentifier[] productIds = ProductIdentifier.values();
        final SortedSet<Product> products = new TreeSet<Product>();

        for (final ProductIdentifier productId : productIds) {
            products.add(new ProdIdentifierProduct(productId.getBitNum(), productId.getName()));
        }

        final List<ProductIdentifier> sortedProductIds = new LinkedList<ProductIdentifier>();

        for (final Product product : products) {
            final ProductIdentifier productId = ProductIdentifier.get(product.getBitNumber());

            if (productId != null) {
                sortedProductIds.add(productId);
            }
        }

        return sortedProductIds;
    }


    /**
     * Minimal Product holding only a bit number and a name, with null version, release and date;
     * here it serves only for sorting.
     */
    private static class ProdIdentifierProduct extends AbstractProduct {
        private final int iBitNumber;
        private final String iName;

        private ProdIdentifierProduct(final int bitNumber, final String name) {
            iBitNumber = bitNumber;
            iName = name;
        }

        public Integer getBitNumber() {
            return iBitNumber;
        }

        public String getName() {
            return iName;
        }

        public String getVersion() {
            return null;
        }

        public String getRelease() {
            return null;
        }

        public String getDate() {
            return null;
        }
    }

    /**
     * File-based DAO configuration rooted at the given directory that reports the WRAPPER strategy
     * to DefaultDaoFactory.
     */
    private static class DaoConfiguration extends AbstractFileDaoConfig {
        private DaoConfiguration(final String matlabRoot) {
            super(matlabRoot);
        }

        public DaoStrategyType getType() {
            return DaoStrategyType.WRAPPER;
        }
    }

    private static List<DocProduct> findInstalledDocProducts() {
        final DocConfig docConfig = DocCenterDocConfig.getInstance();
        final Collection<DocProduct> installedDocProducts = docConfig.getDocumentationSet().getAllProducts();
        return getDocProductsWithDocInstalled(installedDocProducts);
    }

    private static List<DocProduct> getDocProductsWithDocInstalled(final Collection<DocProduct> products) {
        final List<DocProduct> docProductsWithDocInstalled = new LinkedList<DocProduct>();

        // A null or empty input yields an empty list.
        if (products != null && !products.isEmpty()) {
            for (final DocProduct docProduct : products) {
                if (isDocInstalledForDocProduct(docProduct)) {
                    docProductsWithDocInstalled.add(docProduct);
                }
            }
        }

        return docProductsWithDocInstalled;
    }

    /**
     * Counts doc as installed if doccenter.properties exists at the product's help location,
     * resolved against the doc data root. Failing that, it looks for the catalog file; for short
     * name "abc" that is <docDataRoot>/docCatalog/products/abc.properties.
     */
    private static boolean isDocInstalledForDocProduct(final DocProduct docProduct) {
        final FileHelpPathBuilder helpPathBuilder = new FileHelpPathBuilder();
        final File docDataRoot = new File(HelpPrefs.getDocDataRoot());
        final File helpFile = docProduct.getHelpLocation().buildHelpPath(docDataRoot, (HelpPathBuilder) helpPathBuilder, "doccenter.properties");

        if (helpFile.exists()) {
            return true;
        }

        final File docCatalogDir = new File(docDataRoot, "docCatalog");
        final File productsDir = new File(docCatalogDir, "products");
        final File productPropertiesFile = new File(productsDir, docProduct.getShortName() + ".properties");

        return productPropertiesFile.exists();
    }
}
