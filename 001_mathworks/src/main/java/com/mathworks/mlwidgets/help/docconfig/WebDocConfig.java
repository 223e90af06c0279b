package com.mathworks.mlwidgets.help.docconfig;

import com.mathworks.helpsearch.product.DocAddOn;
import com.mathworks.help.helpui.CountrySelectorDocUrlRule;
import com.mathworks.help.helpui.DocAddOnDocUrlRule;
import com.mathworks.help.helpui.DocCenterWebDocBaseRootsFactory;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlResolver;
import com.mathworks.help.helpui.LanguageDocUrlRule;
import com.mathworks.help.helpui.MotwWebDocBaseRootsFactory;
import com.mathworks.help.helpui.ProductFilterDocUrlRule;
import com.mathworks.help.helpui.WebDocBaseRoots;
import com.mathworks.help.helpui.WebDocBaseRootsFactory;
import com.mathworks.help.helpui.WebDocRoot;
import com.mathworks.help.helpui.WebDocUrlResolver;
import com.mathworks.help.helpui.WebDocUsageDocUrlRule;
import com.mathworks.help.helpui.WebTemplateDocUrlRule;
import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductBaseCodeMap;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.JsHelpBrowserContainerParametersDocUrlRule;
import com.mathworks.mlwidgets.help.MLDocConfigBase;
import com.mathworks.mlwidgets.help.MLProductFilter;
import com.mathworks.mlwidgets.help.OverloadFunctionNavigationRule;
import com.mathworks.mlwidgets.help.SearchParametersDocUrlRule;
import com.mathworks.mlwidgets.help.SearchSourceDocUrlNavigationRule;
import com.mathworks.mlwidgets.help.WebDocLoginDocUrlRule;
import com.mathworks.mlwidgets.help.WebDocUrlDocUrlRule;
import com.mathworks.mlwidgets.help.messages.HelpConnectorNonceNavigationRule;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Documentation configuration for web-based documentation.
 */
public class WebDocConfig extends DocCenterDocConfig<WebUrl> {

    /**
     * Constructs a {@code WebDocConfig} for the single instance of {@code MLDocConfigBase} available in MATLAB.
     */
    public WebDocConfig() {
        this(MLDocConfigBase.getInstance());
    }

    /**
     * Creates a {@code WebDocConfig} that shares the {@code DocConfigBase} of the
     * specified documentation configuration.
     *
     * @param documentationConfig documentation configuration whose base is to be used
     */
    public WebDocConfig(DocCenterDocConfig<? extends Url> documentationConfig) {
        this(documentationConfig.getDocConfigBase());
    }

    /**
     * Creates a {@code WebDocConfig} based on a specified {@code MLDocConfigBase}.
     *
     * @param docConfigBase documentation configuration base
     */
    public WebDocConfig(MLDocConfigBase docConfigBase) {
        // A malformed web root makes buildWebDocRoot return null, leaving this configuration
        // without a root and without resolvers.
        this(docConfigBase, buildWebDocRoot(docConfigBase));
    }

    /**
     * Internal private constructor.
     *
     * @param docConfigBase documentation configuration base
     * @param docRoot       web documentation root
     */
    private WebDocConfig(MLDocConfigBase docConfigBase, DocRoot<WebUrl> docRoot) {
        // The adapter wraps the documentation set so web docs hide custom toolboxes, which exist
        // only locally.
        super(docConfigBase, docRoot, new WebDocSetAdapter());
    }

