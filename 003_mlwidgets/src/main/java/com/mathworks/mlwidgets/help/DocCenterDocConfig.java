package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.AbstractDocConfig;
import com.mathworks.help.helpui.DocCenterWebDocBaseRootsFactory;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.MotwWebDocBaseRootsFactory;
import com.mathworks.help.helpui.WebDocBaseRoots;
import com.mathworks.help.helpui.WebDocBaseRootsFactory;
import com.mathworks.help.helpui.WebDocRoot;
import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductBaseCodeMap;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.addon.InstalledPackageAccessor;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Doc configuration class for help-browser within MATLAB.
 *
 * @param <T> Type of Url used for paths.
 */
public class DocCenterDocConfig<T extends Url> extends AbstractDocConfig<T, MLDocConfigBase> {
    /**
     * This base is shared by all configs and is rebuilt whenever the current preference params
     * differ from the ones it was built with.
     */
    private static MLDocConfigBase sDocConfigBase = null;

    private final DocumentationSet fDocumentationSet;

    /**
     * Private constructor.
     *
     * @param docConfigBase DocConfigBase used to load static information shared between DocCenterDocConfigs
     * @param docRoot  DocRoot of this config.
     * @param isWebDocConfig {@code true} if this config is for web docs, {@code false} for installed docs.
     */
    private DocCenterDocConfig(MLDocConfigBase docConfigBase, DocRoot<T> docRoot, boolean isWebDocConfig) {
        super(docRoot, docConfigBase);

        final DocumentationSet baseDocSet = docConfigBase.getDocumentationSet();
        // Web configs hide custom toolboxes, because those exist only in the local install.
        fDocumentationSet = isWebDocConfig ? new WebDocumentationSet(baseDocSet) : baseDocSet;
    }

    /**
     * Get a doc config matching the current 'Doc Center Location' user preference: the web config if the
     * location is the web and the web config can be created, the local config otherwise.
     *
     * @return DocCenterDocConfig instance.
     */
    public static DocCenterDocConfig<? extends Url> getInstance() {
        // If the web root preference is malformed, this falls back to the local config.
        if (DocCenterLocalizationPrefs.getDocCenterLocation() == DocLocation.WEB) {
            try {
                return getWebConfig();
            } catch (MalformedURLException ignored) {
            }
        }

        return getLocalConfig();
    }

    /**
     * Returns a web config for the default web-doc location (doc-center).
     *
     * @return The web config.
     * @throws java.net.MalformedURLException If the preference for the web root is malformed.
     */
    public static synchronized DocCenterDocConfig<WebUrl> getWebConfig() throws MalformedURLException {
        final DocCenterDocConfigParams configParams = new DocCenterDocConfigParams();

        final DocCenterWebDocBaseRootsFactory webDocBaseRootsFactory = new DocCenterWebDocBaseRootsFactory();

        // The same check is used in every factory method; the methods are synchronized so that two
        // threads do not replace sDocConfigBase at the same time.
        if (sDocConfigBase == null || !sDocConfigBase.getParams().equals(configParams)) {
            sDocConfigBase = new MLDocConfigBase(configParams);
        }

        return new DocCenterDocConfig<>(sDocConfigBase, sDocConfigBase.buildWebDocRoot(webDocBaseRootsFactory), true);
    }

    /**
     * Like getWebConfig, but the web roots come from the MOTW roots factory.
     */
    public synchronized static DocCenterDocConfig<WebUrl> getMotwWebConfig() throws MalformedURLException {
        final DocCenterDocConfigParams configParams = new DocCenterDocConfigParams();

        final MotwWebDocBaseRootsFactory webDocBaseRootsFactory = new MotwWebDocBaseRootsFactory();

        if (sDocConfigBase == null || !sDocConfigBase.getParams().equals(configParams)) {
            sDocConfigBase = new MLDocConfigBase(configParams);
        }

        return new DocCenterDocConfig<>(sDocConfigBase, sDocConfigBase.buildWebDocRoot(webDocBaseRootsFactory), true);
    }

    /**
     * Returns a local config.
     *
     * @return The local config.
     */
    public static synchronized DocCenterDocConfig<FileUrl> getLocalConfig() {
        final DocCenterDocConfigParams configParams = new DocCenterDocConfigParams();

        if (sDocConfigBase == null || !sDocConfigBase.getParams().equals(configParams)) {
            sDocConfigBase = new MLDocConfigBase(configParams);
        }

        return new DocCenterDocConfig<>(sDocConfigBase, sDocConfigBase.buildLocalDocRoot(), false);
    }

