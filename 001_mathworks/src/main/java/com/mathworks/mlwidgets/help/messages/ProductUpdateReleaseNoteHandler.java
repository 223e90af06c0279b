/*
 * Answers every product update release note request with an empty JSON object, whatever data the
 * request carries.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

public class ProductUpdateReleaseNoteHandler implements BrowserMessageHandler
{
    @Override
    public void handle(HtmlRequestMessage request, BrowserMessageResponseListener responseListener)
    {
        responseListener.publishResponse(request, getProductUpdateReleaseNoteJson());
    }

    /**
     * Subclasses can override this to supply real content; here it always builds a new empty
     * object.
     */
    protected JsonObject getProductUpdateReleaseNoteJson()
    {
        return new JsonObject();
    }
}
