/*
 * Adds MATLAB-specific items to an editor's menus. contribute builds a per-editor
 * MatlabMenuContribution, which fills the File menu (publish), the Debug menu (run/continue, run
 * configurations, go until cursor) and the Tools menu (profiler). Then, for MATLAB code files or
 * buffers only, it adds the three breakpoint actions to the Debug menu. Item labels depend on
 * whether the editor is a buffer, dirty, or a saved file, so they are rebuilt when the owning menu
 * opens and when the editor reports debug-mode or dirty-state changes. The static factories
 * createGoUntilAction and createRunOrContinueAction are also used by the key binding contributor.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.jidesoft.swing.JideMenu;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorMenuGroupID;
import com.mathworks.matlab.api.editor.EditorMenuID;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuContext;
import com.mathworks.matlab.api.menus.MenuContributor;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.editor.EditorAction;
import com.mathworks.mde.editor.EditorStartup;
import com.mathworks.mde.editor.MatlabBusyIdleStateManager;
import com.mathworks.mde.profiler.OldProfiler;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.debug.RunOrContinueAction;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.desk.DTMenuBoundary;
import com.mathworks.widgets.editor.SelfRemovingEditorEventListener;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.commons.lang.Validate;

public class MatlabMenuContributor implements MenuContributor<Editor> {

    /**
     * Component names given to the run and publish configuration submenus that createMenu builds.
     */
    public static final String RUN_CONFIGURATIONS_MENU_NAME = "RunConfigurationsMenu";
    public static final String PUBLISH_CONFIGURATIONS_MENU_NAME = "PublishConfigurationsMenu";
    /**
     * Action descriptors identified by action ID; the factories below call getAction() on them and
     * attach their own observer, enabled state or label.
     */
    public static final EditorAction RUN_OR_CONTINUE = new EditorAction("debug-continue");
    public static final EditorAction PUBLISH = new EditorAction("publish-to-default-format");
    public static final EditorAction GO_UNTIL_CURSOR = new EditorAction("go-until-cursor");
    public static final EditorAction OPEN_PROFILER = new EditorAction("launch-profiler");
    /**
     * Localized labels; several entries are MessageFormat patterns filled with the editor's short
     * name or a configuration or file name.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(MatlabMenuContributor.class.getPackage().getName() + ".resources.RES_matlab");

    public Class<Editor> getContributionTarget() {
        return Editor.class;
    }

    @Override
    public void contribute(final Editor editor, final MenuContext context) {
        // The per-editor contribution runs for every editor, not just MATLAB code, because
        // Run/Continue only needs a file-backed editor; the checks inside it decide what else is
        // added.
        new MatlabMenuContribution(editor, context).contribute();

        if (!MatlabPluginUtils.isMatlabCodeFileOrBuffer(editor)) {
            return;
        }

        MenuBuilder debug = context.getBuilder(EditorMenuID.DEBUG);
        debug.add(EditorMenuGroupID.DEBUG_BREAKPOINTS_GROUP, MatlabDebugActions.createSetClearBreakpointAction(editor));
        debug.add(EditorMenuGroupID.DEBUG_BREAKPOINTS_GROUP, MatlabDebugActions.createSetConditionalBreakpointAction(editor));
        debug.add(EditorMenuGroupID.DEBUG_BREAKPOINTS_GROUP, MatlabDebugActions.createEnableDisableBreakpointAction(editor));
        debug.add(EditorMenuGroupID.DEBUG_BREAKPOINTS_GROUP, new DTMenuBoundary(MLMenuMergeTag.CLEAR_BREAKPOINTS));
    }

    @Override
    public void contributeToContextMenu(final Editor editor, final MenuBuilder contextMenu) {
        // Go until cursor is offered in the context menu only for saved MATLAB code files, not
        // unsaved buffers, and only while debug mode is on when the menu is built.
        if (!MatlabPluginUtils.isMatlabCodeFile(editor) || !EditorStartup.getInDebugMode()) {
            return;
        }

        contextMenu.add(EditorMenuGroupID.CONTEXT_DEBUG_GROUP, createGoUntilAction(editor));
    }

    public static EditorAction.ObservableAction createGoUntilAction(final Editor editor) {
        Validate.notNull(editor, "'editor' cannot be null");

        // When the action fires, its observer runs runUntilCursor on this editor.
        final EditorAction.ObservableAction action = GO_UNTIL_CURSOR.getAction();
        action.setObserver(new Observer() {
            public void update(Observable o, Object arg) {
                MatlabPluginUtils.runUntilCursor(editor);
            }
        });

        // Keeps the enabled state in step with debug mode; on DEBUG_MODE_CHANGED it follows debug
        // mode alone, without the busy check applied below at creation.
        new SelfRemovingEditorEventListener(editor) {
            public void handleEventOccurred(EditorEvent ev) {
                if (ev == EditorEvent.DEBUG_MODE_CHANGED) {
                    action.setEnabled(EditorStartup.getInDebugMode());
                }
            }
        };

        // Initial state requires both debug mode and an idle MATLAB, so debug mode with a busy
        // session starts disabled.
        action.setEnabled(EditorStartup.getInDebugMode() && !MatlabBusyIdleStateManager.getInstance().isBusy());

        MLMenuMergeTag.GO_UNTIL_CURSOR.setTag(action);

        return action;
    }

    /**
     * RunAction supplies the run behaviour, enabled state and label that the RunOrContinueAction
     * wraps for this editor.
     */
    static MJAbstractAction createRunOrContinueAction(final Editor editor) {
        return new RunOrContinueAction(new RunAction(editor), editor);
    }

    /**
     * The run half of run-or-continue, bound to one editor.
     */
    private static class RunAction extends MJAbstractAction {
        private final Editor fEditor;

        private RunAction(final Editor editor) {
            fEditor = editor;
            // Registers key binding and action info under RUN_OR_CONTINUE's context and action
            // IDs, with this instance as the action.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(RUN_OR_CONTINUE.getAction().getContextID(), RUN_OR_CONTINUE.getAction().getActionID(), this);
        }

        @Override
        public void actionPerformed(final ActionEvent ignored) {
            // Runs the editor's default run configuration; the event itself is not used.
            MatlabPluginUtils.executeDefaultConfiguration(fEditor, RunConfiguration.TYPE);
        }

        @Override
        public boolean isEnabled() {
            // Recomputed on each query, so enablement follows the editor's current file type.
            return MatlabPluginUtils.isMatlabCodeFileOrBuffer(fEditor);
        }

        @Override
        public String getName() {
            // this is the label of the run menu item, except when the file is not MATLAB code, in which case we display "Continue"
            return getRunMenuItemLabel(fEditor);
        }

        /**
         * Branches in order: a non-MATLAB editor takes the debugger's continue action name, and a
         * buffer gets the fixed save-and-run label. A dirty file gets the save-and-run pattern
         * filled with its run configuration name or file name, and a clean file gets the plain run
         * pattern with the same name. The buffer test comes before the dirty test, so a dirty
         * buffer still gets the fixed label.
         */
        private String getRunMenuItemLabel(final Editor editor) {
            String name;
            if (!MatlabPluginUtils.isMatlabCodeFileOrBuffer(editor)) {
                name = ((ExtendedAction) DebuggerManager.getInstance().getContinueActionNoEcho()).getName();
            } else if (editor.isBuffer()) {
                name = BUNDLE.getString("menuitem.Debug.SaveandRun");
            } else if (editor.isDirty()) {
                name = MessageFormat.format(BUNDLE.getString("menuitem.Debug.SaveandRunDynamic"), ConfigurationUtils.getConfigurationNameOrFileName(MatlabPluginUtils.getBackingFile(editor), RunConfiguration.TYPE));
            } else {
                name = MessageFormat.format(BUNDLE.getString("menuitem.Debug.Run"), ConfigurationUtils.getConfigurationNameOrFileName(MatlabPluginUtils.getBackingFile(editor), RunConfiguration.TYPE));
            }
            return name;
        }
    }

    /**
     * stores state related to the current editor instance, so we don't have to keep passing it around to all the menu methods.
     */
    private static class MatlabMenuContribution {

        private Editor fEditor;
        private MenuContext fContext;
        /**
         * Stays null unless the editor is or will be backed by a file; contributeToDebugMenu
         * checks for that before adding it.
         */
        private MJAbstractAction fRunOrContinueAction;
        /**
         * The publish action and both configuration menu actions exist only for MATLAB code files
         * or buffers and are null otherwise; the publish label updaters are reached only under
         * that same condition.
         */
        private final EditorAction.ObservableAction fPublishAction;
        private final JideMenuAction fRunConfigMenuAction;
        /**
         * Set by contributeToToolsMenu, so it is null until contribute runs and stays null for
         * non-MATLAB editors.
         */
        private EditorAction.ObservableAction fProfilerAction;
        private JideMenuAction fPublishConfigMenuAction;

        private MatlabMenuContribution(final Editor editor, MenuContext context) {

            fEditor = editor;
            fContext = context;

            if (StorageLocationUtils.isOrWillBeBackedByFile(editor.getStorageLocation())) {
                // any file that is backed by a file can be run or continued:
                fRunOrContinueAction = createRunOrContinueAction(editor);
            }

            if (MatlabPluginUtils.isMatlabCodeFileOrBuffer(fEditor)) {
                // only files with MATLAB code can run or publish:
                fRunConfigMenuAction = new JideMenuAction();
                // Each label setter runs after its action is created, since it calls setName on
                // it; updatePublishMenuItemLabel likewise needs fPublishAction assigned first.
                updateRunConfigurationsMenuItemLabel();
                fPublishAction = createPublishAction(editor);
                fPublishConfigMenuAction = new JideMenuAction();
                updatePublishMenuItemLabel();
                updatePublishConfigurationsMenuItemLabel();
            } else {
                // The final fields must be assigned on this branch too, hence the explicit nulls.
                fRunConfigMenuAction = null;
                fPublishAction = null;
                fPublishConfigMenuAction = null;
            }
        }

        /**
         * Order matters: contributeToToolsMenu creates fProfilerAction, which updateActionStates
         * then labels; run earlier, the profiler label would be skipped.
         */
        private void contribute() {
            contributeToFileMenu();
            contributeToDebugMenu();
            contributeToToolsMenu();
            listenToEditorChanges();
            updateActionStates();
        }

        private void contributeToFileMenu() {
            if (!MatlabPluginUtils.isMatlabCodeFileOrBuffer(fEditor)) {
                // don't show the file menu stuff if this isn't .m file
                return;
            }

            final MenuBuilder file = fContext.getBuilder(EditorMenuID.FILE);
            // add listener to update menu item labels
            addFileMenuListener(file);
            file.add(EditorMenuGroupID.FILE_SAVE_GROUP, fPublishAction);
            file.add(EditorMenuGroupID.FILE_SAVE_GROUP, createPublishMenu());
        }

        private void contributeToDebugMenu() {
            final MenuBuilder debugMenu = fContext.getBuilder(EditorMenuID.DEBUG);

            // add listener to update the "what" part of "Run X" menu item
            addDebugMenuListener(debugMenu);

            if (fRunOrContinueAction != null) {
                // only add the Run/Continue action if the editor is or will be backed by a file:
                MLMenuMergeTag.CONTINUE.setTag(fRunOrContinueAction);
                debugMenu.add(EditorMenuGroupID.DEBUG_RUN_GROUP, fRunOrContinueAction);
            }

            if (MatlabPluginUtils.isMatlabCodeFileOrBuffer(fEditor)) {
                // only files with MATLAB code can run or publish:
                // this is where the Run submenu actually gets created:
                debugMenu.add(EditorMenuGroupID.DEBUG_RUN_GROUP, createRunMenu());
            }

            // Go until cursor needs a saved MATLAB code file, so unsaved buffers do not get it.
            if (MatlabPluginUtils.isMatlabCodeFile(fEditor)) {
                debugMenu.add(EditorMenuGroupID.DEBUG_RUN_GROUP, createGoUntilAction(fEditor));
            }
        }

        /**
         * Both submenus come from createMenu and differ only in label action, component name and
         * configuration type.
         */
        private JideMenu createPublishMenu() {
            return createMenu(fPublishConfigMenuAction, PUBLISH_CONFIGURATIONS_MENU_NAME, PublishConfiguration.TYPE);
        }

        private JideMenu createRunMenu() {
            return createMenu(fRunConfigMenuAction, RUN_CONFIGURATIONS_MENU_NAME, RunConfiguration.TYPE);
        }

        private void addDebugMenuListener(final MenuBuilder debugMenu) {
            // Rebuilds the run-configurations label each time the Debug menu opens, using the
            // editor's short name as it is at that moment.
            debugMenu.getMenu().addMenuListener(new MenuListener() {
                @Override
                public void menuCanceled(final MenuEvent event) {
                }

                @Override
                public void menuDeselected(final MenuEvent event) {
                }

                @Override
                public void menuSelected(final MenuEvent event) {
                    updateRunConfigurationsMenuItemLabel();
                }
            });
        }

        private void addFileMenuListener(final MenuBuilder fileMenu) {
            // On each File menu opening both publish labels are rebuilt from the editor's current
            // buffer, dirty and naming state.
            fileMenu.getMenu().addMenuListener(new MenuListener() {
                @Override
                public void menuCanceled(final MenuEvent event) {
                }

                @Override
                public void menuDeselected(final MenuEvent event) {
                }

                @Override
                public void menuSelected(final MenuEvent event) {
                    updatePublishMenuItemLabel();
                    updatePublishConfigurationsMenuItemLabel();
                }
            });
        }

        private void contributeToToolsMenu() {
            if (MatlabPluginUtils.isMatlabCodeFileOrBuffer(fEditor)) {
                final MenuBuilder tools = fContext.getBuilder(EditorMenuID.TOOLS);
                fProfilerAction = createProfilerAction();
                tools.add(EditorMenuGroupID.TOOLS_REPORT_GROUP, fProfilerAction);
            }
        }

        /**
         * Only debug-mode and dirty-state events trigger a refresh; updateActionStates relabels
         * only the profiler item.
         */
        private void listenToEditorChanges() {
            new SelfRemovingEditorEventListener(fEditor) {
                public void handleEventOccurred(EditorEvent event) {
                    if (event == EditorEvent.DEBUG_MODE_CHANGED || event == EditorEvent.DIRTY_STATE_CHANGED) {
                        updateActionStates();
                    }
                }
            };
        }

        private void updateActionStates() {
            if (MatlabPluginUtils.isMatlabCodeFileOrBuffer(fEditor) && fProfilerAction != null) {

                // A dirty editor shows the save-and-profile label, matching showProfiler, which
                // negotiates a save before profiling.
                fProfilerAction.setName(fEditor.isDirty() ? BUNDLE.getString("menuitem.Tools.SaveAndProfiler") : BUNDLE.getString("menuitem.Tools.Profiler"));
            }
        }

        private static EditorAction.ObservableAction createPublishAction(final Editor editor) {
            EditorAction.ObservableAction publishAction = PUBLISH.getAction();
            publishAction.setObserver(new Observer() {
                public void update(Observable o, Object arg) {
                    // Runs the editor's default publish configuration.
                    MatlabPluginUtils.executeDefaultConfiguration(editor, PublishConfiguration.TYPE);
                }
            });
            return publishAction;
        }

        private EditorAction.ObservableAction createProfilerAction() {
            EditorAction.ObservableAction profilerAction = OPEN_PROFILER.getAction();
            profilerAction.setObserver(new Observer() {
                public void update(Observable o, Object arg) {
                    showProfiler();
                }
            });
            return profilerAction;
        }

        private void showProfiler() {
            // If negotiateSave returns false nothing is profiled; otherwise the storage location
            // is cast to FileStorageLocation to read the file name.
            if (fEditor.negotiateSave()) {
                String fileToBeProfiled = ((FileStorageLocation) fEditor.getStorageLocation()).getFile().getName();
                // strip off the first dot and anything that follows it
                int firstDotIndex = fileToBeProfiled.indexOf('.');
                if (firstDotIndex != -1) {
                    fileToBeProfiled = fileToBeProfiled.substring(0, firstDotIndex);
                }
                // The profiler's command text is set to that name before the profiler is opened.
                OldProfiler.setCommandText(fileToBeProfiled);
                OldProfiler.invoke();
            }
        }

        /**
         * Builds a submenu whose label comes from menuItemAction and whose popup is filled by a
         * customizer for the given configuration type.
         */
        private JideMenu createMenu(final Action menuItemAction, final String menuName, final AbstractFileConfiguration.Type<?> type) {
            final JideMenu menu = new JideMenu(menuItemAction);

            menu.setName(menuName);

            menu.setPopupMenuCustomizer(MatlabPluginUtils.createMenuCustomizer(fEditor, type));

            final MenuListener listener = new MenuListener() {
                public void menuCanceled(final MenuEvent event) {
                }

                public void menuDeselected(final MenuEvent event) {
                }

                // The customizer is reapplied to the popup on every opening rather than once; the
                // null check covers the state after cleanup has cleared it.
                public void menuSelected(final MenuEvent event) {
                    if (menu.getPopupMenuCustomizer() != null) {
                        JPopupMenu popupMenu = ((JMenu) event.getSource()).getPopupMenu();
                        menu.getPopupMenuCustomizer().customize(popupMenu);
                    }
                }
            };

            menu.addMenuListener(listener);

            // On cleanup of this editor-bound listener, the customizer and menu listener are
            // detached, so the menu no longer calls back into this editor.
            new SelfRemovingEditorEventListener(fEditor) {
                public void cleanup() {
                    menu.setPopupMenuCustomizer(null);
                    menu.removeMenuListener(listener);
                }
            };
            return menu;
        }

        private void updateRunConfigurationsMenuItemLabel() {
            if (fRunConfigMenuAction != null) {
                // The action is null for non-MATLAB editors, in which case no label is set;
                // otherwise the pattern is filled with the editor's short name.
                fRunConfigMenuAction.setName(MessageFormat.format(BUNDLE.getString("menuitem.Debug.RunConfigurations"), fEditor.getShortName()));
            }
        }

        private void updatePublishConfigurationsMenuItemLabel() {
            // Reached only for MATLAB code files or buffers, where fPublishConfigMenuAction is
            // non-null.
            fPublishConfigMenuAction.setName(MessageFormat.format(BUNDLE.getString("menuitem.File.PublishConfigurations"), fEditor.getShortName()));
        }

        private void updatePublishMenuItemLabel() {
            // File backing is asserted first because getBackingFile is used in the dirty and clean
            // branches below.
            MatlabPluginUtils.assertIsOrWillBeBackedByFile(fEditor);
            final String menuText;
            // Same branch order as the run label: buffer first, then dirty, then clean, so a dirty
            // buffer gets the fixed save-and-publish label.
            if (fEditor.isBuffer()) {
                menuText = BUNDLE.getString("menuitem.File.Publish.SaveAndPublish");
            } else if (fEditor.isDirty()) {
                menuText = MessageFormat.format(BUNDLE.getString("menuitem.File.Publish.SaveAndPublishDynamic"), ConfigurationUtils.getConfigurationNameOrFileName(MatlabPluginUtils.getBackingFile(fEditor), PublishConfiguration.TYPE));
            } else {
                menuText = MessageFormat.format(BUNDLE.getString("menuitem.File.Publish"), ConfigurationUtils.getConfigurationNameOrFileName(MatlabPluginUtils.getBackingFile(fEditor), PublishConfiguration.TYPE));
            }
            fPublishAction.setName(menuText);
        }

    }

    /**
     * Serves only to hold a submenu's label; actionPerformed is empty, so choosing the submenu
     * entry itself does nothing.
     */
    private static class JideMenuAction extends MJAbstractAction {
        private JideMenuAction() {
            setTip(null);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
        }
    }
}
