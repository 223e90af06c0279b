/*
 * Static helpers that link function names and installed products to documentation pages. A lookup
 * builds a set of reference entity types, queries a reference-data retriever that is opened and
 * closed within the same call, and turns each hit into a Url. It does this by pairing the hit's
 * doc-set item and relative path with a DocRoot taken from the doc center configuration. The
 * product helpers read the installed product lists from help preferences, optionally keep only the
 * selected ones against the documentation set, and wrap each product in a FunctionProductData
 * adapter. The class holds no fields, so every call reads the configuration singleton afresh.
 */
package com.mathworks.mlwidgets.actionbrowser;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.helpsearch.reference.ReferenceEntityRequest;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocCenterReferenceRetrievalStrategy;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.product.util.ProductIdentifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class FunctionReferenceUtils {
    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private FunctionReferenceUtils() {
    }

    /**
     * Read-only view of one product for product lists; both implementations in this class report
     * hasRefPages as true.
     */
    public static interface FunctionProductData {
        public String getShortName();

        public String getProductName();

        public boolean isSelected();

        public boolean hasRefPages();
    }

    public static List<Url> getAllReferencePageUrls(final String functionName,
                                                    final boolean includeMethodsAndProperties,
                                                    final boolean includeToolboxes) {
        // Functions, classes and system objects are always searched; methods and properties are
        // added only when includeMethodsAndProperties is true.
        final List<ReferenceData> refData = getReferenceData(functionName, getRefEntityTypes(includeMethodsAndProperties));
        // No matches yields null rather than an empty list, so callers must check for null before
        // iterating.
        if (refData.isEmpty()) {
            return null;
        }

        final List<Url> urls = new ArrayList<Url>();
        for (ReferenceData currentRefData: refData) {
            // Each reference hit gives one Url, kept in retriever order, and the same
            // includeToolboxes flag picks the doc root for every entry.
            urls.add(getPageLocation(currentRefData, includeToolboxes));
        }
        return urls;
    }

    // Returns a link to the given page of the product's documentation
    public static Url getFullUrlForProduct(final String productIndexString, final String helpPage, final boolean includeToolboxes) {
        // The index string is matched as a product short name; a name not in the documentation set
        // gives null.
        final DocProduct product = getDocProductByIndexString(productIndexString);
        if (product == null) {
            return null;
        }
        return getPageLocation(product, helpPage, includeToolboxes);
    }


    /**
     * Unpacks the hit's doc-set item and relative path and hands them to the private overload that
     * builds the Url.
     */
    public static Url getPageLocation(final ReferenceData data, final boolean useToolboxedDocRoot) {
        return getPageLocation(data.getDocSetItem(), data.getRelativePath(), useToolboxedDocRoot);
    }

    // Let clients translate back from a display name to the product short name
    public static String getProductShortName(final String displayName) {
        final List<DocProduct> allDocProducts = getAllDocProducts();
        // A null or empty product list ends the search early with null, the same result as no
        // match.
        if (allDocProducts == null || allDocProducts.isEmpty()) {
            return null;
        }

        for (DocProduct currentProduct: allDocProducts) {
            // Display names compare ignoring case, and the first match in documentation-set order
            // wins, so "signal toolbox" finds a product shown as "Signal Toolbox".
            if (currentProduct.getDisplayName().equalsIgnoreCase(displayName)) {
                return currentProduct.getShortName();
            }
        }
        return null;
    }

    /**
     * The list holds short names obtained by a round trip through display names; an installed
     * product whose display name is absent from the documentation set adds a null entry.
     */
    public static List<String> getInstalledProductShortNames(final boolean onlySelected) {
        final Collection<DocProduct> installedProducts = HelpPrefs.getInstalledDocProducts();
        final List<String> displayNames = new ArrayList<String>();
        // The documentation set is fetched once before the loop and reused for every selection
        // check.
        final DocumentationSet docSet = getDocumentationSet();
        for (DocProduct product : installedProducts) {
            if (!onlySelected || isInstalledDocProductSelected(product, docSet)) {
                displayNames.add(getProductShortName(product.getDisplayName()));
            }
        }
        return displayNames;
    }

    /**
     * Same filtering as getInstalledProductShortNames, but keeps the whole DocProduct wrapped in
     * an adapter instead of just its short name.
     */
    public static List<FunctionProductData> getInstalledFunctionData(final boolean onlySelected) {
        final Collection<DocProduct> installedProducts = HelpPrefs.getInstalledDocProducts();
        final List<FunctionProductData> data = new ArrayList<FunctionProductData>();
        final DocumentationSet docSet = getDocumentationSet();
        for (DocProduct product : installedProducts) {
            if (!onlySelected || isInstalledDocProductSelected(product, docSet)) {
                data.add(new DocCenterFunctionProductData(product));
            }
        }
        return data;
    }

    public static String getLocalizedFilename(final Url url) {
      return HelpUtils.getLocalizedFilename(url.toString());
    }

    /**
     * No selection filtering happens here; every installed product identifier is wrapped.
     */
    public static List<FunctionProductData> getToplevelProductFunctionData() {
      final Collection<ProductIdentifier> installedProducts = HelpPrefs.getInstalledProducts();
      final List<FunctionProductData> data = new ArrayList<FunctionProductData>();
      for (ProductIdentifier product : installedProducts) {
        data.add(new ProductIdentifierFunctionProductData(product));
      }
      return data;
    }

    private static class ProductIdentifierFunctionProductData implements FunctionProductData {
        private final ProductIdentifier fProductIdentifier;

        public ProductIdentifierFunctionProductData(ProductIdentifier in) {
            fProductIdentifier = in;
        }

        /**
         * The identifier carries a single name, so short name and product name are the same
         * string.
         */
        public String getShortName() {
            return fProductIdentifier.getName();
        }

        public String getProductName() {
            return fProductIdentifier.getName();
        }

        public boolean isSelected() {
            // Selection is looked up by name on each call, so it follows the current preference
            // rather than a value captured at construction.
            return HelpPrefs.isInstalledProductSelected(getProductName());
        }

        // does this product have a function reference? always true
        public boolean hasRefPages() {
            return true;
        }
    }

    private static class DocCenterFunctionProductData implements FunctionProductData {
        private final DocProduct fDocProduct;

        public DocCenterFunctionProductData(final DocProduct product) {
            fDocProduct = product;
        }

        public String getShortName() {
            return fDocProduct.getShortName();
        }

        public String getProductName() {
            return fDocProduct.getDisplayName();
        }

        public boolean isSelected() {
            // Asks preferences without passing a documentation set, unlike the filtering done in
            // getInstalledFunctionData.
            return HelpPrefs.isInstalledDocProductSelected(fDocProduct);
        }

        // does this product have a function reference? always true
        public boolean hasRefPages() {
            return true;
        }
    }

    private static DocumentationSet getDocumentationSet() {
        // The singleton is cast to DocConfig to reach the documentation set; the other helpers
        // below repeat the same cast.
        return ((DocConfig) DocCenterDocConfig.getInstance()).getDocumentationSet();
    }

    private static boolean isInstalledDocProductSelected(final DocProduct product, final DocumentationSet docSet) {
        return HelpPrefs.isInstalledDocProductSelected(product, docSet);
    }

    private static List<DocProduct> getAllDocProducts() {
        final DocConfig docConfig = (DocConfig) DocCenterDocConfig.getInstance();
        final DocumentationSet docSet = docConfig.getDocumentationSet();
        return docSet.getAllProducts();
    }

    private static DocProduct getDocProductByIndexString(final String productIndexString) {
        final DocConfig docConfig = (DocConfig) DocCenterDocConfig.getInstance();
        final DocumentationSet docSet = docConfig.getDocumentationSet();
        return docSet.getProductByShortName(productIndexString);
    }

    /**
     * When useToolboxedDocRoot is true, the config is converted to its local form and that doc
     * root builds the Url; when false, the config's own root is used.
     */
    private static Url getPageLocation(final DocSetItem entityLocator, final String relativePath, final boolean useToolboxedDocRoot) {
        final DocConfig docCenterConfig = (DocConfig) DocCenterDocConfig.getInstance();
        DocRoot docRoot;
        if (useToolboxedDocRoot) {
            docRoot = docCenterConfig.toLocalConfig().getDocRoot();
        }
        else {
            docRoot = docCenterConfig.getDocRoot();
        }
        return docRoot.buildDocSetItemUrl(entityLocator, relativePath);
    }

    private static Collection<RefEntityType> getRefEntityTypes(boolean includeMethodsAndProperties) {
        // EnumSet.of returns a mutable set, which lets the optional method and property types be
        // added below.
        final Set<RefEntityType> entityTypes = EnumSet.of(RefEntityType.FUNCTION, RefEntityType.CLASS, RefEntityType.SYSTEM_OBJECT);
        if (includeMethodsAndProperties) {
            entityTypes.add(RefEntityType.METHOD);
            entityTypes.add(RefEntityType.PROPERTY);
        }
        return entityTypes;
    }

    private static List<ReferenceData> getReferenceData(final String functionName,
                                          final Collection<RefEntityType> entityTypes) {
        final ReferenceEntityRequest request = new ReferenceEntityRequest(functionName, entityTypes);
        // A fresh retriever is created for every request, and nothing else holds on to it.
        final ReferenceDataRetriever refDataRetriever = DocCenterReferenceRetrievalStrategy.createDataRetriever();
        try {
            return refDataRetriever.getReferenceData(request);
        }
        finally {
            // Closing in finally releases the retriever even when the query throws; an IOException
            // from close is swallowed so it cannot hide the query's result or exception.
            try { refDataRetriever.close(); } catch (IOException ignore) { }
        }
    }
}
