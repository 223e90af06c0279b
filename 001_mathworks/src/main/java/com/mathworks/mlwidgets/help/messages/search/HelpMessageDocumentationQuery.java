/*
 * Extends DocumentationQuery with extra string query parameters that are copied at construction
 * and merged into getAllQueryParams. changeFacets uses the private constructor to build a new
 * query with the same search text and extra parameters but the given facets.
 */
package com.mathworks.mlwidgets.help.messages.search;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.facets.DocFacet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HelpMessageDocumentationQuery extends DocumentationQuery {
    private final Map<String, String> fQueryParams;

    private HelpMessageDocumentationQuery(final String searchText, final Map<DocFacet, String> facets, final Map<String, String> queryParams) {
        super(searchText, facets);
        final Map <String, String> qParamsCopy = new LinkedHashMap<String, String>();
        // Copying into a new LinkedHashMap keeps later changes to the caller's map out of this
        // query and preserves insertion order; a null map becomes an empty one.
        if ((queryParams!=null) && (!queryParams.isEmpty())) {
            qParamsCopy.putAll(queryParams);
        }
        fQueryParams = qParamsCopy;
    }

    HelpMessageDocumentationQuery(final String searchText, final ContentFormat contentFormat, final Map<String, String> queryParams) {
        super(searchText, contentFormat);
        final Map <String, String> qParamsCopy = new LinkedHashMap<String, String>();
        if ((queryParams!=null) && (!queryParams.isEmpty())) {
            qParamsCopy.putAll(queryParams);
        }
        fQueryParams = qParamsCopy;
    }

    @Override
    public Map<String, String> getAllQueryParams() {
        // Extra parameters are put after the superclass ones, so on a duplicate key the extra
        // value wins.
        final Map <String, String> fullQueryParams = new LinkedHashMap<String, String>(super.getAllQueryParams());
        fullQueryParams.putAll(getQueryParams());
        return Collections.unmodifiableMap(fullQueryParams);
    }

    private Map<String, String> getQueryParams() {
        return Collections.unmodifiableMap(fQueryParams);
    }

    @Override
    public HelpMessageDocumentationQuery changeFacets(Map<DocFacet, String> queryParams) {
        return new HelpMessageDocumentationQuery(getSearchText(), queryParams, getQueryParams());
    }
}
