/*
 * Keeps a static map from help panel name to its back and forward actions, and enables or disables
 * that pair on the event thread when history state changes.
 */
package com.mathworks.mlwidgets.help;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class HelpPanelActionsManager {
    private static final Map<String, Action[]> helpPanelActions = new HashMap<>();

    public static void setHelpPanelActions(final String helpPanelName, final Action... actions) {
        // Only arrays of exactly two actions are stored: index 0 is back and index 1 is forward.
        // Other lengths are ignored, and a later valid call for the same name replaces the earlier
        // pair.
        if (actions != null && actions.length == 2) {
            helpPanelActions.put(helpPanelName, actions);
        }
    }

    public static void updateHelpPanelActions(String helpPanelName, boolean canGoBack, boolean canGoForward) {
        if (helpPanelActions.containsKey(helpPanelName)) {
            final Action[] actions = helpPanelActions.get(helpPanelName);
            if (actions != null && actions.length == 2) {
                // Swing actions are updated on the event thread, whatever thread reports the
                // history change.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        actions[0].setEnabled(canGoBack);
                        actions[1].setEnabled(canGoForward);
                    }
                });
            }
        }
    }
}
