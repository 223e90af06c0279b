/*
 * Supplies reference data for a help topic by turning each reference request info from the topic's
 * type strategy into a request map. Each map is then fetched through one retrieval strategy built
 * from the topic's doc config, and the results of all requests are joined in request order. When
 * the strategy yields no request infos, an empty list comes back and no retrieval strategy is
 * created.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.motw.MotwReferenceRequestBuilder;
import com.mathworks.mlwidgets.help.reference.ReferenceRequestInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WebHelpTopic extends RefTopic {

    public WebHelpTopic(final DocConfig<? extends Url> docConfig, final String target) {
        super(docConfig, target);
    }

    @Override
    protected List<ReferenceData> getReferenceData(final boolean clearCache) {
        // clearCache is passed on as the reload flag of every request map built here.
        final List<Map<String, String>> requests = createReferenceRequests(clearCache);
        //if no matching request for term.
        return requests.isEmpty() ? Collections.<ReferenceData>emptyList() : getReferenceData(requests);
    }

    private List<Map<String, String>> createReferenceRequests(final boolean reload) {
        final List<Map<String, String>> requests = new LinkedList<Map<String, String>>();
        final boolean isMupad = getParams().isMupad();
        // One request per info, in the order the strategy returns them; the isMupad flag is read
        // once and shared by all requests.
        for (final ReferenceRequestInfo refRequestInfo : getRefTypeStrategy().getReferenceRequestInfos()) {
            final MotwReferenceRequestBuilder builder = new MotwReferenceRequestBuilder(refRequestInfo);
            final Map<String, String> request = builder.createRequest(reload, isMupad);
            requests.add(request);
        }
        return requests;
    }

    private List<ReferenceData> getReferenceData(final List<Map<String, String>> requests) {
        final List<ReferenceData> referenceData = new LinkedList<ReferenceData>();
        // A single retrieval strategy serves every request, so each request's results are appended
        // one after another into the same list.
        final MOTWReferenceRetrievalStrategy retrievalStrategy = new MOTWReferenceRetrievalStrategy(getDocConfig());

        for (final Map<String, String> request : requests) {
            referenceData.addAll(retrievalStrategy.getReferenceData(request));
        }
        return referenceData;
    }
}
