/*
 * Answers an overload request for a help topic with JSON overload data. handle reads the topic and
 * a method-or-property flag from the request data map, asks an OverloadFunctionJsonRetriever built
 * on the Doc Center config for the JSON, and publishes it; otherwise it publishes an empty object.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.OverloadFunctionJsonRetriever;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.util.Map;

public class OverloadMessageBarHandler implements BrowserMessageHandler
{
    private static final String OVERLOAD_HELP_TOPIC = "helptopic";
    private static final String OVERLOAD_METHOD_OR_PROPERTY = "methodorproperty";

    @Override
    public void handle(HtmlRequestMessage request, BrowserMessageResponseListener responder)
    {
        JsonObject overloadJsonObject;
        String helpTopic;
        boolean methodOrProperty;

        String overloadValue = "";
        int overloadCount = 0;
        Map post = request.getDataMap();
        if (post.containsKey(OVERLOAD_HELP_TOPIC)) {
            helpTopic = (String) post.get(OVERLOAD_HELP_TOPIC);
            if (helpTopic != null && !helpTopic.isEmpty()) {
                // Boolean.valueOf gives true only for "true" in any case, so a missing or other
                // value is treated as false.
                methodOrProperty = Boolean.valueOf((String) post.get(OVERLOAD_METHOD_OR_PROPERTY));
                overloadJsonObject = handleHelpTopic(helpTopic, methodOrProperty);

                responder.publishResponse(request, overloadJsonObject);
                // Returning here keeps the empty fallback response from being published as a
                // second response.
                return;
            }
        }
        // Respond with an empty object when there is no help topic
        responder.publishResponse(request, new Object());
    }

    /**
     * @return JSON-able object containing overload topic information (if it exists)
     */
    protected JsonObject handleHelpTopic(String helpTopic, boolean methodOrProperty)
    {
        // Subclasses can override this to supply the JSON without going through the retriever; a
        // new retriever is made on each call.
        return new OverloadFunctionJsonRetriever(DocCenterDocConfig.getInstance()).handleHelpTopic(helpTopic, methodOrProperty);
    }
}