    /**
     * Builds the documentation root for a web-based configuration.
     *
     * @param docConfigBase documentation configuration base
     * @return the documentation root for a web-based configuration, or null if the web root URL is malformed
     */
    private static DocRoot<WebUrl> buildWebDocRoot(MLDocConfigBase docConfigBase) {
        try {
            return buildWebDocRoot(getWebDocBaseRootsFactory(), docConfigBase);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Returns a WebDocBaseRootsFactory, based on whether or not we are running in MATLAB Online
     *
     * @return a WebDocBaseRootsFactory
     */
    private static WebDocBaseRootsFactory getWebDocBaseRootsFactory() {
        // MATLAB Online uses its own base roots; otherwise the Documentation Center web root from
        // preferences is used.
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return new MotwWebDocBaseRootsFactory();
        } else {
            return new DocCenterWebDocBaseRootsFactory();
        }
    }

    /**
     * Builds the documentation root for a web-based configuration.
     *
     * @param webDocBaseRootsFactory the Web documentation base roots factory to use to build the root
     * @param docConfigBase          documentation configuration base
     * @return the documentation root for a web-based configuration
     */
    private static DocRoot<WebUrl> buildWebDocRoot(WebDocBaseRootsFactory webDocBaseRootsFactory, MLDocConfigBase docConfigBase) throws MalformedURLException {
        // The root depends on the preferred web root and the release, so a change in either only
        // takes effect for newly built configurations.
        final WebDocBaseRoots docBaseRoots = webDocBaseRootsFactory.createBaseRoots(
                new WebUrl(HelpPrefs.getDocCenterWebRoot()), docConfigBase.getRelease());
        return new WebDocRoot(docBaseRoots);
    }

    /**
     * Returns an unmodifiable collection of DocUrlResolver objects suitable for web-based docs.
     *
     * @return an unmodifiable collection of DocUrlResolver objects used by this documentation configuration,
     *         or an empty collection if there is no documentation root
     */
    @Override
    protected Collection<DocUrlResolver> getDocUrlResolvers() {
        final DocRoot docRoot = getDocRoot();
        // A null root comes from a malformed web root URL; an empty list is returned instead of a
        // resolver that cannot build URLs.
        if (docRoot != null) {
            final Collection<DocUrlNavigationRule> navigationRules = getDocUrlNavigationRules();
            return Collections.<DocUrlResolver>singletonList(new WebDocUrlResolver(getDocumentationSet(), navigationRules, docRoot));
        }
        return Collections.emptyList();
    }

    private static class WebDocSetAdapter implements DocSetAdapter {
        /**
         * Returns a WebDocumentationSet wrapper around the documentation set
         * returned by the MLDocConfigBase.
         *
         * @param docConfigBase MLDocConfigBase instance
         * @return a WebDocumentationSet wrapper around the documentation set
         *         returned by the MLDocConfigBase
         */
        @Override
        public DocumentationSet getDocSet(MLDocConfigBase docConfigBase) {
            return new WebDocumentationSet(docConfigBase.getDocumentationSet());
        }
    }

    /**
     * Delegates to the base set but reports no custom toolboxes, so lookups of them return empty
     * or null.
     */
    private static class WebDocumentationSet implements DocumentationSet {
        private final DocumentationSet iBaseDocSet;

        private WebDocumentationSet(DocumentationSet baseDocSet) {
            iBaseDocSet = baseDocSet;
        }

        @Override
        public ContentFormat getFormat() {
            return iBaseDocSet.getFormat();
        }

        @Override
        public DocLanguage getLanguage() {
            return iBaseDocSet.getLanguage();
        }

        @Override
        public ProductBaseCodeMap getBaseCodeMap() {
            return iBaseDocSet.getBaseCodeMap();
        }

        /**
         * Only products are listed, so the top-level items never include custom toolboxes.
         */
        public List<DocSetItem> getAllTopLevelDocSetItems() {
            List<DocSetItem> topLevelDocSetItems = new ArrayList<DocSetItem>();
            topLevelDocSetItems.addAll(getAllProducts());
            // Custom toolboxes are not included.
            return topLevelDocSetItems;
        }

        @Override
        public List<DocProduct> getAllProducts() {
            return iBaseDocSet.getAllProducts();
        }

        @Override
        public List<DocCustomToolbox> getAllCustomToolboxes() {
            return Collections.emptyList();
        }

        @Override
        public DocProduct getProductByShortName(String shortName) {
            return iBaseDocSet.getProductByShortName(shortName);
        }

        /**
         * Always null: custom toolboxes are never resolvable through web documentation.
         */
        public DocCustomToolbox getCustomToolboxByUniqueId(String uniqueId) {
            return null;
        }

        @Override
        public DocSetItem getDocSetItemByShortName(String shortName) {
            return iBaseDocSet.getDocSetItemByShortName(shortName);
        }
    }

    /**
     * Returns a collection containing the default set of DocUrlNavigationRule objects for the
     * web documentation configuration.
     *
     * @return an unmodifiable collection of DocUrlNavigationRule objects
     */
    @Override
    public Collection<DocUrlNavigationRule> getDocUrlNavigationRules() {
        final Collection<DocUrlNavigationRule> rules = new ArrayList<DocUrlNavigationRule>();
        final DocLanguage language = getDocumentationSet().getLanguage();
        rules.add(new LanguageDocUrlRule(language));
        rules.add(new CountrySelectorDocUrlRule());
        rules.add(new SearchParametersDocUrlRule());

        final MLProductFilter productFilter = getProductFilter();
        // Product and add-on selections are read when the rules are built, so a later filter
        // change needs the rules rebuilt.
        final Collection<String> selectedProductIds = productFilter.getSelectedBaseCodes();
        rules.add(new ProductFilterDocUrlRule(selectedProductIds));
        final Collection<DocAddOn> selectedAddOnIds = MLDocConfigBase.getSelectedAddOns(productFilter);
        // The add-on rule is added only when at least one add-on is selected; null and empty
        // selections are skipped.
        if (selectedAddOnIds != null && !selectedAddOnIds.isEmpty()) {
            rules.add(new DocAddOnDocUrlRule(selectedAddOnIds));
        }

        // The cast assumes an MLDocConfigBase, which the constructors of this class guarantee.
        rules.add(new WebTemplateDocUrlRule(getDocConfigBase().getRelease()));
        rules.add(new WebDocUsageDocUrlRule());
        rules.add(new WebDocLoginDocUrlRule());
        rules.add(new OverloadFunctionNavigationRule());
        rules.add(new JsHelpBrowserContainerParametersDocUrlRule());
        rules.add(new SearchSourceDocUrlNavigationRule(this));
        // Unlike the connector configuration, the nonce rule runs near the end here, after the
        // template, login and search rules.
        rules.add(new HelpConnectorNonceNavigationRule());
        // The web URL rule is the last rule in every configuration that includes it.
        rules.add(new WebDocUrlDocUrlRule());
        return Collections.unmodifiableCollection(rules);
    }

}
