package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocRoot;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.docconfig.ConnectorDocConfig;

/**
 * Static methods for use with custom (user-provided) doc pages.
 * 
 * @see DocCenterDocConfig
 */
public class CustomDocUtils {
    /**
     * Each folder is checked in order against the doc root; a match in any of them counts as a
     * template page.
     */
    private static final String[] CUSTOM_DOC_FOLDERS = new String[] { "templates", "customdoc" };

    /**
     * Tests whether the specified Url matches the format of a custom documentation template page.
     * 
     * @param url the Url to test
     * @return true if the <code>url</code> is a match for the template page; else false.
     */
    public static boolean isCustomDocTemplatePage(final Url url) {
        if (url == null) {
            return false;
        }

        // A new ConnectorDocConfig is built on every call, so the template URL always follows the
        // current doc root.
        DocRoot<?> docRoot = new ConnectorDocConfig().getDocRoot();
        for (String customDocFolder : CUSTOM_DOC_FOLDERS) {
            final Url customDocHelpUrl = docRoot.buildGlobalPageUrl(customDocFolder + "/" + "3pdoc.html");
            if (isSamePage(customDocHelpUrl, url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pages count as the same when only non-base parts (such as query parameters) differ.
     */
    private static boolean isSamePage(final Url url1, final Url url2) {
        return !(url1.diffTo(url2).contains(Url.UrlPart.BASE));
    }
}
