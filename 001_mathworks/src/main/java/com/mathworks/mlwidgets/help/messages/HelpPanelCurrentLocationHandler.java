/*
 * Receives current-location messages from help panels and keeps the latest page details for each
 * panel id in one static map shared by every instance. handle logs a page view for every message.
 * When the panel id, title and URL keys are all present, it builds a HelpPanelPageInfo and, on a
 * new thread, stores it under the panel id and then notifies the listeners whose registered id
 * matches. The static getters read that map and return defaults for unknown panels. At most one
 * listener is kept per panel id.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HelpPanelCurrentLocationHandler implements BrowserMessageHandler
{
    /**
     * Keys read from the message data map; id, title and URL must all be present before anything
     * is stored, while the source and iframe keys may be absent.
     */
    private static final String PAGE_TITLE = "tabtitle";
    private static final String PAGE_URL = "taburl";
    private static final String PAGE_HTML_SOURCE = "tabpagesource";
    private static final String HELP_PANEL_ID = "helppanelid";
    private static final String IFRAME_LOCATION = "iframelocation";


    /**
     * Shared by every handler instance; written on background threads started by handle and read
     * by the static getters through a synchronized map.
     */
    private final static Map<String, HelpPanelPageInfo> HELP_PANEL_INFO = Collections.synchronizedMap(new HashMap<String, HelpPanelPageInfo>());
    /**
     * One listener per panel id, since put replaces any earlier listener for the same id;
     * notifyListeners copies this map before walking it.
     */
    private final static Map<String, PageInfoListener> PAGE_INFO_LISTENERS = new HashMap<>();

    /**
     * Created once per handler and called for every message, including messages that are not
     * stored.
     */
    private final DduxPageViewedCommandLogger fDduxPageViewedCommandLogger;

    public HelpPanelCurrentLocationHandler()
    {
        fDduxPageViewedCommandLogger = new DduxPageViewedCommandLogger();
    }


    public void handle(final HtmlRequestMessage message, BrowserMessageResponseListener responseListener)
    {
        Map pageInfoData = message.getDataMap();
        // Logging comes before the key check, so a message missing required keys is still logged
        // as a page view.
        fDduxPageViewedCommandLogger.logPageViewed(message);

        // containsKey only tests that a key is present, so a key mapped to null still passes and
        // the null is stored as is.
        if (pageInfoData.containsKey(HELP_PANEL_ID) && pageInfoData.containsKey(PAGE_TITLE) && pageInfoData.containsKey(PAGE_URL)) {
            HelpPanelPageInfo.HelpPanelPageInfoBuilder helpPanelPageInfoBuilder = new HelpPanelPageInfo.HelpPanelPageInfoBuilder();

            final String helpPanelId = (String) pageInfoData.get(HELP_PANEL_ID);
            helpPanelPageInfoBuilder.setHelpPanelId(helpPanelId);
            helpPanelPageInfoBuilder.setPageTitle((String) pageInfoData.get(PAGE_TITLE));
            helpPanelPageInfoBuilder.setPageUrl((String) pageInfoData.get(PAGE_URL));
            // A missing source or iframe key yields null here, which the builder turns into an
            // empty string.
            helpPanelPageInfoBuilder.setPageHtmlSource((String) pageInfoData.get(PAGE_HTML_SOURCE));
            helpPanelPageInfoBuilder.setPageIframeUrl((String) pageInfoData.get(IFRAME_LOCATION));

            // The info is built on the calling thread and the finished immutable object is handed
            // to the background thread.
            final HelpPanelPageInfo helpPanelPageInfo = helpPanelPageInfoBuilder.build();

            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    // put replaces any earlier info for the same panel, so the getters always
                    // return the most recently stored page.
                    HelpPanelCurrentLocationHandler.getHelpPanelInfo().put(helpPanelId, helpPanelPageInfo);
                    // Listeners are notified after the put, so a listener that calls the getters
                    // sees the new page; they run on this background thread.
                    notifyListeners(new PageInfoEvent(helpPanelPageInfo));
                }
            };
            // handle returns at once without publishing anything to the response listener.
            new Thread(runnable).start();
        }
    }

    public static String getHelpPanelLocation(String helpPanelId)
    {
        // A panel with no stored info reports about:blank; a stored URL is returned unchanged.
        String helpPanelUrl = "about:blank";
        if (HelpPanelCurrentLocationHandler.getHelpPanelInfo().containsKey(helpPanelId)) {
            HelpPanelPageInfo helpPanelPageInfo = HelpPanelCurrentLocationHandler.getHelpPanelInfo().get(helpPanelId);
            helpPanelUrl = helpPanelPageInfo.getPageUrl();
        }
        return helpPanelUrl;
    }

    public static String getHelpPanelPageSource(String helpPanelId)
    {
        // Defaults to an empty string; stored sources are never null, because the builder replaces
        // null with an empty string.
        String pageSource = "";
        if (HelpPanelCurrentLocationHandler.getHelpPanelInfo().containsKey(helpPanelId)) {
            HelpPanelPageInfo helpPanelPageInfo = HelpPanelCurrentLocationHandler.getHelpPanelInfo().get(helpPanelId);
            pageSource = helpPanelPageInfo.getPageHtmlSource();
        }
        return pageSource;
    }

    public static String getIframeLocation(String helpPanelId)
    {
        // Same lookup as the source getter, with an empty string for unknown panels and for pages
        // sent without an iframe location.
        String iframeLocation = "";
        if (HelpPanelCurrentLocationHandler.getHelpPanelInfo().containsKey(helpPanelId)) {
            HelpPanelPageInfo helpPanelPageInfo = HelpPanelCurrentLocationHandler.getHelpPanelInfo().get(helpPanelId);
            iframeLocation = helpPanelPageInfo.getPageIframeUrl();
        }
        return iframeLocation;
    }

    public static void addPageInfoListener(PageInfoListener pageInfoListener, String helpPanelId)
    {
        // Registering a second listener for the same id replaces the first.
        PAGE_INFO_LISTENERS.put(helpPanelId, pageInfoListener);
    }

    public static void removePageInfoListener(String helpPanelId)
    {
        // Removal needs the exact key, unlike notification, which ignores case and URL encoding.
        if (PAGE_INFO_LISTENERS.containsKey(helpPanelId)) {
            PAGE_INFO_LISTENERS.remove(helpPanelId);
        }
    }

    /**
     * Carries one stored page info to listeners; the panel id used for matching comes from that
     * info.
     */
    public static class PageInfoEvent
    {
        final HelpPanelPageInfo iHelpPanelPageInfo;

        public PageInfoEvent(HelpPanelPageInfo helpPanelPageInfo)
        {
            iHelpPanelPageInfo = helpPanelPageInfo;
        }

        private String getHelpPanelId()
        {
            return iHelpPanelPageInfo.getHelpPanelId();
        }

        public HelpPanelPageInfo getHelpPanelPageInfo()
        {
            return iHelpPanelPageInfo;
        }

    }

    public interface PageInfoListener {
        void pageInfoChanged(PageInfoEvent pageInfoEvent);
    }

    /**
     * Compares a registered help panel id with the id carried by an event, ignoring case.
     * The event id may arrive URL-encoded, so its UTF-8 decoded form is compared as well.
     *
     * @param helpPanelId - The help panel id previously communicated via the client
     * @param eventHelpPanelId - The help panel id communicated back on the event
     * @return True if the match was successful and False otherwise
     */
    private static boolean isMatchingHelpPanelId(String helpPanelId, String eventHelpPanelId)
    {
        try {
            // For example, a listener registered as "Panel 1" matches the event id "panel 1" here,
            // and "panel%201" on the next test after decoding.
            if (helpPanelId.equalsIgnoreCase(eventHelpPanelId)) {
                return true;
            } else if (helpPanelId.equalsIgnoreCase(URLDecoder.decode(eventHelpPanelId, "UTF8"))) {
                return true;
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return false;
    }

    /**
     * Sends an event straight to the matching listeners without storing its info, so the getters
     * do not change.
     */
    public static void notifyUnitTestMockObservers(PageInfoEvent pageInfoEvent)
    {
        notifyListeners(pageInfoEvent);
    }

    private static void notifyListeners(PageInfoEvent pageInfoEvent)
    {
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without disturbing this loop.
        Map<String, PageInfoListener> codePatchListenerClone = new HashMap<>(PAGE_INFO_LISTENERS);
        for (Map.Entry<String, PageInfoListener> stringPageInfoListenerEntry : codePatchListenerClone.entrySet()) {
            // Each matching entry is called, so one event can reach several listeners whose ids
            // differ only in case or URL encoding.
            if (isMatchingHelpPanelId(stringPageInfoListenerEntry.getKey(), pageInfoEvent.getHelpPanelId())) {
                stringPageInfoListenerEntry.getValue().pageInfoChanged(pageInfoEvent);
            }
        }
    }

    /**
     * Returns the live shared map rather than a copy, so writes through it change what the static
     * getters report.
     */
    public static Map<String, HelpPanelPageInfo> getHelpPanelInfo()
    {
        return HELP_PANEL_INFO;
    }
}
