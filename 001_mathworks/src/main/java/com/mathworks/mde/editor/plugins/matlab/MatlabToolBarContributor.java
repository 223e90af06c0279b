/*
 * Adds run, publish and breakpoint controls to the editor's main toolbar in two stages.
 * contributeToEditorGroup adds disabled placeholder items, and contributeToEditor adds live
 * controls for one editor under the same run and publish action ids. layoutItems then orders the
 * items by id. The per-editor run and publish buttons come from the nested
 * MatlabToolBarContribution: each action executes the default configuration of its type, and the
 * run action stays disabled while the debugger is active. Tooltip text is worked out on each
 * request from the editor's state and its run or publish configuration.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorToolBarGroupID;
import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.matlab.api.toolbars.ToolBarBuilder;
import com.mathworks.matlab.api.toolbars.ToolBarContributor;
import com.mathworks.matlab.api.toolbars.ToolBarGroupID;
import com.mathworks.matlab.api.toolbars.ToolBars;
import com.mathworks.mde.editor.EditorAction;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ToolTipProvider;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.PickerButton;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.FutureFileStorageLocation;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.editor.SelfRemovingEditorEventListener;
import com.mathworks.widgets.toolbars.ToolBarItems;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

/**
 * Support for run and publish controls in the Matlab Editor's main toolbar.
 */
public class MatlabToolBarContributor implements ToolBarContributor {
    /**
     * Besides naming the buttons, these values form resource keys, e.g. "toolbar.item.runButton"
     * and "tooltip.runButton.dropDown".
     */
    public static final String RUN_TOOLBAR_BUTTON_NAME = "runButton";
    public static final String PUBLISH_TOOLBAR_BUTTON_NAME = "publishButton";

    /**
     * Its action id is the key of the run item in both contributions and in layoutItems.
     */
    private static final EditorAction RUN_ACTION = new EditorAction("run-from-toolbar");
    /**
     * Loaded from the resources.RES_matlab bundle under this class's package; getString throws
     * MissingResourceException for any key that the bundle lacks.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(MatlabToolBarContributor.class.getPackage().getName() + ".resources.RES_matlab");

    /**
     * Contribute run and publish controls to the main toolbar.
     */
    public void contributeToEditorGroup(ToolBars<ToolBarItem> toolbars) {
        // The group-level buttons are built from dummy actions and left disabled; live buttons for
        // an editor are added by contributeToEditor under the same action ids.
        final ToolBarItem run =
            createDummyPickerButton(RUN_ACTION, RUN_TOOLBAR_BUTTON_NAME);

        ToolBarItem publish =
            createDummyPickerButton(MatlabMenuContributor.PUBLISH, PUBLISH_TOOLBAR_BUTTON_NAME);

        // Run goes to the front of the run/debug group and publish into the output group.
        contribute(toolbars, run, publish);

        // Group-level breakpoint items: set/clear is created with a null editor, and clear-all is
        // a disabled action that does nothing.
        toolbars.getBuilder(EditorUtils.MAIN_TOOLBAR_ID).add(
            EditorToolBarGroupID.RUN_DEBUG_GROUP,
            ToolBarItems.createActionToolBarItem(
                "set-clear-breakpoint",
                MatlabDebugActions.createSetClearBreakpointAction(null)),
            ToolBarItems.createActionToolBarItem(
                "clear-all-breakpoints",
                createDummyClearAllBreakpointsAction()));
    }

    /**
     * Contribute a PickerButton for a run or publish action.
     */
    private static ToolBarItem createDummyPickerButton(final EditorAction action, final String toolbarButtonName) {
        // The dummy action supplies the picker button's action and the icon of the toolbar item.
        MJAbstractAction dummyAction = action.createDummyAction();
        PickerButton btn = new PickerButton(dummyAction);
        // The same localized text serves as both tooltip and item label.
        String txt = BUNDLE.getString("toolbar.item." + toolbarButtonName);
        // Disabled so the placeholder can't run anything.
        btn.setEnabled(false);
        btn.setToolTipText(txt);
        btn.setDropDownToolTipText(BUNDLE.getString("tooltip." + toolbarButtonName + ".dropDown"));
        // Keyed by the action id so that it matches the per-editor item and the ids used in
        // layoutItems.
        return ToolBarItems.createComponentToolBarItem(
            action.getActionId(),
            txt,
            btn,
            dummyAction.getButtonOnlyIcon()
            );
    }

