/*
 * Callback contract that processes one browser request and replies through the given listener.
 */
package com.mathworks.mlwidgets.html.messages;

public interface BrowserMessageHandler {

    void handle(HtmlRequestMessage message, BrowserMessageResponseListener responseListener);
}
