/*
 * Collects every function and class reference entry from the reference retriever and keeps only
 * those not documented in the "matlab" doc set, as UnlicensedFunction records carrying name,
 * product display name and help path. getFunctionsForRegistry fetches all entries, passes each
 * through parseReferenceData, which filters it and either records a MATLAB name or builds a
 * record, then groups the records by name and flattens the groups into one list. The two name
 * collections are instance state that persists between calls, and a MATLAB entry removes a name no
 * matter where it appears in the fetched list.
 */
package com.mathworks.mlwidgets.help.functionregistry;

import com.mathworks.helpsearch.HelpPathBuilder;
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
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FunctionDataRetriever {

    /**
     * Source of all reference entries; close() releases it.
     */
    private final ReferenceDataRetriever fRetriever;
    /**
     * Topics seen in the "matlab" doc set; includeReferenceData rejects any later entry with one
     * of these topics.
     */
    private final Set<String> fMatlabFunctions = new HashSet<String>();
    /**
     * Non-MATLAB records grouped by name, so one name documented by several products maps to
     * several records.
     */
    private final Map<String, List<UnlicensedFunction>> fNonMatlabFunctions = new HashMap<String, List<UnlicensedFunction>>();

    public FunctionDataRetriever(final ReferenceDataRetriever retriever) {
        fRetriever = retriever;
    }

    public Collection<UnlicensedFunction> getFunctionsForRegistry() throws IOException {
        // The map must be filled before it is flattened below; the list's order follows HashMap
        // iteration, not the order of the fetched entries.
        categorizeFunctions(getAllFunctions());
        List<UnlicensedFunction> maxrefs = new LinkedList<UnlicensedFunction>();
        for (List<UnlicensedFunction> fs : fNonMatlabFunctions.values()) {
            
            maxrefs.addAll(fs);
        }

        return maxrefs;
    }

    public void close() throws IOException {
        fRetriever.close();
    }

    private List<ReferenceData> getAllFunctions() throws IOException {
        return fRetriever.getReferenceData(new AllFunctionsRequest());
    }

    public static class AllFunctionsRequest extends ReferenceRequest {
        protected AllFunctionsRequest() {
            // Only these two types are requested, and includeReferenceData checks for the same
            // two.
            addReferenceTypes(new RefEntityType[]{RefEntityType.FUNCTION});
            addReferenceTypes(new RefEntityType[]{RefEntityType.CLASS});
        }

        protected SearchExpression getBaseExpression() {
            return null;
        }
    }

    private void categorizeFunctions(final List<ReferenceData> references) {
        for (ReferenceData data : references) {
            final UnlicensedFunction func = parseReferenceData(data);
            if (func != null) {
                // Example: if two toolboxes both document "foo", the first creates the list under
                // "foo" and the second appends to it.
                List<UnlicensedFunction> list = fNonMatlabFunctions.get(func.getName());
                if (list == null) {
                    list = new LinkedList<UnlicensedFunction>();
                    fNonMatlabFunctions.put(func.getName(), list);
                }

                list.add(func);
            }
        }
    }

    private UnlicensedFunction parseReferenceData(final ReferenceData data) {
        final String topic = data.getTopic();
        final DocSetItem docSetItem = data.getDocSetItem();

        // Entries with a null topic or doc set, another type, whitespace in the topic, or a topic
        // already known from MATLAB yield null.
        if (!includeReferenceData(topic, docSetItem, data.getType())) {
            return null;
        }

        // Exact, case-sensitive match on the doc set short name.
        if (docSetItem.getShortName().equals("matlab")) {
            // A MATLAB function drops any entries already collected under the same name.
            fMatlabFunctions.add(topic);
            fNonMatlabFunctions.remove(topic);
            return null;
        }

        final String productName = docSetItem.getDisplayName();
        
        final String relativeUrl = data.getRelativePath();

        // The help path joins the doc set's help location with the entry's relative path, built as
        // a URL string by UrlStringHelpPathBuilder.
        final String helpPath = (String) docSetItem.getHelpLocation()
                .buildHelpPath("", (HelpPathBuilder) new UrlStringHelpPathBuilder(), new String[]{relativeUrl});

        return new UnlicensedFunction(topic, productName, helpPath);
    }

    private boolean includeReferenceData(final String topic, final DocSetItem docSetItem, final RefEntityType type) {
        // The null checks come first so matches is never called on null; "^\\S+$" needs at least
        // one character and no whitespace, so "plot" passes while "" and "get value" fail.
        return topic != null && docSetItem != null && (type == RefEntityType.FUNCTION || type == RefEntityType.CLASS)
                && topic.matches("^\\S+$") && !fMatlabFunctions.contains(topic);
    }
}