    /**
     * Gets the release of the base of this config.
     *
     * @return release string.
     */
    String getRelease() {
        return getDocConfigBase().getRelease();
    }

    /** {@inheritDoc} */
    @Override
    public DocumentationSet getDocumentationSet() {
        return fDocumentationSet;
    }

    /**
     * Gets the product filter of the base of this config.
     *
     * @return {@link MLProductFilter}.
     */
    @Override
    public synchronized MLProductFilter getProductFilter() {
        return getDocConfigBase().getProductFilter();
    }

    /**
     * Returns a DocRoot to construct URLs wishing to be opened in the system browser.
     * Web URLs are built off the Doc Center web root.
     *
     * @return WebDocRoot factory for producing system-browser-only URLs.
     * @throws java.net.MalformedURLException If the preference for the web root is malformed.
     */
    public static DocRoot<WebUrl> getSystemBrowserDocUrlBuilder() throws MalformedURLException {
        final DocCenterDocConfigParams docCenterParams = new DocCenterDocConfigParams();

        // This does not use or replace the shared base; it is built fresh from the current
        // preferences on every call.
        final WebUrl systemBrowserWebRoot = new WebUrl(docCenterParams.getDocCenterWebRoot());
        final WebDocBaseRootsFactory systemBrowserFactory = new DocCenterWebDocBaseRootsFactory();

        final WebDocBaseRoots baseRoots = systemBrowserFactory.createBaseRoots(systemBrowserWebRoot, docCenterParams.getRelease());

        return new WebDocRoot(baseRoots);
    }

    /** {@inheritDoc} */
    @Override
    public Map<Url.UrlType, Collection<DocUrlNavigationRule>> getDocUrlNavigationRules() {
        return getDocConfigBase().getDocUrlNavigationRules();
    }

    /**
     * A DocumentationSet for web docs, which exposes only the products of the
     * base documentation set and no custom toolboxes.
     */
    private static class WebDocumentationSet implements DocumentationSet {
        private final DocumentationSet iBaseDocSet;

        private WebDocumentationSet(DocumentationSet baseDocSet) {
            this.iBaseDocSet = baseDocSet;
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
         * Only products are listed, because this set has no custom toolboxes.
         */
        public List<DocSetItem> getAllTopLevelDocSetItems() {
            final List<DocSetItem> result = new ArrayList<>();

            result.addAll(getAllProducts());

            return result;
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

        @Override
        public DocCustomToolbox getCustomToolboxByUniqueId(String shortName) {
            return null;
        }

        @Override
        public DocSetItem getDocSetItemByShortName(String shortName) {
            return getProductByShortName(shortName);
        }
    }

    /** {@inheritDoc} */
    @Override
    public DocCenterDocConfig<FileUrl> toLocalConfig() {
        final MLDocConfigBase baseConfig = getDocConfigBase();
        return new DocCenterDocConfig<>(baseConfig, baseConfig.buildLocalDocRoot(), false);
    }

    /** {@inheritDoc} */
    @Override
    public DocCenterDocConfig<WebUrl> toWebConfig() throws MalformedURLException {
        final MLDocConfigBase baseConfig = getDocConfigBase();
        final DocCenterWebDocBaseRootsFactory webFactory = new DocCenterWebDocBaseRootsFactory();
        return new DocCenterDocConfig<>(baseConfig, baseConfig.buildWebDocRoot(webFactory), true);
    }

    private DocCenterDocConfigParams getParams() {
        return getDocConfigBase().getParams();
    }

    @Override
    public int hashCode() {
        // Equality and hashing use only the base params, so a local config and a web config with
        // the same params are equal.
        return getDocConfigBase().getParams().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;

        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else {
            if (obj instanceof DocCenterDocConfig) {
                // DocCenterDocConfig instances with any type argument can be equal, since the type
                // argument is not compared.
                final DocCenterDocConfig<?> other = (DocCenterDocConfig) obj;
                result = getDocConfigBase().getParams().equals(other.getParams());
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Clears the cache of installed support packages.
     */
    public static void invalidateSupportPackageCache() {
        InstalledPackageAccessor.invalidateCache();
    }
}
