// Stand-in for the platform's com.mathworks.help.helpui class DocRoot, written from its callers.
package com.mathworks.help.helpui;

public class DocRoot<T extends com.mathworks.html.Url> {
    /** Whether the location lies under this root's URL. */
    public boolean isUnderDocRoot(com.mathworks.html.Url url) {
        com.mathworks.html.Url root = getDocRootUrl();
        return url != null && root != null && url.toString().startsWith(root.toString());
    }
    /** The root's search page for the words (search.html?qdoc=...), or null without a root. */
    public T buildSearchPageUrl(java.lang.String searchText) {
        try {
            return buildGlobalPageUrl("search.html?qdoc=" + java.net.URLEncoder.encode(searchText, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    /** The page at the path under this root's URL, or null without a root. */
    @SuppressWarnings("unchecked")
    public T buildGlobalPageUrl(java.lang.String path) {
        com.mathworks.html.Url root = getDocRootUrl();
        if (root == null || path == null) return null;
        String base = root.toString();
        return (T) com.mathworks.html.Url.parseSilently(base + (base.endsWith("/") ? "" : "/") + path);
    }
    /** The root's own first page (index.html under its URL). */
    public T buildGlobalLandingPageUrl() { return buildGlobalPageUrl("index.html"); }
    protected com.mathworks.html.WebUrl getDocRootUrl() { return null; }
    public static java.lang.String getUserVisibleUrl(java.lang.Object docConfig, com.mathworks.html.Url url, com.mathworks.help.helpui.DocUrlNavigationRule[] rules) { return null; }
    public T buildDocPageUrl(com.mathworks.help.helpui.DocPage docPage) { return null; }
    public static com.mathworks.help.helpui.DocUrlType getDocUrlTypeForUrl(java.lang.Object docConfig, com.mathworks.html.Url url) { return null; }
    /** The URL of the help location's folder: its route where the connector serves it under a web root, else the folder's file URL. */
    @SuppressWarnings("unchecked")
    public T buildHelpLocationUrl(com.mathworks.helpsearch.HelpLocation helpLocation) {
        java.io.File dir = helpLocation == null ? null : helpLocation.getDirectory();
        if (dir == null) return null;
        String route = getDocRootUrl() == null ? null : com.mathworks.matlabserver.connector.api.Connector.getRoute(dir.getPath());
        return (T) com.mathworks.html.Url.parseSilently(route == null ? dir.toURI().toString() : com.mathworks.matlabserver.connector.api.Connector.getUrl(route));
    }
    public DocRoot() {}
    public DocRoot(com.mathworks.help.helpui.WebUrlHelpPathBuilder helpPathBuilder, com.mathworks.help.helpui.DocLocation docLocation) {}
    public com.mathworks.html.WebUrl buildHelpPath(com.mathworks.helpsearch.HelpLocation helpLocation, java.lang.String relativePath) { return null; }
    public com.mathworks.html.Url.UrlType getUrlType() { return null; }
    public T buildDocSetItemUrl(com.mathworks.helpsearch.product.DocSetItem docSetItem, java.lang.String relativePath) { return null; }
    public T buildDocSetItemUrl(java.lang.Object docSetItem, java.lang.String relativePath) { return null; }
    public com.mathworks.help.helpui.DocUrlType getDocUrlType(com.mathworks.html.Url url) { return null; }
    /** The root's search page (search.html under its URL), or null without a root. */
    public java.lang.String getSearchUrl() {
        T page = buildGlobalPageUrl("search.html");
        return page == null ? null : page.toString();
    }
    public com.mathworks.html.Url buildDocSetItemLandingPageUrl(com.mathworks.helpsearch.product.DocSetItem docSetItem) { return null; }
    /** The location as the user sees it: the browser's location itself. */
    public static java.lang.String getUserVisibleUrl(java.lang.Object docConfig, java.lang.String location) { return location; }
    public T buildSearchPageUrl(com.mathworks.helpsearch.DocumentationQuery query, int startPosition) { return null; }
    public T buildDocSetItemUrl(com.mathworks.helpsearch.product.DocSetItem docSetItem, com.mathworks.html.RelativeUrl relativeUrl) { return null; }
    public T buildGlobalPageUrl(com.mathworks.html.RelativeUrl relativeUrl) { return null; }
    public T buildHelpLocationUrl(com.mathworks.helpsearch.product.DocSetItem docSetItem) { return null; }
}
