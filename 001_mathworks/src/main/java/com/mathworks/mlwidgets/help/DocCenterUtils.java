/*
 * Builds help-browser URLs and resolves documentation products, reading its doc config, URL
 * builder and product selections through a replaceable dependency provider. The demo-command
 * examples URL is resolved in two stages: a product-info lookup by name, then a search of the
 * documentation set across products, their add-ons and custom toolboxes, with the first hit
 * winning. A base code is mapped to a DocProduct through the documentation set's base-code map.
 * The class also rebuilds the shared doc-center files under the doc root that MLHelpServices
 * reports.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Utility methods useful in various places of the Help Browser.
 */
public class DocCenterUtils
{
    /**
     * Every config, URL-builder and product-selection lookup in this class goes through this
     * provider. It starts as the default implementation and is read and replaced only through the
     * synchronized accessors below.
     */
    private static DependencyProvider sDependencyProvider = new DefaultDependencyProvider();

    private DocCenterUtils() {
    }

    @Deprecated
    public static String buildDocCenterFacetSearchUrl(String searchTerm, InformationType informationType) {
        // Asks for page 1 of the results, narrowed to the given information type.
        return DocCenterUtils.getDocUrlBuilder().buildSearchPageUrl(new DocumentationQuery(searchTerm, informationType), 1).toString();
    }

    @Deprecated
    public static String buildDocCenterSearchUrl(String searchTerm) {
        return DocCenterUtils.getDocUrlBuilder().buildSearchPageUrl(searchTerm).toString();
    }


    @Deprecated
    public static String getBaseUrlWithAnchor(String urlString)
    {
        // Null input gives null, and a string that Url.parse rejects comes back unchanged, so
        // callers never see the parse exception.
        if (urlString == null) {
            return null;
        }

        try {
            Url url = Url.parse(urlString);
            // Rebuilds the string from the parsed URL's base part and puts its target back on.
            return UrlBuilder.fromString(url.getBaseUrl()).setTarget(url.getTarget()).toString();
        }
        catch (MalformedURLException e) {
            return urlString;
        }
    }

    /**
     * Caches nothing. Each call fetches the DocCenterDocConfig singleton or the HelpPrefs
     * selections again, and the URL builder is just that config's doc root.
     */
    private static class DefaultDependencyProvider implements DependencyProvider
    {

        @Override
        public DocConfig<? extends Url> getDocConfig() {
            return DocCenterDocConfig.getInstance();
        }

        @Override
        public DocRoot<? extends Url> getDocUrlBuilder() {
            return getDocConfig().getDocRoot();
        }

        @Override
        public Collection<ProductIdentifier> getSelectedInstalledProducts() {
            return HelpPrefs.getSelectedInstalledProducts();
        }

        @Override
        public Collection<ProductIdentifier> getSelectedUninstalledProducts() {
            return HelpPrefs.getSelectedUninstalledProducts();
        }
    }

    private static DocRoot<? extends Url> getDocUrlBuilder() {
        return getDependencyProvider().getDocUrlBuilder();
    }

    public static Collection<ProductIdentifier> getSelectedInstalledProductIdentifiers() {
        return getDependencyProvider().getSelectedInstalledProducts();
    }

    public static Collection<ProductIdentifier> getSelectedUninstalledProductIdentifiers() {
        return getDependencyProvider().getSelectedUninstalledProducts();
    }

    @SuppressWarnings("unused")
    private static Collection<ProductIdentifier> getProductIdentifiersFromProductList(String[] selectedProductNames) {
        // A LinkedHashSet keeps the names' first-seen order and drops duplicates. Names that
        // ProductIdentifier.get cannot resolve (null) are skipped. For example, {"A", "X", "A"}
        // with X unknown gives {A}.
        Collection<ProductIdentifier> productIdentifiers = new LinkedHashSet<ProductIdentifier>();
        for (String productName : selectedProductNames) {
            final ProductIdentifier productIdentifier = ProductIdentifier.get(productName);
            if (productIdentifier != null) {
                productIdentifiers.add(productIdentifier);
            }
        }
        return productIdentifiers;
    }

    /**
     * Merges the doc center indexes and builds the base code JavaScript file.
     * 
     * @throws IOException if IO problem is encountered while creating the merged index and doc center support files
     */
    public static void buildSharedDocCenterFiles() throws IOException {
        // The merge runs first; if it throws, the JavaScript file is not built.
        mergeDocCenterIndexes();
        buildBaseCodeJavaScript();
    }
    
    public static void mergeDocCenterIndexes() throws IOException {
        // The doc root path is read from MLHelpServices on every call, so a changed doc root is
        // picked up.
        final File docRoot = new File(MLHelpServices.getDocRoot());
        new DocCenterIndexMergeTool(docRoot).doMerge();
    }
    
    public static void buildBaseCodeJavaScript() throws IOException {
        final File docRoot = new File(MLHelpServices.getDocRoot());
        new BaseCodeJavaScriptBuilder(docRoot).buildJavaScriptFile();
    }

