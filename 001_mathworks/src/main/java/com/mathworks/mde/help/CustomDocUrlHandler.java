package com.mathworks.mde.help;

import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.mlwidgets.help.CustomDocUtils;

import java.util.Locale;

/**
 * Reads a custom doc page address out of the query parameters of a help browser URL.
 */
class CustomDocUrlHandler {
    private final boolean iIsTemplatePage;
    private final Url iCustomDocPage;

    /**
     * @param docUrl  The doc Url, as a String, loaded into the HelpBrowser.
     *                If docUrl is null, this object will return
     *                null for {@code getCustomDocPage()}.
     */
    CustomDocUrlHandler(final String docUrl) {
        // Here we use parseSilently() so that if docUrl can't be converted to a Url we return null rather
        // than throwing an Exception.
        final Url url = Url.parseSilently(docUrl);
        // Both fields come from the same parsed URL, which may be null if the string did not
        // parse.
        iIsTemplatePage = initIsTemplatePage(url);
        iCustomDocPage  = initCustomDocPage(url);
    }


    private static boolean initIsTemplatePage(final Url url) {
        return CustomDocUtils.isCustomDocTemplatePage(url);
    }


    private static Url initCustomDocPage(final Url url) {
        if (url == null) {
            return null;
        }

        // Here we use toToolboxContentType() so that if that page type is not supported
        // it simply returns null.
        final ToolboxContentType type = toToolboxContentType(url.getParameterValue("pagetype"));
        if (type == null) {
            return null;
        }

        String dir = null;
        String pageName = null;

        // DOC pages use helpdir and page, while EXAMPLE pages use exampledir and examplepage. Any
        // other type leaves both null, so buildUrl returns null.
        switch (type) {
        case DOC:
            dir = url.getParameterValue("helpdir");
            pageName = url.getParameterValue("page");
            break;
        case EXAMPLE:
            dir = url.getParameterValue("exampledir");
            pageName = url.getParameterValue("examplepage");
            break;
        default:
            // do nothing
        }

        return buildUrl(dir, pageName);
    }


    private static Url buildUrl(final String dir, final String pageName) {
        if ((dir == null) || (pageName == null)) {
            return null;
        }
        final Url url = Url.parseSilently(dir);
        if (url == null) {
            return null;
        }
        final UrlBuilder builder = url.toUrlBuilder();
        // The page name is appended to the directory URL, so the directory parameter must parse as
        // a URL itself.
        builder.append(pageName);
        return builder.toUrl();
    }


    // If the pageTypeString represents a supported doc Content Type then return that Content Type.
    // Otherwise return null.
    private static ToolboxContentType toToolboxContentType(final String pageTypeString) {
        try {
            // A null parameter throws a NullPointerException here, and an unknown name throws
            // IllegalArgumentException. Both are caught and give null.
            return ToolboxContentType.valueOf(pageTypeString.toUpperCase(Locale.ENGLISH));
        }
        catch (Exception e) {
            return null;
        }
    }


    /**
     * @return  true if the document Url is a custom doc template page.
     */
    boolean isTemplatePage() {
        return iIsTemplatePage;
    }


    /**
     * @return  If the document Url is a custom doc page, this method will return
     *          the Url of the page as a String.  If it is not a custom doc page,
     *          this method returns null.
     */
    String getCustomDocPage() {
        return (iCustomDocPage != null) ? iCustomDocPage.toString() : null;
    }
}
