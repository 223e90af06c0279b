/*
 * Handles browser messages that ask a help panel to move through its history or report its history
 * state. Each message names a panel id and an action; the panel's navigator is looked up in a
 * static registry filled by setHelpPanelHistNavRegistry, and the work runs on a new thread. "back"
 * and "forward" navigate when possible, "gethistorystatus" replies with a JSON object of two
 * flags, and "historystatechange" pushes the flags to the panel's action pair through
 * HelpPanelActionsManager, then repeats after 500 ms.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.JsonPrimitive;
import com.mathworks.html.BrowserHistoryNavigator;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class HelpPanelHistoryNavigator implements BrowserMessageHandler {
    private static final String HELP_PANEL_ID = "helppanelid";
    private static final String ACTION_NAME = "action";

    /**
     * Maps each help panel name to its browser history navigator; the first registration under a
     * name wins.
     */
    private static final Map<String, BrowserHistoryNavigator> HELP_PANEL_HIST_NAV_REGISTRY = new HashMap<>();

    @Override
    public void handle(final HtmlRequestMessage message, final BrowserMessageResponseListener responseListener) {
        final Map<?, ?> dataMap = message.getDataMap();

        // Messages that lack either key get no handling and no response.
        if (dataMap.containsKey(HELP_PANEL_ID) && dataMap.containsKey(ACTION_NAME)) {
            final String helpPanelId = (String) dataMap.get(HELP_PANEL_ID);
            final String historyAction = (String) dataMap.get(ACTION_NAME);

            // The navigator is looked up once, before any thread starts, so both the immediate run
            // and the delayed rerun use this same navigator, or null.
            final BrowserHistoryNavigator browserHistoryNavigator = HELP_PANEL_HIST_NAV_REGISTRY.get(helpPanelId);
            
            Runnable r = new Runnable() {
                public void run() {
                    if (browserHistoryNavigator != null) {                       
                        // Both flags are read before acting, so a "back" request moves at most one
                        // step and uses the state from before the move.
                        boolean canGoBack = canBrowserGoBack(browserHistoryNavigator);
                        boolean canGoForward = canBrowserGoForward(browserHistoryNavigator);

                        switch (historyAction) {
                            case "back" :
                                if (canGoBack) {
                                    browserGoBack(browserHistoryNavigator);
                                }
                                break;
                            case "forward" :
                                if (canGoForward) {
                                    browserGoForward(browserHistoryNavigator);
                                }
                                break;
                            case "gethistorystatus" :
                                final JsonObject response = handleHelpLocationRequest(canGoBack, canGoForward);
                                responseListener.publishResponse(message, response);
                                break;
                            case "historystatechange" :
                                HelpPanelActionsManager.updateHelpPanelActions(helpPanelId, canGoBack, canGoForward);
                                break;
                            default :
                                break;
                        }
                    } else {
                        // No history navigator registered for this help panel yet
                        switch (historyAction) {
                            case "back" :
                                break;
                            case "forward" :
                                break;
                            case "gethistorystatus" :
                                final JsonObject response = handleHelpLocationRequest(false, false);
                                responseListener.publishResponse(message, response);
                                break;
                            case "historystatechange" :
                                HelpPanelActionsManager.updateHelpPanelActions(helpPanelId, false, false);
                                break;
                            default :
                                break;
                        }
                    }
                }
            };

            // Handled off the calling thread; a state-change notice is handled again after 500 ms,
            // so back and forward run once and a status request gets one response.
            new Thread(r).start();

            // Run the same handling of a state-change notice once more after a short delay
            if ("historystatechange".equals(historyAction)) {
                // Each state-change notice gets its own scheduler. Shutting it down right after
                // scheduling still lets the delayed task run, because a scheduled executor by
                // default keeps delayed tasks through shutdown, and its thread ends after that
                // task.
                ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
                ses.schedule(r, 500, TimeUnit.MILLISECONDS);
                ses.shutdown();
            }
        }
    }

    @NotNull
    protected JsonObject handleHelpLocationRequest(boolean canGoBack, boolean canGoForward) {
        JsonObject response = new JsonObject();
        response.addJsonProperty("cangoback", new JsonPrimitive(canGoBack));
        response.addJsonProperty("cangoforward", new JsonPrimitive(canGoForward));
        return response;
    }

    public static Map<String, BrowserHistoryNavigator> getHelpPanelRegistry() {
        // Returns the registry map itself, so changes made through it affect later message
        // lookups.
        return HELP_PANEL_HIST_NAV_REGISTRY;
    }

    public static void setHelpPanelHistNavRegistry(String helpPanelName, LightweightHelpPanel lightweightHelpPanel){
        // Keep the navigator that was registered first under this name
        if (!HELP_PANEL_HIST_NAV_REGISTRY.containsKey(helpPanelName)) {
            HELP_PANEL_HIST_NAV_REGISTRY.put(helpPanelName, lightweightHelpPanel.getNavigableLightweightBrowser().getHistoryNavigator());
        }
    }
    private static boolean canLightweightHelpPanelGoBack(LightweightHelpPanel lightweightHelpPanel) {
        final String helpPanelName = lightweightHelpPanel.getName();
        // A panel with no registered navigator is reported as able to go back; the message handler
        // uses false in that case.
        boolean canGoBack = true;
        if (HELP_PANEL_HIST_NAV_REGISTRY.containsKey(helpPanelName)) {
            canGoBack = HELP_PANEL_HIST_NAV_REGISTRY.get(helpPanelName).canGoBack();
        }
        return canGoBack;
    }
    private static boolean canLightweightHelpPanelGoForward(LightweightHelpPanel lightweightHelpPanel) {
        final String helpPanelName = lightweightHelpPanel.getName();
        boolean canGoForward = true;
        if (HELP_PANEL_HIST_NAV_REGISTRY.containsKey(helpPanelName)) {
            canGoForward = HELP_PANEL_HIST_NAV_REGISTRY.get(helpPanelName).canGoForward();
        }
        return canGoForward;
    }
    /**
     * Moves the named panel's registered navigator one step back or forward when it can; other
     * actions and unregistered panels do nothing.
     */
    private static void navigate(LightweightHelpPanel lightweightHelpPanel, String historyAction) {
        final String helpPanelName = lightweightHelpPanel.getName();
        if (HELP_PANEL_HIST_NAV_REGISTRY.containsKey(helpPanelName)) {
            switch (historyAction) {
                case "back" :
                    if (HELP_PANEL_HIST_NAV_REGISTRY.get(helpPanelName).canGoBack()) {
                        HELP_PANEL_HIST_NAV_REGISTRY.get(helpPanelName).goBack();
                    }
                    break;
                case "forward" :
                    if (HELP_PANEL_HIST_NAV_REGISTRY.get(helpPanelName).canGoForward()) {
                        HELP_PANEL_HIST_NAV_REGISTRY.get(helpPanelName).goForward();
                    }
                    break;
                default :
                    break;
            }
        }
    }
    private static boolean canBrowserGoBack(BrowserHistoryNavigator browserHistoryNavigator) {
        boolean canGoBack = false;
        // Any exception from the navigator counts as "cannot go back", so the status stays false.
        try {
            canGoBack = browserHistoryNavigator.canGoBack();
        } catch (Exception e) {
            // Cannot go back
        }
        return canGoBack;
    }
    private static boolean canBrowserGoForward(BrowserHistoryNavigator browserHistoryNavigator) {
        boolean canGoForward = false;
        try {
            canGoForward = browserHistoryNavigator.canGoForward();
        } catch (Exception e) {
            // Cannot go forward
        }
        return canGoForward;
    }
    private static void browserGoBack(BrowserHistoryNavigator browserHistoryNavigator) {
        // Failures are swallowed, so a failed navigation does not end the worker thread or affect
        // the remaining handling.
        try {
            browserHistoryNavigator.goBack();
        } catch (Exception e) {
            // Cannot go back
        }
    }
    private static void browserGoForward(BrowserHistoryNavigator browserHistoryNavigator) {
        try {
            browserHistoryNavigator.goForward();
        } catch (Exception e) {
            // Cannot go forward
        }
    }
}
