/*
 * Reads an action, a URL and a tab-selection flag from a browser message, then passes them to
 * handleOpenAction on a newly started thread. Only the "newtab" action opens anything: the given
 * URL, or the default page through JsHelpBrowser when no usable URL was sent.
 */
package com.mathworks.mde.help;

import com.mathworks.html.Url;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * Handles requests to open a URL, or the default page, in a new help browser tab.
 */
public class OpenBrowserStrategyMessageHandler implements BrowserMessageHandler {

    private static final String OPEN_BROWSER_ACTION = "openaction";
    private static final String OPEN_URL     = "openurl";
    private static final String OPEN_IN_NEW_TAB  = "newtab";
    private static final String SELECT_TAB = "selecttab";

    public void handle(final HtmlRequestMessage htmlRequestMessage, final BrowserMessageResponseListener browserMessageResponseListener) {
        final Map dataMap = htmlRequestMessage.getDataMap();
        if (dataMap.containsKey(OPEN_BROWSER_ACTION)) {
            final String openAction = (String) dataMap.get(OPEN_BROWSER_ACTION);
            // A URL that fails to parse becomes null, which handleOpenAction treats as a request
            // for the default page.
            final Url url = parseUrl((String) dataMap.get(OPEN_URL));
            final boolean select = parseBoolean((String) dataMap.get(SELECT_TAB));
            final Runnable runnable = new Runnable(){
                @Override
                public void run() {
                    handleOpenAction(url, openAction, select);
                }
            };
            final Thread handlerThread = new Thread(runnable);
            handlerThread.start();
        }
    }
    private Url parseUrl(final String stringUrl) {
        try {
            return Url.parse(stringUrl);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * "true" in any letter case gives true, and other non-empty text such as "yes" gives false.
     */
    private boolean parseBoolean(final String selectTab) {
        if (selectTab != null && !selectTab.isEmpty()) {
            return Boolean.parseBoolean(selectTab);
        } else {
            return true;  // Select the tab if this parameter is not supplied.
        }
    }

    /**
     * Protected so subclasses can change the routing. With a URL, "newtab" opens that URL and any
     * other action does nothing. Without a URL, "newtab" opens the default page.
     */
    protected void handleOpenAction(final Url url, final String openAction, final boolean selectTab) {
        if (url != null) {
            if (openAction.equals(OPEN_IN_NEW_TAB)) {
                openUrlInNewTab(url, selectTab);
            }
            // Other open actions are ignored
        } else if (openAction.equals(OPEN_IN_NEW_TAB)) {
            openDefaultNewTab(selectTab);
        }
        // Else nothing to open
    }

    private static void openDefaultNewTab(boolean selectTab) {
        // invoke shows the default page, honoring the same selectTab flag as openInNewBrowser.
        JsHelpBrowser.getInstance().invoke(selectTab);
    }

    private static void openUrlInNewTab(final Url url, final boolean selectTab) {
        JsHelpBrowser.getInstance().openInNewBrowser(url, selectTab);
    }
}
