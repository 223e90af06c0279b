package com.mathworks.mlwidgets.help.docconfig;

import com.mathworks.help.helpui.ConnectorCustomToolboxDocUrlResolver;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlResolver;
import com.mathworks.help.helpui.WebDocUrlResolver;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.JsHelpBrowserContainerParametersDocUrlRule;
import com.mathworks.mlwidgets.help.MLDocConfigBase;
import com.mathworks.mlwidgets.help.OverloadFunctionNavigationRule;
import com.mathworks.mlwidgets.help.SearchParametersDocUrlRule;
import com.mathworks.mlwidgets.help.SearchSourceDocUrlNavigationRule;
import com.mathworks.mlwidgets.help.WebDocUrlDocUrlRule;
import com.mathworks.mlwidgets.help.messages.HelpConnectorNonceNavigationRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Documentation configuration that serves pages through the connector's HTTPS static help address
 * rather than from files or the public web.
 */
public class ConnectorDocConfig extends DocCenterDocConfig<WebUrl> {

    /**
     * Constructs an {@code ConnectorDocConfig} for the single instance of
     * {@code MLDocConfigBase} available in MATLAB.
     */
    public ConnectorDocConfig() {
        this(MLDocConfigBase.getInstance());
    }

    /**
     * Creates a {@code ConnectorDocConfig} that shares the {@code DocConfigBase} of the
     * specified documentation configuration.
     *
     * @param documentationConfig documentation configuration whose base is to be used
     */
    public ConnectorDocConfig(DocCenterDocConfig<? extends Url> documentationConfig) {
        // The cast assumes the given configuration was built on an MLDocConfigBase; any other base
        // type fails here with a ClassCastException.
        this(documentationConfig.getDocConfigBase());
    }

    /**
     * Creates an {@code ConnectorDocConfig} based on a specified {@code MLDocConfigBase}.
     *
     * @param docConfigBase documentation configuration base
     */
    public ConnectorDocConfig(MLDocConfigBase docConfigBase) {
        super(docConfigBase, new ConnectorDocRoot());
    }

    /**
     * Returns an unmodifiable collection of DocUrlResolver objects suitable for connector-based docs.
     *
     * @return an unmodifiable collection of DocUrlResolver objects used by this documentation configuration,
     *         or an empty collection if there is no documentation root
     */
    @Override
    protected Collection<DocUrlResolver> getDocUrlResolvers() {
        // The root can be null when the connector address could not be obtained, in which case no
        // resolver can build URLs.
        final DocRoot docRoot = getDocRoot();
        if (docRoot != null) {
            final Collection<DocUrlNavigationRule> navigationRules = getDocUrlNavigationRules();
            final Collection<DocUrlResolver> docUrlResolvers = new ArrayList<DocUrlResolver>();
            // Both resolvers share one rule collection and one root, so the rules apply
            // identically to product pages and custom toolbox pages.
            docUrlResolvers.add(new WebDocUrlResolver(getDocumentationSet(), navigationRules, docRoot));
            docUrlResolvers.add(new ConnectorCustomToolboxDocUrlResolver(getDocumentationSet(), navigationRules, docRoot));
            return Collections.unmodifiableCollection(docUrlResolvers);
        }
        return Collections.emptyList();
    }

    /**
     * Returns a collection containing the default set of DocUrlNavigationRule objects for the
     * connector documentation configuration.
     *
     * @return an unmodifiable collection of DocUrlNavigationRule objects
     */
    @Override
    public Collection<DocUrlNavigationRule> getDocUrlNavigationRules() {
        // A new collection is built on every call, so callers never share or mutate each other's
        // rule lists.
        final Collection<DocUrlNavigationRule> rules = new ArrayList<DocUrlNavigationRule>();
        // The nonce rule comes first so the nonce removed from the root URL is restored before any
        // other rule sees the URL.
        rules.add(new HelpConnectorNonceNavigationRule());
        rules.add(new SearchParametersDocUrlRule());
        rules.add(new OverloadFunctionNavigationRule());
        rules.add(new JsHelpBrowserContainerParametersDocUrlRule());
        // The search source rule receives this configuration, so it reflects whatever this
        // instance resolves at the time it runs.
        rules.add(new SearchSourceDocUrlNavigationRule(this));
        rules.add(new WebDocUrlDocUrlRule());
        return Collections.unmodifiableCollection(rules);
    }
}
