/*
 * Filters release notes using parameters from the request data map and publishes them as grouped
 * JSON. handle takes the documentation set from the Doc Center connector config, wraps the request
 * map as filter parameters, gets a filter and its results, builds the JSON with a highlight-expand
 * list for the text filter, attaches the filter parameters and publishes the result. Both the
 * config and the filter lookup are protected hooks that subclasses can replace.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.releasenotes.ReleaseNoteFilter;
import com.mathworks.help.helpui.releasenotes.ReleaseNoteFilterParams;
import com.mathworks.help.helpui.search.DoccenterHighlightExpandSearcher;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.releasenotes.ReleaseNoteResults;
import com.mathworks.helpsearch.releasenotes.json.GroupedReleaseNotesJsonEntity;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.io.IOException;
import java.util.Map;

public class ReleaseNoteHandler implements BrowserMessageHandler
{

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HtmlRequestMessage request, BrowserMessageResponseListener responder)
    {
        final DocConfig helpSearchDocConfig = getDocConfig();
        DocumentationSet documentationSet = helpSearchDocConfig.getDocumentationSet();

        SubscriberReleaseNoteFilterParams releaseNoteFilterParams =
                new SubscriberReleaseNoteFilterParams(documentationSet, request.getDataMap());

        // The filter is built from the same parameters object that later builds the JSON and
        // supplies the text filter, so both see the same request values.
        ReleaseNoteFilter filter = getFilterForParams(helpSearchDocConfig, releaseNoteFilterParams);
        try {
            ReleaseNoteResults results = filter.getReleaseNoteResults();
            GroupedReleaseNotesJsonEntity releaseNotesJS = releaseNoteFilterParams.createJsonEntity(results,
                                                                                                    DoccenterHighlightExpandSearcher.getHighlightExpandList(releaseNoteFilterParams.getTextFilter(), helpSearchDocConfig));
            // The filter parameters are added from the same results that produced the notes in the
            // JSON.
            releaseNotesJS.addFilterObject(filter.getFilterParams(results));
            responder.publishResponse(request, releaseNotesJS);
        } catch (IOException e) {
        }
    }

    protected DocConfig<WebUrl> getDocConfig()
    {
        return DocCenterDocConfig.getConnectorConfig();
    }

    protected ReleaseNoteFilter getFilterForParams(DocConfig<WebUrl> helpSearchDocConfig, ReleaseNoteFilterParams releaseNoteFilterParams)
    {
        return releaseNoteFilterParams.getFilter(helpSearchDocConfig);
    }

    /**
     * Lets the base filter-parameter class read its values straight from the request data map.
     */
    private static class SubscriberReleaseNoteFilterParams extends ReleaseNoteFilterParams
    {
        private final Map<String,String> fParams;

        private SubscriberReleaseNoteFilterParams(DocumentationSet documentationSet, Map<String, String> params)
        {
            super(documentationSet);
            fParams = params;
        }

        protected String getParameter(String s)
        {
            // A parameter absent from the request yields null, and the base class receives that
            // null.
            return fParams.get(s);
        }
    }
}
