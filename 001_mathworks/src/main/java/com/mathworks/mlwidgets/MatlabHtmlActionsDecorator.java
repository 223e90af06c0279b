/*
 * Builds the context-menu action groups for an HTML view based on what was right-clicked.
 * getActionGroups reads the target data. A clicked link whose protocol is not matlab adds a group
 * of open-in-browser actions. Selected text adds the MatlabActions custom group plus Copy. If no
 * group was added by then, it falls back to navigation, find, zoom, file and page groups.
 * Browser-opening actions come from the injected strategies, and their menu labels come from a
 * resource bundle.
 */
package com.mathworks.mlwidgets;

import com.mathworks.html.ContextMenuTargetData;
import com.mathworks.html.DefaultHtmlActionsDecorator;
import com.mathworks.html.HtmlActionGroup;
import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.HtmlActions;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.html.OpenBrowserStrategies;
import com.mathworks.mlwidgets.html.OpenBrowserStrategy;
import com.mathworks.mlwidgets.html.OpenBrowserStrategyId;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;

public class MatlabHtmlActionsDecorator extends DefaultHtmlActionsDecorator {

    public static final String TAB_ACTIONS = "TabActions";

    public static final String OPEN_CURRENT_TAB_ID = "open-current-tab";
    public static final String OPEN_NEW_TAB_ID = "open-new-tab";
    public static final String OPEN_SYSTEM_BROWSER_ID = "open-system-browser";

    /**
     * This is the key under which the optional custom action is stored inside the PageActions
     * group.
     */
    public static final String CUSTOM_EMPTY_AREA_ACTION_ID = "CustomEmptyArea";

    // Strategies used to open browsers
    private final OpenBrowserStrategies fOpenBrowserStrategies;

    // The Action to add to the "EmptyArea" ActionGroup
    private final Action fCustomEmptyActionWrapper;

    private final MatlabActionLabels fMatlabActionLabels;

    /**
     * With no custom action, the PageActions group can only hold the standard view-source action.
     */
    public MatlabHtmlActionsDecorator(final OpenBrowserStrategies openBrowserStrategies) {
        this(openBrowserStrategies, null);
    }

    public MatlabHtmlActionsDecorator(
            final OpenBrowserStrategies openBrowserStrategies,
            final Action customEmptyActionWrapper) {
        fOpenBrowserStrategies = openBrowserStrategies;
        fCustomEmptyActionWrapper = customEmptyActionWrapper;
        fMatlabActionLabels = new MatlabActionLabels();
    }

    private static class MatlabActionLabels {
        private final ResourceBundle LABEL_BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.html.resources.RES_HTMLRenderer");

        /**
         * Keys are formed as "Action." plus the id, so OPEN_NEW_TAB_ID looks up
         * "Action.open-new-tab". ResourceBundle.getString throws MissingResourceException for an
         * absent key, and that exception would surface while a LinkClickedAction is being
         * constructed.
         */
        public String getActionLabel(final String actionID) {
            return LABEL_BUNDLE.getString("Action." + actionID);
        }

    }

    /**
     * Adapt the HtmlActionGroups for MATLAB.
     **/
    public HtmlActionGroups getActionGroups(HtmlActions standardHtmlActions, ContextMenuTargetData htmlTargetData) {
        String selectedText = htmlTargetData.getSelectedText();
        Url linkUrl = htmlTargetData.getLinkClickUrl();
        HtmlActionGroups actionGroups = new HtmlActionGroups();

        // Links with the matlab protocol get no tab actions, so right-clicking one falls through
        // to the selection or empty-area groups.
        if (linkUrl != null && !linkUrl.getProtocol().equals("matlab")) {
            // Not a matlab: link, so include tab actions
            actionGroups.addAllCustomActionGroups(createLinkClickedActions(linkUrl));
        }
        // A link click and a text selection can both contribute, and the link group is added
        // first.
        if(selectedText != null && !selectedText.isEmpty()) {
            actionGroups.addAllCustomActionGroups(createSelectedTextActions(standardHtmlActions));
        }
        // Empty-area groups appear only when neither branch above added a group. For example, a
        // right-click on an http link with no selection shows only the tab actions.
        if(actionGroups.getAllGroups().isEmpty()) {
            actionGroups.addAllCustomActionGroups(createEmptyAreaActionGroups(standardHtmlActions));
        }

        return actionGroups;
    }

    private static HtmlActionGroups createSelectedTextActions(HtmlActions standardHtmlActions) {
        HtmlActionGroups actionGroups = new HtmlActionGroups();

        // When there are no custom groups, only the copy group is added for the selection.
        HtmlActionGroups customActionGroups = standardHtmlActions.getCustomActionGroups();
        if(customActionGroups != null) {
            actionGroups.addCustomActionGroup(customActionGroups.getCustomActionGroup("MatlabActions"));
        }
        actionGroups.addCustomActionGroup(createCopyActionGroup(standardHtmlActions));

        return actionGroups;
    }

    private HtmlActionGroups createLinkClickedActions(final Url linkUrl) {
        HtmlActionGroups actionGroups = new HtmlActionGroups();
        actionGroups.addCustomActionGroup(createTabActionGroup(linkUrl));
        return actionGroups;
    }

