package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.ConnectorCustomToolboxDocUrlResolver;
import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlNavigationRuleHandler;
import com.mathworks.help.helpui.DocUrlResolver;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.docconfig.ConnectorDocConfig;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds URLs to navigate to from a specified URL. If the specified URL is found to belong to a
 * custom doc source via the {@link CustomDocUrlHandler}, it will have the
 * {@link ConnectorDocConfig} nav rules applied. Otherwise it is resolved against the
 * supplied doc config and has the doc config's nav rules applied.
 */
public class NavigationUrlBuilder {
    private final DocConfig<? extends Url> fDocConfig;
    private final ConnectorDocConfig fConnectorConfig;
    private final DocUrlResolver fCustomToolboxDocUrlResolver;
    private final DocConfigUrlBuilder fDocConfigUrlBuilder;
    private final Collection<DocUrlNavigationRule> fCustomRules;

    /**
     * Creates a {@link NavigationUrlBuilder} for the Doc Center doc config.
     */
    public NavigationUrlBuilder() {
        this(DocCenterDocConfig.getInstance());
    }

    /**<p>Creates a {@link NavigationUrlBuilder} with the supplied
     * doc config. This automatically applies the doc config's custom navigation rules.</p>
     *
     * <p>Additional navigation rules can be added with
     * {@link #addDocUrlNavigationRules(java.util.Collection)}.</p>
     */
    public NavigationUrlBuilder(final DocConfig<? extends Url> docConfig) {
        // Custom rules start empty and are applied after each config's own rules by
        // getRuleHandlerForUrl.
        fCustomRules = new ArrayList<DocUrlNavigationRule>();
        fDocConfig = docConfig;
        fDocConfigUrlBuilder = new DocConfigUrlBuilder(fDocConfig);
        fConnectorConfig = new ConnectorDocConfig();
        // The resolver uses the connector config, not the supplied config, so custom doc detection
        // is the same whatever config is given.
        fCustomToolboxDocUrlResolver = new ConnectorCustomToolboxDocUrlResolver(
                fConnectorConfig.getDocumentationSet(),
                fConnectorConfig.getDocUrlNavigationRules(),
                fConnectorConfig.getDocRoot());
    }

    public void addDocUrlNavigationRules(final Collection<DocUrlNavigationRule> customRules) {
        fCustomRules.addAll(customRules);
    }


    /**
     * <p>Given a DocCenter URL, this method will return the URL that the browser should move to. This may
     * belong to the currently configured doc config or to a custom doc source.</p>
     *
     * <p>It first checks whether the supplied URL is a custom doc URL; if so, the connector
     * config's rules are applied. Otherwise the URL is resolved against the current doc config
     * and that config's rules are applied.</p>
     *
     * @param url The URL to be navigated to
     * @return The URL that the browser should navigate to.
     */
    public Url getNavigationUrl(final Url url) {
        // Custom doc URLs are tested first; a URL matching both is treated as custom doc.
        final Url connectorUrl = getCustomDocConnectorUrl(url);

        if (connectorUrl != null) {
            return applyRules(connectorUrl, fConnectorConfig);
        }

        return getNavigationUrl(url, fDocConfig);
    }

    private Url getNavigationUrl(final Url url,
                                 final DocConfig<? extends Url> docConfig) {
        // Non-custom URLs are first rewritten onto the doc config's root before the rules run.
        Url target = fDocConfigUrlBuilder.getUrlForDocConfig(url);
        return applyRules(target, docConfig);
    }

    /**
     * Apply the navigation rules of the given document configuration and the custom rules.
     * @param target the url to apply the rules to
     * @param docConfig the doc configuration detailing the set of rules to apply
     * @return the url with the applicable rules applied to it
     */
    private Url applyRules(Url target, final DocConfig<? extends Url> docConfig) {
        DocUrlNavigationRuleHandler ruleHandler = getRuleHandlerForUrl(target, docConfig);

        // Getting no handler leaves the target unchanged.
        if(ruleHandler != null){
            target = ruleHandler.applyRules(target.toUrlBuilder(),
                                               DocRoot.getDocUrlTypeForUrl(docConfig, target));
        }
        return target;
    }

    private DocUrlNavigationRuleHandler getRuleHandlerForUrl(final Url url, final DocConfig<? extends Url> docConfig) {
        final Collection<DocUrlNavigationRule> rules = docConfig.getDocUrlNavigationRulesForUrl(url);
        // Custom rules added later with addDocUrlNavigationRules affect every handler built
        // afterwards.
        return new DocUrlNavigationRuleHandler(rules).copyOf(fCustomRules);
    }

    /**
     * Determines whether a given URL is a custom doc URL, and if so,
     * returns the URL.
     *
     * @param target The URL to check
     * @return The given URL if it is the correct type and represents a custom doc URL otherwise null.
     */
    private Url getCustomDocConnectorUrl(final Url target) {
        // Only web URLs can be custom doc pages; other types skip the handler.
        if (target.getType() != Url.UrlType.WEB) {
            return null;
        }
        WebUrl webUrl = (WebUrl)target;
        CustomDocUrlHandler handler = new CustomDocUrlHandler(webUrl);
        final Url customDocUrl = handler.getCustomDocUrl();
        // All three checks must pass; the original target is returned, not customDocUrl.
        if (customDocUrl != null && isCustomDocUrl(customDocUrl) && handler.isTemplatePage()) {
            return target;
        } else {
            return null;
        }
    }

    private boolean isCustomDocUrl(final Url target) {
        // A URL counts as custom doc only when the connector resolver maps it to something.
        return fCustomToolboxDocUrlResolver.resolve(target) != null;
    }
}
