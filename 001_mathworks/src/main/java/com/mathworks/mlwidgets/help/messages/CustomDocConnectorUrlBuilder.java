/*
 * Specializes the custom doc URL builder for web URLs served through the connector. It registers a
 * single navigation rule, the connector nonce rule, and uses no language subdirectory. It treats
 * every page as existing and builds toolbox URLs from the doc root's help location URL.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.CustomDocUrlBuilder;

import java.util.Collections;
import java.util.List;

public class CustomDocConnectorUrlBuilder
    extends CustomDocUrlBuilder<WebUrl>
{
    public CustomDocConnectorUrlBuilder(final DocRoot<WebUrl> docRoot)
    {
        super(docRoot, getDocUrlNavigationRules());
    }

    private static List<DocUrlNavigationRule> getDocUrlNavigationRules()
    {
        return Collections.<DocUrlNavigationRule>singletonList(new HelpConnectorNonceNavigationRule());
    }

    @Override
    protected String getLanguageDir(String language)
    {
        // An empty string adds no language segment to the paths.
        return "";
    }

    @Override
    protected WebUrl getMatlabResUrl()
    {
        // A null help location with the key "3ptoolbox" asks the doc root for the custom toolbox
        // path.
        return getLocation(null, getDocRoot(), "3ptoolbox");
    }

    private static WebUrl getLocation(final HelpLocation helpLocation, final DocRoot<WebUrl> docRoot, final String key)
    {
        return docRoot.buildHelpPath(helpLocation, key);
    }

    @Override
    protected boolean pageExists(WebUrl url)
    {
        // Web URLs are not checked, so every candidate page is accepted.
        return true;
    }

    @Override
    protected WebUrl buildToolboxUrl(HelpLocation resolvedLocation)
    {
        return getDocRoot().buildHelpLocationUrl(resolvedLocation);
    }
}
