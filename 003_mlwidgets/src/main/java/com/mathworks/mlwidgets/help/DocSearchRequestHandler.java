/*
 * Runs a documentation search for a requested results page and shows the generated HTML in the
 * renderer. handleMatchedFile reads the qdoc parameter from the request. handleMatchedUrl then
 * builds the page on a new thread and posts it back to the Swing event thread. buildSearchPage
 * decodes the query and builds a search engine and searcher from the shared DocConfig. It runs the
 * search and assembles a search form followed by one block per result: a title link, an optional
 * summary, a description or highlighted snippets, and breadcrumb trails. The engine's index is
 * closed both when the query fails to parse and after the search runs.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.helpsearch.DocSearchEngineFactory;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.DocumentationSearchResult;
import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.SearchConfig;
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
import java.util.List;

import javax.swing.SwingUtilities;

public class DocSearchRequestHandler extends FileRequestHandler
{
    /**
     * Relative page that the leading product breadcrumb of each trail links to, resolved against
     * that product's doc set.
     */
    private static final String INDEX_FILE = HelpBrowserUtils.getString("helpbrowser.index.file");
    private static final String DOC_CENTER_FILE = HelpBrowserUtils.getString("helpbrowser.doccenter.file");
    /**
     * Name of the parameter carrying the search text; the generated form uses the same input name,
     * so submitting the form sends a request this handler picks up again.
     */
    private static final String QUERY_STRING_QDOC_FIELD = "qdoc";
    /**
     * Results are read from position 0, and at most NUM_SEARCH_RESULTS of them are requested; the
     * same cap is also set as the searcher's maximum.
     */
    private static final int SEARCH_RESULTS_START_POS = 0;
    private static final int NUM_SEARCH_RESULTS = 100;
    private static String sLocalhost = "localhost";
    
    private final HTMLRenderer fRenderer;
    /**
     * Supplies the search config, documentation set, optional product filter and doc root used to
     * build result and breadcrumb links.
     */
    private final DocConfig<FileUrl> fDocConfig;
    
    public DocSearchRequestHandler(HTMLRenderer renderer, DocConfig<FileUrl> docConfig)
    {
        // The base handler is given a filter that accepts only files named searchresults.html.
        super(new SearchResultsPageFilter());
        fRenderer  = renderer;
        fDocConfig = docConfig;
    }
        
    private static class SearchResultsPageFilter implements FileFilter
    {
        @Override
        public boolean accept(final File pathname)
        {
            // Only the last path element is compared, exactly and case-sensitively, so a file of
            // this name in any folder is accepted.
            return pathname.getName().equals("searchresults.html");
        }
        
    }
    
    /**
     * Builds the page off the calling thread so the request returns at once; only the renderer
     * update is posted to the Swing event thread. Each call starts its own thread.
     */
    private void handleMatchedUrl(final Url url, final String searchText)
    {
        Runnable loader = new Runnable()
        {
            public void run()
            {
                final String content = buildSearchPageHtml(searchText);
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        fRenderer.setHtmlText(url.toString(), content, false);
                    }
                });
            }
        };
        
        new Thread(loader).start();
    }
    
    private String buildSearchPageHtml(String searchText) {
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("<head>");
        builder.append("<title>Search Results</title>");
        // Stylesheets are linked by paths relative to the page's own location, one folder up.
        String filePath = "../includes/product/css/";
        builder.append("<link href='" + filePath + "ice_reset.css' rel='stylesheet' type='text/css'>");
        builder.append("<link href='" + filePath + "ice_960.css.css' rel='stylesheet' type='text/css'>");
        builder.append("<link href='" + filePath + "ice_site5.css' rel='stylesheet' type='text/css'>");
        builder.append("<link href='" + filePath + "ice_doc_center.css' rel='stylesheet' type='text/css'>");
        builder.append("</head>");
        builder.append("<body>");
        builder.append(buildSearchPage(searchText));
        builder.append("</body>");
        builder.append("</html>");
        
        return builder.toString();
    }
    
    /**
     * Returns true only when the request carries a qdoc parameter. In that case the page content
     * arrives later through the background thread. A request without the parameter returns false
     * and is not handled here.
     */
    protected boolean handleMatchedFile(final BrowserRequest request, final FileUrl url)
    {
        final Url reqUrl = request.getUrl();
        final String searchText = reqUrl.getParameterValue(QUERY_STRING_QDOC_FIELD);
        
        if (searchText != null) 
        {
            handleMatchedUrl(reqUrl, searchText);
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns null if the text is null or cannot be parsed as a search string. Any other failure
     * during the search shows its error.
     */
    private String buildSearchPage(String searchText) 
    {
        // A null search text yields null without touching the search engine.
        if (searchText == null)
        {
            return null;
        }
        
        String searchQuery = null;
        try {
            // Turns %-escapes and '+' into text; a malformed escape such as a trailing lone '%'
            // throws IllegalArgumentException, and the raw text is used instead.
            searchQuery = URLDecoder.decode(searchText, "UTF8");
        } catch (UnsupportedEncodingException e) {
            searchQuery = searchText;
        } catch (IllegalArgumentException e) {
            searchQuery = searchText;
        }
        
        // getSearchTerm works on the undecoded text, so '+' still separates tokens. Example: raw
        // "plot+product:matlab" gives the query "plot product:matlab" for the engine, but only
        // "plot" as the term shown in the form box.
        String searchTerms = getSearchTerm(searchText);
        String searchTerm = null;
        try {
            searchTerm = URLDecoder.decode(searchTerms, "UTF8");
        } catch (UnsupportedEncodingException e) {
            searchTerm = searchTerms;
        } catch (IllegalArgumentException e) {
            searchTerm = searchTerms;
        }
 
        // Now run the real search
        SearchConfig searchConfig = fDocConfig.getSearchConfig();
        DocumentationSet docSet = fDocConfig.getDocumentationSet();
        // A fresh engine is created for each request, which is why each exit path below closes its
        // index.
        SearchEngine searchEngine = DocSearchEngineFactory.createSearchEngine(searchConfig, docSet);
        SearchEngineDocSearcher searcher = null;
        try {
            // If parsing fails anywhere in this setup, the index is closed and null is returned,
            // so no form and no results are built.
            DocumentationQuery query = new DocumentationQuery(
                searchQuery,
                docSet.getFormat());
            searcher = new SearchEngineDocSearcher(docSet, searchEngine, query);
            searcher.setMaxResults(NUM_SEARCH_RESULTS);
    
            final ProductFilter filter = fDocConfig.getProductFilter();
            // The product filter is optional; without one, results from every product in the doc
            // set are kept.
            if (filter != null)
            {
                searcher.addProductFilter(filter);
            }
        } 
        catch (SearchStringParseException ex)
        {
            try {
                searchEngine.closeIndex();
            } catch (IOException e) {
                // do nothing
            }
            return null;
        }
        
        StringBuilder results = new StringBuilder();
        try {
            // doSearch must run before getSearchResults reads the results page.
            searcher.doSearch();
            final SearchResults<DocumentationSearchResult> searchResults = 
                searcher.getSearchResults(SEARCH_RESULTS_START_POS, NUM_SEARCH_RESULTS);
                    
            // The form is appended only after the search succeeds, so a failed search shows its
            // error without the form or the results.
            results.append(getSearchFormHtml(searchTerm));
            results.append(getSearchResultHtml(searchResults));
        } catch (Exception e) {
            // Any failure replaces both the form and the results with the exception text, escaped
            // so it cannot inject markup.
            results.append("<p>Search failed: " + escapeHtml(e.toString()) + "</p>");
        } finally {
            try {
                searchEngine.closeIndex();
            } catch (IOException e) {
                // do nothing
            }
        }
        
        return results.toString();
    }
    
    /**
     * Walks absolute result indices from start up to start plus the number included. Example:
     * start 0 with 37 included reads indices 0 to 36, each giving one searchResult block inside
     * results_area.
     */
    private String getSearchResultHtml(SearchResults<DocumentationSearchResult> results)
    {
        StringBuilder builder = new StringBuilder();
        final int start = results.getStart();
        final int end = start + results.getNumIncluded();
        builder.append("<div id='results_area'>");
        for (int i = start; i < end; i++)
        {
            final DocumentationSearchResult result = results.getResult(i);
            builder.append(getResultHtml(result));
        }
        builder.append("</div>");
        return builder.toString();
    }
        
    /**
     * The form sends a GET to searchresults.html with the field qdoc, so a new search reaches this
     * handler again. The term is escaped because it sits inside a single-quoted attribute.
     */
    private String getSearchFormHtml(String searchTerm)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<div class='docsearch_container'>");
        builder.append("<div id='searchform_area'>");
        builder.append("<form id='docsearch_form' name='docsearch_form' method='get' " +
            "action='searchresults.html'>");
        builder.append("<input name='qdoc' id='docsearch' class='textfield' autocomplete='off' " +
            "value='" + escapeHtml(searchTerm) + "' type='text' />");
        builder.append("</form>");
        builder.append("</div>"); // searchform_area
        builder.append("</div>"); // container
        
        return builder.toString();
    }
    
    // Escapes text for use inside an HTML attribute value.
    private static String escapeHtml(String text)
    {
        // Null passes through unchanged.
        if (text == null)
        {
            return null;
        }
        // '&' is replaced first so the entities added by the later replacements are not escaped
        // again. Example: "<a>" becomes "&lt;a&gt;", not "&amp;lt;a&amp;gt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("'", "&#39;").replace("\"", "&quot;");
    }
    
    /**
     * Output order is: title link, then a summary when non-empty, then the description or else the
     * highlights, then the breadcrumbs. The short name stays empty when the result has no doc set
     * item.
     */
    private String getResultHtml(final DocumentationSearchResult result)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<div class='searchResult'>");
        final DocSetItem resultProduct = result.getDocSetItem();
        String productShortName = "";
        if (resultProduct != null)
        {
            productShortName = resultProduct.getShortName();
        }
        String relativePath = result.getPath();
        String productPageUrl = buildProductPageUrl(resultProduct, relativePath);
        builder.append(getTitleHtml(result.getTitle(), productPageUrl));
        final String summary = result.getSummary();
        Boolean hasSummaryOrDescription = summary != null && summary.length() > 0;
        if (hasSummaryOrDescription) {
            builder.append(getSummaryHtml(summary));
        }
        String description = "";
        // A null or empty description falls back to the highlight snippets, which themselves give
        // an empty string when absent.
        if ((description = result.getDescription()) != null && description.length() > 0)
        {
            description = getDescriptionHtml(description);
        }
        else
        {
            description = getHighlightsHtml(result.getHighlights());
        }
        
        builder.append(description);
        builder.append(getBreadcrumbsHtml(result.getBreadCrumbs(), productShortName));
        builder.append("</div>"); // searchResult
        return builder.toString();
    }
    
    /**
     * Each category of the result produces its own full trail, all inside one searchBreadCrumb
     * div.
     */
    private String getBreadcrumbsHtml(List<ResultCategory> breadcrumbs, String productShortName)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<div class='searchBreadCrumb'>");
        for (ResultCategory category : breadcrumbs)
        {
            builder.append(getBreadcrumbHtml(category, productShortName));
        }
        builder.append("</div>"); // searchBreadCrumb
        return builder.toString();
    }
    
    private String getProductBreadcrumbHtml(String productShortName)
    {
        final DocSetItem product = fDocConfig.getDocumentationSet().getProductByShortName(productShortName);
        // Falls back to the short name itself when no product in the documentation set matches it.
        final String displayName = product != null ? product.getDisplayName() : productShortName;
        final String relativePath = INDEX_FILE;
        return getBreadcrumbBasicHtml(displayName, relativePath, productShortName);
    }
    
    private String getBreadcrumbBasicHtml(
        final String displayName, 
        final String relativePath,
        final String productShortName)
    {
        StringBuilder builder = new StringBuilder();
        // The product is looked up again by short name for each crumb, so every crumb link
        // resolves within the result's own doc set item.
        DocSetItem productItem = fDocConfig.getDocumentationSet().getProductByShortName(productShortName);
        final String url = buildProductPageUrl(productItem, relativePath);
        builder.append("<a href='" + url + "'>" + displayName + "</a>");
        return builder.toString();
    }
        
    private String buildProductPageUrl(DocSetItem item, String relativePath)
    {
        // The doc root turns a doc set item and a path within it into the URL used in href
        // attributes.
        DocRoot<? extends Url> root = (DocRoot<? extends Url>)fDocConfig.getDocRoot();
        return root.buildDocSetItemUrl(item, relativePath).toString();
    }
    
    private String getBreadcrumbHtml(ResultCategory category, String productShortName)
    {   
        // Collect the category and its ancestors, then emit them from the
        // outermost ancestor down to the category itself.
        final List<Breadcrumb> breadcrumbs = new ArrayList<Breadcrumb>();
        // Walking parents until null collects the trail leaf-first.
        while (category != null)
        {
            breadcrumbs.add(new Breadcrumb(category.getLabel(), category.getRelativePath(), productShortName));
            category = category.getParent();
        }
        
        StringBuilder builder = new StringBuilder();
        builder.append(getProductBreadcrumbHtml(productShortName));
        
        // Emitting in reverse puts the outermost ancestor first. Example: category "Axes" under
        // "Graphics" gives "Product > Graphics > Axes".
        for (int i = breadcrumbs.size() - 1; i >= 0; i--)
        {
            builder.append(" > ");
            final Breadcrumb crumb = breadcrumbs.get(i);
            builder.append(getBreadcrumbBasicHtml(crumb.getLabel(), crumb.getRelativePath(), crumb.getProductShortName()));
        }
        
        return builder.toString();
    }
    
    private String getHighlightsHtml(List<SearchHighlight> highlights)
    {
        // A null list yields no highlight div at all.
        if (highlights == null)
        {
            return "";
        }
        
        StringBuilder builder = new StringBuilder();
        builder.append("<div class='searchHighlight'>");
        for (SearchHighlight highlight : highlights)
        {
            builder.append(getHighligtHtml(highlight));
        }
        builder.append("</div>"); // searchHighlight
        return builder.toString();
    }
    
    /**
     * Copies the text between extents verbatim and wraps each extent's text in bold tags. Extents
     * must be in ascending, non-overlapping order, because substring throws when a start lies
     * before the cursor. Example: "plot a line" with extent 0 to 4 gives "<b>plot</b> a line".
     */
    private String getHighligtHtml(SearchHighlight highlight)
    {
        String highlightText = highlight.getHighlightText();
        StringBuilder builder = new StringBuilder();
        int cursor = 0;
        List<SearchHighlight.Extent> extents = highlight.getExtents();
        for (SearchHighlight.Extent extent : extents)
        {
            builder.append(highlightText.substring(cursor, extent.getStart()));
            builder.append("<b>");
            builder.append(extent.getText());
            builder.append("</b>");
            cursor = extent.getEnd();
        }
        
        // Appends whatever follows the last extent, or the whole text when there are none.
        builder.append(highlightText.substring(cursor));
        
        return builder.toString();
    }
    
    private String getDescriptionHtml(final String description)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<div class='searchHighlight'>");
        builder.append(description);
        builder.append("</div>");
        return builder.toString();
    }
    
    private String getSummaryHtml(final String summary)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<span class='searchSummary'>");
        // The leading dash separates the summary from the title on the same line.
        builder.append(" - " + summary);
        builder.append("</span>");
        return builder.toString();
    }
    
    private String getTitleHtml(final String title, final String link)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<span class='searchTitle'>");
        builder.append("<a href='" + link + "'>");
        builder.append(title);
        builder.append("</a>");
        builder.append("</span>");
        return builder.toString();
    }
    
    /**
     * Splits on literal '+', keeps only tokens with no field prefix, and joins them with single
     * spaces. A token such as "abc:" is still kept, because split drops trailing empty strings and
     * leaves one element. A lone ":" yields zero elements and is dropped.
     */
    private static String getSearchTerm(String searchText) {
        if (searchText == null)
        {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String query : searchText.split("\\+"))
        {
             if (query.split(":").length == 1)
             {
                  builder.append(query).append(" ");
             }
        }
        return builder.toString().trim();
    }
 
    /**
     * Immutable holder for one crumb's label, path and product short name, captured while walking
     * up the category parents.
     */
    private static class Breadcrumb
    {
        private final String iLabel;
        private final String iRelativePath;
        private final String iProductShortName;
        
        private Breadcrumb(
            final String label, 
            final String relativePath, 
            final String productShortName) 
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
}
