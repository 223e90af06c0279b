/*
 * Converts a documentation URL into the form used by a doc config. Custom-protocol URLs pass
 * through unchanged. Other URLs are resolved first by the custom toolbox resolvers (local file,
 * then connector) and otherwise by the main config's URL parser. When a page is found, its URL is
 * rebuilt and the original query parameters and target are reattached; if not, the input URL is
 * returned.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.ConnectorCustomToolboxDocUrlResolver;
import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocUrlResolver;
import com.mathworks.help.helpui.LocalCustomToolboxDocUrlResolver;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.mlwidgets.help.docconfig.ConnectorDocConfig;
import com.mathworks.mlwidgets.help.docconfig.LocalFileDocConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class DocConfigUrlBuilder
{
    /**
     * The main config, used for non-toolbox pages and for the public buildDocPageUrl.
     */
    private final DocConfig<? extends Url> fDocConfig;
    private final ConnectorDocConfig fConnectorConfig;
    /**
     * Resolvers are tried in insertion order: the local-file one, then the connector one.
     */
    private Collection<DocUrlResolver> fCustomToolboxDocUrlResolvers = new ArrayList<>();

    public DocConfigUrlBuilder()
    {
        this(DocCenterDocConfig.getInstance());
    }

    public DocConfigUrlBuilder(DocConfig<? extends Url> docConfig)
    {
        fDocConfig = docConfig;
        fConnectorConfig = new ConnectorDocConfig();
        final LocalFileDocConfig localFileDocConfig = new LocalFileDocConfig();
        fCustomToolboxDocUrlResolvers.add(new LocalCustomToolboxDocUrlResolver(localFileDocConfig.getDocumentationSet(), localFileDocConfig.getDocUrlNavigationRules(), localFileDocConfig.getDocRoot()));
        fCustomToolboxDocUrlResolvers.add(new ConnectorCustomToolboxDocUrlResolver(fConnectorConfig.getDocumentationSet(), fConnectorConfig.getDocUrlNavigationRules(), fConnectorConfig.getDocRoot()));
    }

    public Url getUrlForDocConfig(Url url)
    {
        // If it's a custom Protocol URL, then it's already in the right doc config
        if (url.getType() == Url.UrlType.CUSTOM_PROTOCOL) {
            return url;
        }

        // Resolve the url into a DocPage, trying the custom toolboxes first
        final DocPage customToolboxDocPage = resolveCustomDocUrl(url);
        // A resolved toolbox page is always built with the connector config's root, whichever
        // resolver matched.
        Url knownTargetUrl = buildDocPageUrl(customToolboxDocPage, fConnectorConfig);

        if (knownTargetUrl == null) {
            // Only reached when no toolbox resolver matched; a null result from the parser leaves
            // knownTargetUrl null.
            knownTargetUrl = buildDocPageUrl(fDocConfig.getDocUrlParser().resolve(url), fDocConfig);
        }
        final Map<String,String> parameters = url.getParameters();
        final String target = url.getTarget();

        if (knownTargetUrl != null) {
            final UrlBuilder urlBuilder = knownTargetUrl.toUrlBuilder();
            // Copies the original URL's query parameters and target onto the rebuilt URL, so they
            // survive the translation.
            if (parameters != null && !parameters.isEmpty()) {
                urlBuilder.setParameters(parameters);
            }
            if (target != null) {
                urlBuilder.setTarget(target);
            }
            return urlBuilder.toUrl();
        }
        else {
            // we did not find the url in any doc config, so return the original url
            return url;
        }
    }

    private DocPage resolveCustomDocUrl(Url referringDocUrl)
    {
        // The first non-null page wins, so a page known to both resolvers is taken from the
        // local-file one.
        for(DocUrlResolver resolver : fCustomToolboxDocUrlResolvers) {
            DocPage docpage = resolver.resolve(referringDocUrl);
            if (docpage != null) {
                return docpage;
            }
        }
        return null;
    }

    public Url buildDocPageUrl(DocPage docPage)
    {
        return buildDocPageUrl(docPage, fDocConfig);
    }

    private Url buildDocPageUrl(DocPage docPage, DocConfig<? extends Url> docConfig)
    {
        // A null page gives null, which is how getUrlForDocConfig detects that a resolution step
        // failed.
        return docPage != null ? docConfig.getDocRoot().buildDocPageUrl(docPage) : null;
    }
}
