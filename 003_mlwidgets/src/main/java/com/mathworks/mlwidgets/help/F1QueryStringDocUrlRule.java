package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

/** A {@link DocUrlNavigationRule} for appropriately applying / removing the
 *  <code>F1help</code> query parameter depending on the
 *  <code>HelpDisplayType</code> of the browser.
 */
public class F1QueryStringDocUrlRule implements DocUrlNavigationRule {

    private static final String F1_PARAM_NAME = "browser";
    private static final String F1_PARAM_VALUE = "F1help";
   
    private final HelpDisplayType fHelpDisplayType;

    /** 
     * Construct a {@link F1QueryStringDocUrlRule}. 
     * 
     * @param helpDisplayType the <code>HelpDisplayType</code> for the browser.
     */
    public F1QueryStringDocUrlRule(final HelpDisplayType helpDisplayType) {
        fHelpDisplayType = helpDisplayType;
    }

    @Override
    public  <T extends Url> void apply(final UrlBuilder<T> urlBuilder, final DocUrlType docType) {
        // Display types other than these two leave the builder unchanged.
        switch (fHelpDisplayType) {
        case CONTEXT_SENSITIVE_HELP:
            // context sensitive help: set the F1 parameter
            urlBuilder.setParameter(F1_PARAM_NAME, new String[] { F1_PARAM_VALUE });
            break;
        case HELP:
            // regular help: remove any possible F1 parameter
            urlBuilder.removeParameter(F1_PARAM_NAME);
            break;
        default:
            break;
        }
    }

    /**
     * Removes the parameter whatever the display type is.
     */
    public <T extends Url> void remove(final UrlBuilder<T> urlBuilder, final DocUrlType docType) {
        urlBuilder.removeParameter(F1_PARAM_NAME);
    }
}
