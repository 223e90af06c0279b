/*
 * Builds the Swing actions that a lightweight Chromium help browser offers in its context menu and
 * through keyboard shortcuts. The constructor gets the raw JxBrowser Browser from the wrapper and
 * uses it to build three things: a find handler, a zoom action group, and a group of MATLAB
 * actions that act on the selected text. The back, forward and find actions are created lazily on
 * the first request and kept in an enum-keyed map. removeNavigationActions can later drop the back
 * and forward entries from that map. setUpKeyBindings collects the basic and custom actions and
 * registers each one with an accelerator helper on the given component.
 */
package com.mathworks.mlwidgets.help.lightweight;

import com.mathworks.html.FindInPageHandler;
import com.mathworks.html.FindPanel;
import com.mathworks.html.HtmlActionGroup;
import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.HtmlActions;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.jxbrowser.chromium.BrowserHistoryNavigator;
import com.mathworks.html.jxbrowser.chromium.LightweightChromiumBrowser;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.help.LightweightHelpPanel;
import com.mathworks.mlwidgets.html.MatlabHtmlActionId;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.StringUtils;
import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

/**
 * A collection of {@link Action classes}, which correspond to all the actions that may appear
 * in the context menu or the keyboard accelerators.
 */

@Deprecated
public class LightweightHelpPanelActions implements HtmlActions {
    /**
     * set true when the map of Basic Actions is populated
     */
    private boolean fPopulated = false;

    /**
     * Filled once by populateBasicActions and only shrunk afterwards by removeNavigationActions.
     * As an EnumMap, it iterates in the declaration order of StandardHtmlActionId, not insertion
     * order.
     */
    private final Map<StandardHtmlActionId, Action> fBasicActions = new EnumMap<StandardHtmlActionId, Action>(
            StandardHtmlActionId.class);
    private HtmlActionGroup fMatlabHtmlActionGroup;

    private HtmlActionGroup fZoomActionGroup;

    private final LightweightBrowserActionLabels fLabels;
    private final LightweightChromiumBrowser fLightweightChromiumBrowser;

    private FindInPageHandler fFindInPageHandler;

    @Deprecated
    public LightweightHelpPanelActions(LightweightHelpPanel panel, LightweightChromiumBrowser fCefBrowser) {
        fLightweightChromiumBrowser = fCefBrowser;
        fLabels = new LightweightBrowserActionLabels();
        // One underlying Browser is shared by the find panel, the zoom group and the MATLAB
        // actions. The back and forward actions instead run scripts through the wrapper.
        Browser browser = JxBrowserChromiumBrowserUtils.getUnderlyingBrowser(fCefBrowser);
        FindPanel findPanel = new LightweightMJHtmlFindPanel(browser);
        // FindAction delegates to this handler, so it must be set before the basic actions are
        // populated.
        fFindInPageHandler = LightweightFindPanelHandler.getFindPanelHandler(panel, fCefBrowser, findPanel);
        fZoomActionGroup = new ZoomActionGroup(browser);
        fMatlabHtmlActionGroup = createMatlabActionGroup(browser);
    }

    /**
     * Turns a plain standard Action into an MJAbstractAction through decorateStandardAction.
     * addActionToMap uses it for every basic action.
     */
    private static class MJAbstractActionAdapter implements ActionAdapter<MJAbstractAction> {
        public MJAbstractAction adaptAction(StandardHtmlActionId standardActionId, Action action) {
            return LightweightMatlabHtmlActionUtils.decorateStandardAction(standardActionId, action);
        }
    }

    private static HtmlActionGroup createMatlabActionGroup(Browser browser) {
        Map<String, MJAbstractAction> actions = createMatlabActions(browser);
        return new HtmlActionGroup("MatlabActions", actions);
    }

