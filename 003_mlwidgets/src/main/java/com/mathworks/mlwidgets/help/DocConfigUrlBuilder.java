package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

import java.util.List;
import java.util.Map;

/**
 * Builds URLs based on the DocConfig for the current doc set.
 */
public class DocConfigUrlBuilder {

    private final DocConfig<? extends Url> fDocConfig;

    public DocConfigUrlBuilder(){
        this(DocCenterDocConfig.getInstance());
    }

    public DocConfigUrlBuilder(DocConfig<? extends Url> docConfig){
        fDocConfig = docConfig;
    }


    /**
     * Converts a URL to the URL of the matching doc page in the current doc set, keeping its
     * parameters and target. Custom protocol URLs and URLs without a matching doc page are
     * returned unchanged.
     *
     * @param urlString    the url for which we want a url for the matching doc page in the main doc set
     * @return a url reference to the    main doc set for the url provided.
     */
    public Url getUrlForDocConfig(final Url urlString) {
        if (urlString.getType() == Url.UrlType.CUSTOM_PROTOCOL) {
            return urlString;
        }
        // Parameters and target are read before resolving, because the rebuilt base URL carries
        // neither.
        Map<String, List<String>> parameterStrings = urlString.getParameters();
        String target = urlString.getTarget();
        Url base = buildDocPageUrl(fDocConfig.getDocUrlParser().resolve(urlString));
        if (base != null) {
            UrlBuilder urlBld = base.toUrlBuilder();
            // Empty parameter maps are not copied, so the built URL gains no stray query string.
            if (parameterStrings != null && !parameterStrings.isEmpty()) {
                urlBld.setParameters(parameterStrings);
            }
            if (target != null) {
                urlBld.setTarget(target);
            }
            return urlBld.toUrl();
        }
        // When no doc page matches the URL, the input is returned as is instead of null.
        return urlString;
    }

    public Url buildDocPageUrl(DocPage referenceDocPage) {
        return referenceDocPage != null ? fDocConfig.getDocRoot().buildDocPageUrl(referenceDocPage) : null;
    }

}
