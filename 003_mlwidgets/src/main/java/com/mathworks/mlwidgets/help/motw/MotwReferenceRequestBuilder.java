/*
 * Turns a ReferenceRequestInfo into query-string parameters for a web reference lookup.
 * createWebRequestParam builds a name-to-values map holding the topic, a fixed package-ignoring
 * precision, verbose true and the requested entity types, then either adds a match-case flag or
 * restricts the search to the source product. createRequest flattens each value list into one
 * space-separated string. Both maps are LinkedHashMaps, so parameters keep insertion order in the
 * result.
 */
package com.mathworks.mlwidgets.help.motw;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceEntityRequest;
import com.mathworks.mlwidgets.help.reference.RefRequestBuilder;
import com.mathworks.mlwidgets.help.reference.ReferenceRequestInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MotwReferenceRequestBuilder implements RefRequestBuilder<Map<String, String>> {

    /**
     * Every request uses the same precision, sent as its toString value.
     */
    private static final ReferenceEntityRequest.Precision PRECISION = ReferenceEntityRequest.Precision.IGNORE_PACKAGE;

    private static final String REF_ENTITY_NAME_PARAM = "refentityname";
    private static final String REF_ENTITY_TYPE_PARAM = "refentitytype";
    private static final String PRECISION_PARAM = "precision";
    private static final String QUERY_PARAM = "query";
    private static final String BASECODE_PARAM = "basecode";
    private static final String SHORTNAME_PARAM = "shortname";
    private static final String VERBOSITY_PARAM = "verbose";
    private static final String HIGHLIGHT_PARAM = "highlight";
    private static final String MATCH_CASE_PARAM = "matchcase";

    private final ReferenceRequestInfo fRefRequestInfo;

    public MotwReferenceRequestBuilder(final ReferenceRequestInfo info) {
        fRefRequestInfo = info;
    }

    @Override
    public Map<String, String> createRequest(boolean searchAllProducts, boolean matchCase) {

        // Parameters are built list-valued first because entity types can have several values.
        final Map<String, List<String>> requestParamMap = createWebRequestParam(searchAllProducts, matchCase);

        // Convert to Map<String, String>
        Map<String, String> querystring = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : requestParamMap.entrySet()) {
            // Join the values with spaces
            String stringval = "";
            // Example: values ["x", "y"] become "x y " and then "x y" after trim; an empty list
            // yields "".
            for (String str : entry.getValue()) {
                stringval = stringval.concat(str).concat(" ");
            }
            querystring.put(entry.getKey(), stringval.trim());
        }

        return querystring;
    }

    private Map<String, List<String>> createWebRequestParam(
            final boolean searchAllProducts, boolean matchCase) {

        // Insertion order is refentityname, precision, verbose, refentitytype, then matchcase or
        // shortname.
        final Map<String, List<String>> queryParams = new LinkedHashMap<String, List<String>>();

        final DocSetItem sourceProduct = fRefRequestInfo.getDocSetItem();
        final String refEntityName = fRefRequestInfo.getTopic();
        final Collection<RefEntityType> refEntityTypes = fRefRequestInfo.getRefEntityTypes();

        queryParams.put(REF_ENTITY_NAME_PARAM, Arrays.asList(refEntityName));
        queryParams.put(PRECISION_PARAM, Arrays.asList(PRECISION.toString()));
        queryParams.put(VERBOSITY_PARAM, Arrays.asList(Boolean.TRUE.toString()));

        final List<String> types = new ArrayList<String>();
        // Each type is sent by its index value, not its enum name.
        for (final RefEntityType type : refEntityTypes) {
            types.add(type.getIndexValue());
        }
        queryParams.put(REF_ENTITY_TYPE_PARAM, types);

        // Create the request.
        if (searchAllProducts || sourceProduct == null || matchCase) {
            if (matchCase) {
                queryParams.put(MATCH_CASE_PARAM, Arrays.asList(Boolean.TRUE.toString()));
            }
        } else {
            // Restrict the search to the source product
            final String productShortName = sourceProduct.getShortName();
            queryParams.put(SHORTNAME_PARAM, Arrays.asList(productShortName));
        }

        return queryParams;
    }
}
