/*
 * Fetches example pages for a request from the documentation search configuration and groups them
 * by their doc set item. The constructor reads the search configuration and documentation set once
 * from the shared DocCenterDocConfig instance. Each getTopExamples call builds a new
 * SearchConfigExampleRetriever from those two values, so no retriever state carries over between
 * calls. The result is an unmodifiable map whose keys are ordered by
 * MatlabeticalProductComparator, and it is an empty map when anything fails.
 */
package com.mathworks.mlwidgets.help.examples;

import com.mathworks.helpsearch.SearchConfig;
import com.mathworks.helpsearch.examples.ExamplePage;
import com.mathworks.helpsearch.examples.ExampleRetriever;
import com.mathworks.helpsearch.examples.SearchConfigExampleRetriever;
import com.mathworks.helpsearch.examples.TopExamplesRequest;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.MatlabeticalProductComparator;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@Deprecated
public class TopExamplesRetriever {
    private final SearchConfig fSearchConfig;
    private final DocumentationSet fDocSet;

    public TopExamplesRetriever() {
        DocCenterDocConfig instance = DocCenterDocConfig.getInstance();
        fSearchConfig = instance.getSearchConfig();
        fDocSet = instance.getDocumentationSet();
    }

    public Map<DocSetItem, List<ExamplePage>> getTopExamples(TopExamplesRequest topExamplesRequest) {
        ExampleRetriever examplesRetriever = new SearchConfigExampleRetriever(fSearchConfig, fDocSet);

        try {
            List<ExamplePage> examplePages = examplesRetriever.getExamples(topExamplesRequest);

            // A TreeMap with this comparator sorts the product keys, and the comparator also
            // decides which doc set items count as the same key.
            Map<DocSetItem, List<ExamplePage>> treeMap = new TreeMap<>(new MatlabeticalProductComparator());
            for (ExamplePage examplePage : examplePages) {
                addExampleToMap(treeMap, examplePage);
            }

            return Collections.unmodifiableMap(treeMap);
        } catch (Exception ex) {
            return Collections.emptyMap();
        }
    }

    /**
     * Appends the page to its doc set item's list, creating the list on first sight, so pages keep
     * retrieval order within each product group.
     */
    private static void addExampleToMap(Map<DocSetItem, List<ExamplePage>> map, ExamplePage examplePage) {
        DocSetItem docSetItem = examplePage.getDocSetItem();

        if (map.containsKey(docSetItem)) {
            List<ExamplePage> existingList = map.get(docSetItem);
            existingList.add(examplePage);
        } else {
            List<ExamplePage> newList = new ArrayList<>();
            newList.add(examplePage);
            map.put(docSetItem, newList);
        }
    }
}
