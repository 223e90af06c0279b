/*
 * A navigation rule that adds nothing when applied and strips the overload query parameter when
 * removed.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

/**
 * Removes the <code>overload</code> query parameter from help topic navigation URLs.
 */
public class OverloadFunctionNavigationRule implements DocUrlNavigationRule {

    private static final String PARAM_NAME = "overload";
    
    /**
     * The body is empty, so applying this rule leaves the URL unchanged; the parameter is only
     * handled on removal.
     */
    @Override
    public <T extends Url> void apply(final UrlBuilder<T> builder, final DocUrlType docUrlType) {
        // nothing is added
    }

    public <T extends Url> void remove(final UrlBuilder<T> builder, final DocUrlType docUrlType) {
        builder.removeParameter(PARAM_NAME);
    }

}
