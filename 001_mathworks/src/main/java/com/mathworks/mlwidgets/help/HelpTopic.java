/*
 * Fetches a topic's reference data by turning each ReferenceRequestInfo of the topic's type
 * strategy into a ReferenceRequest, running the requests through one retriever and concatenating
 * the results in request order. Each request resolves duplicate entities by type precedence, and
 * the retriever is cleaned up even when a request throws.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.helpsearch.reference.ReferenceRequest;
import com.mathworks.helpsearch.reference.TypePrecedenceDuplicateEntityResolver;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.reference.ReferenceApiRequestBuilder;
import com.mathworks.mlwidgets.help.reference.ReferenceRequestInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Encapsulates a topic on the help system.
 *
 */
public class HelpTopic extends RefTopic {

    public HelpTopic(final String topic) {
        super(topic);
    }

    public HelpTopic(final String topic, final RefEntityType refEntityType){
        super(topic, refEntityType);
        // Limits the lookup to the given entity type, on top of what the superclass constructor
        // records.
        useRefEntityTypes(refEntityType);
    }

    public HelpTopic(final DocConfig<? extends Url> docConfig, final String topic) {
        super(docConfig, topic);
    }

    @Override
    protected List<ReferenceData> getReferenceData(final boolean searchMSLOnly) {
        final List<ReferenceRequest> refRequests = createReferenceRequests(searchMSLOnly);
        // With no requests, no retriever is created and an empty list is returned.
        if(refRequests.isEmpty()){
            return Collections.emptyList();
        }else{

            return getReferenceData(refRequests);
        }
    }

    private List<ReferenceRequest> createReferenceRequests(final boolean searchMSLOnly) {
        final List<ReferenceRequest> refRequests = new LinkedList<ReferenceRequest>();
        // The MuPAD flag is read once and applied to every request built in the loop.
        final boolean searchMupad = getParams().isMupad();
        for(ReferenceRequestInfo refRequestInfo : getRefTypeStrategy().getReferenceRequestInfos()){
            final ReferenceApiRequestBuilder builder = new ReferenceApiRequestBuilder(refRequestInfo);
            final ReferenceRequest referenceRequest = builder.createRequest(searchMSLOnly, searchMupad);
            referenceRequest.setDuplicateEntityResolver(new TypePrecedenceDuplicateEntityResolver());
            refRequests.add(referenceRequest);
        }
        return refRequests;
    }

    private List<ReferenceData> getReferenceData(final List<ReferenceRequest> refRequests){
        final List<ReferenceData> referenceDataList = new LinkedList<ReferenceData>();
        final ReferenceDataRetriever referenceDataRetriever = getReferenceDataRetriever();
        try{
            for(ReferenceRequest refRequest:refRequests){
                // Results keep request order because each request's data is appended in turn.
                referenceDataList.addAll(referenceDataRetriever.getReferenceData(refRequest));
            }

        }finally {
            // Runs even when a retrieval throws, so the retriever is always released before the
            // exception propagates.
            cleanup(referenceDataRetriever);
        }
        return referenceDataList;
    }
}
