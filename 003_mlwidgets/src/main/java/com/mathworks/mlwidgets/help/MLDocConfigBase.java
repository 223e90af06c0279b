/*
 * Builds the MATLAB help browser's doc configuration from a DocCenterDocConfigParams. The
 * constructor hands the local doc root and language to the base class, creates the product filter
 * from the documentation set and the params' filter model, then builds and registers
 * support-package add-ons and custom toolboxes. The params also feed the local and web doc roots
 * and the release. getDocUrlNavigationRules assembles a fresh rule list for each URL type on every
 * call: web URLs get two extra rules and the custom protocol gets none.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.CountrySelectorDocUrlRule;
import com.mathworks.help.helpui.DocAddOnDocUrlRule;
import com.mathworks.help.helpui.DocConfigBase;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.FileDocRoot;
import com.mathworks.help.helpui.LanguageDocUrlRule;
import com.mathworks.help.helpui.LocalizationDocUrlRule;
import com.mathworks.help.helpui.WebDocBaseRoots;
import com.mathworks.help.helpui.WebDocBaseRootsFactory;
import com.mathworks.help.helpui.WebDocRoot;
import com.mathworks.help.helpui.WebDocUsageDocUrlRule;
import com.mathworks.help.helpui.WebTemplateDocUrlRule;
import com.mathworks.help.helpui.addon.InProductDocAddOn;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.SearchConfig;
import com.mathworks.helpsearch.product.DocAddOn;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The MATLAB doc configuration base functionality used by the MATLAB Help Browser.
 */
class MLDocConfigBase extends DocConfigBase {

    /**
     * Created once in the constructor. Its selected products are fixed from the model at that
     * point, while getSelectedBaseCodes reads the model on each call.
     */
    private final MLProductFilter fProductFilter;
    protected final DocCenterDocConfigParams fParams;

    MLDocConfigBase(final DocCenterDocConfigParams params) {
        super(params.getLocalDocRoot(), params.getDocLanguage());
        fParams = params;
        // getDocumentationSet comes from the base class, so it can only be used after the super
        // call above has run.
        fProductFilter = new MLProductFilter(getDocumentationSet(), fParams.getProductFilterModel());
        Collection<InProductDocAddOn> docAddons = createInProductDocAddOnCollection(getDocumentationSet());
        // Needs the add-on collection from the previous line, so the two builders must run in this
        // order.
        Collection<DocCustomToolbox> customToolboxes = createDocCustomToolboxCollection(getDocumentationSet(), docAddons);
        addDocAddOns(docAddons);
        addDocCustomToolboxes(customToolboxes);
    }

    private static Collection<InProductDocAddOn> createInProductDocAddOnCollection(
    		final DocumentationSet docSet) {
        return new DocSupportPackageBuilder(docSet).buildNonProductDocSetItems();
    }
    
    private static Collection<DocCustomToolbox> createDocCustomToolboxCollection(
    		final DocumentationSet docSet, Collection<InProductDocAddOn> docAddOns) {
    	return new DocCustomToolboxBuilder(docSet, docAddOns).buildNonProductDocSetItems();
    }

    /**
     * @see com.mathworks.help.helpui.DocConfigBase#getSearchConfig()
     */
    @Override
	public synchronized SearchConfig getSearchConfig() {
        // Synchronized along with invalidateSearchConfig, so reading and invalidating the search
        // config are serialized on this object; getDocumentationSet is not synchronized.
        return super.getSearchConfig();
    }

    /* (non-Javadoc)
     * @see com.mathworks.help.helpui.DocConfigBase#getDocumentationSet()
     */
    @Override
	public DocumentationSet getDocumentationSet() {
        return super.getDocumentationSet();
    }

    /**
     * @see com.mathworks.help.helpui.DocConfigBase#invalidateSearchConfig()
     */
    @Override
	public synchronized void invalidateSearchConfig() {
        super.invalidateSearchConfig();
    }

    /**
     * Get the product filter to be used with this configuration object.
     * <p>
     * The filter defined by this method is used in
     * {@link #getDocUrlNavigationRules()} to augment the base set of rules.
     */
    MLProductFilter getProductFilter() {
    	return fProductFilter;
    }

    DocCenterDocConfigParams getParams() {
    	return fParams;
    }

    private WebUrl getWebContentRoot() throws MalformedURLException {
    	// Throws MalformedURLException when the configured web root string is not a valid URL;
    	// buildWebDocRoot passes it on to its caller.
    	return new WebUrl(fParams.getDocCenterWebRoot());
    }

    DocRoot<FileUrl> buildLocalDocRoot() {
    	return new FileDocRoot(new FileUrl(getDocSetDir()), fParams.getDocLanguage().getLocale());
    }

