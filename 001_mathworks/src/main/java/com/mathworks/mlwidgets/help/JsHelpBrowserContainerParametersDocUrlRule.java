/*
 * Doc URL navigation rule that adds nothing to a URL and only acts when asked to remove its
 * parameter.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

/**
 * Navigation rule that removes the container parameter from doc URLs.
 */
public class JsHelpBrowserContainerParametersDocUrlRule implements DocUrlNavigationRule {
    private static final String CONTAINER_PARAM_NAME = "container";

    /**
     * Empty on purpose in effect: applying this rule never adds a container parameter.
     */
    @Override
    public <T extends Url> void apply(final UrlBuilder<T> urlBuilder, final DocUrlType type) {
    }

    @Override
    public <T extends Url> void remove(final UrlBuilder<T> urlBuilder, final DocUrlType type) {
        urlBuilder.removeParameter(CONTAINER_PARAM_NAME);
    }
}
