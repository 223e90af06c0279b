/*
 * Handles browser requests on the "overload" custom protocol. For each matched request it starts a
 * new thread that reads a help topic and a method-or-property flag from the URL. The thread builds
 * the overload JSON with OverloadFunctionJsonRetriever over the shared doc config. It then hands
 * the JSON to the page by running a script that calls populateOverloadStrings.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.Url;

public class OverloadFunctionsRequestHandler extends CustomProtocolRequestHandler {

    private static final String URL_PREFIX = "overload";
    private static final String COMMAND_TAG = "handler";

    private static final String OVERLOAD_HELP_TOPIC = "helptopic";
    private static final String OVERLOAD_METHOD_OR_PROPERTY = "methodorproperty";

    private final DocConfig<? extends Url> fDocConfig;
    private final HtmlComponent fHtmlComponent;

    public OverloadFunctionsRequestHandler(final HtmlComponent htmlComponent,
                                           final DocConfig<? extends Url> docConfig) {
        // Registers "overload" as the protocol prefix this handler matches.
        super(URL_PREFIX);
        fDocConfig = docConfig;
        fHtmlComponent = htmlComponent;
    }

    @Override
    protected void handleMatchedRequest(final BrowserRequest request,
                                        final CustomProtocolUrl url) {
        // The lookup runs on a separate thread, one per request, so the request callback returns
        // without waiting for the search.
        new Thread(new OverloadFunctionSearchdRunnable(url)).start();
    }

    private class OverloadFunctionSearchdRunnable implements Runnable {

        private String iHelpTopic;
        private final boolean iMethodOrProperty;

        OverloadFunctionSearchdRunnable(final CustomProtocolUrl url) {
            // Index 0 is the topic and index 1 the flag. With any command other than "handler"
            // both are empty, so the topic is "" and the flag is false.
            final String[] overloadParameters = getOverloadRequestParameters(url);
            iHelpTopic = overloadParameters[0];
            // parseBoolean gives true only for "true" in any letter case; anything else, including
            // an empty string, gives false.
            iMethodOrProperty = Boolean.parseBoolean(overloadParameters[1]);
        }

        @Override
        public void run() {
            final OverloadFunctionJsonRetriever handler = new OverloadFunctionJsonRetriever(fDocConfig);
            final JsonObject jsonObject = handler.handleHelpTopic(iHelpTopic, iMethodOrProperty);
            sendJsonToJavaScriptFunction("populateOverloadStrings", jsonObject);
        }
    }

    /**
     * Call the specified JavaScript function with the specified {@link JsonEntity} as the parameter.
     *
     * @param functionName the function to call. This can be nested (e.g. "x.y.z")
     * @param entity the {@link JsonEntity} to convert into a JSON string and pass as a parameter
     */
    private void sendJsonToJavaScriptFunction(final String functionName, final JsonEntity entity) {
        // Example: "populateOverloadStrings" with JSON {"list":[]} gives
        // populateOverloadStrings({"list":[]}); the JSON text is inserted as the call's argument
        // expression.
        final String param = String.format("%s(%s);", functionName, entity.getJsonString());
        fHtmlComponent.executeScript(param);
    }

   /**
    * Parameters are read only when the URL's command is "handler"; otherwise two empty strings are
    * returned.
    */
   public static String[] getOverloadRequestParameters(final CustomProtocolUrl url) {
        final String[] overloadRequestParameters = new String[] { "", "" };
        if (url.getCommand().equals(COMMAND_TAG)) {
            overloadRequestParameters[0] = url.getParameterValue(OVERLOAD_HELP_TOPIC);
            overloadRequestParameters[1] = url.getParameterValue(OVERLOAD_METHOD_OR_PROPERTY);
        }
        return overloadRequestParameters;
    }
}
