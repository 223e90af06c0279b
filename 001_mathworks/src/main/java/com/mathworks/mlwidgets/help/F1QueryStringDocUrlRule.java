/*
 * Marks documentation URLs as context-sensitive by adding browser=F1help for
 * CONTEXT_SENSITIVE_HELP and removing that parameter for HELP.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

public class F1QueryStringDocUrlRule implements DocUrlNavigationRule{

    private static final String F1_PARAM_NAME = "browser";

    private static final String F1_PARAM_VALUE = "F1help";

    private final HelpDisplayType fHelpDisplayType;

    public F1QueryStringDocUrlRule(final HelpDisplayType displayType) {
        fHelpDisplayType = displayType;
    }

    @Override
    public <T extends Url> void apply(final UrlBuilder<T> urlBuilder, final DocUrlType docUrlType) {
        // Any other display type leaves the URL unchanged, and the doc URL type plays no part in
        // the choice.
        switch (fHelpDisplayType) {
            case CONTEXT_SENSITIVE_HELP:
                urlBuilder.setParameter(F1_PARAM_NAME, F1_PARAM_VALUE);
                break;
            case HELP:
                urlBuilder.removeParameter(F1_PARAM_NAME);
                break;
            default:
                break;
        }
    }

    @Override
    public <T extends Url> void remove(final UrlBuilder<T> urlBuilder, final DocUrlType docUrlType) {
        // Removal ignores the display type and drops the parameter in every case.
        urlBuilder.removeParameter(F1_PARAM_NAME);
    }
}
