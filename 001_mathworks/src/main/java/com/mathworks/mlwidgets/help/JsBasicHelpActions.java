/*
 * Supplies the help panel's basic browser actions (back, forward and print) as Swing actions that
 * are built on first request. Back and forward reflectively call a static navigate method on
 * HelpPanelHistoryNavigator with "back" or "forward". Print publishes a request on the
 * /help/pageservice channel that names the panel by its component name. Labels come from the label
 * set passed in.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.html.BasicHtmlActionLabels;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.messageservice.MessageServiceFactory;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class JsBasicHelpActions {
    private final LightweightHelpPanel fLightweightHelpPanel;
    private final BasicHtmlActionLabels fLabels;
    /**
     * Filled at most once, by populateBasicActions; the EnumMap keeps its keys in enum declaration
     * order.
     */
    private Map<StandardHtmlActionId, Action> fBasicActions = new EnumMap<StandardHtmlActionId, Action>(StandardHtmlActionId.class);
    /**
     * Once true, later calls reuse the same three action instances instead of building new ones.
     */
    private boolean fPopulated = false;

    public JsBasicHelpActions(final LightweightHelpPanel lightweightHelpPanel, final BasicHtmlActionLabels labels) {
        fLightweightHelpPanel = lightweightHelpPanel;
        fLabels = labels;
    }

    /**
     *
     * @return A map of the basic browser {@link Action}. Because they
     * are stored in an Enum Map, they are ordered by their action id.
     */
    public Map<StandardHtmlActionId, Action> getBasicActions() {
        // The returned map is read-only, but it is a view of the live map rather than a copy.
        return Collections.unmodifiableMap(populateBasicActions());
    }

    /**
     * synchronized so that two concurrent first calls cannot both fill the map.
     */
    private synchronized Map<StandardHtmlActionId, Action> populateBasicActions() {
        if (!fPopulated) {
            fBasicActions.put(StandardHtmlActionId.GO_BACK, new GoBackAction());
            fBasicActions.put(StandardHtmlActionId.GO_FORWARD, new GoForwardAction());
            fBasicActions.put(StandardHtmlActionId.PRINT, new PrintAction());
            fPopulated = true;
        }
        return fBasicActions;
    }

    public class GoBackAction extends AbstractAction {
        private GoBackAction() {
            super(fLabels.getLabel(StandardHtmlActionId.GO_BACK));
            setEnabled(true);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            navigateHistory(fLightweightHelpPanel, "navigate", "back");
        }
    }

    public class GoForwardAction extends AbstractAction {
        private GoForwardAction() {
            super(fLabels.getLabel(StandardHtmlActionId.GO_FORWARD));
            setEnabled(true);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            navigateHistory(fLightweightHelpPanel, "navigate", "forward");
        }
    }

    /**
     * Invokes the named HelpPanelHistoryNavigator method reflectively. Failures are ignored.
     */
    @Deprecated
    private static void navigateHistory(final LightweightHelpPanel lightweightHelpPanel, final String methodName, final String value) {
        try {
            // Looks up a declared method taking (LightweightHelpPanel, String). The null receiver
            // passed to invoke means that method must be static, and setAccessible lets a
            // non-public method be called.
            final Method navigateMethod = HelpPanelHistoryNavigator.class.getDeclaredMethod(methodName, LightweightHelpPanel.class, String.class);
            navigateMethod.setAccessible(true);
            navigateMethod.invoke(null, lightweightHelpPanel, value);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }
    }

    private class PrintAction extends AbstractAction {
        private PrintAction() {
            super(fLabels.getLabel(StandardHtmlActionId.PRINT));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            MessageServiceFactory.getMessageService().publish("/help/pageservice", createBrowserActionRequest(fLightweightHelpPanel, "print"));
        }
    }

    /**
     * Example: for a panel named LightweightHelpPanel2 and action "print", the map is
     * {action=print, helppanelid=LightweightHelpPanel2}.
     */
    private static Map<String, String> createBrowserActionRequest(final LightweightHelpPanel lightweightHelpPanel, final String actionType) {
        final Map<String, String> actionRequests = new HashMap<String, String>();
        actionRequests.put("action", actionType);
        actionRequests.put("helppanelid", lightweightHelpPanel.getName());
        return actionRequests;
    }
}
