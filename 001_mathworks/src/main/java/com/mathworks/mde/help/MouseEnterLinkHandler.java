package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.messages.DocUrlUtils;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.util.Map;

/**
 * Handles the message sent when the mouse hovers over a link:
 * shows the link in the status bar of the active help browser tab.
 */
public class MouseEnterLinkHandler implements BrowserMessageHandler {

    public void handle(final HtmlRequestMessage htmlRequestMessage, final BrowserMessageResponseListener browserMessageResponseListener) {
        final Map dataMap = htmlRequestMessage.getDataMap();
        if (dataMap.containsKey("link")) {
            // Template pages are swapped for their custom doc page before being shown.
            final String link = getCorrectedUrl((String) dataMap.get("link"));

            // Convert the link to the doc URL shown to the user.
            final String url = DocUrlUtils.convertToUserVisibleDocUrl(link);
            // Links with no user-visible doc URL leave the status bar unchanged.
            if (url != null) {
                final Runnable runnable = new Runnable(){
                    @Override
                    public void run() {
                        final JsHelpBrowserClient client = JsHelpBrowserActiveTab.getActiveHelpBrowserTab();
                        if (client != null) {
                            client.setStatusBarText(url);
                        }
                    }
                };
                // The status bar update runs on a new thread, so the message handler returns at
                // once.
                final Thread handlerThread = new Thread(runnable);
                handlerThread.start();
            }
        }
    }

    private String getCorrectedUrl(final String url) {
        final CustomDocUrlHandler customDocUrlHandler = new CustomDocUrlHandler(url);
        if (customDocUrlHandler.isTemplatePage()) {
            return customDocUrlHandler.getCustomDocPage();
        }
        return url;
    }

}