    private static Map<String, MJAbstractAction> createMatlabActions(Browser browser) {
        // A LinkedHashMap keeps insertion order, so the group lists evaluate, help and open in
        // that order.
        Map<String, MJAbstractAction> actions = new LinkedHashMap<String, MJAbstractAction>();

        addMatlabAction(actions, MatlabHtmlActionId.EVALUATE_SELECTION,
                new EvaluateSelectionAction(browser));

        // With the prefix "doc ", a selection of foo becomes the console command doc 'foo'.
        addMatlabAction(actions, MatlabHtmlActionId.HELP_ON_SELECTION,
                new ConsoleEvalAction(browser, "help-on-selection", "doc "));
        addMatlabAction(actions, MatlabHtmlActionId.OPEN_SELECTION,
                new ConsoleEvalAction(browser, "open-selection", "open "));
        return actions;
    }

    private static void addMatlabAction(Map<String, MJAbstractAction> actions, MatlabHtmlActionId actionId,
            MJAbstractAction action) {
        // The same actionId.toString() string is used both for decorating the action and as its
        // map key.
        MJAbstractAction actionWithAccelerator = LightweightMatlabHtmlActionUtils.decorateCustomAction(
                actionId.toString(), action);
        actions.put(actionId.toString(), actionWithAccelerator);
    }

    private class GoBackAction extends AbstractAction {
        private GoBackAction() {
            super(fLabels.getLabel(StandardHtmlActionId.GO_BACK));
        }

        public void actionPerformed(ActionEvent event) {
            // The script is run only when a fresh history navigator reports an earlier entry, so
            // at the first page this does nothing.
            if (canGoBack()) {
                fLightweightChromiumBrowser.executeScript("window.history.back()");
            }
        }
    }

    private class GoForwardAction extends AbstractAction {
        private GoForwardAction() {
            super(fLabels.getLabel(StandardHtmlActionId.GO_FORWARD));
        }

        public void actionPerformed(ActionEvent event) {
            // Sends history.forward() to the page through the wrapper, with no navigator check
            // before it.
            fLightweightChromiumBrowser.executeScript("window.history.forward()");
        }
    }

    private boolean canGoBack() {
        // Looks up the underlying browser and builds a new navigator on each call, so the answer
        // reflects the history at click time.
        Browser fBrowser = JxBrowserChromiumBrowserUtils.getUnderlyingBrowser(fLightweightChromiumBrowser);
        return new BrowserHistoryNavigator(fBrowser).canGoBack();
    }

    private class FindAction extends AbstractAction {
        private FindAction() {
            super(fLabels.getLabel(StandardHtmlActionId.FIND));
        }

        public void actionPerformed(ActionEvent event) {
            fFindInPageHandler.openFindInPage();
        }
    }

    private static class EvaluateSelectionAction extends LightweightMatlabSelectedTextAction {
        EvaluateSelectionAction(Browser browser) {
            super(browser, "evaluate-selection");
        }

        protected void execute(final String textToEvaluate) {
            // The selected text is passed to executeCommand as-is, with no prefix or quoting.
            MLExecuteServices.executeCommand(textToEvaluate);
        }

    }

    private static class ConsoleEvalAction extends LightweightMatlabSelectedTextAction {
        private final String iCommandPrefix;

        ConsoleEvalAction(Browser browser, String name, String commandPrefix) {
            super(browser, name);
            iCommandPrefix = commandPrefix;
        }

        protected void execute(final String stringToEvaluate) {
            // The selection is wrapped in single quotes after quoteSingleQuotes, so it reaches the
            // command as one quoted argument. For example, the prefix "open " and the selection
            // foo give open 'foo'.
            final String command = iCommandPrefix + "'"
                    + StringUtils.quoteSingleQuotes(stringToEvaluate) + "'";
            MLExecuteServices.consoleEval(command);
        }
    }

