/*
 * A navigation rule for the searchHighlight URL parameter. Applying it adds nothing to a URL, and
 * removing it strips the parameter only from CONTENT doc URLs, leaving all other URL types
 * unchanged.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

public class SearchHighlightDocUrlRule implements DocUrlNavigationRule
{
    private static final String PARAM_NAME = "searchHighlight";

    @Override
    // Intentionally does nothing.
    public <T extends Url> void apply(UrlBuilder<T> builder, final DocUrlType type)
    {
    }

    public <T extends Url> void remove(final UrlBuilder<T> builderToRemove, final DocUrlType type)
    {
        if (type == DocUrlType.CONTENT) {
            builderToRemove.removeParameter(PARAM_NAME);
        }
    }
}