    /**
     * Contribute controls to specific editor
     */
    public void contributeToEditor(final ToolBars<ToolBarItem> toolBars, final Editor editor) {

        // Every item added in this method goes into the run/debug group of the main toolbar.
        ToolBarBuilder builder = toolBars.getBuilder(EditorUtils.MAIN_TOOLBAR_ID);
        // The working clear-all-breakpoints action is added only when the editor's storage is a
        // file or a future file.
        if (editor.getStorageLocation() instanceof FileStorageLocation || editor.getStorageLocation() instanceof FutureFileStorageLocation) {
            // The action's own actionID becomes the item key.
            MJAbstractAction clearAllBkptsAction = (MJAbstractAction) DebugActions.getClearAllBkptsAction();
            builder.add(EditorToolBarGroupID.RUN_DEBUG_GROUP,
                        ToolBarItems.createActionToolBarItem(clearAllBkptsAction.getActionID(),
                        clearAllBkptsAction));
        }

        // Run, publish and set/clear-breakpoint controls go only to MATLAB code files or buffers;
        // each call builds a new contribution, which registers its own debugger listener.
        if (MatlabPluginUtils.isMatlabCodeFileOrBuffer(editor)) {
            new MatlabToolBarContribution(editor).contributeToolBarItems(toolBars);
            MJAbstractAction setClearBreakpointAction =
                MatlabDebugActions.createSetClearBreakpointAction(editor);
            builder.add(EditorToolBarGroupID.RUN_DEBUG_GROUP,
                        ToolBarItems.createActionToolBarItem(
                            setClearBreakpointAction.getActionID(), setClearBreakpointAction));
        }
    }

    /**
     * Lay out the items in the toolbar.
     */
    public void layoutItems(ToolBars<String> toolbars) {
        ToolBarBuilder builder = toolbars.getBuilder(EditorUtils.MAIN_TOOLBAR_ID);
        // Run is put at the front after stop, so it ends up ahead of stop in the group.
        builder.addToFront(EditorToolBarGroupID.RUN_DEBUG_GROUP, "stop-from-toolbar");
        builder.addToFront(EditorToolBarGroupID.RUN_DEBUG_GROUP, RUN_ACTION.getActionId());
        // Publish is appended to the output group, not placed at the front.
        builder.add(EditorToolBarGroupID.OUTPUT_GROUP, MatlabMenuContributor.PUBLISH.getActionId());
    }

    //
    // The controls (e.g. run, publish) to be contributed to a specific editor.
    //
    private static class MatlabToolBarContribution {

        /**
         * The editor whose run/publish configurations the actions execute and the tooltips
         * describe.
         */
        private final Editor fEditor;
        private final EditorAction.ObservableAction fRunAction;
        private final PickerButton fRunButton;
        private final EditorAction.ObservableAction fPublishAction;
        private final PickerButton fPublishButton;
        /**
         * Field initializers run before the constructor body, so this listener already exists when
         * listenToDebugMode registers it.
         */
        private final DebuggerManager.DebuggerManagerStateListener fDebuggerManagerStateListener = createDebuggerManagerStateListener();

        private MatlabToolBarContribution(final Editor editor) {
            fEditor = editor;
            fRunAction = createAction(RUN_ACTION, RunConfiguration.TYPE);
            fRunButton = createToolBarButton(fRunAction, RunConfiguration.TYPE, RUN_TOOLBAR_BUTTON_NAME);
            fPublishAction = createAction(MatlabMenuContributor.PUBLISH, PublishConfiguration.TYPE);
            fPublishButton = createToolBarButton(fPublishAction, PublishConfiguration.TYPE, PUBLISH_TOOLBAR_BUTTON_NAME);

            // Registering first and then computing the state covers the current debug state as
            // well as later transitions.
            listenToDebugMode();
            // Sets the initial enabled state; the listener only reacts to later debugger changes.
            updateActionStates();
        }

