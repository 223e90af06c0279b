/*
 * Relays title-change messages from help browser pages to listeners registered per help panel id.
 * handle reads the panel id and new title from the message data and ignores the message when
 * either is missing, null or empty. Otherwise it notifies on a new thread, so listeners run off
 * the calling thread, and no response is published. The static registry holds at most one listener
 * per id, and registering again replaces it. Notification iterates over a copy of the registry and
 * matches ids ignoring case.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.util.HashMap;
import java.util.Map;

public class ChangeTitleMessageHandler implements BrowserMessageHandler {
    private static final Map<String, TitleChangedListener> TITLE_CHANGED_LISTENERS = new HashMap<String, TitleChangedListener>();
    private static final String HELP_PANEL_ID = "helppanelid";
    private static final String NEW_TITLE = "newtitle";

    @Override
    public void handle(HtmlRequestMessage htmlRequestMessage, BrowserMessageResponseListener browserMessageResponseListener) {
        final Map<String, String> dataMap = htmlRequestMessage.getDataMap();

        if (dataMap.containsKey(HELP_PANEL_ID) && dataMap.containsKey(NEW_TITLE)) {
            String helpPanelId = dataMap.get(HELP_PANEL_ID);
            String newTitle = dataMap.get(NEW_TITLE);
            if (validateString(helpPanelId) && validateString(newTitle)) {
                final TitleChangedEvent titleChangedEvent = new TitleChangedEvent(helpPanelId, newTitle);
                final Runnable task = new Runnable() {
                    public void run() {
                        notifyListeners(titleChangedEvent);
                    }
                };
                // Each message starts its own thread, so notifications from separate messages have
                // no fixed order.
                new Thread(task).start();
            }
        }
    }

    private boolean validateString(String stringToValidate) {
        return (stringToValidate != null && !stringToValidate.isEmpty());
    }

    public static void addTitleChangedListener(TitleChangedListener titleChangedListener, String helpPanelId) {
        // A second listener for the same id replaces the first; ids are stored as given but
        // matched ignoring case.
        TITLE_CHANGED_LISTENERS.put(helpPanelId , titleChangedListener);
    }

    public static void removeTitleChangedListener(String helpPanelId) {
        if (TITLE_CHANGED_LISTENERS.containsKey(helpPanelId)) {
            TITLE_CHANGED_LISTENERS.remove(helpPanelId);
        }
    }

    private static void notifyListeners(TitleChangedEvent titleChangedEvent) {
        // Iterating a copy means registrations added or removed during notification do not disturb
        // this loop.
        Map<String, TitleChangedListener> map = new HashMap<String, TitleChangedListener>(TITLE_CHANGED_LISTENERS);
        for (Map.Entry<String, TitleChangedListener> titleChangedListenerEntry : map.entrySet()) {
            String helpPanelId = titleChangedListenerEntry.getKey();
            // Example: an event for "Panel1" reaches a listener registered as "panel1"; if both
            // "Panel1" and "panel1" are registered, both are called.
            if (titleChangedEvent.getHelpPanelId().equalsIgnoreCase(helpPanelId)){
                titleChangedListenerEntry.getValue().titleChanged(titleChangedEvent);
            }

        }
    }

    public interface TitleChangedListener {
        void titleChanged(TitleChangedEvent titleChangedEvent);
    }

    public static class TitleChangedEvent {
        private final String iHelpPanelId;
        private final String iNewTitle;

        TitleChangedEvent (String helpPanelId, String newTitle) {
            iHelpPanelId = helpPanelId;
            iNewTitle = newTitle;
        }
        /**
         * Private, but the enclosing class can read it for matching; listeners see only the new
         * title.
         */
        private String getHelpPanelId() {
            return iHelpPanelId;
        }
        public String getNewTitle() {
            return iNewTitle;
        }
    }
}