    public static String getExamplesUrlForDemoCommand(String prodName, String shortProdName)
    {
        // Uses whichever config the current dependency provider supplies.
        DocConfig<? extends Url> config = DocCenterUtils.getDocConfig();
        return getExamplesUrlForDemoCommand(config, prodName, shortProdName);
    }


    public static String getExamplesUrlForDemoCommand(DocConfig<? extends Url> config, String prodName, String shortProdName)
    {
        // The product-info answer takes precedence. The documentation-set search runs only when
        // that lookup returns null.
        final String examplesFromProductInfo = DocCenterUtils.getExamplesUrlFromProductInfo(config.getDocRoot(), prodName, shortProdName);
        if (examplesFromProductInfo != null) {
            return examplesFromProductInfo;
        }
        return getExamplesUrlFromDocSet(config, prodName, shortProdName);
    }


    private static String getExamplesUrlFromProductInfo(DocRoot<? extends Url> docUrlBuilder, String prodName, String shortProdName)
    {
        // Null names become empty and are trimmed. When both are blank, the global examples
        // landing page is returned, or null for custom-protocol roots.
        prodName = (prodName == null) ? "" : prodName;
        shortProdName = (shortProdName == null) ? "" : shortProdName;
        String prodDir = prodName.trim();
        String prodId = shortProdName.trim();

        if (prodDir.isEmpty() && prodId.isEmpty()) {
            return DocCenterUtils.buildExamplesLandingPage(docUrlBuilder);
        }

        // Only "matlab" or "simulink" was given as the first argument; treat it as the product id.
        if ((prodDir.equals("matlab") || prodDir.equals("simulink")) && prodId.isEmpty()) {
            // For example, ("simulink", null) becomes id "simulink" with an empty directory before
            // the lookup.
            prodId = prodDir;
            prodDir = "";
        }

        // If no product matches, or the match has no doc directory, this returns null, which sends
        // the caller on to the documentation-set search. A doc dir "foo" yields the global page
        // "foo/examples.html".
        final Product product = ProductInfoUtils.getProductByFirstMatch(prodId, prodDir);
        if (product == null || product.getDocDir() == null) {
            return null;
        }
        final String examplesPageName = product.getDocDir() + "/examples.html";
        return docUrlBuilder.buildGlobalPageUrl(examplesPageName).toString();
    }

    private static String buildExamplesLandingPage(DocRoot<? extends Url> docUrlBuilder)
    {
        // The landing page is built only for roots that are not custom-protocol. Otherwise this
        // returns null, and with both names blank the doc-set search also finds nothing, so the
        // whole lookup yields null.
        if (docUrlBuilder.getUrlType() != Url.UrlType.CUSTOM_PROTOCOL) {
            return docUrlBuilder.buildGlobalPageUrl("examples.html").toString();
        }
        return null;
    }

    private static DocConfig<? extends Url> getDocConfig()
    {
        return getDependencyProvider().getDocConfig();
    }

    private static String getExamplesUrlFromDocSet(DocConfig<? extends Url> config, String prodName, String shortProdName)
    {
        // The short name is preferred as the query. Unlike the product-info path, the names are
        // not trimmed here.
        final String query = shortProdName != null && !shortProdName.isEmpty() ? shortProdName : prodName;
        if (query != null && !query.isEmpty()) {
            final DocPage examplesPage = getExamplesDocPage(config.getDocumentationSet(), query);
            if (examplesPage != null) {
                final Url examplePageUrl = config.getDocRoot().buildDocPageUrl(examplesPage);
                // A file URL is returned only if the file exists on disk; any other URL type is
                // returned without a check.
                if (examplePageUrl instanceof FileUrl) {
                    if (((FileUrl)examplePageUrl).getFile().exists()) {
                        return examplePageUrl.toString();
                    }
                    return null;
                }
                return examplePageUrl.toString();
            }
        }
        return null;
    }

    private static DocPage getExamplesDocPage(DocumentationSet docSet, String query)
    {
        // Search order: products, then each product's add-ons, then custom toolboxes; the first
        // non-null page wins.
        DocPage page = getProductExamplesDocPage(docSet, query);
        if (page != null) {
            return page;
        }

        page = getAddOnExamplesDocPage(docSet, query);
        if (page != null) {
            return page;
        }

        return getCustomToolboxExamplesDocPage(docSet, query);
    }

    private static DocPage getProductExamplesDocPage(DocumentationSet docSet, String query)
    {
        for (DocProduct product : docSet.getAllProducts()) {
            if (isDocSetItemMatch(product, query)) {
                return buildExamplesDocPage(product);
            }
        }
        return null;
    }

    private static boolean isDocSetItemMatch(DocSetItem docSetItem, String query)
    {
        // Examples lookups always use the looser prefix matching.
        return DocCenterUtils.isDocSetItemMatch(docSetItem, query, false);
    }

