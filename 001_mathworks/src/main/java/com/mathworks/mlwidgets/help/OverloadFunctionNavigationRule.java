package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

/**
 * Navigation rule that removes the overload parameter from doc URLs.
 */
public class OverloadFunctionNavigationRule implements DocUrlNavigationRule {

    private static final String PARAM_NAME = "overload";

    /**
     * Adds nothing; this rule only removes the parameter.
     */
    public <T extends Url> void apply(UrlBuilder<T> target, DocUrlType docUrlType) { }

    /**
     * This removes the overload parameter from the url.
     * @param target the Url builder to remove the parameter from
     * @param docUrlType the doc url type - unused
     */
    public <T extends Url> void remove(UrlBuilder<T> target, DocUrlType docUrlType) {
        target.removeParameter(PARAM_NAME);
    }
}
