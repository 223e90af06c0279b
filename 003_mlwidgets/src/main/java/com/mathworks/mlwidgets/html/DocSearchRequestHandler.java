/*
 * Serves help-browser requests for searchresults.html URLs that carry a qdoc value, and renders a
 * search results page in place of the requested page. handleRequest matches the URL, and
 * handleMatchedUrl reads the query and passes the generated page to the renderer. buildSearchPage
 * decodes the query and builds a searcher over the search config, documentation set and product
 * filter that the constructor captured. It runs the search capped at 100 results and closes the
 * engine's index afterwards. The page is then assembled from nested builders: a search form, and
 * one block per result with a title link, an optional summary, a description or highlights, and
 * breadcrumb trails.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.help.helpui.SearchHelper;
import com.mathworks.helpsearch.DocSearchEngineFactory;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.DocumentationSearchResult;
import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.SearchConfig;
import com.mathworks.helpsearch.SearchEngineDocSearcher;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.RequestHandler;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchHighlight;
import com.mathworks.search.SearchResults;
import com.mathworks.search.SearchStringParseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class DocSearchRequestHandler implements RequestHandler
{
    /**
     * Target file for the product-level breadcrumb link built in getProductBreadcrumbHtml.
     */
    private static final String INDEX_FILE = HelpBrowserUtils.getString("helpbrowser.index.file");
    private static final String DOC_CENTER_FILE = HelpBrowserUtils.getString("helpbrowser.doccenter.file");
    /**
     * Query-string parameter that holds the search text; the form input at 198 uses the same name,
     * so submitting the form yields a URL that handleRequest matches again.
     */
    private static final String QUERY_STRING_QDOC_FIELD = "qdoc";
    /**
     * Results are fetched from position 0, and at most NUM_SEARCH_RESULTS are returned, because
     * the searcher is capped at the same 100.
     */
    private static final int SEARCH_RESULTS_START_POS = 0;
    private static final int NUM_SEARCH_RESULTS = 100;

    private final HTMLRenderer fRenderer;
    private final SearchConfig fSearchConfig;
    private final DocumentationSet fDocumentationSet;
    /**
     * May be null, in which case no product filter is added to the searcher.
     */
    private ProductFilter fProductFilter;
    private final String fBreadcrumbRoot;
    /**
     * Host used when turning the requested location into a full URL string.
     */
    private static String sLocalhost = "localhost";

    /**
     * The config, documentation set and filter are read from the helper once here, and every later
     * search reuses these references.
     */
    public DocSearchRequestHandler(final HTMLRenderer renderer, final SearchHelper helper, final String breadcrumbRoot)
    {
        fRenderer = renderer;
        fSearchConfig = helper.getSearchConfig();
        fDocumentationSet = helper.getDocumentationSet();
        fProductFilter = helper.getProductFilter();
        fBreadcrumbRoot = breadcrumbRoot;
    }

    /*
     * Intercepts page request and renders search results page.
     */
    protected void handleMatchedUrl(final String surl)
    {
        // The query is re-read from this converted URL, not from the string that was passed in.
        final String url = HTMLUtils.getUrlStringFromLocation(sLocalhost, surl);
        final String query = HelpBrowserUtils.getQueryStringValue(url, QUERY_STRING_QDOC_FIELD);

        final String html = buildSearchPageHtml(query);

        fRenderer.setHtmlText(url, html, false);
    }

    private String buildSearchPageHtml(final String query)
    {
        final StringBuilder builder = new StringBuilder();

        builder.append("<html>");
        builder.append("<head>");
        builder.append("<title>Search Results</title>");
        // Relative path, so it resolves against the URL of the results page.
        final String includesPath = "../includes/product/css/";
        builder.append("<link href='" + includesPath + "ice_reset.css" + "' rel='stylesheet' type='text/css'>");
        builder.append("<link href='" + includesPath + "ice_960.css." + "css' rel='stylesheet' type='text/css'>");
        builder.append("<link href='" + includesPath + "ice_site5.css" + "' rel='stylesheet' type='text/css'>");
        builder.append("<link href='" + includesPath + "ice_doc_center.css" + "' rel='stylesheet' type='text/css'>");
        builder.append("</head>");

        builder.append("<body>");
        builder.append(buildSearchPage(query));
        builder.append("</body>");

        builder.append("</html>");

        return builder.toString();
    }

    /*
     * Handles requests for the search result page.
     */
    public boolean handleRequest(final BrowserRequest request)
    {
        // Only URLs that contain searchresults.html and have a qdoc value are claimed; for any
        // other URL this returns false and renders nothing.
        final String url = request.getUrl().toString();
        final String query = HelpBrowserUtils.getQueryStringValue(url, QUERY_STRING_QDOC_FIELD);

        // http://.../searchresults.html?qdoc=xxx
        if (url.contains("searchresults.html") && query != null) {
            handleMatchedUrl(url);
            return true;
        }
        return false;
    }

    /**
     * Example: for qdoc "fft+product:matlab", the query decodes to "fft product:matlab", while the
     * search term shown in the form becomes "fft". Returns null when qdoc is null or the query
     * fails to parse.
     */
    private String buildSearchPage(final String qdoc)
    {
        if (qdoc == null) {
            return null;
        }

        String query;
        try {
            // Malformed percent escapes throw IllegalArgumentException, and an unknown charset
            // throws UnsupportedEncodingException; in both cases the raw qdoc text is searched as
            // is.
            query = URLDecoder.decode(qdoc, "UTF8");
        } catch (UnsupportedEncodingException e) {
            query = qdoc;
        } catch (IllegalArgumentException e) {
            query = qdoc;
        }

        // Taken from the still-encoded qdoc so that '+' still separates terms; after decoding, '+'
        // becomes a space and the split would see a single term.
        String searchTerm = getSearchTerm(qdoc);
        try {
            // If decoding fails, the term stays in its encoded form.
            searchTerm = URLDecoder.decode(searchTerm, "UTF8");
        } catch (UnsupportedEncodingException e) {
            // Do nothing.
        } catch (IllegalArgumentException e) {
            // Do nothing.
        }

        // A new engine is created for each request, and its index is closed on both the
        // parse-failure path and the search path below.
        final SearchEngine engine = DocSearchEngineFactory.createSearchEngine(fSearchConfig, fDocumentationSet);
        SearchEngineDocSearcher docSearcher = null;
        try {
            // Parsing the query text here is what can throw SearchStringParseException; the method
            // then returns null without searching.
            final DocumentationQuery documentationQuery = new DocumentationQuery(query, fDocumentationSet.getFormat());
            docSearcher = new SearchEngineDocSearcher(fDocumentationSet, engine, documentationQuery);
            // This limit matches the count requested from getSearchResults, so all capped results
            // fit on one page.
            docSearcher.setMaxResults(NUM_SEARCH_RESULTS);
            if (fProductFilter != null) {
                docSearcher.addProductFilter(fProductFilter);
            }
        } catch (final SearchStringParseException e1) {
            // Can't do this in a finally block as the compiler thinks that docSearcher is definitely unassigned
            try {
                engine.closeIndex();
            } catch (final IOException e2) {
                // Ignore this if closeIndex fails
            }
            return null;
        }

        final StringBuilder html = new StringBuilder();
        // Any search or rendering failure leaves whatever html has been built so far, followed by
        // the error.
        try {
            // doSearch must run before getSearchResults. If it throws, neither the form nor the
            // results appear, only the failure message.
            docSearcher.doSearch();

            final SearchResults<DocumentationSearchResult> searchResults =
                docSearcher.getSearchResults(SEARCH_RESULTS_START_POS, NUM_SEARCH_RESULTS);

            html.append(getSearchFormHtml(searchTerm));
            html.append(getSearchResultHtml(searchResults));
        } catch (Exception e) {
            // The exception text is escaped so that markup characters in it show as literal text.
            html.append("<p>Search failed: " + escapeHtmlAttribute(e.toString()) + "</p>");
        } finally {
            try {
                // Runs whether or not the search threw; an IOException from closing is swallowed
                // so it cannot replace the page that was built.
                engine.closeIndex();
            } catch (final IOException e2) {
                // Ignore this if closeIndex fails
            }
        }

        return html.toString();
    }

    /*
     * Builds the search results area.
     */
    private String getSearchResultHtml(final SearchResults<DocumentationSearchResult> results)
    {
        final StringBuilder html = new StringBuilder();

        // Result indexes are absolute, so with start 0 and 37 included, results 0 to 36 are
        // rendered.
        final int startPos = results.getStart();
        final int endPos = startPos + results.getNumIncluded();

        html.append("<div id='results_area'>");
        for (int resultNum = startPos; resultNum < endPos; resultNum++) {
            final DocumentationSearchResult result = results.getResult(resultNum);
            html.append(getResultHtml(result));
        }
        html.append("</div>");

        return html.toString();
    }

    private String getSearchFormHtml(final String searchTerm)
    {
        final StringBuilder html = new StringBuilder();
        html.append("<div class='docsearch_container'>");
            html.append("<div id='searchform_area'>");
            html.append("<form id='docsearch_form' name='docsearch_form' method='get' action='searchresults.html'>");
            // The search term is escaped because it sits inside a single-quoted attribute; a GET
            // submit sends it back as qdoc to searchresults.html.
            html.append("<input name='qdoc' id='docsearch' class='textfield' autocomplete='off' value='" + escapeHtmlAttribute(searchTerm) + "' type='text' />");
            html.append("</form>");
            html.append("</div>");
        html.append("</div>");

        return html.toString();
    }

    /*
     * Escapes text for use inside a quoted HTML attribute value.
     */
    private static String escapeHtmlAttribute(final String text)
    {
        // Null passes through unchanged. '&' is replaced first, so the entities added by the later
        // replacements are not escaped again: "<" becomes "&lt;", not "&amp;lt;".
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;")
                   .replace("<", "&lt;")
                   .replace(">", "&gt;")
                   .replace("\"", "&quot;")
                   .replace("'", "&#39;");
    }

    private String getResultHtml(final DocumentationSearchResult result)
    {
        StringBuilder html = new StringBuilder();
        html.append("<div class='searchResult'>");

            final DocProduct product = result.getProduct();
            // A result without a product gets an empty short name, and this empty name is then
            // used for every breadcrumb lookup of that result.
            final String productShortName = product != null ? product.getShortName() : "";
            final String path = result.getPath();
            // The title link combines the doc center root, the result's product and its relative
            // path.
            final String fullPath = HelpBrowserUtils.buildDocumentationPath(HelpPrefs.getDocCenterRoot(), product, path);
            html.append(getTitleHtml(result.getTitle(), fullPath));

            final String createdFor = result.getSummary();
            // The summary is appended only when it is non-null and non-empty, and it is rendered
            // with a " - " prefix.
            final Boolean hasSummary = createdFor != null && createdFor.length() > 0;
            if (hasSummary) {
                html.append(getSummaryHtml(createdFor));
            }

            String description = "";
            final String desc = result.getDescription();
            // A non-empty description takes precedence; otherwise the search highlights fill the
            // same place.
            if (desc != null && desc.length() > 0) {
                description = getDescriptionHtml(desc);
            } else {
                description = getHighlightsHtml(result.getHighlights());
            }
            html.append(description);

            html.append(getBreadcrumbsHtml(result.getBreadCrumbs(), productShortName));

        html.append("</div>");

        return html.toString();
    }

    /*
     * The breadcrumbs
     */
    private String getBreadcrumbsHtml(final List<ResultCategory> list, final String productShortName)
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("<div class='searchBreadCrumb'>");

        // Each category produces its own full trail. A null list would throw NullPointerException
        // here.
        for (ResultCategory category : list) {
            builder.append(getBreadcrumbHtml(category, productShortName));
        }

        builder.append("</div>");

        return builder.toString();
    }

    /*
     * Builds the product breadcrumb element.
     */
    private String getProductBreadcrumbHtml(final String productShortName)
    {
        // A short name that maps to no product in the documentation set shows as itself.
        final DocProduct product = fDocumentationSet.getProductByIndexString(productShortName);
        // A short name that matches no product is displayed as given.
        final String productDisplayName = product != null ? product.getDisplayName() : productShortName;
        // The product crumb always links to INDEX_FILE inside that product's documentation.
        return getBreadcrumbBasicHtml(productDisplayName, INDEX_FILE, productShortName);
    }

    /*
     * Builds a single breadcrumb html element.
     */
    private String getBreadcrumbBasicHtml(final String title, final String path, final String   productShortName)
    {
        final StringBuilder html = new StringBuilder();
        // The product is looked up again by short name for every crumb, and a failed lookup passes
        // null on to buildDocumentationPath.
        final String pathToDoc = HelpBrowserUtils.buildDocumentationPath(HelpPrefs.getDocCenterRoot(), fDocumentationSet.getProductByIndexString(productShortName), path);

        html.append("<a href='" + pathToDoc + "'>" + title + "</a>");

        return html.toString();
    }

    /*
     * Builds the breadcrumb path html elements out of ResultCategories (Java model class).
     */
    private String getBreadcrumbHtml(ResultCategory result, String productShortName)
    {
        // Walks from the result's own category up through its parents, so the list is ordered
        // innermost first.
        final List<Breadcrumb> breadcrumbs = new ArrayList<Breadcrumb>();
        while (true) {
            if (result == null) {
                break;
            }
            final Breadcrumb breadcrumb = new Breadcrumb(result.getLabel(), result.getRelativePath(), productShortName);
            breadcrumbs.add(breadcrumb);
            result = result.getParent();
        }

        final StringBuilder builder = new StringBuilder();

        // Stick in the parent.
        builder.append(getProductBreadcrumbHtml(productShortName));

        // Iterates in reverse so the trail reads from the outermost parent down. For example, the
        // chain Leaf→Mid→Top renders as "Product > Top > Mid > Leaf".
        for (int i = breadcrumbs.size()-1; i >= 0; i--) {
            builder.append(" > ");
            final Breadcrumb crumb = breadcrumbs.get(i);
            builder.append(getBreadcrumbBasicHtml(crumb.getLabel(), crumb.getRelativePath(), crumb.getProductShortName()));
        }
        
        return builder.toString();
    }

    /*
     * Builds the search hightlights
     */
    private String getHighlightsHtml(final List<SearchHighlight> highlights)
    {

        // A null list yields no wrapper div at all, whereas an empty list yields an empty div.
        if (highlights == null) {
            return "";
        }

        final StringBuilder html = new StringBuilder();
        html.append("<div class='searchHighlight'>");
        for (SearchHighlight highlight : highlights) {
            html.append(getHighligtHtml(highlight));
        }
        html.append("</div>");

        return html.toString();
    }

    /*
     * Builds the hightlight element making sure to bold the necessary terms. This code basically transforms
     * the Extent data structure into HTML.
     */
    private String getHighligtHtml(final SearchHighlight highlight)
    {
        final String highlightText = highlight.getHighlightText();
        final StringBuilder html = new StringBuilder();
        int pos = 0;
        // Text between extents is copied as is, and each extent's text is wrapped in bold. Extents
        // must be in order and must not overlap: a start before the previous end makes substring
        // throw StringIndexOutOfBoundsException. Example: for "fast fourier" with an extent from 5
        // to 12, the output is "fast <b>fourier</b>".
        for (SearchHighlight.Extent extent : (List<SearchHighlight.Extent>) (List) highlight.getExtents()) {
            html.append(highlightText.substring(pos, extent.getStart()));

            html.append("<b>");
            html.append(extent.getText());
            html.append("</b>");

            pos = extent.getEnd();
        }

        // Copies the tail after the last extent, or the whole text when there are no extents.
        html.append(highlightText.substring(pos));
        return html.toString();
    }

    private String getDescriptionHtml(final String desc)
    {
        // Uses the same CSS class as the highlights block, so both fill the same place in a
        // result.
        return "<div class='searchHighlight'>" + desc + "</div>";
    }

    private String getSummaryHtml(final String createdFor)
    {
        final StringBuilder html = new StringBuilder();

        html.append("<span class='searchSummary'>");
        html.append(" - " + createdFor);
        html.append("</span>");

        return html.toString();
    }

    private String getTitleHtml(final String title, final String href)
    {
        final StringBuilder html = new StringBuilder();
        html.append("<span class='searchTitle'>");
            html.append("<a href='" + href + "'>");
            html.append(title);
            html.append("</a>");
        html.append("</span>");

        return html.toString();
    }

    /**
     * Holds one category's label and path together with the product short name, buffering the
     * parent chain so getBreadcrumbHtml can emit it in reverse.
     */
    private static class Breadcrumb
    {
        private final String iLabel;
        private final String iRelativePath;
        private final String iProductShortName;

        private Breadcrumb(final String label, final String relativePath, final String   productShortName)
        {
            iLabel = label;
            iRelativePath = relativePath;
            iProductShortName = productShortName;
        }

        private String getLabel()
        {
            return iLabel;
        }

        private String getRelativePath()
        {
            return iRelativePath;
        }

        private String getProductShortName()
        {
            return iProductShortName;
        }

    }

    /*
     * Strips out keywords
     */
    private static String getSearchTerm(final String qdoc) {

        if (qdoc == null) {
            return null;
        }

        final StringBuilder builder = new StringBuilder();
        // '+' is escaped because it is a regex quantifier. Terms that contain a colon followed by
        // text, such as "product:matlab", split into two parts and are dropped as field
        // qualifiers.
        final String[] terms = qdoc.split("\\+");
        for (String term : terms) {
            final String[] wordParts = term.split(":");
            final int length = wordParts.length;
            if (length == 1) {
                // An empty qdoc splits into one empty term, so the method returns "" after the
                // trim.
                builder.append(term).append(" ");
            }

        }
        // Trimming removes the trailing space appended after the last kept term.
        return builder.toString().trim();
    }
}
