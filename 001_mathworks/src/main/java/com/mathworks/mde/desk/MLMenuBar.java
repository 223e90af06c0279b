/*
 * Assembles the menu bar for a desktop frame: File, then Edit and Debug when wanted, then Desktop,
 * Window and Help. Each menu is a DTMenu subclass that fills itself in populate() and tags itself
 * and key items with merge tags. The Page Setup, Print, Print Selection, Delete and Find actions
 * are static placeholders. They are created on first use and shared by every menu bar. The F10
 * action is wrapped in a conditioned action. When the Debug menu is left out, debug key bindings
 * go straight into the bar's maps. blockEditKeyBindings swaps the actions of the Cut, Copy, Paste
 * and Select All items for keystroke-free ChildAction wrappers, and unblockEditKeyBindings puts
 * the parent actions back.
 */
package com.mathworks.mde.desk;

import com.mathworks.mde.vrd.LicenseActions;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MComponentInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.action.AbstractPageSetupAction;
import com.mathworks.widgets.action.AbstractPrintAction;
import com.mathworks.widgets.action.AbstractPrintSelectionAction;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.desk.DTClient;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTGroup;
import com.mathworks.widgets.desk.DTMenu;
import com.mathworks.widgets.desk.DTMenuBar;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.Desktop;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

class MLMenuBar extends DTMenuBar {
    /**
     * These static actions are created lazily in FileMenu.populate and EditMenu.populate and then
     * reused by every later menu bar.
     */
    private static Action sPageSetupAction;
    private static Action sPrintAction;
    private static Action sPrintSelectionAction;
    private static Action sDeleteAction;
    private static Action sFindAction;
    /**
     * Entries line up index by index with sEditItemTags. An entry stays null when that item or its
     * action was missing. The whole array is null while no blocking is in effect.
     */
    private ChildAction[] fBlockingActions;


    /**
     * The order here sets the index used for fBlockingActions.
     */
    private static final DTMenuMergeTag[] sEditItemTags = {
        DTMenuMergeTag.CUT,
        DTMenuMergeTag.COPY,
        DTMenuMergeTag.PASTE,
        DTMenuMergeTag.SELECT_ALL};

    /**
     * Under this key each blocking action stores the menu item it replaced, so unblocking can find
     * the item again.
     */
    private static final String EDIT_MENU_ITEM_KEY = "DesktopEditMenuItem";
 


    MLMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group) {
        super(desktop, frame, client, group);
    }

    
    //
    // populate - assemble the elements of this menu
    //
    protected void populate() {
        add(new FileMenu());

        // The Edit menu appears in the main frame, or in an undocked frame when the desktop asks
        // for it for this client.
        if (fFrame.isMainFrame() || ((MLDesktop)fDesktop).includeEditMenuWhenUndocked(fClient)) {
            add(new EditMenu());
        }
        
        // wrap the F10 action so that it is conditioned
        InputMap map = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        Object actionKey = map.get(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
        if (actionKey != null) {
            ActionMap actionMap = getActionMap();
            Action action = actionMap.get(actionKey);
            if (action != null) {
                // Only the action map entry is replaced, under the same key, so the F10 keystroke
                // still resolves to it but now reaches the wrapper.
                actionMap.put(actionKey, new F10ConditionedAction(action));
            }
        }

        if (fFrame.isMainFrame() || ((MLDesktop)fDesktop).includeDebugMenuWhenUndocked(fClient)) {
            add(new DebugMenu());
        } else {
            // Without a Debug menu, add the debug actions directly to the input and action maps
            MComponentInputMap iMap = new MComponentInputMap(this);
            DebugActions.addDebugActionsToInputMap(iMap, false);
            iMap.setParent(map);
            setInputMap(WHEN_IN_FOCUSED_WINDOW, iMap);
            DebugActions.addDebugActionsToActionMap(getActionMap(), false);
        }

        // The Desktop menu is added only without a toolstrip, and only if this is the main frame
        // or a main frame exists.
        if (!fDesktop.useToolstrip() && (fFrame.isMainFrame() || fDesktop.hasMainFrame())) {
            add(fFrame.getDesktopMenu());
        }

        add(fFrame.getWindowMenu());
        add(new HelpMenu((MLDesktop)fDesktop, fFrame, fClient, fGroup));
    }
    

    void blockEditKeyBindings() {
        // Without an Edit menu there is nothing to block, so the method returns and
        // fBlockingActions is left as it was.
        JMenu editMenu = findMenu(this, DTMenuMergeTag.EDIT);
        if (editMenu == null) {
            return;
        }

        // A previous block is undone first. Otherwise items would report the earlier wrappers as
        // their actions, and those wrappers would get wrapped again.
        if (fBlockingActions != null) {
            unblockEditKeyBindings();
        }

        fBlockingActions = new ChildAction[sEditItemTags.length];
        for (int i = 0; i < sEditItemTags.length; i++) {
            JMenuItem item = DTMenu.findItem(editMenu, sEditItemTags[i]);
            if (item == null) {
                continue;
            }

            Action itemAction = item.getAction();
            if (itemAction == null) {
                continue;
            }

            // The wrapper keeps the item tied to its original action as parent. Clearing the
            // accelerator, the accelerator list and the AcceleratorList value removes the item's
            // keystrokes.
            fBlockingActions[i] = new ChildAction(itemAction);
            fBlockingActions[i].setAccelerator(null);
            fBlockingActions[i].setAccelerators(null);
            fBlockingActions[i].putValue("AcceleratorList", ChildAction.NULL_VALUE);
            fBlockingActions[i].putValue(EDIT_MENU_ITEM_KEY, item);
            item.setAction(fBlockingActions[i]);
        }
    }

    void unblockEditKeyBindings() {
        if (fBlockingActions != null) {
            for (ChildAction fBlockingAction : fBlockingActions) {
                if (fBlockingAction == null) continue;

                JMenuItem editItem = (JMenuItem) fBlockingAction.getValue(EDIT_MENU_ITEM_KEY);
                // The original action is restored only if the item still holds this wrapper; an
                // action set on it meanwhile is left in place. The wrapper is detached from its
                // parent either way.
                if ((editItem != null) && (editItem.getAction() == fBlockingAction)) {
                    editItem.setAction(fBlockingAction.getParent());
                }
                fBlockingAction.setParent(null);
            }
            fBlockingActions = null;
        }
    }

    
    class FileMenu extends DTMenu {
        FileMenu() {
            super(fDesktop.getString("menu.File"), true);
            setName("DesktopFileMenu");
            populateIfNecessary();

            // The tag is set after populateIfNecessary has already run in this constructor.
            DTMenuMergeTag.FILE.setTag(this);
        }

        protected void populate() {
            final MLDesktop desktop = (MLDesktop)fDesktop;

            // New
            add(new NewMenu());

            // Open...
            add(desktop.getOpenAction());

            // Close <desktop>
            if (fFrame.isMainFrame() && !desktop.startedWithMainFrame()) {
                // Close Desktop is offered only in the main frame, and only when the desktop did
                // not start with a main frame.
                add(desktop.getCloseDesktopAction());
            }

            // Close 
            addFileCloseItems(this);

            // --------------------
            addSeparator();

            // Import...
            add(desktop.getImportAction());

            // Save Workspace As...
            add(desktop.getSaveWorkspaceAction());

            // --------------------
            addSeparator();

            // Set Path...
            add(desktop.getSetPathAction());

            // Preferences...
            add(desktop.getPreferencesAction());

            // --------------------
            addSeparator();

            // Page Setup...
            if (sPageSetupAction == null) {
                // These placeholders share an empty actionPerformed. Page Setup and Print
                // Selection start disabled, while Print keeps its default enabled state. Each is
                // tagged with its merge tag once, at creation.
                sPageSetupAction = new AbstractPageSetupAction() {
                        public void actionPerformed(ActionEvent ae) { }
                        };
                sPageSetupAction.setEnabled(false);
                MLMenuMergeTag.PAGE_SETUP.setTag(sPageSetupAction);
            }
            add(sPageSetupAction);

            // Print...
            if (sPrintAction == null) {
                sPrintAction = new AbstractPrintAction() {
                        public void actionPerformed(ActionEvent ae) { }
                        };
                MLMenuMergeTag.PRINT.setTag(sPrintAction);
            }
            add(sPrintAction);

            // Print Selection...
            if (sPrintSelectionAction == null) {
                sPrintSelectionAction = new AbstractPrintSelectionAction() {
                        public void actionPerformed(ActionEvent ae) { }
                        };
                sPrintSelectionAction.setEnabled(false);
                MLMenuMergeTag.PRINT_SELECTION.setTag(sPrintSelectionAction);
            }
            add(sPrintSelectionAction);

            // Recent files... (list of files recently viewed or edited in the Editor)
            List reopenActions = desktop.getRecentFiles().getReopenActions("Editor");
            // The separator and recent items appear only if the Editor has reopen actions. Only
            // the first nine get a numeric mnemonic. For example, the third item reads "&3 " plus
            // its path shortened with a limit of 25 and is named RecentFile3MenuItem; the tenth
            // has no prefix.
            if (!reopenActions.isEmpty()) {
                addSeparator();
                for (int i = 0; i < reopenActions.size(); i++) {
                    Action action = (Action)reopenActions.get(i);
                    String name = (String)action.getValue(Action.SHORT_DESCRIPTION);
                    name = FileUtils.truncatePathname(name, 25);
                    if (i < 9) {
                        name = "&" + (i + 1) + " " + name;
                    }
                    // The item is built from the name and only listens to the action, so it does
                    // not follow the action's enabled state or other properties.
                    MJMenuItem menuItem = new MJMenuItem(name);
                    menuItem.setName("RecentFile" + (i+1) + "MenuItem");
                    menuItem.addActionListener(action);
                    add(menuItem);
                }
            }

            // --------------------
            addSeparator();

            // Quit...
            add(desktop.getQuitAction());
        }
    }
    
    // --------------------------------------------------------------------

    class NewMenu extends DTMenu {
        NewMenu() {
            super(MLDesktop.sMLRes.getString("menu.New"), true);
            setName("DesktopNewMenu");
            // Here the merge tag is set before population, unlike FileMenu.
            DTMenuMergeTag.NEW.setTag(this);
            populateIfNecessary();
        }

        protected void populate() {
            final MLDesktop desktop = (MLDesktop)fDesktop;

            // Script
            add(desktop.getNewBlankMFileAction());

            // Function
            add(desktop.getNewFunctionMFileAction());

            // Class
            add(desktop.getNewClassMFileAction());
            
            // Live Task
            add(desktop.getNewLiveTaskClass());

            // Unit Test
            add(desktop.getNewTestClassMFileAction());

            // Enumeration
            add(desktop.getNewEnumerationMFileAction());

            // System Object
            add(desktop.getNewSystemMFileAction());

            add(desktop.getNewFigureAction());

            add(desktop.getNewVariableAction());

            // Model
            add(desktop.getNewModelAction());

            // Only one separator precedes the project actions, whichever of the two plugins is
            // present.
            if (MLDesktop.hasCompilerPlugin() || MLDesktop.hasCodeGenerationPlugin()) {
                addSeparator();
            }
            
            if (MLDesktop.hasCompilerPlugin()) {
	            // A project action is added only when the factory returns one for the name.
	            Action newDeploymentProjectAction = ProjectActionFactory.getAction("NewDeploymentProjectAction");
	            if (newDeploymentProjectAction != null) {
	                add(newDeploymentProjectAction);
	            }
	        }

            if (MLDesktop.hasCodeGenerationPlugin()) {
                // Code Generation Project;
                Action newCodeGenerationProjectAction = ProjectActionFactory.getAction("NewCodeGenerationProjectAction");
                if (newCodeGenerationProjectAction != null)
                    add(newCodeGenerationProjectAction);
            }

            if (MLDesktop.hasSimulinkProjectPlugin()) {
                final Action newSimulinkProjectAction = createNewSimulinkProjectAction();

                if (newSimulinkProjectAction != null)
                    add(newSimulinkProjectAction);
            }
        }

        /**
         * Returns null if the class cannot be found, if construction throws, or if the instance is
         * not an MJAbstractAction.
         */
        private Action createNewSimulinkProjectAction() {
            final Class<?> actionClass;

            try {
                actionClass = Class.forName("com.mathworks.toolbox.slproject.project.GUI.canvas.actions.NewProjectFromMatlab");
            } catch (ClassNotFoundException e) {
                return null;
            }

            if (actionClass == null)
                return null;

            Action action = null;

            try {
                Object actionCandidate = actionClass.newInstance();

                if (actionCandidate instanceof MJAbstractAction)
                    action = (Action) actionCandidate;
            } catch (Exception e) {
                // Fail silently.
            }

            return action;
        }
    }
    
    
    // --------------------------------------------------------------------

    class EditMenu extends DTMenu {
        EditMenu() {
            super(fDesktop.getString("menu.Edit"), true);
            setName("DesktopEditMenu");
            DTMenuMergeTag.EDIT.setTag(this);
        }

        protected void populate() {
            final MLDesktop desktop = (MLDesktop)fDesktop;

            // Undo...
            add(sUndoAction);

            // Redo...
            add(sRedoAction);

            // ------------------
            addSeparator();

            // Cut
            add(sCutAction);
            
            // Copy
            add(sCopyAction);
            
            // Paste
            add(sPasteAction);

            // Paste Special
            add(desktop.getPasteSpecialAction());

            // ------------------
            addSeparator();

            // Select All
            add(sSelectAllAction);

            // Delete
            if (sDeleteAction == null) {
                // Just an empty place keeper
                sDeleteAction = new PlaceHolderAction("delete-next", MLMenuMergeTag.DELETE, "Delete");
            }
            add(sDeleteAction);

            // ------------------
            addSeparator();

            // Find...
            if (sFindAction == null) {
                // Just an empty place keeper
                sFindAction = new PlaceHolderAction("find-and-replace", MLMenuMergeTag.FIND, "Find");
            }
            add(sFindAction);

            // Find Files...
            add(desktop.getFindFilesAction());
    
            // ------------------
            addSeparator();

            // Clear Command Window
            add(desktop.getClearCommandAction());

            // Clear Command History
            add(desktop.getClearHistoryAction());

            // Clear Workspace
            add(desktop.getClearWorkspaceAction());
        }
    }
    
    
    // --------------------------------------------------------------------

    static class DebugMenu extends DTMenu {
        DebugMenu() {
            super(MLDesktop.sMLRes.getString("menu.Debug"), true);
            setName("DesktopDebugMenu");
            populateIfNecessary();
            MLMenuMergeTag.DEBUG.setTag(this);
        }
    
        protected void populate() {
            final MJCheckBoxMenuItem cbItem = new MJCheckBoxMenuItem(DebugActions.getEnableGraphicalDebugAction());
            // add() returns the created menu item, so the merge tags here mark items rather than
            // actions.
            MLMenuMergeTag.ENABLE_GRAPHICAL_DEBUG.setTag(add(cbItem));

            // Add a separator
            addSeparator();

            // Add any actions from the debugger
            final DebuggerManager debugger = DebuggerManager.getInstance();
            MLMenuMergeTag.STEP.setTag(add(debugger.getStepAction()));
            MLMenuMergeTag.STEP_IN.setTag(add(debugger.getStepInAction()));
            MLMenuMergeTag.STEP_OUT.setTag(add(debugger.getStepOutAction()));
            MLMenuMergeTag.CONTINUE.setTag(add(debugger.getContinueAction()));
            
            // ---------------------
            addSeparator();
            MLMenuMergeTag.CLEAR_BREAKPOINTS.setTag(add(DebugActions.getClearAllBkptsAction()));

            // ---------------------
            addSeparator();
            MLMenuMergeTag.EXIT_DEBUG.setTag(add(debugger.getExitDebugAction()));
        }
    }
    
    
    // --------------------------------------------------------------------

    static class LicensingMenu extends DTMenu {
        private final MLDesktop iDesktop;
        private final Action[] fActions;
        private final LicenseActions fLicActions;

        LicensingMenu(MLDesktop desktop, LicenseActions licActions) {
            super(MLDesktop.sMLRes.getString("menu.Licensing"), true);
            iDesktop = desktop;
            fLicActions = licActions;
            // The licensing actions are fetched once, at construction, and reused by every
            // populate call.
            fActions = fLicActions.getActions(MLDesktop.sMLRes);
            setName("DesktopLicensingMenu");
            MLMenuMergeTag.LICENSING.setTag(this);
        }

        protected void populate() {
            for (Action action : fActions) {
                add(action);
                // A separator is added only after those actions that the LicenseActions object
                // says need one.
                if (fLicActions.doesSeparatorFollow(action)) {
                    addSeparator();
                }
            }
            // The borrow action, set off by its own separator, is appended only when license
            // borrowing is enabled.
            if (iDesktop.isLicenseBorrowingEnabled()) {
                addSeparator();
                add(iDesktop.getLicenseBorrowAction());
            }
        }
    }

    static class TutorialsMenu extends DTMenu {
        private final MLDesktop iDesktop;
        TutorialsMenu(MLDesktop desktop) {
            super(MLDesktop.sMLRes.getString("menu.Tutorials"), true);
            iDesktop = desktop;
            setName("DesktopTutorialsMenu");
            MLMenuMergeTag.TUTORIALS.setTag(this);
        }

        protected void populate() {
            add(iDesktop.getVisitMLTutorialsAction());
            add(iDesktop.getVisitSLTutorialsAction());
        }
    }

    static class HelpMenu extends DTMenu {
        private final MLDesktop iDesktop;
        private final DTFrame iFrame;
        private final DTClient iClient;
        private final DTGroup iGroup;

        HelpMenu(MLDesktop desktop, DTFrame frame, DTClient client, DTGroup group) {
            super(MLDesktop.sMLRes.getString("menu.Help"), true);
            iDesktop = desktop;
            iFrame = frame;
            iClient = client;
            iGroup = group;
            setName("DesktopHelpMenu");
            populateIfNecessary();
            MLMenuMergeTag.HELP.setTag(this);
        }

        protected void populate() {
            // extraSeparator is set true unconditionally after the Tutorials menu, so the
            // separator before Terms of Use is always added.
            boolean extraSeparator = false;

            // Product Help and the function browser are listed only when no toolstrip is used.
            if (!iDesktop.useToolstrip()) {
                // Product Help...
                add(iDesktop.getProductHelpAction());

                add(iDesktop.getFunctionBrowserAction());
            }

            // Desktop Help...
            if (iFrame.isMainFrame()) {
                add(iDesktop.getDesktopHelpAction());
                extraSeparator = true;
            }

            // A component help entry is added only when the desktop has one for this client and
            // group.
            Action action = iDesktop.getComponentHelpAction(iClient, iGroup);
            if (action != null) {
                add(action);
                extraSeparator = true;
            }

            // Check for Updates, and the Licensing and Tutorials menus that their merge tags place here
            add(iDesktop.getCheckForUpdatesAction());
            // Each populate call builds fresh Licensing and Tutorials submenus, using license
            // actions obtained from the factory at that time.
            add(new LicensingMenu(iDesktop, com.mathworks.mde.vrd.LicenseActionsFactory.getLicenseActions()));
            add(new TutorialsMenu(iDesktop));
            extraSeparator = true;

            if (extraSeparator) {
                addSeparator();
            }

            add(iDesktop.getTermsOfUseAction());
            add(iDesktop.getPatentsAction());
            add(iDesktop.getAboutAction());
        }
    }

    // --------------------------------------------------------------------
    //

    private static class PlaceHolderAction extends MJAbstractAction {
        public PlaceHolderAction(final String keyName, final DTMenuMergeTag mergeTag, final String name) {
            // The action is registered for keyName under "MATLABDesktop", and then its key binding
            // is cleared. It holds the binding entry but carries no keystroke; it is then tagged,
            // named and disabled.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", keyName, this);
            MatlabKeyBindings.getManager().clearKeyBinding(this);
            mergeTag.setTag(this);
            setComponentName(name);
            setEnabled(false);
        }

        /**
         * The placeholder does nothing when triggered.
         */
        public void actionPerformed(ActionEvent e) {
        }
    }
}
