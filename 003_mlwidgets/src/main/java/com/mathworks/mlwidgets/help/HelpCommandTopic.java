/*
 * Looks up a topic as a given reference entity type by building reference requests in a fixed
 * order and collecting the data that all of them return. createLookupStrategies yields up to three
 * strategies: the given type, its expansion (a class is also tried as a System object), and
 * function unless the type is already function. The request infos from those strategies first
 * become exact-match requests. For topics containing a separator, they are then added again as
 * requests that ignore the package. Every request is run through one retriever, which is cleaned
 * up afterwards.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.helpsearch.reference.ReferenceEntityRequest;
import com.mathworks.helpsearch.reference.ReferenceRequest;
import com.mathworks.mlwidgets.help.reference.DirectLookupStrategy;
import com.mathworks.mlwidgets.help.reference.ExplicitRefTypesStrategy;
import com.mathworks.mlwidgets.help.reference.RefEntityMappingStrategy;
import com.mathworks.mlwidgets.help.reference.ReferenceApiRequestBuilder;
import com.mathworks.mlwidgets.help.reference.ReferenceRequestInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * RefTopic that looks up a topic with an explicit reference entity type.
 */
public class HelpCommandTopic
    extends RefTopic
{
    private final RefEntityType fType;

    public HelpCommandTopic(String topic, RefEntityType type)
    {
        super(topic);
        fType = type;
    }

    //---------------------------------------------------------------------
    // Template method implementation
    //---------------------------------------------------------------------

    @Override
    List<ReferenceData> getReferenceData(boolean viewAllHits)
    {
        List<ReferenceRequest> requestList = createReferenceRequests(viewAllHits);

        // An empty request list returns at once, so no retriever is created.
        return requestList.isEmpty() ? Collections.<ReferenceData>emptyList() : getReferenceData(requestList);
    }

    /**
     * Gets the ReferenceData for the given request list.
     * @param requestList a list of ReferenceRequest objects
     * @return a list of the ReferenceData found for all requests
     */
    private List<ReferenceData> getReferenceData(List<ReferenceRequest> requestList)
    {
        // Results from all requests are concatenated in request order; nothing is merged or
        // removed.
        List<ReferenceData> refDataList = new LinkedList<ReferenceData>();
        ReferenceDataRetriever retriever = getReferenceDataRetriever();
        try {
            for (ReferenceRequest refRequest : requestList) {
                refDataList.addAll(retriever.getReferenceData(refRequest));
            }
        } finally {
            // Cleanup runs in finally, so the retriever is released even if one of the requests
            // throws.
            cleanup(retriever);
        }
        return refDataList;
    }

    private List<ReferenceRequest> createReferenceRequests(boolean viewAllHits)
    {
        List<ReferenceRequest> requestList = new ArrayList<ReferenceRequest>();

        // Define the (ordered) list of request info: these are used to build
        // the ReferenceRequests.
        List<ReferenceRequestInfo> requestInfoList = new ArrayList<ReferenceRequestInfo>();

        // Strategy order sets request order, and so the order of the returned data.
        for (DirectLookupStrategy lookupStrategy : createLookupStrategies()) {
            RefEntityMappingStrategy entityStrategy =
                    new RefEntityMappingStrategy(lookupStrategy, false);
            requestInfoList.addAll(entityStrategy.getReferenceRequestInfos());
        }

        // Use the request info to build the reference requests.
        boolean enableMupad = (getParams().isMupad());
        for (ReferenceRequestInfo requestInfo : requestInfoList) {
            ReferenceApiRequestBuilder requestBldr =
                    new ReferenceApiRequestBuilder(requestInfo, ReferenceEntityRequest.Precision.EXACT_MATCH);
            requestList.add(requestBldr.createRequest(viewAllHits, enableMupad));
        }

        // Only if multi-element topic, add requests that ignore package
        String[] parts = getTopic().split("[/.\\\\]");
        if (parts.length > 1) {
            for (ReferenceRequestInfo requestInfo : requestInfoList) {
                ReferenceApiRequestBuilder requestBldr =
                        new ReferenceApiRequestBuilder(requestInfo, ReferenceEntityRequest.Precision.IGNORE_PACKAGE);
                requestList.add(requestBldr.createRequest(viewAllHits, enableMupad));
            }
        }
        return requestList;
    }

    private List<DirectLookupStrategy> createLookupStrategies()
    {
        List<DirectLookupStrategy> strategyList = new ArrayList<DirectLookupStrategy>();

        String topic = getTopic();
        DocSetItem productFilter = getParams().getDocSetItem();

        strategyList.add(
            new ExplicitRefTypesStrategy(topic, productFilter, Collections.singletonList(fType)));

        List<RefEntityType> expandedRefEntityTypes = expandReferenceTypes(fType);
        if (!expandedRefEntityTypes.isEmpty()) {
            strategyList.add(
                new ExplicitRefTypesStrategy(topic, productFilter, expandedRefEntityTypes));
        }

        // Example: CLASS gives the lists [CLASS], [SYSTEM_OBJECT] and [FUNCTION]; FUNCTION gives
        // only [FUNCTION].
        if (fType != RefEntityType.FUNCTION) {
            // Also look the topic up as a function.
            strategyList.add(
                new ExplicitRefTypesStrategy(topic, productFilter, Collections.singletonList(RefEntityType.FUNCTION)));
        }

        return strategyList;
    }

    private static List<RefEntityType> expandReferenceTypes(RefEntityType type)
    {
        // Only CLASS expands; every other type adds no extra strategy.
        switch (type) {
            case CLASS:
                // Classes are also looked up as System objects.
                return Collections.singletonList(RefEntityType.SYSTEM_OBJECT);
            default:
                return Collections.emptyList();
        }
    }
}
