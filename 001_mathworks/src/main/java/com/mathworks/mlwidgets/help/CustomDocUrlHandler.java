package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

import java.util.Locale;

/**
 * A handler for the URL of custom help documents.
 */
public class CustomDocUrlHandler {
    final private boolean fIsTemplatePage;
    final private Url fCustomDocPage;
    final private ToolboxContentType fToolboxContentType;
    final private String fRelativePath;

    /**
     * Creates a handler for the URL of custom help documents given in String format.
     *
     * @param url a file URL string for a custom help doc page
     */
    public CustomDocUrlHandler(String url) {
        this(Url.parseSilently(url));
    }

    /**
     * Creates a handler for the URL of custom help documents.
     *
     * @param url a file URL for a custom help doc page
     */
    public CustomDocUrlHandler(Url url) {
        // Computed from the raw url before the null check in initCustomDocPage, so an unparsable
        // or non-custom URL can still be a template page.
        fIsTemplatePage = initIsTemplatePage(url);

        final CustomDocData cdData = initCustomDocPage(url);
        // When the URL carries no usable pagetype, all three fields stay null; the getters
        // document null as "not a custom doc page".
        if (cdData != null) {
            fCustomDocPage = cdData.iUrl;
            fToolboxContentType = cdData.iToolboxContentType;
            fRelativePath = cdData.iRelativePath;
        } else {
            fCustomDocPage = null;
            fToolboxContentType = null;
            fRelativePath = null;
        }
    }

    private static boolean initIsTemplatePage(Url url) {
        return CustomDocUtils.isCustomDocTemplatePage(url);
    }

    private static CustomDocData initCustomDocPage(Url url) {
        if (url == null) {
            return null;
        }

        // The pagetype parameter selects which pair of query parameters names the toolbox folder
        // and the page, so it must be read first.
        final ToolboxContentType toolboxContentType = toToolboxContentType(url.getParameterValue("pagetype"));
        if (toolboxContentType == null) {
            return null;
        }

        String toolboxPath = null;
        String pageFile = null;
        // Any other content type leaves both strings null, so buildUrl yields a null page while
        // the content type is still kept.
        switch (toolboxContentType) {
        case DOC:
            toolboxPath = url.getParameterValue("helpdir");
            pageFile = url.getParameterValue("page");
            break;
        case EXAMPLE:
            toolboxPath = url.getParameterValue("exampledir");
            pageFile = url.getParameterValue("examplepage");
            break;
        default:
            break;
        }

        final Url customDocPage = buildUrl(toolboxPath, pageFile);
        // The relative path is the raw page parameter, kept even when the URL could not be built
        // (for example when the folder parameter is missing).
        return new CustomDocData(customDocPage, toolboxContentType, pageFile);
    }

    private static Url buildUrl(String basePath, String subPath) {
        // Both parts are required; a missing folder or page yields null rather than a partial URL.
        if ((basePath == null) || (subPath == null)) {
            return null;
        }

        final Url url = Url.parseSilently(basePath);
        if (url == null) {
            return null;
        }

        final UrlBuilder ub = url.toUrlBuilder();
        ub.append(subPath);
        return ub.toUrl();
    }

    /**
     * Matching is case-insensitive, e.g. "doc" and "Doc" both give DOC. Locale.ENGLISH keeps
     * upper-casing independent of the default locale. A null or unknown name gives null instead of
     * throwing.
     */
    private static ToolboxContentType toToolboxContentType(String s) {
        try {
            // Throws NPE if arg is null
            return ToolboxContentType.valueOf(s.toUpperCase(Locale.ENGLISH));
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isTemplatePage() {
        return fIsTemplatePage;
    }

    public String getCustomDocPage() {
        return fCustomDocPage != null ? fCustomDocPage.toString() : null;
    }

    public Url getCustomDocUrl() {
        return fCustomDocPage;
    }

    /**
     * @return the content type, or <code>null</code> if not a custom doc page.
     */
    public ToolboxContentType getToolboxContentType() {
        return fToolboxContentType;
    }

    /**
     * The relative path of the doc page as it appears in the doc tree of the user-defined toolbox.
     *
     * @return the relative path of the doc page (corresponds to a doc map file), or <code>null</code> if not a custom doc
     *         page.
     */
    public String getRelativePath() {
        return fRelativePath;
    }

    /**
     * Carries the three derived values out of the static initializer so the constructor can assign
     * its final fields together.
     */
    private static class CustomDocData {
        private final Url iUrl;
        private final ToolboxContentType iToolboxContentType;
        private final String iRelativePath;

        private CustomDocData(Url url, ToolboxContentType toolboxContentType, String relativePath) {
            iUrl = url;
            iToolboxContentType = toolboxContentType;
            iRelativePath = relativePath;
        }
    }
}
