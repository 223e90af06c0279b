package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.AbstractDocConfig;
import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.DocUrlParser;
import com.mathworks.help.helpui.DocUrlResolver;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.addon.InstalledPackageAccessor;
import com.mathworks.mlwidgets.help.addon.InstalledToolboxAccessor;
import com.mathworks.mlwidgets.help.docconfig.ConnectorDocConfig;
import com.mathworks.mlwidgets.help.docconfig.DocConfigVariant;
import com.mathworks.mlwidgets.help.docconfig.LocalFileDocConfig;
import com.mathworks.mlwidgets.help.docconfig.WebDocConfig;
import com.mathworks.mlwidgets.help.messages.DocConnectorPrefs;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class DocCenterDocConfig<T extends Url> extends AbstractDocConfig<T, MLDocConfigBase> {

    private final DocumentationSet fDocumentationSet;

    private static final DocConnectorPrefs CONNECTOR_PREFS = new DocConnectorPrefs();

    protected DocCenterDocConfig(MLDocConfigBase config, DocRoot<T> docRoot) {
        this(config, docRoot, new DefaultDocSetAdapter());
    }

    protected DocCenterDocConfig(MLDocConfigBase config, DocRoot<T> docRoot, DocSetAdapter docSetAdapter) {
        super(docRoot, config);
        // The documentation set is fixed at construction; a later config change needs a new
        // instance.
        fDocumentationSet = docSetAdapter.getDocSet(config);
    }

    /**
     * Returns a doc config instance matching the current doc preferences.
     */
    public static DocCenterDocConfig<? extends Url> getInstance() {
        // A WEB location preference wins over the connector preference; connector is used only for
        // installed doc.
        boolean isConnectorEnabled = CONNECTOR_PREFS.getIsUsingJavaScriptHelpBrowser();
        DocLocation prefValue = DocCenterLocalizationPrefs.getDocCenterLocation();
        if (prefValue == DocLocation.WEB) {
            return new WebDocConfig();
        }
        if (isConnectorEnabled) {
            return new ConnectorDocConfig();
        }
        return new LocalFileDocConfig();
    }

    /**
     * @deprecated instead use {@link #getInstance()}
     */
    @Deprecated
    public static synchronized DocCenterDocConfig<WebUrl> getMotwWebConfig() throws MalformedURLException {
        return new WebDocConfig();
    }

    /**
     * @deprecated instead use {@link #getInstance()}
     */
    @Deprecated
    public static synchronized DocCenterDocConfig<FileUrl> getLocalConfig() {
        return new LocalFileDocConfig();
    }

    /**
     * @deprecated instead use {@link #getInstance()}
     */
    @Deprecated
    public static synchronized DocCenterDocConfig<WebUrl> getConnectorConfig() {
        return new ConnectorDocConfig();
    }

    String getRelease() {
        return getDocConfigBase().getRelease();
    }

    @Override
    public DocumentationSet getDocumentationSet() {
        return fDocumentationSet;
    }

    protected DocUrlParser buildDocUrlParser() {
        final List<DocUrlResolver> urlResolvers = new ArrayList<DocUrlResolver>();
        // Resolvers from every variant are combined so the parser recognizes URLs of any doc
        // config, not only this one.
        for (DocConfigVariant docConfigVariant : DocConfigVariant.values()) {
            urlResolvers.addAll(docConfigVariant.clone(this).getDocUrlResolvers());
        }
        return new DocUrlParser(urlResolvers);
    }

    /**
     * Returns the product filter for the config.
     * 
     * @return product filter that is being used by the config.
     */
    @Override
    public synchronized MLProductFilter getProductFilter() {
        return getDocConfigBase().getProductFilter();
    }

    /**
     * Returns a DocRoot for building URLs for use with the system browser.
     * 
     * @return A builder object.
     * @throws MalformedURLException if the web doc URL is malformed.
     */
    public static DocRoot<WebUrl> getSystemBrowserDocUrlBuilder() throws MalformedURLException {
        return new WebDocConfig().getDocRoot();
    }

    /**
     * @deprecated - use {@link LocalFileDocConfig#LocalFileDocConfig(DocCenterDocConfig)} instead
     */
    @Override
    @Deprecated
    public DocCenterDocConfig<FileUrl> toLocalConfig() {
        return new LocalFileDocConfig(this);
    }

    /**
     * @deprecated - use {@link WebDocConfig#WebDocConfig(DocCenterDocConfig)} instead
     */
    @Override
    @Deprecated
    public DocCenterDocConfig<WebUrl> toWebConfig() throws MalformedURLException {
        return new WebDocConfig(this);
    }

    private DocCenterDocConfigParams getParams() {
        return getDocConfigBase().getParams();
    }

    /**
     * Hash and equality depend only on the shared config parameters, so configs of different
     * variants with the same parameters are equal; hashCode stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return getDocConfigBase().getParams().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (o instanceof DocCenterDocConfig) {
            return getDocConfigBase().getParams().equals(((DocCenterDocConfig<?>) o).getParams());
        }
        return false;
    }

    public static void invalidateSupportPackageCache() {
        InstalledPackageAccessor.invalidateCache();
    }

    public static void invalidateCustomToolboxCache() {
        InstalledToolboxAccessor.invalidateCache();
    }

    /**
     * Returns the documentation URL resolvers to use for this DocConfig.
     * 
     * @return a Collection of DocUrlResolver objects.
     */
    protected abstract Collection<DocUrlResolver> getDocUrlResolvers();

    /**
     * Returns a collection containing all unique DocCenterDocConfig objects. A unique config is found for each instance in
     * DocConfigVariant ( see {@link DocConfigVariant#clone(DocCenterDocConfig)}).
     * 
     * @return a unique DocCenterDocConfig containing the proper DocConfigVariant instances.
     */
    public Collection<DocCenterDocConfig<? extends Url>> getAllVariants() {
        final Collection<DocCenterDocConfig<? extends Url>> configs = new ArrayList<DocCenterDocConfig<? extends Url>>();
        for (DocConfigVariant docConfigVariant : DocConfigVariant.values()) {
            configs.add(docConfigVariant.clone(this));
        }
        return Collections.unmodifiableCollection(configs);
    }

    /**
     * Supplies the DocumentationSet for a config, so that subclasses can override it.
     */
    protected interface DocSetAdapter {
        DocumentationSet getDocSet(MLDocConfigBase config);
    }

    private static class DefaultDocSetAdapter implements DocSetAdapter {
        @Override
        public DocumentationSet getDocSet(MLDocConfigBase config) {
            return config.getDocumentationSet();
        }
    }

    @Deprecated
    public static DocConfig<? extends Url> getInstalledDocConfig() {
        DocConnectorPrefs docConnectorPrefs = new DocConnectorPrefs();
        // The web config is replaced by the installed connector or local-file config, chosen by
        // the same JavaScript browser preference as getInstance.
        if (getInstance() instanceof WebDocConfig) {
            if (docConnectorPrefs.getIsUsingJavaScriptHelpBrowser()) {
                return new ConnectorDocConfig();
            } else {
                return new LocalFileDocConfig();
            }
        } else {
            return getInstance();
        }
    }

    boolean isCustomDocSearchEnabled() {
        // True when at least one custom toolbox exists in the current documentation set.
        return !getDocConfigBase().getDocumentationSet().getAllCustomToolboxes().isEmpty();
    }
}