    private static boolean isDocSetItemMatch(DocSetItem docSetItem, String query, boolean exactMatchNeeded)
    {
        if (exactMatchNeeded) {
            // Exact mode: case-insensitive equality with either the display name or the short
            // name.
            return docSetItem.getDisplayName().equalsIgnoreCase(query) || docSetItem.getShortName().equalsIgnoreCase(query);
        }
        else {
            // Loose mode: the display name only has to start with the query, but the short name
            // must still equal it. For example, "sig" matches the display name "Signal Toolbox"
            // but not the short name "signal". Locale.ENGLISH keeps the case mapping independent
            // of the default locale.
            return docSetItem.getDisplayName().toLowerCase(Locale.ENGLISH).startsWith(query.toLowerCase(Locale.ENGLISH)) || docSetItem.getShortName().equalsIgnoreCase(query);
        }
    }

    private static DocPage buildExamplesDocPage(DocSetItem docSetItem)
    {
        final HelpLocation helpLocation = docSetItem.getHelpLocation();
        // The page is "examples.html" relative to the item's own help location.
        return new DocPage(docSetItem, RelativeUrl.fromString("examples.html"), helpLocation);
    }

    private static DocPage getAddOnExamplesDocPage(DocumentationSet docSet, String query)
    {
        for (DocProduct product : docSet.getAllProducts()) {
            final DocPage docPage = getAddOnExamplesDocPage(product.getDocAddOns(), query);
            if (docPage != null) {
                return docPage;
            }
        }
        return null;
    }

    private static DocPage getAddOnExamplesDocPage(Collection<DocAddOn> docAddOns, String query)
    {
        // A product with no add-ons (null or empty) yields null, so the caller moves on to the
        // next product.
        if (docAddOns == null || docAddOns.isEmpty()) {
            return null;
        }
        for (DocAddOn docAddOn : docAddOns) {
            if (isDocSetItemMatch(docAddOn, query)) {
                return buildExamplesDocPage(docAddOn);
            }
        }
        return null;
    }

    private static DocPage getCustomToolboxExamplesDocPage(DocumentationSet docSet, String query)
    {
        for (DocCustomToolbox customtoolbox : docSet.getAllCustomToolboxes()) {
            if (isDocSetItemMatch(customtoolbox, query)) {
                // A matching toolbox with no EXAMPLE help location is skipped, and the loop keeps
                // looking at later toolboxes.
                final ToolboxHelpLocation toolboxHelpLocation = customtoolbox.getToolboxHelpLocation(ToolboxContentType.EXAMPLE);
                if (toolboxHelpLocation != null) {
                    return DocCenterUtils.buildExamplesDocPage(customtoolbox, toolboxHelpLocation);
                }
            }
        }
        return null;
    }

    private static DocPage buildExamplesDocPage(DocCustomToolbox customToolbox, ToolboxHelpLocation toolboxHelpLocation)
    {
        // Unlike products and add-ons, the page path is the toolbox's declared landing page for
        // example content, not a fixed "examples.html".
        final HelpLocation helpLocation = toolboxHelpLocation.getHelpLocation();
        final String examplesPagePath = toolboxHelpLocation.getLandingPage();
        return new DocPage(customToolbox, RelativeUrl.fromString(examplesPagePath), helpLocation);
    }

    /**
     * The sources this class reads its doc config, URL builder and installed and uninstalled
     * product selections from; replacing the provider redirects all of those lookups.
     */
    public interface DependencyProvider
    {
        DocConfig<? extends Url> getDocConfig();

        DocRoot<? extends Url> getDocUrlBuilder();

        Collection<ProductIdentifier> getSelectedInstalledProducts();

        Collection<ProductIdentifier> getSelectedUninstalledProducts();
    }

    /*
     * Replaces the provider of the doc config and the product selections.
     */
    private synchronized static void setDependencyProvider(DependencyProvider sDependencyProvider)
    {
        // The parameter shadows the static field, so the class-qualified name is needed for the
        // assignment to reach the field.
        DocCenterUtils.sDependencyProvider = sDependencyProvider;
    }

    private synchronized static DependencyProvider getDependencyProvider()
    {
        // Synchronized like the setter, so a reader sees the most recently set provider.
        return DocCenterUtils.sDependencyProvider;
    }

    public static DocProduct getDocProductForBaseCode(String baseCode)
    {
        // A base code with no mapping gives null, a single mapping is returned directly, and
        // several mappings go to the name-based tie-break.
        final List<DocProduct> products = getDependencyProvider().getDocConfig().getDocumentationSet().getBaseCodeMap().getSimpleMappings().get(baseCode);
        if (products == null) {
            return null;
        }
        else if (products.size() == 1) {
            return products.get(0);
        }
        else {
            return getBestProductMatch(baseCode, products);
        }
    }

    private static DocProduct getBestProductMatch(String baseCode, List<DocProduct> products)
    {
        // Compares the identifier's name, ignoring case, with each product's display name. An
        // unknown base code, or no equal name, falls back to the first product in the mapping
        // list.
        final ProductIdentifier productIdentifier = ProductIdentifier.get(baseCode);
        if (productIdentifier != null) {
            final String productName = productIdentifier.getName();
            for (DocProduct product : products) {
                if (productName.equalsIgnoreCase(product.getDisplayName())) {
                    return product;
                }
            }
        }
        return products.get(0);
    }
}