        /**
         * Create an action for the given EditorAction to perform default run/publish
         * configuration.
         */
        private EditorAction.ObservableAction createAction(final EditorAction editorAction, final AbstractFileConfiguration.Type<?> type) {
            // The returned action notifies its observer when performed; the observer ignores its
            // arguments and executes this editor's default configuration of the given type.
            EditorAction.ObservableAction action = editorAction.getAction();
            action.setObserver(new Observer() {
                public void update(Observable o, Object arg) {
                    MatlabPluginUtils.executeDefaultConfiguration(fEditor, type);
                }
            });
            return action;
        }

        /**
         * Create a toolbar button for the given action, using the given type to customize
         * the associated dropdown menu for the button.
         */
        private PickerButton createToolBarButton(final AbstractAction action, final AbstractFileConfiguration.Type<?> type, final String buttonName) {
            // Checked only when assertions are enabled.
            assert action != null: "action cannot be null";
            PickerButton button = new PickerButton(action);
            // The dropdown menu is customized for this editor and configuration type.
            button.setPopupMenuCustomizer(MatlabPluginUtils.createMenuCustomizer(fEditor, type));
            button.setName(buttonName);
            button.setDropDownToolTipText(BUNDLE.getString("tooltip." + buttonName + ".dropDown"));
            // The provider computes fresh text each time a tooltip is shown.
            button.setToolTipProvider(MatlabToolBarContributor.createToolTipProvider(fEditor, type));
            return button;
        }

        /**
         * Listen for entry/exit from debug mode to enable/disable the run button
         * as needed.
         */
        private void listenToDebugMode() {
            // The instance initializer registers with the static DebuggerManager; cleanup removes
            // the same listener, so the static registry no longer holds this contribution.
            new SelfRemovingEditorEventListener(fEditor) {
                {
                    DebuggerManager.addDebugManagerStateListener(fDebuggerManagerStateListener);
                }

                @Override
                public void cleanup() {
                    DebuggerManager.removeDebugManagerStateListener(fDebuggerManagerStateListener);
                }
            };
        }

        private DebuggerManager.DebuggerManagerStateListener createDebuggerManagerStateListener() {
            return new DebuggerManager.DebuggerManagerStateListener() {
                // Every debugger transition is handled the same way; both arguments are ignored.
                public void stateUpdated(DebuggerManager.DebuggerTransition stateChange, Class<? extends DebuggerActions> restrictive) {
                    updateActionStates();
                }
            };
        }

