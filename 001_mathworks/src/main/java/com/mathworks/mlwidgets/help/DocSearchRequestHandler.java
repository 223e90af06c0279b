/*
 * Answers browser requests for a searchresults.html file that carry a qdoc parameter by running a
 * documentation search and rendering the results page in place. handleMatchedFile accepts the
 * request, and handleMatchedUrl moves the work to a new thread. buildSearchPageHtml wraps the body
 * from buildSearchPage, which decodes the query, runs a search engine over the configured
 * documentation set, and turns each result into a title, a summary, a description or highlights,
 * and breadcrumbs. The finished HTML goes to the renderer on the Swing event thread. The doc
 * config supplies the search config, documentation set, product filter and the doc root used to
 * build every link.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.help.helpui.InProductSearchConfig;
import com.mathworks.helpsearch.DocSearchEngineFactory;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.DocumentationSearchResult;
import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.SearchEngineDocSearcher;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.FileRequestHandler;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchHighlight;
import com.mathworks.search.SearchResults;
import com.mathworks.search.SearchStringParseException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Handle search requests for documentation pages. For example, the url
 * <code>file:///<p>/searchresults.html?qdoc=bmp-files</code>
 * 
 */
public class DocSearchRequestHandler extends FileRequestHandler {

    /**
     * Resource-configured page name, used as the link target of the product breadcrumb in each
     * product's doc folder.
     */
    private static final String INDEX_FILE = HelpBrowserUtils.getString("helpbrowser.index.file");
    private static final String DOC_CENTER_FILE = HelpBrowserUtils.getString("helpbrowser.doccenter.file");
    private static final String QUERY_STRING_QDOC_FIELD = "qdoc";
    /**
     * Results are read from the first hit, and the same limit of 100 both caps the searcher and
     * sets how many results are fetched for display.
     */
    private static final int SEARCH_RESULTS_START_POS = 0;
    private static final int NUM_SEARCH_RESULTS = 100;
    private static String sLocalhost = "localhost";

    /**
     * Receives the finished page; setHtmlText is called on it only from a task posted to the Swing
     * event thread.
     */
    private final HTMLRenderer fRenderer;
    /**
     * Source of the search config, documentation set, product filter and doc root; it is read on
     * every search and for every breadcrumb link.
     */
    private final DocConfig<FileUrl> fDocConfig;

    public DocSearchRequestHandler(final HTMLRenderer renderer,
                                   final DocConfig<FileUrl> docConfig) {
        // The filter passed to the base class accepts only files named exactly searchresults.html,
        // with case-sensitive matching.
        super(new SearchResultsPageFilter());
        fRenderer = renderer;
        fDocConfig = docConfig;
    }

    /**
     * File filter only matches <code>searchresults.html</code>
     * 
     */
    private static class SearchResultsPageFilter implements FileFilter {
        public boolean accept(final File file) {
            return file.getName().equals("searchresults.html");
        }
    }

