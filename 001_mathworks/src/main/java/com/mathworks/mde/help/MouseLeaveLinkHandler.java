/*
 * Clears the active help browser tab's status bar text when a mouse-leave message carries a "link"
 * entry. The update runs on a newly started thread and does nothing when no tab is active.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.util.Map;

public class MouseLeaveLinkHandler implements BrowserMessageHandler {

    public void handle(HtmlRequestMessage htmlRequestMessage, BrowserMessageResponseListener browserMessageResponseListener) {
        final Map dataMap = htmlRequestMessage.getDataMap();
        // Messages without a "link" entry are ignored.
        if (dataMap.containsKey("link")) {
            final String link = (String) dataMap.get("link");
            final Runnable runnable = new Runnable(){
                @Override
                public void run() {
                    final JsHelpBrowserClient client = JsHelpBrowserActiveTab.getActiveHelpBrowserTab();
                    if (client != null) {
                        client.setStatusBarText("");
                    }
                }
            };
            final Thread handlerThread = new Thread(runnable);
            handlerThread.start();
        }
    }

}