    public HtmlActionGroups getCustomActionGroups() {
        // A new collection is built on each call. The zoom group is decorated afresh every time,
        // while the MATLAB group is added as it was built in the constructor. Zoom comes first,
        // then MATLAB.
        final HtmlActionGroups actionGroups = new HtmlActionGroups();
        actionGroups.addCustomActionGroup(wrapCustomActionGroup(fZoomActionGroup));
        actionGroups.addCustomActionGroup(fMatlabHtmlActionGroup);
        return actionGroups;
    }

    /**
     * Works for any group despite the parameter name. It copies each entry under the same key,
     * decorated with decorateCustomAction, and keeps the group's iteration order and name.
     */
    private static HtmlActionGroup wrapCustomActionGroup(HtmlActionGroup zoomActionGroup) {
        final Map<String, ? extends Action> map = zoomActionGroup.getAllActions();
        final Map<String, MJAbstractAction> newMap = new LinkedHashMap<String, MJAbstractAction>();
        for (Map.Entry<String, ? extends Action> entry : map.entrySet()) {
            MJAbstractAction action = LightweightMatlabHtmlActionUtils.decorateCustomAction(entry.getKey(),
                    entry.getValue());
            newMap.put(entry.getKey(), action);
        }
        return new HtmlActionGroup(zoomActionGroup.getName(), newMap);
    }

    public Map<StandardHtmlActionId, ? extends Action> getBasicActions() {
        // The result is a read-only view of the live map, so a later removeNavigationActions is
        // also seen through views handed out earlier.
        return Collections.unmodifiableMap(populateBasicActions());
    }

    /**
     * Synchronized so that concurrent first callers create the three actions only once. The flag
     * is set only after all three have been added.
     */
    private synchronized Map<StandardHtmlActionId, Action> populateBasicActions() {

        if (!fPopulated) {
            addBasicAction(StandardHtmlActionId.GO_BACK, new GoBackAction());
            addBasicAction(StandardHtmlActionId.GO_FORWARD, new GoForwardAction());
            addBasicAction(StandardHtmlActionId.FIND, new FindAction());
            fPopulated = true;
        }

        return fBasicActions;
    }

    private void addBasicAction(StandardHtmlActionId actionId, Action action) {
        addActionToMap(fBasicActions, actionId, action);
    }

    private void addActionToMap(Map<StandardHtmlActionId, Action> actionMap,
            StandardHtmlActionId actionId, Action action) {
        // The adapter holds no state, so a new instance for each action is equivalent to sharing
        // one.
        Action actionWithAccelerator = new MJAbstractActionAdapter().adaptAction(actionId, action);
        actionMap.put(actionId, actionWithAccelerator);
    }

    @Deprecated
    public void removeNavigationActions() {
        // Populate first so that a later population does not add the removed actions back
        populateBasicActions();
        // Because fPopulated stays true after this, later populateBasicActions calls return a map
        // holding only FIND.
        fBasicActions.remove(StandardHtmlActionId.GO_BACK);
        fBasicActions.remove(StandardHtmlActionId.GO_FORWARD);
    }

    @Deprecated
    public void dispose() {
    }

    private Collection<Action> getAllActions() {
        final Collection<Action> allActions = new ArrayList<Action>();
        // Basic actions come first, then every action of the freshly built custom groups.
        allActions.addAll(getBasicActions().values());
        allActions.addAll(getCustomActionGroups().getAllActions());
        return Collections.unmodifiableCollection(allActions);
    }

    @Deprecated
    public void setUpKeyBindings(JComponent component) {
        // The helper is bound to the component; each collected action is handed to it in turn.
        final LightweightHTMLAcceleratorHelper acceleratorHelper = new LightweightHTMLAcceleratorHelper(
                component);
        for (Action action : getAllActions()) {
            acceleratorHelper.addAction(action);
        }
    }

    /**
     * Converts a standard action with its id into the action type U.
     */
    private static interface ActionAdapter<U extends Action> {
        U adaptAction(StandardHtmlActionId actionId, Action action);
    }
}
