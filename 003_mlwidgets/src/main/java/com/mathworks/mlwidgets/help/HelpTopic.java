/*
 * Fetches reference data for a help topic. One request is built per request info that the
 * inherited ref-type strategy supplies, each flagged with whether this is the first evaluation and
 * whether getParams().isMupad() holds. The results of all requests are concatenated in request
 * order. The retriever comes from the base class and is handed to cleanup afterwards.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.helpsearch.reference.ReferenceRequest;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.reference.ReferenceApiRequestBuilder;
import com.mathworks.mlwidgets.help.reference.ReferenceRequestInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HelpTopic extends RefTopic {

    public HelpTopic(String topic) {
        super(topic);
    }

    public HelpTopic(String topic, RefEntityType entityType) {
        super(topic, entityType);
        useRefEntityTypes(entityType);
    }

    public HelpTopic(DocConfig<? extends Url> config, String topic) {
        super(config, topic);
    }

    protected List<ReferenceData> getReferenceData(boolean isFirstEvaluation) {
        List<ReferenceRequest> reqs = createReferenceRequests(isFirstEvaluation);
        // With no request infos there is nothing to fetch, so no retriever is obtained and an
        // empty, immutable list is returned.
        if (reqs.isEmpty()) {
            return Collections.emptyList();
        }
        return getReferenceData(reqs);
    }

    private List<ReferenceRequest> createReferenceRequests(boolean isFirstEvaluation) {
        List<ReferenceRequest> requests = new LinkedList<ReferenceRequest>();
        boolean isMupad = getParams().isMupad();
        for (ReferenceRequestInfo info : getRefTypeStrategy().getReferenceRequestInfos()) {
            requests.add(new ReferenceApiRequestBuilder(info).createRequest(isFirstEvaluation, isMupad));
        }
        return requests;
    }

    private List<ReferenceData> getReferenceData(List<ReferenceRequest> references) {
        List<ReferenceData> results = new LinkedList<ReferenceData>();
        ReferenceDataRetriever retriever = getReferenceDataRetriever();
        try {
            for (ReferenceRequest request : references) {
                results.addAll(retriever.getReferenceData(request));
            }
        } finally {
            // Runs even when a retrieval throws, so the retriever is passed to cleanup on every
            // path.
            cleanup(retriever);
        }
        return results;
    }
}
