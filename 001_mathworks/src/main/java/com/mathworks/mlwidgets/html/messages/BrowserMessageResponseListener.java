/*
 * Sink for replies to browser requests, where a response is either a JSON entity or any plain
 * object.
 */
package com.mathworks.mlwidgets.html.messages;

import com.mathworks.helpsearch.json.JsonEntity;

public interface BrowserMessageResponseListener {

    public void publishResponse(HtmlRequestMessage request, final JsonEntity json);

    public void publishResponse(HtmlRequestMessage request, final Object responseData);
}