    /**
     * Searching and HTML building run on a new thread so the caller is not blocked, and only the
     * renderer call is posted to the Swing event thread, where Swing components must be updated.
     * Each request starts its own thread.
     */
    private void handleMatchedUrl(final Url url, final String qdocValue) {
        Runnable runAsync = new Runnable() {
            public void run() {
                final String searchResultsHtml = buildSearchPageHtml(qdocValue);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fRenderer.setHtmlText(url.toString(), searchResultsHtml, false);
                    }
                });
            }
        };
        new Thread(runAsync).start();
    }

    /**
     * Wraps the body from buildSearchPage in a fixed head whose four stylesheet links resolve
     * relative to the page's folder, e.g. ../includes/product/css/ice_reset.css.
     */
    private String buildSearchPageHtml(final String decodeQdocValue) {
        StringBuilder html = new StringBuilder();
        html.append("<html>");
        html.append("<head>");
        html.append("<title>Search Results</title>");

        // Add stylesheet paths to the <head> section
        String stylePath = "../includes/product/css/";
        html.append("<link href='" + stylePath + "ice_reset.css' rel='stylesheet' type='text/css'>");
        html.append("<link href='" + stylePath + "ice_960.css.css' rel='stylesheet' type='text/css'>");
        html.append("<link href='" + stylePath + "ice_site5.css' rel='stylesheet' type='text/css'>");
        html.append("<link href='" + stylePath + "ice_doc_center.css' rel='stylesheet' type='text/css'>");
        html.append("</head>");

        html.append("<body>");
        // Add search form and search results to the <body> section
        html.append(buildSearchPage(decodeQdocValue));
        html.append("</body>");

        html.append("</html>");
        return html.toString();
    }

    /**
     * Handle the request if the URL has the parameter <code>qdoc</code>.
     */
    @Override
    protected boolean handleMatchedFile(final BrowserRequest request, final FileUrl matchedFile) {
        final Url url = request.getUrl();
        String qdocValue = url.getParameterValue(QUERY_STRING_QDOC_FIELD);
        // Returning false when qdoc is absent reports the request as not handled here. Returning
        // true happens before the search finishes, because the page is set later by the worker
        // thread.
        if (qdocValue != null) {
            handleMatchedUrl(url, qdocValue);
            return true;
        }
        return false;
    }

    /**
     * Two decoded forms are kept. The whole qdoc value, decoded, becomes the engine query, while
     * the form field shows the decoded output of getSearchTerm, which drops colon terms. A query
     * the engine cannot parse gives null after the index is closed, and other search errors give a
     * message paragraph.
     */
    private String buildSearchPage(final String qdocValue) {
        if (qdocValue == null) {
            return null;
        }
        String decodeQdocValue;
        try {
            // '+' decodes to a space and %xx sequences to UTF-8 characters, so bmp%20files+x
            // becomes "bmp files x". A malformed escape such as a lone % falls back to the raw
            // text instead of failing.
            decodeQdocValue = URLDecoder.decode(qdocValue, "UTF8");
        } catch (UnsupportedEncodingException e) {
            decodeQdocValue = qdocValue;
        } catch (IllegalArgumentException e) {
            decodeQdocValue = qdocValue;
        }
        // The term is split from the raw value before decoding, so '+' and ':' are seen as they
        // were in the URL. An encoded %2B or %3A survives the split and is decoded only
        // afterwards.
        String searchTerm = getSearchTerm(qdocValue);
        String decodedTerm;
        try {
            decodedTerm = URLDecoder.decode(searchTerm, "UTF8");
        } catch (UnsupportedEncodingException e) {
            decodedTerm = searchTerm;
        } catch (IllegalArgumentException e) {
            decodedTerm = searchTerm;
        }
        final InProductSearchConfig subsetConfig = fDocConfig.getSearchConfig();
        final DocumentationSet docSet = fDocConfig.getDocumentationSet();
        // A new engine is created for each request. Its index is closed when query setup fails
        // with a parse error and again after the search attempt below.
        final SearchEngine engine = DocSearchEngineFactory.createSearchEngine(subsetConfig, docSet);

        SearchEngineDocSearcher searcher = null;
        try {
            // A SearchStringParseException from building the query or the searcher ends the
            // request with a null body, without running any search.
            final DocumentationQuery query = new DocumentationQuery(decodeQdocValue, docSet.getFormat());
            searcher = new SearchEngineDocSearcher(docSet, engine, query);

            searcher.setMaxResults(NUM_SEARCH_RESULTS);
            final ProductFilter productFilter = fDocConfig.getProductFilter();
            if (productFilter != null) {
                searcher.addProductFilter(productFilter);
            }
        } catch (SearchStringParseException e) {
            try {
                engine.closeIndex();
            } catch (IOException ex) {
                // do nothing if we can't close the index
            }
            return null;
        }

        final StringBuilder html = new StringBuilder();
        try {
            // The form is appended only after the search succeeds, so a failed search shows its
            // error without the form or the results.
            searcher.doSearch();

            final SearchResults<DocumentationSearchResult> results = searcher.getSearchResults(SEARCH_RESULTS_START_POS, NUM_SEARCH_RESULTS);
            html.append(getSearchFormHtml(decodedTerm));
            html.append(getSearchResultHtml(results));
        } catch (Exception e) {
            // The exception text is escaped before it goes into the page, the same way as the form
            // value.
            html.append("<p>Search failed: " + escapeHtmlAttribute(e.toString()) + "</p>");
        } finally {
            try {
                // Closing runs in finally, so the index is released whether the search succeeded
                // or threw.
                engine.closeIndex();
            } catch (IOException ex) {
                // do nothing if we can't close the index
            }
        }
        return html.toString();
    }

    /* Display the search results */
    private String getSearchResultHtml(final SearchResults<DocumentationSearchResult> results) {
        final StringBuilder html = new StringBuilder();
        // Indices are absolute positions in the result list, so the loop runs from getStart() to
        // getStart() + getNumIncluded() - 1. For start 0 and 37 hits, it renders results 0 to 36.
        int startSearchResults = results.getStart();
        final int endSearchResults = startSearchResults + results.getNumIncluded();

        html.append("<div id='results_area'>");
        for (int i = startSearchResults; i < endSearchResults; i++) {
            final DocumentationSearchResult result = results.getResult(i);
            html.append(getResultHtml(result));
        }
        html.append("</div>");
        return html.toString();
    }

    /* Display the search form along with the text of the the search string */
    private String getSearchFormHtml(String searchTerm) {
        final StringBuilder html = new StringBuilder();
        html.append("<div class='docsearch_container'>");
        html.append("<div id='searchform_area'>");

        // Display the search form
        html.append("<form id='docsearch_form' name='docsearch_form' method='get' action='searchresults.html'>");
        // The term is escaped for a single-quoted attribute, so it's becomes it&#39;s and the
        // quote cannot end the value early. Submitting the form requests
        // searchresults.html?qdoc=... again, which comes back through this handler.
        html.append("<input name='qdoc' id='docsearch' class='textfield' autocomplete='off' value='" + escapeHtmlAttribute(searchTerm) + "' type='text' />");

        html.append("</form>");
        html.append("</div>");
        html.append("</div>");
        return html.toString();
    }

    /* Escapes text so it can be placed inside a quoted html attribute */
    private static String escapeHtmlAttribute(final String value) {
        // Ampersand is replaced first so the entities made by the later replacements are not
        // escaped again: < becomes &lt;, not &amp;lt;. Null passes through as null.
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("'", "&#39;")
                .replace("\"", "&quot;");
    }

    private String getResultHtml(final DocumentationSearchResult result) {
        final StringBuilder html = new StringBuilder();
        html.append("<div class='searchResult'>");

        final DocSetItem docSetItem = result.getDocSetItem();
        // A result with no doc set item gets an empty short name, which every breadcrumb lookup
        // for that result then uses.
        final String productShortName = docSetItem != null ? docSetItem.getShortName() : "";

        // Create a URL that links to the search result
        final String productPageUrl = buildProductPageUrl(docSetItem,  result.getPath());
        // The title links to the result path, resolved through the doc root under the result's doc
        // set item.
        html.append(getTitleHtml(result.getTitle(), productPageUrl));

        String summary = result.getSummary();
        Boolean summaryExistsAndHasLength = summary != null && summary.length() > 0;
        if (summaryExistsAndHasLength) {
            html.append(getSummaryHtml(summary));
        }
        String description = "";
        description = result.getDescription();
        // A non-empty description replaces the highlights. Highlights are shown only when the
        // description is null or empty.
        if (description != null && description.length() > 0) {
            html.append(getDescriptionHtml(description));
        } else {
            html.append(getHighlightsHtml(result.getHighlights()));
        }
        html.append(getBreadcrumbsHtml(result.getBreadCrumbs(), productShortName));
        html.append("</div>");
        return html.toString();
    }

    private String getBreadcrumbsHtml(final List<ResultCategory> categories, final String productShortName) {
        StringBuilder html = new StringBuilder();
        html.append("<div class='searchBreadCrumb'>");
        // Each category yields a full trail that starts with the product crumb, and the trails are
        // appended back to back in the same div.
        for (ResultCategory cat : categories) {
            html.append(getBreadcrumbHtml(cat, productShortName));
        }
        html.append("</div>");
        return html.toString();
    }

    private String getProductBreadcrumbHtml(final String productShortName) {
        // A short name with no product shows as itself.
        final DocSetItem product = fDocConfig.getDocumentationSet().getProductByShortName(productShortName);
        final String productLabel = product != null ? product.getDisplayName() : productShortName;
        // The product crumb links to INDEX_FILE inside that product's folder.
        return getBreadcrumbBasicHtml(productLabel, INDEX_FILE, productShortName);
    }

    private String getBreadcrumbBasicHtml(final String label, final String relativePath, final String productShortName) {
        final StringBuilder html = new StringBuilder();
        // The product is looked up again by short name for every crumb, to build that crumb's
        // link.
        DocSetItem product = fDocConfig.getDocumentationSet().getProductByShortName(productShortName);
        String productPageUrl = buildProductPageUrl(product, relativePath);
        html.append("<a href='" + productPageUrl + "'>" + label + "</a>");
        return html.toString();
    }

    private String buildProductPageUrl(DocSetItem product, String relativePath) {
        // Resolves the relative path under the doc set item's folder in the doc root and returns
        // it as a string for an href.
        return ((FileUrl) fDocConfig.getDocRoot().buildDocSetItemUrl(product, relativePath)).toString();
    }

    @SuppressWarnings("unchecked")
    private String getBreadcrumbHtml(final ResultCategory cat, final String productShortName) {
        // Build up a list of breadcrumbs
        final List<Breadcrumb> list = new ArrayList<Breadcrumb>();
        // Walks from the result's category up through getParent until null, collecting the leaf
        // first, and the reverse loop below prints the root first. A category "plot" whose parent
        // is "Graphics" yields Product > Graphics > plot.
        ResultCategory temp = cat;
        while (temp != null) {
            list.add(new Breadcrumb(temp.getLabel(), temp.getRelativePath(), productShortName));
            temp = (ResultCategory) temp.getParent();
        }

        // Build up output html
        final StringBuilder html = new StringBuilder();
        // For now, always displays the 'Product' category breadcrumb
        html.append(getProductBreadcrumbHtml(productShortName));
        // Append breadcrumbs in reverse order
        for (int i = list.size() - 1; i >= 0; i--) {
            html.append(" > ");
            final Breadcrumb breadcrumb = list.get(i);
            html.append(getBreadcrumbBasicHtml(breadcrumb.getLabel(), breadcrumb.getRelativePath(), breadcrumb.getProductShortName()));
        }
        return html.toString();
    }

    /* Prints out the highlights of a search result */
    private String getHighlightsHtml( final List<SearchHighlight> highlights) {
        // A null list gives no highlight block at all, while an empty list gives an empty div.
        if (highlights == null){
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

    /* Prints out a particular highlight and style the search terms in bold */
    private String getHighligtHtml( final SearchHighlight queryResultHighlight) {
        String text = queryResultHighlight.getHighlightText();
        // Copies the plain text between extents and wraps each extent in bold, so extents must be
        // in ascending start order without overlap or substring throws. For text "plot the data"
        // with one extent 0..4, the output is <b>plot</b> the data. The bold text comes from
        // extent.getText(), not from the slice.
        int curPos = 0;
        final StringBuilder html = new StringBuilder();
        for (Iterator extents = queryResultHighlight.getExtents().iterator(); extents.hasNext();) {
            final SearchHighlight.Extent extent = (SearchHighlight.Extent) extents.next();
            html.append(text.substring(curPos, extent.getStart()));
            html.append("<b>");
            html.append(extent.getText());
            html.append("</b>");
            curPos = extent.getEnd();
        }
        html.append(text.substring(curPos));
        return html.toString();
    }

    /* Prints out the description */
    private String getDescriptionHtml( final String description) {
        final StringBuilder html = new StringBuilder();
        html.append("<div class='searchHighlight'>");
        html.append(description);
        html.append("</div>");
        return html.toString();
    }

    /* Prints out the summary */
    private String getSummaryHtml( final String summary) {
        final StringBuilder html = new StringBuilder();
        html.append("<span class='searchSummary'>");
        // The " - " prefix makes the summary read as a continuation after the title link in the
        // same line.
        html.append(" - " + summary );
        html.append("</span>");
        return html.toString();
    }

    private String getTitleHtml( final String title,  final String resultDocPath) {
        final StringBuilder html = new StringBuilder();
        html.append("<span class='searchTitle'>");
        html.append("<a href='" + resultDocPath + "'>");
        html.append(title);
        html.append("</a>");
        html.append("</span>");
        return html.toString();
    }

    /**
     * Returns the text of searched terms. Ignores terms containing ":". Eg: on input "free+example" returns
     * "free example".
     */
    private static String getSearchTerm( final String qdocValue) {
        // Splits on a literal '+' and keeps only the pieces with no colon, joined by single
        // spaces, so "plot+type:function" gives "plot". Empty pieces from a doubled '+' also pass
        // the check, so "a++b" gives "a  b".
        if (qdocValue == null) {
            return null;
        }
        final StringBuilder searchTerm = new StringBuilder();
        // Handle single spaces and '+' within the search terms (same thing)
        String qdocValues[] = qdocValue.split("\\+");
        for (String str : qdocValues) {
            if (str.split(":").length == 1) searchTerm.append(str).append(" ");
        }
        return searchTerm.toString().trim();
    }

    /**
     * Class keeps track of breadcrumbs and where they link to
     * 
     */
    private static class Breadcrumb {
        private final String iLabel;
        private final String iRelativePath;
        private final String iProductShortName;

        /**
         * Immutable holder. The product short name is the result's, and every crumb of one trail
         * shares it.
         */
        private Breadcrumb( final String label,  final String relativePath, final String productShortName) {
            iLabel = label;
            iRelativePath = relativePath;
            iProductShortName = productShortName;
        }

        private String getLabel() {
            return iLabel;
        }

        private String getRelativePath() {
            return iRelativePath;
        }

        private String getProductShortName() {
            return iProductShortName;
        }
    }
}