    DocRoot<WebUrl> buildWebDocRoot(final WebDocBaseRootsFactory factory) throws MalformedURLException {
    	// The factory derives the web base roots from the web content root and the release taken
    	// from the params.
    	final WebDocBaseRoots baseRoots = factory.createBaseRoots(getWebContentRoot(), fParams.getRelease());
    	return new WebDocRoot(baseRoots);
    }

    // The web doc set release
    String getRelease() {
    	return fParams.getRelease();
    }

    private DocLanguage getLandingPageDocLanguage() {
    	return fParams.getLandingPageDocLanguage();
    }

    /**
     * The rules are rebuilt on every call rather than cached, so they pick up the current selected
     * base codes and add-ons. The map always holds entries for FILE, WEB and CUSTOM_PROTOCOL.
     */
    Map<Url.UrlType, Collection<DocUrlNavigationRule>> getDocUrlNavigationRules() {
    	final Map<Url.UrlType, Collection<DocUrlNavigationRule>> navigationRules =
    			new EnumMap<Url.UrlType, Collection<DocUrlNavigationRule>>(Url.UrlType.class);

    	navigationRules.put(Url.UrlType.FILE, buildNavigationRules(Url.UrlType.FILE));
    	navigationRules.put(Url.UrlType.WEB, buildNavigationRules(Url.UrlType.WEB));
    	// No navigation rules for the custom protocol.
    	navigationRules.put(Url.UrlType.CUSTOM_PROTOCOL, Collections.<DocUrlNavigationRule>emptyList());

    	return navigationRules;
    }

    private Collection<DocUrlNavigationRule> buildNavigationRules(final Url.UrlType type) {
        final Collection<DocUrlNavigationRule> navRules = new ArrayList<DocUrlNavigationRule>();
        // The language comes from the documentation set, while the landing-page language used by
        // the localization rule comes from the params.
        final DocLanguage docLanguage = getDocumentationSet().getLanguage();
        final MLProductFilter prodFilter = getProductFilter();

        // The language navigation rule is part of the base set
        final DocUrlNavigationRule languageNavRule = new LanguageDocUrlRule(docLanguage);
        navRules.add(languageNavRule);

        final DocUrlNavigationRule localizedNavRule = new LocalizationDocUrlRule(
                docLanguage.getLocale(), getLandingPageDocLanguage().getLocale());
        navRules.add(localizedNavRule);

        // Rules used when navigating within the application.
        final DocUrlNavigationRule countryNavRule = new CountrySelectorDocUrlRule();
        navRules.add(countryNavRule);

        final DocUrlNavigationRule highlighter = new SearchHighlightDocUrlRule();
        navRules.add(highlighter);

        // Read live from the filter model, not from the products fixed in the filter at
        // construction.
        final Collection<String> baseCodes = prodFilter.getSelectedBaseCodes();
        final DocUrlNavigationRule productFilterNavRule = new MLProductFilterDocUrlRule(baseCodes);
        navRules.add(productFilterNavRule);

        // Selected AddOns
        final Collection<DocAddOn> selectedAddOns = getSelectedAddOns(prodFilter);
        // getSelectedAddOns returns null when no products are selected and may return an empty set
        // when none of them has add-ons; both cases skip the add-on rule.
        if (selectedAddOns != null && !selectedAddOns.isEmpty()) {
            final DocUrlNavigationRule addonNavRule = new DocAddOnDocUrlRule(selectedAddOns);
            navRules.add(addonNavRule);
        }

        // Used *only* when accessing the MATLAB Web content
        if (type == Url.UrlType.WEB) {
            // For WEB URLs the list gains the release-based template rule and the usage rule after
            // the add-on rule; FILE URLs skip both.
            final DocUrlNavigationRule webNavRule = new WebTemplateDocUrlRule(getRelease());
            navRules.add(webNavRule);
            navRules.add(new WebDocUsageDocUrlRule());
        }

        // Added for both FILE and WEB, always as the final rule.
        navRules.add(new OverloadFunctionNavigationRule());

        return Collections.unmodifiableCollection(navRules);
    }

    // Extracts a list of all add-on documentation that is enabled from the selected products
    private static Collection<DocAddOn> getSelectedAddOns(final ProductFilter prodFilter) {
        final Collection<DocAddOn> addons;
        final Collection<DocProduct> prods = prodFilter.getSelectedProducts();
        // Only selected products contribute. With no selection the result is null rather than an
        // empty collection.
        if (prods != null && !prods.isEmpty()) {
            // The set will be needed to avoid duplicates if multiple products enable the same add-on
            addons = new HashSet<DocAddOn>();
            for (final DocProduct prod : prods) {
                final Collection<DocAddOn> prodAddons = prod.getDocAddOns();
                if (prodAddons != null && !prodAddons.isEmpty()) {
                    addons.addAll(prodAddons);
                }
            }
        } else {
            addons = null;
        }
        return addons;
    }

}
