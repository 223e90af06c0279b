/*
 * Records usage data for a finished documentation search through HelpDduxCommandWrapper.
 * handleDdux takes the query, the result count and the source map built by DocSearchMessageHandler
 * (keys "source" and "selectedsource", and optionally "newsource"). It logs the search itself,
 * with facets flattened to prefix strings plus the source identifier, when the map is empty or
 * "source" equals "selectedsource". It then logs at most one UI event.
 */
package com.mathworks.mlwidgets.help.messages.search;

import com.mathworks.help.helpui.ProductSearchSourceType;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.mlwidgets.help.ddux.DduxUIEventSearchData;
import com.mathworks.mlwidgets.help.ddux.HelpDduxCommandWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class DocSearchDduxHandler {

	private final HelpDduxCommandWrapper fDdux = new HelpDduxCommandWrapper();

	void handleDdux(DocumentationQuery query, int numResults, Map<String, ProductSearchSourceType> searchSourceMap) {
        final Map<DocFacet, String> queryParams = query.getFacets();
        final Map<String, String> extendedQueryParams = extendFacets(queryParams, searchSourceMap);
        // Example: when "source" and "selectedsource" hold the same type this is true and the
        // search is logged; when they differ the search log is skipped.
        final boolean srcChanged = searchSourceMap.isEmpty() || searchSourceMap.get("source").equals(searchSourceMap.get("selectedsource"));
        //If the source was changed dont log the source and results count
        if (srcChanged) {
            fDdux.logDocSearch(
                    Collections.unmodifiableMap(extendedQueryParams),
                    numResults
            );
        }

        DduxUIEventSearchData dduxUIEventSearchData = getDduxUIEventSearchData(searchSourceMap, numResults);
        if(dduxUIEventSearchData != null) {
            fDdux.logUIEvent(dduxUIEventSearchData);
        }
    }

	/**
	 * Source-change-available is checked first, so a search with results in a source other than
	 * the selected one reports that event even when "newsource" is also present; null means no UI
	 * event.
	 */
	private DduxUIEventSearchData getDduxUIEventSearchData(Map<String, ProductSearchSourceType> searchSourceMap, int numResults) {
    	DduxUIEventSearchData dduxUIEventSearchData = getSourceChangeAvailableData(searchSourceMap, numResults);
        if(dduxUIEventSearchData != null) {
            return dduxUIEventSearchData;
        }

        dduxUIEventSearchData = getSourceChangedData(searchSourceMap);
        if(dduxUIEventSearchData != null) {
            return dduxUIEventSearchData;
        }

    	return null;
    }

    private DduxUIEventSearchData getSourceChangeAvailableData(Map<String, ProductSearchSourceType> searchSourceMap, int numResults) {
    	if(isSourceChangeAvailable(searchSourceMap, numResults)) {
            final Map<String, String> eventSearchDataMap = new HashMap<String, String>();
            eventSearchDataMap.put("selectedSource", searchSourceMap.get("selectedsource").getIdentifier());
            return new DduxUIEventSearchData(DduxUIEventSearchData.SearchSourceElementId.SOURCE_CHANGE_AVAILABLE,
            												eventSearchDataMap);
        }
    	return null;
    }

    private boolean isSourceChangeAvailable(Map<String, ProductSearchSourceType> searchSourceMap, int numResults) {
        if (searchSourceMap.isEmpty()) {
            return false;
        }

        ProductSearchSourceType selectedSource = searchSourceMap.get("source");
        ProductSearchSourceType searchSource = searchSourceMap.get("selectedsource");

        // Enum constants are compared by identity, and zero results never offer a source change.
        // Example: differing sources with 5 results give true, and with 0 results give false.
        if((selectedSource != searchSource) && (numResults > 0)) {
            return true;
        }

        return false;
    }

    private DduxUIEventSearchData getSourceChangedData(Map<String, ProductSearchSourceType> searchSourceMap) {
        if(isSourceChanged(searchSourceMap)) {
            final Map<String, String> eventSearchDataMap = new HashMap<String, String>();
            eventSearchDataMap.put("newSource", searchSourceMap.get("source").getIdentifier());
            return new DduxUIEventSearchData(DduxUIEventSearchData.SearchSourceElementId.SOURCE_CHANGED,
            												eventSearchDataMap);
        }
        return null;
    }

    private boolean isSourceChanged(Map<String, ProductSearchSourceType> searchSourceMap) {
        if (searchSourceMap.isEmpty()) {
            return false;
        }

        // Only the presence of "newsource" matters here; the event itself records the "source"
        // identifier as the new source.
        if(searchSourceMap.containsKey("newsource")) {
            return true;
        }

        return false;
    }

    private Map<String, String> extendFacets(Map<DocFacet, String> facets, Map<String, ProductSearchSourceType> searchSourceMap) {
        Map<String, String> extendedFacets = new LinkedHashMap<String, String>();
        for (Map.Entry<DocFacet, String> docFacetStringEntry : facets.entrySet()) {
            // Each facet is keyed by its prefix string, and the "source" entry is added after all
            // facets; the LinkedHashMap keeps this insertion order.
            extendedFacets.put(docFacetStringEntry.getKey().getFacetPrefix(),
                    docFacetStringEntry.getValue());
        }
        if (searchSourceMap.containsKey("source")) {
            extendedFacets.put("source", searchSourceMap.get("source").getIdentifier());
        }
        return Collections.unmodifiableMap(extendedFacets);
    }

}
