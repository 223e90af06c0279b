/*
 * Loads every function and class reference entry through the given ReferenceDataRetriever and
 * drops entries that have no topic, no doc set item, another type, or whitespace in the topic.
 * Each remaining entry becomes an UnlicensedFunction carrying the product display name and a full
 * help path, and entries are grouped by function name. getFunctionsForRegistry flattens those
 * groups into one list. close releases the underlying retriever, so it belongs after the functions
 * have been fetched.
 */
package com.mathworks.mlwidgets.help.functionregistry;

import com.mathworks.helpsearch.UrlStringHelpPathBuilder;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.helpsearch.reference.ReferenceRequest;
import com.mathworks.search.SearchExpression;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FunctionDataRetriever {
    private final ReferenceDataRetriever fRetriever;
    /**
     * Never cleared, so entries from each getFunctionsForRegistry call build up in the same
     * groups.
     */
    private final Map<String, List<UnlicensedFunction>> fFunctions
            = new HashMap<String, List<UnlicensedFunction>>();
    
    public FunctionDataRetriever(ReferenceDataRetriever retriever) {
        fRetriever = retriever;
    }
    
    /**
     * The list follows HashMap group order, which is unspecified; within a group, entries keep
     * retrieval order.
     */
    public Collection<UnlicensedFunction> getFunctionsForRegistry() throws IOException {
        List<ReferenceData> allFunctions = getAllFunctions();
        categorizeFunctions(allFunctions);
        
        List<UnlicensedFunction> functionEntries = new LinkedList<UnlicensedFunction>();
        for (List<UnlicensedFunction> functionGroup : fFunctions.values()) {
            functionEntries.addAll(functionGroup);
        }
        return functionEntries;
    }
    
    public void close() throws IOException {
        fRetriever.close();
    }
    
    private List<ReferenceData> getAllFunctions() throws IOException {
        return fRetriever.getReferenceData(new AllFunctionsRequest());
    }
    
    /**
     * Requests both FUNCTION and CLASS reference types and adds no base search expression.
     */
    public static class AllFunctionsRequest extends ReferenceRequest {
        protected AllFunctionsRequest() {
            addReferenceTypes(RefEntityType.FUNCTION);
            addReferenceTypes(RefEntityType.CLASS);
        }

        protected SearchExpression getBaseExpression() {
            return null;
        }
    }
    
    private void categorizeFunctions(List<ReferenceData> functions) {
        for (ReferenceData row : functions) {
            UnlicensedFunction function = parseReferenceData(row);
            if (function == null) {
                continue;
            }
            
            List<UnlicensedFunction> functionGroup = fFunctions.get(function.getName());
            if (functionGroup == null) {
                functionGroup = new LinkedList<UnlicensedFunction>();
                fFunctions.put(function.getName(), functionGroup);
            }
            functionGroup.add(function);
        }
    }

    /**
     * Returns null for excluded entries, which categorizeFunctions skips.
     */
    private UnlicensedFunction parseReferenceData(ReferenceData data) {
        String topic = data.getTopic();
        DocSetItem docSetItem = data.getDocSetItem();
        
        if (!includeReferenceData(topic, docSetItem, data.getType())) {
            return null;
        }
        
        String productName = docSetItem.getDisplayName();
                
        String relativePath = data.getRelativePath();
        // Builds a URL-style path under the doc set's help location, with an empty first argument,
        // and casts the result to String.
        String fullyQualifiedRefPath = (String) docSetItem.getHelpLocation().buildHelpPath("", new UrlStringHelpPathBuilder(), relativePath);

        return new UnlicensedFunction(topic, productName, fullyQualifiedRefPath);
    }
    
    /**
     * The pattern needs a non-empty topic with no whitespace, so "plot" passes and "plot line"
     * does not.
     */
    private boolean includeReferenceData(String topic, DocSetItem docSetItem,
                                         RefEntityType type) {
        return topic != null
                && docSetItem != null
                && (type == RefEntityType.FUNCTION  || type == RefEntityType.CLASS)
                && topic.matches("^\\S+$");
    }
}