        /**
         * Enable or disable actions depending on whether we are in debug mode.
         *
         * Run is not enabled while debugging.
         */
        private void updateActionStates() {
            // Runs the update on the event dispatch thread, whichever thread calls this, because
            // it changes a Swing action.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // Only run depends on the debug state; publish stays enabled.
                    fRunAction.setEnabled(!DebuggerManager.isDebugging());
                }
            });
        }

        /**
         * Contribute toolbar buttons for run and publish.
         */
        private void contributeToolBarItems(final ToolBars<ToolBarItem> toolbars) {
            // Wraps this editor's live button under the run action id; the label text is ignored.
            final ToolBarItem run =
                ToolBarItems.createComponentToolBarItem(
                    RUN_ACTION.getActionId(),
                    "Unused", // label is not used
                    fRunButton,
                    fRunAction.getButtonOnlyIcon());

            ToolBarItem publish =
                ToolBarItems.createComponentToolBarItem(
                    MatlabMenuContributor.PUBLISH.getActionId(),
                    "Unused", // label is not used
                    fPublishButton,
                    fPublishAction.getButtonOnlyIcon());

            // Uses the same groups as the placeholders from contributeToEditorGroup.
            contribute(toolbars, run, publish);
        }
    }

    /**
     * Return a ToolTipProvider appropriate for the run and publish controls in the main
     * toolbar.
     */
    public static ToolTipProvider createToolTipProvider(final Editor editor, final AbstractFileConfiguration.Type<?> type) {
        // Both methods delegate to getToolTipText, so the text follows the editor's current buffer
        // and dirty state.
        return new ToolTipProvider() {
            public String getToolTipText() {
                return MatlabToolBarContributor.getToolTipText(editor, type);
            }

            public String getToolTipText(MouseEvent event) {
                return getToolTipText();
            }
        };
    }

    /**
     * Returns the tool tip for the run or publish toolbar button. The text depends on
     * whether the editor is a buffer, has unsaved changes, or is saved, and ends with
     * the shortcut of the matching action. Returns null if the editor is not open or
     * is not (and will not be) backed by a file.
     */
    private static String getToolTipText(final Editor editor, final AbstractFileConfiguration.Type<?> type) {
        // Stays null, meaning no tooltip, unless the editor is open and is or will be backed by a
        // file.
        String toolTipText = null;
        if (editor.isOpen() && StorageLocationUtils.isOrWillBeBackedByFile(editor.getStorageLocation())) {
            MatlabPluginUtils.assertIsOrWillBeBackedByFile(editor);
            // Set the 'Run' or 'Publish' description
            String configName = type.equals(RunConfiguration.TYPE) ? RUN_TOOLBAR_BUTTON_NAME
                : PUBLISH_TOOLBAR_BUTTON_NAME;
            // A buffer has no saved file, so its text names no expression, e.g. key
            // "tooltip.runButton.SaveAndExecute".
            if (editor.isBuffer()) {
                toolTipText = BUNDLE.getString("tooltip." + configName + ".SaveAndExecute");
            } else if (editor.isDirty()) {
                    // For a dirty file the expression fills {0} of the SaveDynamic pattern, e.g.
                    // publish reads "tooltip.publishButton.SaveDynamic".
                    toolTipText = MessageFormat.format(
                        BUNDLE.getString("tooltip." + configName + ".SaveDynamic"),
                        getExpression(editor, type));
            } else {
                // A saved file uses the plain key, e.g. "tooltip.runButton", with the expression
                // as {0}.
                toolTipText = MessageFormat.format(
                    BUNDLE.getString("tooltip." + configName),
                    getExpression(editor, type));
            }
            // Append the shortcuts if any
            if (type.equals(RunConfiguration.TYPE)) {
                // Run appends the shortcut of the RUN_OR_CONTINUE action, not of RUN_ACTION.
                toolTipText =
                    KeyStrokeUtils.appendShortcut(toolTipText,
                        MatlabMenuContributor.RUN_OR_CONTINUE.getAction());
            } else if (type.equals(PublishConfiguration.TYPE)) {
                // Types other than run and publish get no shortcut appended.
                toolTipText =
                    KeyStrokeUtils.appendShortcut(toolTipText,
                        MatlabMenuContributor.PUBLISH.getAction());
            }
        }
        return toolTipText;
    }

    /**
     * Returns the MATLAB expression of the most recently used (or default) run
     * configuration, or the publish configuration name or file name, depending on
     * the type passed in.
     */
    private static String getExpression(final Editor editor, final AbstractFileConfiguration.Type<?> type) {
        // The file is the key for looking up the configuration.
        File file = MatlabPluginUtils.getBackingFile(editor);
        // Types other than run and publish return this empty string.
        String expression = "";
        if (type.equals(RunConfiguration.TYPE)) {
            // Falls back to the default when no run configuration has been used for the file; the
            // cast holds because the type is run.
            RunConfiguration mruRunConfig = (RunConfiguration) ConfigurationManager.getInstance()
                .getMostRecentlyActionedConfigurationForFileOrDefault(file, type);
            expression = mruRunConfig.getMatlabExpressionToRun();
        } else if (type.equals(PublishConfiguration.TYPE)) {
            // Publish shows a configuration name or the file name instead of an expression.
            expression = ConfigurationUtils.getConfigurationNameOrFileName(file, type);
        }
        return expression;
    }

    /**
     * Generic in the item type so that both contributions place run and publish the same way.
     */
    private static <N> void contribute(ToolBars<N> toolbars, N run, N publish) {
        ToolBarBuilder builder = toolbars.getBuilder(EditorUtils.MAIN_TOOLBAR_ID);
        builder.addToFront(EditorToolBarGroupID.RUN_DEBUG_GROUP, run);
        builder.add(EditorToolBarGroupID.OUTPUT_GROUP, publish);
    }

    /**
     * A placeholder that only holds the "clear-all-breakpoints" key binding; it is disabled and
     * does nothing.
     */
    private static MJAbstractAction createDummyClearAllBreakpointsAction() {
        return new MJAbstractAction() {
            {
                // Registers this action under the "MATLABDesktop" key-binding context so that the
                // shortcut resolves to it.
                MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                    "MATLABDesktop",
                    "clear-all-breakpoints",
                    this);
                setEnabled(false);
            }

            public void actionPerformed(final ActionEvent event) {}
        };
    }
}
