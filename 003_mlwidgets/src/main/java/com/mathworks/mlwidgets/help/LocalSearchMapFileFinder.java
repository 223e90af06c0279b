/*
 * Finds the URL of a product's map file by querying the local documentation search index. The
 * query requires the product short name together with a group of map-file-path clauses, one for
 * each candidate file name from HelpUtils. The stored path of the first hit is then resolved
 * against the product's folder under the local doc root. A failure inside the search, no hit, or
 * an unknown product gives null instead of an exception.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.DocSearchEngineFactory;
import com.mathworks.helpsearch.csh.CshSearchField;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.ListSearchResultCollector;
import com.mathworks.search.SearchCriteria;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchResult;
import com.mathworks.search.SearchResultAdapter;
import com.mathworks.search.SearchResultCollector;
import com.mathworks.search.SearchResults;
import com.mathworks.search.SimpleSearchExpression;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class LocalSearchMapFileFinder {

    private final DocConfig<FileUrl> fLocalConfig;
    private final String fProductShortName;
    /**
     * Candidate spellings of the requested map file name, computed once in the constructor; each
     * becomes one SHOULD_OCCUR clause of the query.
     */
    private final List<String> fPossibleMapFileNames;

    /**
     * Uses the shared local documentation configuration.
     */
    LocalSearchMapFileFinder(String productShortName, String mapFileName) {
        this(DocCenterDocConfig.getLocalConfig(), productShortName, mapFileName);
    }

    LocalSearchMapFileFinder(@NotNull DocConfig<FileUrl> localConfig, @NotNull String productShortName, @NotNull String mapFileName) {
        fLocalConfig = localConfig;
        fProductShortName = productShortName;
        fPossibleMapFileNames = HelpUtils.getPossibleMapFileNames(mapFileName);
    }

    Url findMapFileUrl() throws IOException, SearchException {
        SearchCriteria searchCriteria = new SearchCriteria(buildSearchExpression());
        return getSearchResult(searchCriteria);
    }

    private SearchExpression buildSearchExpression() {
        final SearchExpression productSearchExpression = createSimpleSearchFieldExpression(CshSearchField.CSH_PRODUCT, fProductShortName, BooleanSearchOperator.MUST_OCCUR);

        final List<SimpleSearchExpression> mapFileSearchExpressions = createMapFileSearchExpressions();
        // The candidates are grouped so that the group as a whole is required alongside the
        // product clause, while each candidate inside it is only a SHOULD_OCCUR clause.
        final SearchExpression searchExpression = createCompoundSearchFieldExpression(BooleanSearchOperator.MUST_OCCUR, mapFileSearchExpressions);

        return createCompoundSearchFieldExpression(BooleanSearchOperator.MUST_OCCUR, productSearchExpression, searchExpression);
    }

    @NotNull
    private List<SimpleSearchExpression> createMapFileSearchExpressions() {
        // With no candidate names, this returns an empty, immutable list, so the clause group is
        // empty.
        if (fPossibleMapFileNames.isEmpty()) {
            return Collections.emptyList();
        }

        final List<SimpleSearchExpression> mapFileSearchExpressions = new ArrayList<SimpleSearchExpression>();
        for (String possibleMapFileName : fPossibleMapFileNames) {
            final SimpleSearchExpression mapFileSearchExpression = createSimpleSearchFieldExpression(CshSearchField.MAP_FILE_PATH, possibleMapFileName, BooleanSearchOperator.SHOULD_OCCUR);
            mapFileSearchExpressions.add(mapFileSearchExpression);
        }

        return mapFileSearchExpressions;
    }

    @NotNull
    private static SimpleSearchExpression createSimpleSearchFieldExpression(SearchField searchField, String fieldValue, BooleanSearchOperator op) {
        SimpleSearchExpression nameExpr = new SimpleSearchExpression(fieldValue);
        nameExpr.addSearchField(searchField);
        nameExpr.setBooleanOperator(op);
        return nameExpr;
    }
    @NotNull
    private static CompoundSearchExpression createCompoundSearchFieldExpression(BooleanSearchOperator op, List<SimpleSearchExpression> expressions) {
        // Copies the list into an array so that the varargs overload below can add each clause.
        return createCompoundSearchFieldExpression(op, expressions.toArray(new SimpleSearchExpression[expressions.size()]));
    }

    private static CompoundSearchExpression createCompoundSearchFieldExpression(BooleanSearchOperator op, SearchExpression... expressions) {
        CompoundSearchExpression compoundSearchFieldExpr = new CompoundSearchExpression();

        for (SearchExpression expression : expressions) {
            compoundSearchFieldExpr.addExpression(expression);
        }

        compoundSearchFieldExpr.setBooleanOperator(op);
        return compoundSearchFieldExpr;
    }

    private Url getSearchResult(SearchCriteria searchCriteria) throws IOException, SearchException {
        return findFirstResult(searchCriteria, new MapFileResultAdapter());
    }

    private Url findFirstResult(SearchCriteria searchCriteria, SearchResultAdapter<String> resultAdapter) throws IOException, SearchException {
        SearchResults<String> results = doSearch(searchCriteria, resultAdapter);

        // A null result means the search threw; either that or zero hits yields null.
        if (results == null || results.getFullResultCount() == 0) {
            return null;
        } else {
            // Only the first result is used, even if several map files match, and its stored path
            // is resolved within the product's doc set item.
            final String filePath = results.getResult(0);
            final DocSetItem productInfo = fLocalConfig.getDocumentationSet().getDocSetItemByShortName(fProductShortName);
            // A short name missing from the local documentation set gives null even when the index
            // had a hit.
            if (productInfo != null) {
                return fLocalConfig.getDocRoot().buildDocSetItemUrl(productInfo, filePath);
            } else {
                return null;
            }
        }
    }

    private SearchResults<String> doSearch(SearchCriteria searchCriteria, SearchResultAdapter<String> resultAdapter) throws IOException, SearchException {
        ListSearchResultCollector<String> resultCollector = ListSearchResultCollector.createCollector(resultAdapter);

        // A new engine is created for each lookup over the local search configuration and is
        // closed in the finally block whether or not the search succeeds.
        SearchEngine searchEngine = DocSearchEngineFactory.createSearchEngine(fLocalConfig.getSearchConfig(), fLocalConfig.getDocumentationSet());
        try {
            searchEngine.search(searchCriteria, new SearchResultCollector[] {resultCollector});
            return resultCollector.getResults(0, resultCollector.getNumResults());
        } catch (Exception ignored) {
            return null;
        } finally {
            if (searchEngine != null) {
                searchEngine.closeIndex();
            }
        }
    }

    private static class MapFileResultAdapter implements SearchResultAdapter<String> {
        public String adaptResult(SearchResult searchResult) {
            // Each hit is reduced to its MAP_FILE_PATH field value, so the result list holds path
            // strings.
            return searchResult.getFieldValue(CshSearchField.MAP_FILE_PATH.getFieldName());
        }
    }


}
