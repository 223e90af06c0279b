/*
 * Looks up functions in the index that FunctionRegistryIndexer writes. find builds a MUST_OCCUR
 * expression over the function-name field. doSearch opens a Lucene engine on the single index
 * location, collects every hit through FunctionResultAdapter and converts the hits to an array.
 * Each call opens and closes its own engine, and any failure gives an empty array rather than
 * null.
 */
package com.mathworks.mlwidgets.help.functionregistry;

import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.ListSearchResultCollector;
import com.mathworks.search.SearchCriteria;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchLanguage;
import com.mathworks.search.SearchResult;
import com.mathworks.search.SearchResultAdapter;
import com.mathworks.search.SearchResults;
import com.mathworks.search.SimpleSearchExpression;
import com.mathworks.search.lucene.FileSystemIndexLocation;
import com.mathworks.search.lucene.IndexLocation;
import com.mathworks.search.lucene.LuceneSearchEngine;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class UnlicensedFunctionRegistry {
    
    /**
     * Shared by both failure paths, which is safe because a zero-length array cannot be changed.
     */
    private static final UnlicensedFunction[] EMPTY_RESULTS = new UnlicensedFunction[0];
    private final IndexLocation fIndexLocation;
    
    public UnlicensedFunctionRegistry(String rootIndex) {
        this(new FileSystemIndexLocation(rootIndex));
    }
    
    public UnlicensedFunctionRegistry(IndexLocation indexLocation) {
        fIndexLocation = indexLocation;
    }
    
    public UnlicensedFunction[] find(String searchTerms) {
        // Search terms are matched only against the funcname field.
        SearchExpression searchExpr = new SimpleSearchExpression(searchTerms, BooleanSearchOperator.MUST_OCCUR);
        searchExpr.addSearchField(FunctionRegistrySearchField.FUNCTION_NAME);
        
        try {
            return doSearch(searchExpr);
        } catch (Exception ex) {
            return EMPTY_RESULTS;
        }
    }
    
    private UnlicensedFunction[] doSearch(SearchExpression expression) throws IOException, SearchException {
        ListSearchResultCollector<UnlicensedFunction> collector =
                ListSearchResultCollector.createCollector(new FunctionResultAdapter());
                
        List<FunctionRegistrySearchField> searchFields = Arrays.asList(FunctionRegistrySearchField.FUNCTION_NAME);
        SearchEngine engine = new LuceneSearchEngine(SearchLanguage.ENGLISH, searchFields,
                new IndexLocation[]{fIndexLocation});

        try {
            engine.search(new SearchCriteria(expression), collector);
            // Asks for results from 0 up to the collected count, so every hit is returned.
            return toArray(collector.getResults(0, collector.getNumResults()));
        } catch (Exception e) {
            return EMPTY_RESULTS;
        } finally {
            // The index is closed on success and on failure alike.
            engine.closeIndex();
        }
    }
    
    /**
     * Sizes the array by getFullResultCount and reads each result by its index.
     */
    private static UnlicensedFunction[] toArray(SearchResults<UnlicensedFunction> results) {
        final int numResults = results.getFullResultCount();
        UnlicensedFunction[] functions = new UnlicensedFunction[results.getFullResultCount()];
        for (int i = 0; i < numResults; i++) {
            functions[i] = results.getResult(i);
        }
        return functions;
    }
    
    /**
     * Rebuilds each hit from its stored field values, so it depends on all three fields having
     * stored set to true.
     */
    private static class FunctionResultAdapter implements SearchResultAdapter<UnlicensedFunction> {
        public UnlicensedFunction adaptResult(SearchResult result) {
            String functionName = result.getFieldValue(FunctionRegistrySearchField.FUNCTION_NAME.getFieldName());
            String productName = result.getFieldValue(FunctionRegistrySearchField.PRODUCT_NAME.getFieldName());
            String relativePath = result.getFieldValue(FunctionRegistrySearchField.RELATIVE_PATH.getFieldName());
            return new UnlicensedFunction(functionName, productName, relativePath);
        }
    }
}
