/*
 * Links comparison toolstrip actions to actions published on the JavaScript side through an
 * ActionDataService. The constructor registers seven proxy actions, each keyed by its JavaScript
 * id in javaScriptActionMap and by a Java id in the base manager, and starts them disabled.
 * resetActionDataService opens a service on a channel built from both sources and subscribes a
 * listener. Service events then go through the listener to the Swing event thread, where
 * updateJavaScriptAction copies state onto the matching proxy; firing a proxy sends its id back
 * through the service.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.decorator.actionid.ActionIDNext;
import com.mathworks.comparisons.decorator.actionid.ActionIDPrevious;
import com.mathworks.comparisons.report.ComparisonActionManager;
import com.mathworks.mde.liveeditor.ShortcutUtils;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.actiondataservice.ActionChangeEvent;
import com.mathworks.services.actiondataservice.ActionDataService;
import com.mathworks.services.actiondataservice.ActionDataServiceFactory;
import com.mathworks.services.actiondataservice.ActionDataServiceListener;
import com.mathworks.services.clipboardservice.ConnectorClipboardService;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class LiveCodeComparisonActionManager extends ComparisonActionManager {

    private static final String JS_PREVIOUS_ACTION_ID = "comparison_navigation_previous";
    private static final String JS_NEXT_ACTION_ID = "comparison_navigation_next";
    private static final String JS_FIND_ACTION_ID = "comparison_find";
    private static final String JS_FIND_NEXT_ACTION_ID = "comparison_find_next";
    private static final String JS_FIND_PREVIOUS_ACTION_ID = "comparison_find_previous";
    private static final String JS_FIND_SELECTION_ACTION_ID = "comparison_find_selection";
    private static final String JS_COPY_ACTION_ID = "comparison_copy";
    private static final String JAVA_COPY_ACTION_ID = "copy";

    private ActionDataService actionDataService;
    private ActionDataServiceListener actionDataServiceListener;
    private static String ACTION_DATA_SERVICE_CHANNEL = "/actions/comparison";

    private static final String ENABLED_PROPERTY = "enabled";
    private static final String SHORTCUT_PROPERTY = "shortcut";
    private static final String DESCRIPTION_PROPERTY = "description";
    private static final String TEXT_PROPERTY = "text";
    private static final String ICON_PROPERTY = "icon";
    private static final String ACCEPT_ICON = "accept";

    /**
     * Keys are JavaScript action ids; the listener ignores events for any id not in this map.
     */
    private Map<String, MJAbstractAction> javaScriptActionMap = new HashMap<String, MJAbstractAction>();

    /**
     * Order matters: the proxies are registered before disableAllActions runs, because it only
     * acts on actions the base manager already holds.
     */
    public LiveCodeComparisonActionManager() {
        // Initialize the clipboard service that MLX will use
        ConnectorClipboardService.getInstance();
        // Add JS actions to the action map
        addJSActions();
        // Disable all the actions immediately
        disableAllActions();
    }

    /**
     * Switches to a service for a new pair of sources. The old listener is removed before the old
     * service is disposed, so no further events reach this manager; the new service is then
     * assigned to the field before addActionDataServiceListener registers on it.
     */
    public void resetActionDataService(MLXComparisonSource mlxComparisonLeftSource, MLXComparisonSource mlxComparisonRightSource) {
        if (actionDataService != null) {
            // Clean up the current actionDataService
            actionDataService.removeActionDataServiceListener(actionDataServiceListener);
            actionDataService.dispose();
        }

        // Create the new actionDataService to use for MLX actions
        actionDataService = ActionDataServiceFactory.createClientActionDataService(ACTION_DATA_SERVICE_CHANNEL + MLXComparisonUtils.getIdQueryString(mlxComparisonLeftSource, "leftId") + MLXComparisonUtils.getIdQueryString(mlxComparisonRightSource, "rightId"));
        addActionDataServiceListener();
    }

    /**
     * If resetActionDataService was never called, nothing is released and the action map is kept.
     */
    public void dispose() {
        if (actionDataService != null) {
            actionDataService.removeActionDataServiceListener(actionDataServiceListener);
            actionDataService.dispose();
            javaScriptActionMap = null;
        }
    }

    public ActionDataService getActionDataService() {
        return this.actionDataService;
    }

    /**
     * Stores the action under its JavaScript id for incoming service events and under the Java id
     * in the base manager for toolstrip lookups; any Action that is not an MJAbstractAction throws
     * ClassCastException.
     */
    public void registerActions(String javaScriptActionId, String actionId, Action action) {
        javaScriptActionMap.put(javaScriptActionId, (MJAbstractAction)action);
        this.addAction(actionId, action);
    }

    private void addJSActions() {
        MJAbstractAction previousAction = createJavaScriptAction(JS_PREVIOUS_ACTION_ID);
        registerActions(JS_PREVIOUS_ACTION_ID, ActionIDPrevious.getInstance().getName(), previousAction);
        MJAbstractAction nextAction = createJavaScriptAction(JS_NEXT_ACTION_ID);
        registerActions(JS_NEXT_ACTION_ID, ActionIDNext.getInstance().getName(), nextAction);
        registerActions(JS_FIND_ACTION_ID, LiveCodeComparisonActions.FIND, createJavaScriptAction(JS_FIND_ACTION_ID));
        registerActions(JS_FIND_NEXT_ACTION_ID, LiveCodeComparisonActions.FIND_NEXT, createJavaScriptAction(JS_FIND_NEXT_ACTION_ID));
        registerActions(JS_FIND_PREVIOUS_ACTION_ID, LiveCodeComparisonActions.FIND_PREVIOUS, createJavaScriptAction(JS_FIND_PREVIOUS_ACTION_ID));
        registerActions(JS_FIND_SELECTION_ACTION_ID, LiveCodeComparisonActions.FIND_SELECTION, createJavaScriptAction(JS_FIND_SELECTION_ACTION_ID));
        registerActions(JS_COPY_ACTION_ID, JAVA_COPY_ACTION_ID, createJavaScriptAction(JS_COPY_ACTION_ID));
    }

    private void disableAllActions() {
        // The raw double cast only adapts the type returned by getActions; each action is switched
        // off until the service reports it enabled.
        for(Action action : (Collection<Action>) (Collection) this.getActions()){
            action.setEnabled(false);
        }
    }

    private MJAbstractAction createJavaScriptAction(final String javaScriptActionID) {
        return new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Fires the matching JavaScript action with no arguments, using the
                // actionDataService field as it stands at click time, so the call goes to
                // whichever service resetActionDataService set last; the field is null before the
                // first reset.
                actionDataService.executeAction(javaScriptActionID, null);
            }
        };
    }

    private void addActionDataServiceListener() {
        actionDataServiceListener = new ActionDataServiceListener() {
            @Override
            public void onActionChange(ActionChangeEvent actionChangeEvent) {
                final String javaScriptActionID = actionChangeEvent.getActionID();
                if (!javaScriptActionMap.containsKey(javaScriptActionID)) {
                    return;
                }
                // Wraps the single changed property in a one-entry map so updateJavaScriptAction
                // applies only that property; for example, an enabled change to false only
                // disables the proxy.
                final Map<String, Object> changedProperty = new HashMap<String, Object>();
                changedProperty.put(actionChangeEvent.getPropertyName(), actionChangeEvent.getNewValue());
                // Swing actions are updated on the event dispatch thread, so the change is posted
                // there instead of being applied inside the listener callback.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateJavaScriptAction(javaScriptActionID, changedProperty);
                    }
                });
            }

            @Override
            public void onActionAdded(final String actionID) {
                if (!javaScriptActionMap.containsKey(actionID)) {
                    return;
                }
                // Reads the full property set now, in the callback, so the later update applies
                // every property the service holds for the newly added action.
                final Map<String, Object> allProperties = actionDataService.getProperties(actionID);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateJavaScriptAction(actionID, allProperties);
                    }
                });
            }

            @Override
            public void onActionDeleted(final String actionID) {
                if (!javaScriptActionMap.containsKey(actionID)) {
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        javaScriptActionMap.get(actionID).setEnabled(false);
                    }
                });
            }
        };

        actionDataService.addActionDataServiceListener(actionDataServiceListener);
    }

    /**
     * Applies only the keys present in the map and leaves other properties untouched; a null map
     * does nothing, and an empty description never clears an existing tooltip.
     */
    private void updateJavaScriptAction(String javaScriptActionId, Map<String, Object> changedProperties) {
        if (changedProperties == null) {
            return;
        }

        MJAbstractAction action = javaScriptActionMap.get(javaScriptActionId);

        if (changedProperties.containsKey(ENABLED_PROPERTY)) {
            action.setEnabled((Boolean) changedProperties.get(ENABLED_PROPERTY));
        }
        if (changedProperties.containsKey(TEXT_PROPERTY)) {
            action.putValue(Action.NAME, changedProperties.get(TEXT_PROPERTY));
        }
        if (changedProperties.containsKey(ICON_PROPERTY)) {
            action.putValue("buttonIcon", getIcon((String)changedProperties.get(ICON_PROPERTY)));
        }
        if (changedProperties.containsKey(SHORTCUT_PROPERTY)) {
            action.setAccelerator(ShortcutUtils.createKeyStroke((String)changedProperties.get(SHORTCUT_PROPERTY)));
        }
        if (changedProperties.containsKey(DESCRIPTION_PROPERTY)) {
            String description = (String) changedProperties.get(DESCRIPTION_PROPERTY);
            if (!description.isEmpty()) {
                action.setTip(description);
            }
        }
    }

    private Icon getIcon(String icon) {
        // Any icon name other than accept, including an unknown one, maps to the undo icon.
        if (icon.equals(ACCEPT_ICON)) {
            return ComparisonIcon.ACCEPT.getIcon();
        }
        return ComparisonIcon.UNDO.getIcon();
    }

}
