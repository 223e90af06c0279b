/*
 * A navigation rule that changes nothing on apply and, on remove, strips the doc search highlight
 * and result-index parameters from content URLs.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

/**
 * This Rule removes the doc search parameters from content Urls.
 */
public class SearchParametersDocUrlRule implements DocUrlNavigationRule {

    private static final String SEARCH_HIGHLIGHT_PARAM_NAME = "searchHighlight";
    private static final String SEARCH_RESULT_INDEX_PARAM_NAME = "searchResultIndex";

    @Override
    public <T extends Url> void apply(UrlBuilder<T> urlBuilder, DocUrlType urlType) {
        //Apply does nothing
    }

    /**
     * URLs of any type other than CONTENT pass through unchanged.
     */
    public <T extends Url> void remove(UrlBuilder<T> urlBuilder, DocUrlType urlType) {
        if (urlType == DocUrlType.CONTENT) {
            urlBuilder.removeParameter(SEARCH_HIGHLIGHT_PARAM_NAME);
            urlBuilder.removeParameter(SEARCH_RESULT_INDEX_PARAM_NAME);
        }
    }
}
