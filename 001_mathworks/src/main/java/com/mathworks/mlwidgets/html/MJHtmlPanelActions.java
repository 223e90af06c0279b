/*
 * Builds the action set for one HTML panel by wrapping BasicHtmlActions. Standard actions pass
 * through an adapter that decorates each one and substitutes its own print action. Find-in-page
 * uses either a small find panel or a MatlabFindHandler, chosen by a preference. A fixed group of
 * three selection actions sends the selected text to MATLAB. getCustomActionGroups decorates the
 * underlying groups' actions on every call and appends the MATLAB group last, and getAllActions
 * flattens basic and custom actions into one read-only collection, which MJHtmlPanel uses to bind
 * keys.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.BasicHtmlActions;
import com.mathworks.html.DefaultHtmlActionLabels;
import com.mathworks.html.FindPanelHandler;
import com.mathworks.html.HtmlActionGroup;
import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.HtmlActions;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.StringUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;

public class MJHtmlPanelActions implements HtmlActions {
    private final BasicHtmlActions fUnderlyingActions;
    private final HtmlActionGroup fMatlabHtmlActionGroup;
    /**
     * Null when the small find panel is in use; it is kept only so dispose can release it.
     */
    private final MatlabFindHandler fFindHandler;

    public MJHtmlPanelActions(HtmlPanel htmlPanel) {
        fUnderlyingActions = new BasicHtmlActions(htmlPanel,
                                                  new DefaultHtmlActionLabels(),
                                                  new MJAbstractActionAdapter(htmlPanel));

        // The preference is read once, at construction, so changing it affects only panels created
        // afterwards.
        if (HTMLPrefs.useSmallFindPanel()) {
            fFindHandler = null;
            FindPanelHandler findPanelHandler = FindPanelHandler.getFindPanelHandler(htmlPanel, new MJHtmlFindPanel(htmlPanel));
            fUnderlyingActions.setFindInPageHandler(findPanelHandler);
        } else {
            fFindHandler = new MatlabFindHandler(htmlPanel);
            fUnderlyingActions.setFindInPageHandler(fFindHandler);
        }
        fUnderlyingActions.setViewSourceHandler(new MatlabViewSourceHandler(htmlPanel.getComponent()));
        fUnderlyingActions.setSaveFileSelector(new MatlabSaveFileSelector(htmlPanel));
        // Built once per instance, so every getCustomActionGroups call returns this same group
        // object.
        fMatlabHtmlActionGroup = createMatlabActionGroup(htmlPanel);
    }

    private static class MJAbstractActionAdapter implements BasicHtmlActions.ActionAdapter<MJAbstractAction> {
        private final MJAbstractAction iPrintAction;

        /**
         * One print action is created per adapter and reused each time PRINT is adapted.
         */
        private MJAbstractActionAdapter(HtmlComponent htmlComponent) {
            iPrintAction = new MJHtmlPanelPrintAction(htmlComponent);
        }

        /**
         * Only PRINT has its BasicHtmlActions action replaced by iPrintAction; every id, PRINT
         * included, still goes through decorateStandardAction.
         */
        public MJAbstractAction adaptAction(StandardHtmlActionId id, Action action) {
            return MatlabHtmlActionUtils.decorateStandardAction(id,
                                                                id == StandardHtmlActionId.PRINT ?
                                                                    iPrintAction : action);
        }
    }

    private static HtmlActionGroup createMatlabActionGroup(HtmlComponent htmlPanel) {
        Map<String, MJAbstractAction> actionMap = createMatlabActions(htmlPanel);
        return new HtmlActionGroup("MatlabActions", actionMap);
    }

    private static Map<String,MJAbstractAction> createMatlabActions(HtmlComponent htmlPanel) {
        // LinkedHashMap keeps insertion order, so menus list evaluate, help and open in that
        // order.
        Map<String,MJAbstractAction> actionMap = new LinkedHashMap<String,MJAbstractAction>();
        addMatlabAction(actionMap, MatlabHtmlActionId.EVALUATE_SELECTION, new EvaluateSelectionAction(htmlPanel));
        addMatlabAction(actionMap, MatlabHtmlActionId.HELP_ON_SELECTION, new ConsoleEvalAction(htmlPanel, "help-on-selection", "doc "));
        addMatlabAction(actionMap, MatlabHtmlActionId.OPEN_SELECTION, new ConsoleEvalAction(htmlPanel, "open-selection", "open "));
        return actionMap;
    }

    private static void addMatlabAction(Map<String, MJAbstractAction> actionMap, MatlabHtmlActionId actionId, MJAbstractAction action) {
        // actionId.toString() is both the decoration name and the map key, so adding a second
        // action under the same id would replace the first.
        MJAbstractAction processedAction = MatlabHtmlActionUtils.decorateCustomAction(actionId.toString(), action);
        actionMap.put(actionId.toString(), processedAction);
    }

    private static class EvaluateSelectionAction extends MatlabSelectedTextAction {
        protected EvaluateSelectionAction(HtmlComponent htmlPanel) {
            super(htmlPanel, "evaluate-selection");
        }

        /**
         * The selection is run unchanged as a command, with no prefix or quoting.
         */
        protected void execute(String selectedText) {
            MLExecuteServices.executeCommand(selectedText);
        }
    }

    private static class ConsoleEvalAction extends MatlabSelectedTextAction {
        private final String iCommandPrefix;

        protected ConsoleEvalAction(HtmlComponent htmlPanel, String actionName, String commandPrefix) {
            super(htmlPanel, actionName);
            iCommandPrefix = commandPrefix;
        }

        /**
         * Builds prefix + quote + escaped selection + quote, so a selection plot with prefix "doc
         * " becomes doc 'plot' and the selection reaches MATLAB as a char argument rather than as
         * code.
         */
        protected void execute(String selectedText) {
            MLExecuteServices.consoleEval(iCommandPrefix + "'"
                    + StringUtils.quoteSingleQuotes(selectedText) + "'");
        }
    }

    public HtmlActionGroups getCustomActionGroups() {
        HtmlActionGroups groups = new HtmlActionGroups();
        // Underlying groups come first and the MATLAB group is added last, which sets their order
        // in the combined groups.
        groups.addAllCustomActionGroups(wrapCustomActionGroups(fUnderlyingActions.getCustomActionGroups()));
        groups.addCustomActionGroup(fMatlabHtmlActionGroup);
        return groups;
    }

    private static HtmlActionGroups wrapCustomActionGroups(HtmlActionGroups actionGroups) {
        HtmlActionGroups wrappedActionGroups = new HtmlActionGroups();
        for (HtmlActionGroup actionGroup : actionGroups.getAllGroups()) {
            wrappedActionGroups.addCustomActionGroup(wrapCustomActionGroup(actionGroup));
        }
        return wrappedActionGroups;
    }

    /**
     * The group name and action keys are kept unchanged, and only each action is replaced by its
     * decorated form; LinkedHashMap preserves the original order.
     */
    private static HtmlActionGroup wrapCustomActionGroup(HtmlActionGroup actionGroup) {
        Map<String,Action> actions = actionGroup.getAllActions();
        Map<String, MJAbstractAction> newActions = new LinkedHashMap<String, MJAbstractAction>();
        for (Map.Entry<String,Action> entry : actions.entrySet()) {
            MJAbstractAction mjAction = MatlabHtmlActionUtils.decorateCustomAction(entry.getKey(), entry.getValue());
            newActions.put(entry.getKey(), mjAction);
        }
        return new HtmlActionGroup(actionGroup.getName(), newActions);
    }

    public Map<StandardHtmlActionId, ? extends Action> getBasicActions() {
        return fUnderlyingActions.getBasicActions();
    }

    public void removeNavigationActions() {
        fUnderlyingActions.removeNavigationActions();
    }

    /**
     * Package-private; MJHtmlPanel calls it while setting up key bindings.
     */
    Collection<Action> getAllActions() {
        Collection<Action> c = new ArrayList<Action>();
        c.addAll(getBasicActions().values());
        c.addAll(getCustomActionGroups().getAllActions());
        // The list is built fresh on each call and returned as an unmodifiable view, so callers
        // cannot add or remove actions through it.
        return Collections.unmodifiableCollection(c);
    }

    public void dispose() {
        fUnderlyingActions.dispose();
        // Only the large-find-panel branch creates fFindHandler, so this guard skips it when the
        // small panel was chosen.
        if (fFindHandler != null) {
            fFindHandler.dispose();
        }
    }

    private static class MJHtmlPanelPrintAction extends MJAbstractAction {
        private final HtmlComponent iHtmlComponent;

        private MJHtmlPanelPrintAction(HtmlComponent htmlComponent) {
            iHtmlComponent = htmlComponent;
        }

        public void actionPerformed(ActionEvent e) {
            // Printing reports its outcome asynchronously through the listener instead of a return
            // value.
            iHtmlComponent.print(new PrintFailureListener());
        }

        private class PrintFailureListener implements HtmlDataListener<Boolean> {
            public void dataRetrieved(Boolean success) {
                // A failed print shows a localized message dialog over the panel's component;
                // success shows nothing.
                if (!success) {
                    String fallbackErrorText = HTMLUtils.sRes.getString("print.system_browser_failed"); //$NON-NLS-1$
                    MJOptionPane.showMessageDialog(iHtmlComponent.getComponent(),
                                                   fallbackErrorText);
                }
            }
        }
    }

}
