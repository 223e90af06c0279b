/*
 * Static helpers for the help browser's Doc Center. They build search URLs, report the selected
 * installed and uninstalled products, and regenerate the shared index and JavaScript files. They
 * also resolve an examples page URL from a base code and a product or demo name. Configuration,
 * the URL root and product preferences are read through one swappable DependencyProvider, held in
 * a static field behind synchronized accessors. Examples resolution tries product info first and
 * then searches the documentation set's products, add-ons and custom toolboxes in that order, with
 * null meaning nothing was found.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.buildtools.BaseCodeJavaScriptBuilder;
import com.mathworks.help.helpui.search.index.DocCenterIndexMergeTool;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.facets.Facetable;
import com.mathworks.helpsearch.product.DocAddOn;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.helpsearch.product.ToolboxHelpLocation;
import com.mathworks.html.FileUrl;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.product.util.ProductIdentifier;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public class DocCenterUtils {
    /**
     * Starts as the default provider. Only setDependencyProvider replaces it, and every read goes
     * through getDependencyProvider.
     */
    private static DependencyProvider sDependencyProvider = new DefaultDependencyProvider();

    private DocCenterUtils() { }

    private static DocRoot<? extends Url> getDocUrlBuilder() {
        return getDependencyProvider().getDocUrlBuilder();
    }

    @Deprecated
    public static String buildDocCenterFacetSearchUrl(String searchString, InformationType facet) {
        // The single facet is wrapped in a one-element array, and page 1 of the search results is
        // requested.
        return getDocUrlBuilder().buildSearchPageUrl(new DocumentationQuery(searchString, new Facetable[]{facet}), 1).toString();
    }

    @Deprecated
    public static String buildDocCenterSearchUrl(String searchString) {
        return getDocUrlBuilder().buildSearchPageUrl(searchString).toString();
    }

    public static Collection<ProductIdentifier> getSelectedInstalledProductIdentifiers() {
        return getDependencyProvider().getSelectedInstalledProducts();
    }

    public static Collection<ProductIdentifier> getSelectedUninstalledProductIdentifiers() {
        return getDependencyProvider().getSelectedUninstalledProducts();
    }

    /**
     * Names that ProductIdentifier.get does not recognize come back as null and are skipped.
     * Because the result is an EnumSet, repeated names collapse to one entry and iteration follows
     * enum order.
     */
    private static Collection<ProductIdentifier> getProductIdentifiersFromProductList(final String[] products) {
        Collection<ProductIdentifier> productIds = EnumSet.noneOf(ProductIdentifier.class);
        for (String product : products) {
            final ProductIdentifier productId = ProductIdentifier.get(product);
            if (productId != null) {
                productIds.add(productId);
            }
        }
        return productIds;
    }

    public static boolean hasClassicDoc() {
        // Classic doc counts as present when at least one installed product has classic help info,
        // or when third-party demos exist.
        return hasThirdPartyDoc() || hasThirdPartyDemos();
    }

    private static boolean hasThirdPartyDoc() {
        return ClassicHelpDataAccessor.getInstalledProductHelpInfo().length > 0;
    }

    static boolean hasThirdPartyDemos() {
        return DemosData.hasThirdPartyDemos();
    }

    /**
     * Build doc center files that are shared across all documentation locations, such
     * as local help and installed doc center.
     */
    public static void buildSharedDocCenterFiles() throws IOException {
        // The merge runs first. An IOException from it propagates before the JavaScript file is
        // built.
        mergeDocCenterIndexes();

        buildBaseCodeJavaScript();
    }

    /**
     * Merge all indexes into the Doc Center combined index.
     */
    public static void mergeDocCenterIndexes() throws IOException {
        // The directory that MLHelpServices reports as the doc root is the root the merge tool
        // works in.
        final File matlabRoot = new File(MLHelpServices.getDocRoot());
        DocCenterIndexMergeTool mergeTool = new DocCenterIndexMergeTool(matlabRoot);
        mergeTool.doMerge();
    }

    /**
     * Build the base code map in JavaScript format.
     */
    public static void buildBaseCodeJavaScript() throws IOException {
        final File matlabRroot = new File(MLHelpServices.getDocRoot());
        BaseCodeJavaScriptBuilder baseCodeJSBuilder = new BaseCodeJavaScriptBuilder(matlabRroot);
        baseCodeJSBuilder.buildJavaScriptFile();
    }

    public static String getExamplesUrlForDemoCommand(final String baseCode, final String demoName) {
        final DocConfig<? extends Url> docConfig = getDocConfig();
        return getExamplesUrlForDemoCommand(docConfig, baseCode, demoName);
    }

    public static String getExamplesUrlForDemoCommand(final DocConfig<? extends Url> docConfig, final String baseCode, final String demoName) {
        // Only a null from the product info lookup triggers the doc set search. A non-null URL
        // from product info is returned without checking that the page exists.
        final String productUrl = getExamplesUrlFromProductInfo(docConfig.getDocRoot(), baseCode, demoName);
        if (productUrl != null) {
            return productUrl;
        }
        return getExamplesUrlFromDocSet(docConfig, baseCode, demoName);
    }

    private static DocConfig<? extends Url> getDocConfig() {
        return getDependencyProvider().getDocConfig();
    }

    private static String getExamplesUrlFromProductInfo(final DocRoot<? extends Url> docRoot, final String baseCode, final String productName) {
        // Null inputs become empty strings and are then trimmed, so a whitespace-only code or name
        // counts as empty. When both are empty the general examples landing page is used.
        final String nullSafeBaseCode = baseCode == null ? "" : baseCode;
        final String nullSafeProductName = productName == null ? "" : productName;
        final String nullSafeCode = nullSafeBaseCode.trim();
        final String nullSafeName = nullSafeProductName.trim();
        if (nullSafeCode.isEmpty() && nullSafeName.isEmpty()) {
            return buildExamplesLandingPage(docRoot);
        }

        // For MATLAB or Simulink demos, the product name is used as the base code.
        // Switch the arguments here to find the correct match.
        final String compareCode;
        final String compareName;
        // Example: baseCode "matlab" with an empty demo name gives compareCode "" and compareName
        // "matlab", so the product is looked up by its name.
        if ((nullSafeCode.equals("matlab") || nullSafeCode.equals("simulink")) && nullSafeName.isEmpty()) {
            compareCode = "";
            compareName = nullSafeCode;
        } else {
            compareCode = nullSafeCode;
            compareName = nullSafeName;
        }

        final Product product = ProductInfoUtils.getProductByFirstMatch(compareName, compareCode);
        if (product != null) {
            final String docDir = product.getDocDir();
            if (docDir != null) {
                // Example: a product whose docDir is "stats" resolves to the global page
                // "stats/examples.html" under the doc root.
                final String relUrl = docDir + "/examples.html";
                return docRoot.buildGlobalPageUrl(relUrl).toString();
            }
        }

        // Locations not found, null will signal to go to the local help doc set.
        return null;
    }

    private static String buildExamplesLandingPage(final DocRoot<? extends Url> docRoot) {
        // Custom-protocol roots get no landing page, and the null sends the caller to the doc set
        // search. That search also returns null when both inputs are empty or null.
        if (docRoot.getUrlType() != Url.UrlType.CUSTOM_PROTOCOL) {
            return docRoot.buildGlobalPageUrl("examples.html").toString();
        }
        return null;
    }

    private static String getExamplesUrlFromDocSet(final DocConfig<? extends Url> docConfig, final String baseCode, final String productName) {
        // The product name is preferred, and the base code is used when the name is null or empty.
        // Unlike the product info path, neither value is trimmed here.
        final String searchName = productName == null || productName.isEmpty() ? baseCode : productName;
        if (searchName == null || searchName.isEmpty()) {
            return null;
        }
        final DocPage docPage = getExamplesDocPage(docConfig.getDocumentationSet(), searchName);
        if (docPage != null) {
            final Url url = docConfig.getDocRoot().buildDocPageUrl(docPage);
            // File URLs are returned only when the file exists on disk. Other URL kinds are
            // returned without any existence check.
            if (url instanceof FileUrl) {
                final FileUrl fileUrl = (FileUrl) url;
                if (fileUrl.getFile().exists()) {
                    return url.toString();
                }
            } else {
                return url.toString();
            }
        }
        return null;
    }

    /**
     * Products are searched first, then add-ons of every product, then custom toolboxes. The first
     * match wins, so a product match hides an add-on with a similar name.
     */
    private static DocPage getExamplesDocPage(final DocumentationSet docSet, final String searchName) {
        final DocPage productPage = getProductExamplesDocPage(docSet, searchName);
        if (productPage != null) {
            return productPage;
        }
        final DocPage addOnPage = getAddOnExamplesDocPage(docSet, searchName);
        if (addOnPage != null) {
            return addOnPage;
        }
        return getCustomToolboxExamplesDocPage(docSet, searchName);
    }

    private static DocPage getProductExamplesDocPage(final DocumentationSet docSet, final String searchName) {
        final List<DocProduct> productSet = docSet.getAllProducts();
        // The product list order decides which item wins when several display names share the
        // search prefix.
        for (final DocProduct docProduct : productSet) {
            if (isDocSetItemMatch(docProduct, searchName)) {
                return buildExamplesDocPage(docProduct);
            }
        }
        return null;
    }

    private static boolean isDocSetItemMatch(final DocSetItem docSetItem, final String searchName) {
        return isDocSetItemMatch(docSetItem, searchName, false);
    }

    /**
     * With allowExactMatch true, the display name or short name must equal searchName ignoring
     * case. With false, the display name only has to start with searchName, while the short name
     * must still match exactly. Example: "signal" prefix-matches the display name "Signal
     * Processing Toolbox".
     */
    private static boolean isDocSetItemMatch(final DocSetItem docSetItem,
                                             final String searchName,
                                             final boolean allowExactMatch) {
        if (allowExactMatch) {
            return docSetItem.getDisplayName().equalsIgnoreCase(searchName) ||
                    docSetItem.getShortName().equalsIgnoreCase(searchName);
        } else {
            // Lowercasing with Locale.ENGLISH keeps the comparison independent of the default
            // locale, whose case rules can differ (for example, Turkish dotted and dotless i).
            return docSetItem.getDisplayName().toLowerCase(Locale.ENGLISH).startsWith(searchName.toLowerCase(Locale.ENGLISH))
                    || docSetItem.getShortName().equalsIgnoreCase(searchName);
        }
    }

    private static DocPage buildExamplesDocPage(final DocSetItem docSetItem) {
        final HelpLocation helpLocation = docSetItem.getHelpLocation();
        // The page is a fixed "examples.html", relative to the item's own help location.
        return new DocPage(docSetItem, RelativeUrl.fromString("examples.html"), helpLocation);
    }

    private static DocPage getAddOnExamplesDocPage(final DocumentationSet docSet, final String searchName) {
        final List<DocProduct> productSet = docSet.getAllProducts();
        for (final DocProduct docProduct : productSet) {
            final DocPage addOnPage = getAddOnExamplesDocPage(docProduct.getDocAddOns(), searchName);
            if (addOnPage != null) {
                return addOnPage;
            }
        }
        return null;
    }

    private static DocPage getAddOnExamplesDocPage(final Collection<DocAddOn> docAddOns, final String searchName) {
        // A product with no add-ons (null or empty) yields null, so the outer loop moves on to the
        // next product.
        if (docAddOns == null || docAddOns.isEmpty()) {
            return null;
        }
        for (final DocAddOn docSetItem : docAddOns) {
            if (isDocSetItemMatch(docSetItem, searchName)) {
                return buildExamplesDocPage(docSetItem);
            }
        }
        return null;
    }

    private static DocPage getCustomToolboxExamplesDocPage(DocumentationSet docSet, String searchName) {
        final List<DocCustomToolbox> customToolboxes = docSet.getAllCustomToolboxes();
        for (final DocCustomToolbox docCustomToolbox : customToolboxes) {
            if (isDocSetItemMatch(docCustomToolbox, searchName)) {
                // A matching toolbox with no EXAMPLE help location is skipped, and the search
                // continues with later toolboxes.
                final ToolboxHelpLocation toolboxLocation = docCustomToolbox.getToolboxHelpLocation(ToolboxContentType.EXAMPLE);
                if (toolboxLocation != null) {
                    return buildExamplesDocPage(docCustomToolbox, toolboxLocation);
                }
            }
        }
        return null;
    }

    private static DocPage buildExamplesDocPage(final DocCustomToolbox docCustomToolbox,
                                                final ToolboxHelpLocation location) {
        final HelpLocation helpLocation = location.getHelpLocation();
        final String landingPage = location.getLandingPage();
        // Custom toolboxes use the landing page named by their example location instead of a fixed
        // examples.html.
        return new DocPage(docCustomToolbox, RelativeUrl.fromString(landingPage), helpLocation);
    }

    /**
     * Strip off the search parameter and include the target anchor if present
     */

    @Deprecated
    public static String getBaseUrlWithAnchor(String fullUrl) {
        if (fullUrl == null) {
            return null;
        } else {
            try {
                // The URL is rebuilt from only its base URL and target, so query parameters are
                // dropped. Example: "page.html?x=1#sec" becomes "page.html#sec". Input that cannot
                // be parsed is returned unchanged.
                final Url url = Url.parse(fullUrl);
                return UrlBuilder.fromString(url.getBaseUrl()).setTarget(url.getTarget()).toString();
            } catch (final MalformedURLException mue) {
                return fullUrl;
            }
        }
    }

    /**
     * Reads configuration from the DocCenterDocConfig singleton and product selections from
     * HelpPrefs. The URL builder it returns is the config's doc root.
     */
    private static class DefaultDependencyProvider implements DependencyProvider {
        public DocConfig<? extends Url> getDocConfig() {
            return DocCenterDocConfig.getInstance();
        }

        public DocRoot<? extends Url> getDocUrlBuilder() {
            return getDocConfig().getDocRoot();
        }

        public Collection<ProductIdentifier> getSelectedInstalledProducts() {
            return HelpPrefs.getSelectedInstalledProducts();
        }

        public Collection<ProductIdentifier> getSelectedUninstalledProducts() {
            return HelpPrefs.getSelectedUninstalledProducts();
        }
    }

    /**
     * The four dependencies that DocCenterUtils reads. Replacing the provider changes where
     * configuration, the URL root and product selections come from.
     */
    public interface DependencyProvider {
        DocRoot<? extends Url> getDocUrlBuilder();

        Collection<ProductIdentifier> getSelectedInstalledProducts();

        Collection<ProductIdentifier> getSelectedUninstalledProducts();

        DocConfig<? extends Url> getDocConfig();
    }

    /**
     * Both accessors synchronize on the class, so a provider set on one thread is seen by reads on
     * other threads.
     */
    private static synchronized void setDependencyProvider(final DependencyProvider provider) {
        sDependencyProvider = provider;
    }

    private static synchronized DependencyProvider getDependencyProvider() {
        return sDependencyProvider;
    }

    public static DocProduct getDocProductForBaseCode(final String baseCode) {
        // Looks up the products mapped to the base code in the documentation set. An unmapped code
        // yields null.
        final List<DocProduct> products =
                getDependencyProvider().getDocConfig().getDocumentationSet().getBaseCodeMap().getSimpleMappings().get(baseCode);
        if (products == null) {
            return null;
        } else if (products.size() == 1) {
            return products.get(0);
        } else {
            return getBestProductMatch(baseCode, products);
        }
    }

    private static DocProduct getBestProductMatch(final String baseCode, final List<DocProduct> products) {
        // Example: two products are mapped to a code. If the ProductIdentifier's name equals one
        // product's display name ignoring case, that product wins. Otherwise, or if the code is
        // not a known identifier, the first listed product is returned, so the list must be
        // non-empty.
        final ProductIdentifier productId = ProductIdentifier.get(baseCode);
        if (productId != null) {
            final String productName = productId.getName();
            for (final DocProduct product : products) {
                if (productName.equalsIgnoreCase(product.getDisplayName())) {
                    return product;
                }
            }
        }
        return products.get(0);
    }

}