    protected HtmlActionGroup createNavActionGroup(HtmlActions standardHtmlActions) {
        // A null map from createActionGroup produces a null group rather than an empty one. The
        // same convention holds for the file and copy groups.
        final Map<String, Action> navActionGroup = createActionGroup(standardHtmlActions, StandardHtmlActionId.GO_BACK, StandardHtmlActionId.GO_FORWARD);
        return navActionGroup == null ? null : new HtmlActionGroup("NavActions", navActionGroup);
    }

    private static HtmlActionGroup createFileActionGroup(HtmlActions standardHtmlActions) {
        final Map<String, Action> fileActionGroup = createActionGroup(standardHtmlActions, StandardHtmlActionId.PRINT, StandardHtmlActionId.SAVE_AS);
        return fileActionGroup == null ? null : new HtmlActionGroup("FileActions", fileActionGroup);
    }

    protected HtmlActionGroup createPageActionGroup(HtmlActions standardHtmlActions) {
        final Map<String, Action> standardGroup = createActionGroup(standardHtmlActions, StandardHtmlActionId.VIEW_SOURCE);
        // The standard map is copied so that adding the custom action leaves the returned map
        // untouched. The LinkedHashMap keeps view source ahead of the custom entry.
        final Map<String, Action> pageActionsGroup =  standardGroup == null ? new LinkedHashMap<String, Action>() : new LinkedHashMap<String, Action>(standardGroup);
        if (fCustomEmptyActionWrapper != null) {
            pageActionsGroup.put(CUSTOM_EMPTY_AREA_ACTION_ID, fCustomEmptyActionWrapper);
        }
        // The result is null only when neither view source nor a custom action is available.
        return pageActionsGroup.isEmpty() ? null : new HtmlActionGroup("PageActions", pageActionsGroup);
    }

    protected static HtmlActionGroup createCopyActionGroup(HtmlActions standardHtmlActions) {
        final Map<String, Action> copyActionGroup = createActionGroup(standardHtmlActions, StandardHtmlActionId.COPY);
        return copyActionGroup == null ? null : new HtmlActionGroup("CopyActions", copyActionGroup);
    }

    /**
     * Missing strategies are skipped, and the group is still returned, possibly with an empty map.
     * The insertion order fixes the menu order: current tab, new tab, system browser.
     */
    private HtmlActionGroup createTabActionGroup(final Url linkUrl) {
        final Map<String, Action> tabActions = new LinkedHashMap<String, Action>();
        final OpenBrowserStrategy currentTabOpenAction = fOpenBrowserStrategies.getOpenBrowserStrategy(OpenBrowserStrategyId.CURRENT_BROWSER);
        if(currentTabOpenAction != null) {
            tabActions.put(OPEN_CURRENT_TAB_ID, new LinkClickedAction(OPEN_CURRENT_TAB_ID, linkUrl, currentTabOpenAction));
        }
        final OpenBrowserStrategy newTabOpenAction = fOpenBrowserStrategies.getOpenBrowserStrategy(OpenBrowserStrategyId.NEW_TAB);
        if(newTabOpenAction != null) {
            tabActions.put(OPEN_NEW_TAB_ID, new LinkClickedAction(OPEN_NEW_TAB_ID, linkUrl, newTabOpenAction));
        }

        final OpenBrowserStrategy systemBrowserOpenAction = fOpenBrowserStrategies.getOpenBrowserStrategy(OpenBrowserStrategyId.SYSTEM_BROWSER);
        if(systemBrowserOpenAction != null) {
            tabActions.put(OPEN_SYSTEM_BROWSER_ID, new LinkClickedAction(OPEN_SYSTEM_BROWSER_ID, linkUrl, systemBrowserOpenAction));
        }
        return new HtmlActionGroup(TAB_ACTIONS, tabActions);
    }

    /**
     * Groups are added in menu order: navigation, find, zoom (when custom groups exist), file,
     * then page.
     */
    private HtmlActionGroups createEmptyAreaActionGroups(final HtmlActions standardHtmlActions) {
        HtmlActionGroups actions = new HtmlActionGroups();
        actions.addCustomActionGroup(createNavActionGroup(standardHtmlActions));
        actions.addCustomActionGroup(createFindActionGroup(standardHtmlActions));

        HtmlActionGroups customActionGroups = standardHtmlActions.getCustomActionGroups();
        if(customActionGroups != null) {
            actions.addCustomActionGroup(customActionGroups.getCustomActionGroup("ZoomActions"));
        }

        actions.addCustomActionGroup(createFileActionGroup(standardHtmlActions));
        actions.addCustomActionGroup(createPageActionGroup(standardHtmlActions));
        return actions;
    }

    /**
     * This is an inner, non-static class so that it can use the enclosing decorator's label
     * lookup. Its label is resolved once, at construction.
     */
    private class LinkClickedAction extends MJAbstractAction {

        private final Url iUrl;
        private final OpenBrowserStrategy iOpenBrowserStrategy;


        private LinkClickedAction(final String actionID, final Url linkUrl, final OpenBrowserStrategy openBrowserStrategy) {
            super(fMatlabActionLabels.getActionLabel(actionID));
            iUrl = linkUrl;
            iOpenBrowserStrategy = openBrowserStrategy;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Opens the URL captured when the menu was built, using the strategy chosen for this
            // entry.
            iOpenBrowserStrategy.openUrl(iUrl);
        }
    }
}
