/*
 * Navigation rule for search parameters: apply adds none, and remove strips the searchHighlight
 * and searchResultIndex parameters only from content URLs.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

public class SearchParametersDocUrlRule implements DocUrlNavigationRule
{
    private static final String SEARCH_HIGHLIGHT_PARAM_NAME = "searchHighlight";
    private static final String SEARCH_RESULT_INDEX_PARAM_NAME = "searchResultIndex";

    @Override
    public <T extends Url> void apply(final UrlBuilder<T> url, final DocUrlType docUrlType)
    {
        //No default search parameters
    }

    @Override
    public <T extends Url> void remove(final UrlBuilder<T> url, final DocUrlType docUrlType)
    {
        // URLs of any other type keep both parameters.
        if (docUrlType == DocUrlType.CONTENT) {
            url.removeParameter(SEARCH_HIGHLIGHT_PARAM_NAME);
            url.removeParameter(SEARCH_RESULT_INDEX_PARAM_NAME);
        }
    }
}
