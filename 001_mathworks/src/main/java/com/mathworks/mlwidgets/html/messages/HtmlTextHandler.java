/*
 * Serves registered HTML snippets by integer id. registerText stores markup under the next
 * sequential id, and handle looks the requested id up and publishes the stored text, or an empty
 * html document when the id is unknown.
 */
package com.mathworks.mlwidgets.html.messages;

import java.util.HashMap;
import java.util.Map;

public class HtmlTextHandler implements BrowserMessageHandler {
    private static int sNextId = 1;
    private static Map<Integer, String> HTML_MAP = new HashMap<Integer, String>();

    public void handle(HtmlRequestMessage message, BrowserMessageResponseListener publisher) {
        publisher.publishResponse(message, buildHtml(getIdFromMessage(message)));
    }

    private static String buildHtml(int id) {
        if (HTML_MAP.containsKey(id)) {
            return HTML_MAP.get(id);
        }
        return "<html></html>";
    }

    private int getIdFromMessage(HtmlRequestMessage message) {
        String idString = getIdStringFromMessage(message);
        // A string that fails to parse yields -1, which registerText never assigns because ids
        // start at 1, so the empty page is returned.
        try {
            return Integer.parseInt(idString);
        }
        catch (Throwable ignored) {
        }
        return -1;
    }

    private String getIdStringFromMessage(HtmlRequestMessage message){
        Map<String, String> messageMap = message.getDataMap();
        if (messageMap.containsKey("id")) {
            return messageMap.get("id");
        }
        // Without an "id" key, the payload's own string form is the id, e.g. data 7 gives "7".
        return message.getData().toString();
    }

    public static int registerText(String html) {
        int id = sNextId ++;
        HTML_MAP.put(id, html);
        return id;
    }
}
