/*
 * Assembles the actions used by LightweightBrowserPanel: standard browser actions from
 * NavigableLightweightBrowserBasicHtmlActions, with find-in-page, view-source, save and print
 * handled by MATLAB-side replacements, plus a "MatlabActions" group that sends selected page text
 * to MATLAB. Standard actions pass through MJAbstractActionAdapter, and custom actions pass
 * through MatlabHtmlActionUtils.decorateCustomAction. getAllActions flattens both sets so the
 * panel can register key bindings for them.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlActionGroup;
import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.HtmlActions;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.NavigableLightweightBrowser;
import com.mathworks.html.SelectedTextUtils;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.StringUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;

public class LightweightBrowserPanelActions implements HtmlActions {

    private final NavigableLightweightBrowserBasicHtmlActions fUnderlyingActions;
    private final HtmlActionGroup fMatlabHtmlActionGroup;

    /**
     * Relies on the panel's browser wrapper already existing; the panel constructor assigns it
     * before creating this object.
     */
    LightweightBrowserPanelActions(LightweightBrowserPanel iLightweightBrowserPanel) {
        NavigableLightweightBrowser browser = iLightweightBrowserPanel.getNavigableLightweightBrowser();
        fUnderlyingActions = new NavigableLightweightBrowserBasicHtmlActions(browser, new MJAbstractActionAdapter(browser));

        //Replacing basic Actions with Matlab specific implementations (where necessary).
        NavigableLightweightBrowserFindPanelHandler findInPageHandler = NavigableLightweightBrowserFindPanelHandler.getFindPanelHandler(iLightweightBrowserPanel, new NavigableLightweightBrowserFindPanel(iLightweightBrowserPanel.getNavigableLightweightBrowser()));
        // The handlers are swapped in after the underlying actions are built, so the standard
        // find, view-source and save actions call these MATLAB versions.
        fUnderlyingActions.setFindInPageHandler(findInPageHandler);
        fUnderlyingActions.setViewSourceHandler(new MatlabViewSourceHandler(browser.getComponent()));
        fUnderlyingActions.setSaveFileSelector(new NavigableLightweightBrowserMatlabSaveFileSelector(browser));

        //Create MATLAB specific actions
        fMatlabHtmlActionGroup = createMatlabActionGroup(browser);
    }

    /**
     * Decorates each standard action as it is created and swaps the print action for the MATLAB
     * one.
     */
    private static class MJAbstractActionAdapter implements NavigableLightweightBrowserBasicHtmlActions.ActionAdapter<MJAbstractAction>{

        private final MJAbstractAction iPrintAction;

        private MJAbstractActionAdapter(NavigableLightweightBrowser aBrowser) {
            // One print action is created per adapter and reused whenever PRINT is adapted.
            this.iPrintAction = new LightweightBrowserHtmlPanelPrintAction(aBrowser);
        }

        public MJAbstractAction adaptAction(StandardHtmlActionId actionId, Action action) {
            if (actionId == StandardHtmlActionId.PRINT) {
                //Replace Print with the MATLAB print action.
                action = iPrintAction;
            }
            return MatlabHtmlActionUtils.decorateStandardAction(actionId, action);
        }
    }

    private static HtmlActionGroup createMatlabActionGroup(NavigableLightweightBrowser browser) {
        Map<String, MJAbstractAction> actions = createMatlabActions(browser);
        return new HtmlActionGroup("MatlabActions", actions);
    }

    private static Map<String, MJAbstractAction> createMatlabActions(final NavigableLightweightBrowser browser) {
        // A LinkedHashMap keeps the group in insertion order: evaluate, then help, then open.
        Map<String, MJAbstractAction> actions = new LinkedHashMap<String, MJAbstractAction>();
        addMatlabAction(actions, MatlabHtmlActionId.EVALUATE_SELECTION, new EvaluateSelectionAction(browser));
        addMatlabAction(actions, MatlabHtmlActionId.HELP_ON_SELECTION, new ConsoleEvalAction(browser, "help-on-selection", "doc "));
        addMatlabAction(actions, MatlabHtmlActionId.OPEN_SELECTION, new ConsoleEvalAction(browser, "open-selection", "open "));
        return actions;
    }

    private static void addMatlabAction(Map<String, MJAbstractAction> aActions, MatlabHtmlActionId anActionId, MJAbstractAction anAction) {
        // The enum's toString serves both as the decoration key and as the map key.
        MJAbstractAction decoratedAction = MatlabHtmlActionUtils.decorateCustomAction(anActionId.toString(), anAction);
        aActions.put(anActionId.toString(), decoratedAction);
    }

    private static class EvaluateSelectionAction extends MatlabSelectedTextAction {
        EvaluateSelectionAction(NavigableLightweightBrowser browser) {
            super(browser, "evaluate-selection");
        }

        /**
         * Runs the trimmed selection itself as a MATLAB command.
         */
        protected void execute(final String aSelectedText) {
            MLExecuteServices.executeCommand(aSelectedText);
        }
    }

    private static class ConsoleEvalAction extends MatlabSelectedTextAction {
        private final String iCommandPrefix;

        ConsoleEvalAction(NavigableLightweightBrowser browser, String aActionKey, String aCommandPrefix) {
            super(browser, aActionKey);
            iCommandPrefix = aCommandPrefix;
        }

        protected void execute(final String aSelectedText) {
            // The selection is wrapped in single quotes after the prefix; for example, a selection
            // plot with the doc prefix becomes doc 'plot'.
            String evaluateString = iCommandPrefix + "'" + StringUtils.quoteSingleQuotes(aSelectedText) + "'";
            MLExecuteServices.consoleEval(evaluateString);
        }
    }

    /**
     * Built fresh on each call: the underlying custom groups are rewrapped first, then the MATLAB
     * group is appended after them.
     */
    public HtmlActionGroups getCustomActionGroups() {
        HtmlActionGroups customActionGroups = new HtmlActionGroups();
        customActionGroups.addAllCustomActionGroups(wrapCustomActionGroups(fUnderlyingActions.getCustomActionGroups()));
        customActionGroups.addCustomActionGroup(fMatlabHtmlActionGroup);
        return customActionGroups;
    }

    private static HtmlActionGroups wrapCustomActionGroups(HtmlActionGroups aCustomActionGroups) {
        HtmlActionGroups htmlActionGroups = new HtmlActionGroups();
        Collection<HtmlActionGroup> allGroups = aCustomActionGroups.getAllGroups();
        for (HtmlActionGroup group : allGroups) {
            HtmlActionGroup htmlActionGroup = wrapCustomActionGroup(group);
            htmlActionGroups.addCustomActionGroup(htmlActionGroup);
        }
        return htmlActionGroups;
    }

    /**
     * Keeps the group's name and key order while decorating each action.
     */
    private static HtmlActionGroup wrapCustomActionGroup(HtmlActionGroup aGroup) {
        Map<String, Action> actionMap = aGroup.getAllActions();
        Map<String, MJAbstractAction> wrappedActions = new LinkedHashMap<String, MJAbstractAction>();
        for (Map.Entry<String, Action> entry : actionMap.entrySet()) {
            MJAbstractAction action = MatlabHtmlActionUtils.decorateCustomAction(entry.getKey(), entry.getValue());
            wrappedActions.put(entry.getKey(), action);
        }
        return new HtmlActionGroup(aGroup.getName(), wrappedActions);
    }

    public Map<StandardHtmlActionId, ? extends Action> getBasicActions() {
        return fUnderlyingActions.getBasicActions();
    }


    public void removeNavigationActions() {
        fUnderlyingActions.removeNavigationActions();
    }

    /**
     * Basic actions come first, then every custom action; the result is an unmodifiable snapshot
     * taken at call time.
     */
    Collection<Action> getAllActions() {
        Collection<Action> actions = new ArrayList<Action>();
        actions.addAll(getBasicActions().values());
        actions.addAll(getCustomActionGroups().getAllActions());
        return Collections.unmodifiableCollection(actions);
    }

    public void dispose() {
        fUnderlyingActions.dispose();
    }

    private static class LightweightBrowserHtmlPanelPrintAction extends MJAbstractAction {
        private final NavigableLightweightBrowser iBrowser;

        private LightweightBrowserHtmlPanelPrintAction(NavigableLightweightBrowser aBrowser) {
            iBrowser = aBrowser;
        }

        public void actionPerformed(ActionEvent anActionEvent) {
            // Printing goes through the browser's own supported print command.
            iBrowser.getBrowserSupportedCommand().print();
        }
    }


    /**
     * Base for actions that act on the current page selection; subclasses only supply execute.
     */
    private static abstract class MatlabSelectedTextAction extends MJAbstractAction {

        private final NavigableLightweightBrowser iNavigableLightweightBrowser;

        MatlabSelectedTextAction(NavigableLightweightBrowser aBrowser, String anActionKey) {
            iNavigableLightweightBrowser = aBrowser;
            // Registration happens in the constructor, so each instance registers itself under the
            // "HTMLRenderer" context with its action key.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("HTMLRenderer", anActionKey, this);
        }

        public void actionPerformed(ActionEvent actionEvent) {

            final HtmlDataListener<String> listener = new HtmlDataListener<String>() {
                public void dataRetrieved(String selectedTextString) {
                    // Null, empty or whitespace-only selections are ignored, so execute only ever
                    // sees non-blank trimmed text.
                    if (selectedTextString != null) {
                        String trimmedVal = selectedTextString.trim();
                        if (!trimmedVal.isEmpty()) {
                            execute(trimmedVal);
                        }
                    }
                }
            };
            // The selection is fetched asynchronously, so execute runs from the listener callback
            // rather than inside actionPerformed.
            SelectedTextUtils.getSelectedTextForEvent(actionEvent, iNavigableLightweightBrowser, listener);
        }

        abstract protected void execute(String aSelectedText);
    }
}
