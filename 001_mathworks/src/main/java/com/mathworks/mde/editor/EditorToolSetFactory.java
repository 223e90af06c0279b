/*
 * Builds the MATLAB Editor toolstrip: it reads the tab layout and tool definitions from XML
 * resources, then binds each tool id to a concrete Swing action. Registrar fills one desktop-wide
 * tool set when toolstrip info is registered. Each instance builds a second tool set for a single
 * editor, section by section in the constructor, and keeps the listeners that keep its actions'
 * enabled state and icons current. Decorators adjust the components once the toolstrip creates
 * them, for example giving run, pause and continue a common width. Callers must call dispose to
 * detach the editor and execution listeners this object added.
 */
package com.mathworks.mde.editor;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.common.icons.ProvisionalIcon;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.matlab.api.editor.EditorToolstripTabContributor;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.desk.MLToolstripFactory;
import com.mathworks.mde.difftool.DiffAgainstAutosaveAction;
import com.mathworks.mde.difftool.DiffAgainstBrowseAction;
import com.mathworks.mde.difftool.UnsavedChangesDiffToolAction;
import com.mathworks.mde.editor.codepad.CodepadActionManager;
import com.mathworks.mde.editor.debug.EditorToolstripRefreshManager;
import com.mathworks.mde.editor.plugins.difftool.DiffToolInfoImpl;
import com.mathworks.mde.editor.plugins.matlab.ErrorHandlingRunMenu;
import com.mathworks.mde.editor.plugins.matlab.MatlabDebugActions;
import com.mathworks.mde.editor.plugins.matlab.MatlabMenuContributor;
import com.mathworks.mde.editor.plugins.matlab.MatlabPluginUtils;
import com.mathworks.mde.editor.plugins.matlab.RunMenu;
import com.mathworks.mde.editor.plugins.matlab.RunMenuUnhandledException;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mlwidgets.debug.MatlabDebuggerActions;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;
import com.mathworks.widgets.util.EmptyIcon;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;

import org.apache.commons.lang.Validate;

public class EditorToolSetFactory
{

    /**
     * Loaded from the package's resources subpackage; all labels, descriptions and the
     * recent-files header come from this bundle.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(EditorToolSetFactory.class.getPackage().getName() + ".resources.RES_Editor_Toolstrip");

    /**
     * Static fields initialize in textual order, so BUNDLE must stay above this line:
     * createEditorToolSetContents reads labels from BUNDLE, which would still be null if this
     * field came first. The one contents object is shared by Registrar's tool set and every
     * instance's tool set.
     */
    private static final TSToolSetContents CONTENTS = createEditorToolSetContents();

    /**
     * The editor whose state (M code or not, dirty flag, storage location) decides which tools are
     * added and enabled.
     */
    private final Editor fEditor;
    private final ActionManager fActionManager;

    /**
     * Per-editor tool set, filled by the populate methods the constructor calls.
     */
    private TSToolSet fToolSet;
    /**
     * Stays null unless the editor holds M code, because only populateRunSection creates it;
     * dispose checks for that.
     */
    private RunMenu fRunMenu;

    /**
     * Removes the save-icon listener; always set by the constructor through populateFileSection.
     */
    private Disposable fSaveActionDisposable;

    /**
     * Busy and debugging states read by the run decorator, the pause decorator and the go-until
     * action when they are set up.
     */
    private EditorToolstripOptions fOptions;

    /**
     * Kept in fields so dispose can remove them; createGoUntilAction sets all three of these only
     * when the editor holds M code.
     */
    private EditorEventListener fGoUntilActionEditorEventListener;
    private EditorEventListener fCompareActionEditorEventListener;
    private MLExecutionListener fGoUntilExecutionListener;

    /**
     * Supplies the desktop-wide editor tab and tool set, which are built from static sources only
     * and are not tied to one editor.
     */
    public static class Registrar implements ToolstripInfoRegistrar
    {
        public void registerToolstripInfo(TSRegistry registry)
        {
            // The same tab layout is later passed to registerEditorTabContributorToolsets so
            // contributed tool sets join this tab.
            final TSTabConfiguration tabConfig = readTabConfiguration("EditorTab.xml"); // NON-NLS
            registry.addTabConfiguration(tabConfig);

            final TSToolSet tools = new TSToolSet(CONTENTS);
            // Adds the call-stack tool supplier, which the instance tool set also adds at the end
            // of populateRunSection.
            tools.addSupplier("stack", EditorToolstripRefreshManager.getInstance().createStackToolSupplier());
            // NEW
            tools.configureAndAdd("new", new ChildAction(MLDesktop.getInstance().getNewBlankMFileAction()));
            MLToolstripFactory.populateNewEditorFileActions(tools, MLDesktop.getInstance(), "new");

            // OPEN
            tools.configureAndAdd("open", new ChildAction(EditorAction.OPEN.getAction()));
            // open and default_open get separate ChildAction wrappers around the same OPEN action.
            tools.configureAndAdd("default_open", new ChildAction(EditorAction.OPEN.getAction()));
            tools.configureAndAdd("open_as_text", new ChildAction(EditorAction.OPEN_AS_TEXT.getAction()));
            populateDebugSection(tools);
            // NAVIGATE
            tools.configureAndAdd("goto", new ChildAction(createDummyDisabledAction()));

            // The contents are registered before the tool set itself.
            registry.addToolSetContents(tools.getContents());
            registry.addToolSet(tools);
            EditorUtils.registerEditorTabContributorToolsets(registry, tabConfig, EditorToolstripTabContributor.Tab.EDITOR);
        }

        /**
         * Its isEnabled always returns false and actionPerformed does nothing, so the goto tool
         * always shows disabled in this shared tool set; an editor's own tool set fills goto
         * through GoToMenu.
         */
        private static MJAbstractAction createDummyDisabledAction()
        {
            return new MJAbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e) { }

                @Override
                public boolean isEnabled() { return false; }
            };
        }
    }

    /**
     * Shared by Registrar and populateRunSection: adds the debugger's continue, pause, step, exit
     * and clear-breakpoints actions under the ids that the debug section of the tab expects.
     */
    private static void populateDebugSection(final TSToolSet toolSet)
    {
        final DebuggerManager debuggerManager = DebuggerManager.getInstance();
        toolSet.configureAndAdd("continue", new ChildAction(debuggerManager.getContinueActionNoEcho()));
        // On the quick access bar, continue becomes a plain TSButton on the same action; for every
        // other location this supplier returns null.
        toolSet.addSupplier("continue", new TSToolSet.ToolSupplier()
        {
            @Override
            public JComponent createTool(TSToolSet.ToolLocation location)
            {
                if (location == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
                    return new TSButton(toolSet.getAction("continue"));
                }
                return null;
            }
        });
        toolSet.addDecorator("continue", createContinueDecorator());
        toolSet.addDecorator("continue", createToolTipRegistrationDecorator());

        toolSet.configureAndAdd("pause_execution", EditorPauseAction.getAction());
        // The options come from the refresh manager's state at the time this section is filled and
        // are captured by the decorator, not read again later.
        toolSet.addDecorator("pause_execution", createPauseDecorator(true, EditorToolstripRefreshManager.getInstance().getToolstripOptionsForCurrentState()));
        toolSet.addDecorator("pause_execution", createToolTipRegistrationDecorator());
        // Attaches the error-handling group actions to both the pause and continue tools, whose
        // tool definitions createEditorToolSetContents adds.
        ErrorHandlingGroupFactory.attachErrorHandlingGroupActions(toolSet, "pause_execution", "continue");
        toolSet.configureAndAdd("step", new ChildAction(debuggerManager.getStepActionNoEcho()));
        toolSet.configureAndAdd("step_in", new ChildAction(debuggerManager.getStepInActionNoEcho()));
        toolSet.configureAndAdd("step_out", new ChildAction(debuggerManager.getStepOutActionNoEcho()));
        toolSet.configureAndAdd("exit_debug", new ChildAction(debuggerManager.getExitDebugAction()));
        toolSet.configureAndAdd("clear_all_breakpoints", new ChildAction(DebugActions.getClearAllBkptsAction()));
    }

    private static TSToolSet.ToolDecorator createContinueDecorator()
    {
        // Passing true measures the Continue label along with Pause and Pausing, so continue gets
        // the same width as the run and pause buttons.
        return createMatchingRunPauseContinueButtonWidthDecorator(true); // We want continue to keep the same size as run & pause
    }

    /**
     * Validate.notNull throws IllegalArgumentException for a null editor or action manager;
     * options is not checked but is read while the run section is built for M code.
     */
    public EditorToolSetFactory(final Editor editor,
                                ActionManager actionManager,
                                RunMenuUnhandledException errorHandling,
                                EditorToolstripOptions options)
    {
        Validate.notNull(editor, "'editor' cannot be null"); // NON-NLS
        Validate.notNull(actionManager, "'actionManager' cannot be null"); // NON-NLS

        fEditor = editor;
        fActionManager = actionManager;

        fToolSet = new TSToolSet(CONTENTS);

        // fOptions must be set before the populate calls, because populateRunSection, its
        // decorators and createGoUntilAction read it.
        fOptions = options;
        populateFileSection();
        populateEditSection();
        populateNavigateSection();
        populateBreakpointsSection();
        // Run is populated last; it fills the debug tools first, so the continue and step actions
        // exist when setRunSectionEnabled looks them up.
        populateRunSection(errorHandling);
    }

    /**
     * Reads the static tool definitions from the XML resource and adds split-button definitions
     * for pause_execution and continue, which carry an error-handling drop-down.
     */
    public static TSToolSetContents createEditorToolSetContents()
    {
        final TSToolSetContents tsToolSet = TSToolSetContents.readToolSetContents(EditorToolSetFactory.class, "resources/EditorToolset.xml"); // NON-NLS
        tsToolSet.addTool(createPauseExecutionToolParameters("pause_execution"));
        tsToolSet.addTool(createContinueToolParameters("continue"));
        // The object returned after adding the error-handling tools is disposed right away; only
        // the tools it added to tsToolSet are used here.
        ErrorHandlingGroupFactory.addErrorHandlingGroupTools(tsToolSet, "pause_execution", "continue").dispose();

        return tsToolSet;
    }

    /**
     * Both sizes of the pause icon are listed small then large, and the tool is marked common and
     * tied to the MATLABEditor context.
     */
    public static TSToolSetContents.ToolParameters createPauseExecutionToolParameters(String id)
    {
        return new TSToolSetContents.ToolParameters(id)
            .setType(TSToolSetContents.ToolType.SPLIT_BUTTON)
            .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
            .setContextId("MATLABEditor") // NON-NLS
            .setActionId("pause-execution") // NON-NLS
            .setIcon(createStandardIconFromNames("pause_ts_16", "pause_ts_24")) // NON-NLS
            .setLabel(BUNDLE.getString("Tool.pause_execution.Label"))
            .setDescription(BUNDLE.getString("Tool.pause_execution.Description"))
            .setIsCommon(true);
    }

    /**
     * Mirrors createPauseExecutionToolParameters with the continue action id, icon and bundle
     * strings.
     */
    public static TSToolSetContents.ToolParameters createContinueToolParameters(String id)
    {
        return new TSToolSetContents.ToolParameters(id)
            .setType(TSToolSetContents.ToolType.SPLIT_BUTTON)
            .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
            .setContextId("MATLABEditor") // NON-NLS
            .setActionId("debug-continue") // NON-NLS
            .setIcon(createStandardIconFromNames("continue_ts_16", "continue_ts_24")) // NON-NLS
            .setLabel(BUNDLE.getString("Tool.continue.Label"))
            .setDescription(BUNDLE.getString("Tool.continue.Description"))
            .setIsCommon(true);
    }

    public TSToolSet getToolSet()
    {
        return fToolSet;
    }

    /**
     * Rereads the tab XML on every call, so each result is a fresh configuration that can be
     * edited without touching earlier ones. Busy removes run from the run section and continue
     * from the debug section, leaving pause; otherwise pause is removed from both. Example:
     * isMCode true, isDebugging false, isBusy true gives a visible run section showing pause in
     * place of run and a hidden debug section.
     */
    public TSTabConfiguration getTabConfig(boolean isMCode,
                                           boolean isDebugging,
                                           boolean isBusy)
    {
        final TSTabConfiguration config = readTabConfiguration("EditorTab.xml"); // NON-NLS
        if (isBusy) {
            config.removeTool("run", "run", "editor_toolset");
            config.removeTool("debug", "continue", "editor_toolset");
        }
        else {
            config.removeTool("run", "pause_execution", "editor_toolset");
            config.removeTool("debug", "pause_execution", "editor_toolset");
        }
        // The run section shows only for M code outside debugging; the debug section shows only
        // while debugging.
        if (!isMCode || isDebugging) {
            config.getSection("run").setVisible(false); // NON-NLS
        }
        if (!isDebugging) {
            config.getSection("debug").setVisible(false); // NON-NLS
        }
        return config;
    }

    /**
     * Undoes the registrations the constructor made. fRunMenu is checked because it exists only
     * for M code.
     */
    public void dispose()
    {
        fEditor.removeEventListener(fCompareActionEditorEventListener);
        fEditor.removeEventListener(fGoUntilActionEditorEventListener);
        MLExecuteServices.removeMLExecutionListener(fGoUntilExecutionListener);
        fSaveActionDisposable.dispose();
        if (fRunMenu != null) {
            fRunMenu.dispose();
        }
    }

    private void populateFileSection()
    {
        final MLDesktop desktop = MLDesktop.getInstance();
        // The file section repeats the desktop new-file actions that Registrar also adds, here in
        // this editor's own tool set.
        fToolSet.configureAndAdd("new", new ChildAction(desktop.getNewBlankMFileAction()));
        MLToolstripFactory.populateNewEditorFileActions(fToolSet, desktop, "new");
        fToolSet.configureAndAdd("find_files", new ChildAction(fActionManager.getAction(EditorAction.FIND_FILES)));
        populateOpenAction();
        fSaveActionDisposable = populateSaveAction(fEditor, fToolSet, fActionManager);
        fToolSet.configureAndAdd("print", new ChildAction(fActionManager.getAction(EditorAction.PRINT)));
        fToolSet.configureAndAdd("default_print", new ChildAction(fActionManager.getAction(EditorAction.PRINT)));
        fToolSet.configureAndAdd("print_selection", new ChildAction(fActionManager.getAction(EditorAction.PRINT_SELECTION)));
        fToolSet.configureAndAdd("page_setup", new ChildAction(fActionManager.getAction(EditorAction.PAGE_SETUP)));
        populateCompareActions();
    }

    /**
     * One ChildAction serves both save and default_save, so updating its buttonIcon changes both
     * buttons. The returned Disposable removes the dirty-state listener; the caller owns it and
     * must dispose it.
     */
    public static Disposable populateSaveAction(
        final Editor editor,
        final TSToolSet toolSet,
        final ActionManager actionManager)
    {
        final Action saveAction = new ChildAction(actionManager.getAction(EditorAction.SAVE), false);
        toolSet.configureAndAdd("save", saveAction);
        toolSet.configureAndAdd("default_save", saveAction);
        saveAction.putValue("buttonIcon", getSaveIcon(editor));
        // Marks buttonIcon as a property to inject into the created tools, which is how the icon
        // set below reaches the button.
        ContextTargetingManager.setPropertiesToInject(saveAction, new String[]{"buttonIcon"});
        toolSet.configureAndAdd("save_as", new ChildAction(actionManager.getAction(EditorAction.SAVE_AS)));
        toolSet.configureAndAdd("save_all", new ChildAction(actionManager.getAction(EditorAction.SAVE_ALL)));
        // save_backup is added only when the editor's storage is, or will be, a file.
        if (StorageLocationUtils.isOrWillBeBackedByFile(editor.getStorageLocation())) {
            toolSet.configureAndAdd("save_backup", new ChildAction(actionManager.getAction(EditorAction.SAVE_BACKUP)));
        }
        final EditorEventListener editorListener = new EditorEventListener()
        {
            @Override
            public void eventOccurred(EditorEvent event)
            {
                // Only dirty-state changes matter here: each one rebuilds the icon so the button
                // shows the unsaved or saved variant.
                if (event == EditorEvent.DIRTY_STATE_CHANGED) {
                    saveAction.putValue("buttonIcon", getSaveIcon(editor));
                }
            }
        };
        editor.addEventListener(editorListener);
        return new Disposable()
        {
            @Override
            public void dispose()
            {
                editor.removeEventListener(editorListener);
            }
        };
    }

    /**
     * Builds a new 16 and 24 pixel icon set on each call, picking the dirty variant when the
     * editor has unsaved changes.
     */
    private static Icon getSaveIcon(final Editor editor)
    {
        final IconSet unsavedFile = new IconSet(Arrays.asList(ProvisionalIcon.SAVE_DIRTY_16.getIcon(), ProvisionalIcon.SAVE_DIRTY_24.getIcon()));
        final IconSet saved = new IconSet(Arrays.asList(ProvisionalIcon.SAVE_16.getIcon(), ProvisionalIcon.SAVE_24.getIcon()));
        return editor.isDirty() ? unsavedFile : saved;
    }

    /**
     * Each name gets ".png" appended and is looked up in the icon enumeration; the icons keep the
     * order of the names, so callers pass the small size first.
     */
    private static Icon createStandardIconFromNames(final String... names)
    {
        final List<Icon> icons = new ArrayList<Icon>();
        for (String name : names) {
            icons.add(IconEnumerationUtils.getIcon(name + ".png"));
        }
        return new IconSet(icons);
    }

    /**
     * The debug tools are added for every editor, while run, pause, cell evaluation, profiler,
     * run-to-cursor and the compare decorator are added only for M code; the stack supplier is
     * added in every case.
     */
    private void populateRunSection(RunMenuUnhandledException errorHandling)
    {
        populateDebugSection(fToolSet);
        if (fEditor.isMCode()) {
          // The four stop-if actions are fetched from the tool set by id and cast to
          // MJAbstractAction, so they must already be there; the run-state listener keeps the run
          // button icon in step with this menu.
          fRunMenu = new ErrorHandlingRunMenu(fEditor,
                                              getRunStateChangeListener(),
                                              errorHandling,
                                              (MJAbstractAction)fToolSet.getAction("stop_if_error"),
                                              (MJAbstractAction)fToolSet.getAction("stop_if_warning"),
                                              (MJAbstractAction)fToolSet.getAction("stop_if_nanInf"),
                                              (MJAbstractAction)fToolSet.getAction("stop_if_caught_error"));
            final MJAbstractAction runOrPublishAction = (MJAbstractAction)EditorUtils.createRunOrPublishAction(fEditor, MatlabMenuContributor.RUN_OR_CONTINUE, "Run", ProvisionalIcon.RUN_24, RunConfiguration.TYPE, fRunMenu);
            fToolSet.configureAndAdd("run", runOrPublishAction);
            // Sets the run icon now; afterwards the listener from getRunStateChangeListener
            // refreshes it when the run menu state changes.
            fToolSet.getAction("run").putValue("buttonIcon", fRunMenu.getRunIcon());
            fToolSet.addDecorator("run", createRunDecorator());
            fToolSet.addDecorator("run", createToolTipRegistrationDecorator());
            fToolSet.configureAndAdd("pause_execution", EditorPauseAction.getAction());
            // Uses this editor's fOptions, while the pause decorator added by populateDebugSection
            // used the refresh manager's options.
            fToolSet.addDecorator("pause_execution", createPauseDecorator(false, fOptions));
            fToolSet.addDecorator("pause_execution", createToolTipRegistrationDecorator());
            final CodepadActionManager codepadActionManager = CodepadActionManager.getCodepadActionManager(fEditor);
            fToolSet.configureAndAdd("run_cell_and_advance", new ChildAction(codepadActionManager.getEvaluateCellAdvanceAction()));
            fToolSet.configureAndAdd("run_cell", new ChildAction(codepadActionManager.getEvaluateCellAction()));
            fToolSet.configureAndAdd("eval_file", new ChildAction(codepadActionManager.getEvaluateFileAction()));
            fToolSet.configureAndAdd("next_cell", new ChildAction(codepadActionManager.getNextAction()));
            new ProfilerButton(fToolSet, fEditor).populate();
            fToolSet.configureAndAdd("run_to_cursor", createGoUntilAction(fEditor)); // NON-NLS
            // The run-related actions start enabled only when the editor is not busy.
            setRunSectionEnabled(codepadActionManager, !fOptions.getBusyState());
            // COMPARE
            fToolSet.addDecorator("compare", createDisableForNonFilesDecorator());
        }
        fToolSet.addSupplier("stack", EditorToolstripRefreshManager.getInstance().createStackToolSupplier());
    }

    /**
     * Sets the run, cell, file evaluation, next and run_and_time actions to enabled. Debug actions
     * change only when the active debugger class is MatlabDebuggerActions, and then they are
     * enabled only if the editor is also in debug mode; for example, enabled true outside debug
     * mode disables continue, step, step in, step out and exit.
     */
    private void setRunSectionEnabled(final CodepadActionManager codepadActionManager, boolean enabled)
    {
        fToolSet.getAction("run").setEnabled(enabled);
        codepadActionManager.updateEvaluateCellActions(enabled);
        codepadActionManager.getEvaluateFileAction().setEnabled(enabled);
        codepadActionManager.getNextAction().setEnabled(enabled);
        fToolSet.getAction("run_and_time").setEnabled(enabled);
        if (DebuggerManager.getInstance().classOfActiveDebugger().equals(MatlabDebuggerActions.class)) {
            boolean debugEnabled = EditorStartup.getInDebugMode() && enabled;
            fToolSet.getAction("continue").setEnabled(debugEnabled);
            fToolSet.getAction("step").setEnabled(debugEnabled);
            fToolSet.getAction("step_in").setEnabled(debugEnabled);
            fToolSet.getAction("step_out").setEnabled(debugEnabled);
            fToolSet.getAction("exit_debug").setEnabled(debugEnabled);
        }
    }

    /**
     * Applied to each created run component. The non-file check runs first, so the busy or
     * debugging check can still override it to disabled.
     */
    private TSToolSet.ToolDecorator createRunDecorator()
    {
        return new TSToolSet.ToolDecorator()
        {
            @Override
            public void decorateTool(JComponent component, TSToolSet.ToolLocation location)
            {
                disableActionForNonFiles(component, fEditor);
                createMatchingRunPauseContinueButtonWidthDecorator(false).decorateTool(component, location);
                if (fOptions.getBusyState() || fOptions.getDebuggingState()) {
                    component.setEnabled(false);
                }
                // Only the split button on the toolstrip tab is handed to the run menu; copies in
                // other locations are not.
                if (location == TSToolSet.ToolLocation.TOOLSTRIP_TAB) {
                    fRunMenu.setRunButton((TSSplitButton)component);
                }
            }
        };
    }

    /**
     * Applies the width matching only when the button role matches the debugging state: on the run
     * side (false) while not debugging, on the continue side (true) while debugging. Otherwise the
     * component keeps its default size.
     */
    private static TSToolSet.ToolDecorator createPauseDecorator(final boolean isOnContinueButton, final EditorToolstripOptions options)
    {
        return new TSToolSet.ToolDecorator()
        {
            @Override
            public void decorateTool(JComponent component, TSToolSet.ToolLocation location)
            {
                if (isOnContinueButton == options.getDebuggingState()) {
                    createMatchingRunPauseContinueButtonWidthDecorator(isOnContinueButton).decorateTool(component, location);
                }
            }
        };
    }

    /**
     * Measures the run or continue label together with the pause and pausing labels, so the button
     * keeps one width whichever of these labels it shows.
     */
    private static TSToolSet.ToolDecorator createMatchingRunPauseContinueButtonWidthDecorator(boolean continueButton)
    {
        String buttonNameKey = continueButton ? "Tool.continue.Label" : "Tool.run.Label";
        String buttonLabel = BUNDLE.getString(buttonNameKey);
        return createMatchingWidthDecorator(new String[]{buttonLabel, getPauseLabel(), getPausingLabel()});
    }

    public static String getPauseLabel()
    {
        return BUNDLE.getString("Tool.pause_execution.Label");
    }

    public static String getPausingLabel()
    {
        return BUNDLE.getString("Tool.pausing_execution.Label");
    }

    /**
     * Acts only on the toolstrip tab. Each label is measured in the component's own font after the
     * bracket mnemonic is removed; the widest plus a margin on each side becomes the preferred
     * width, with the standard control height. Example: label widths 30, 38 and 45 with margin m
     * give width 45 + 2m. An empty array gives width 2m.
     */
    public static TSToolSet.ToolDecorator createMatchingWidthDecorator(final String[] buttonLabels)
    {
        return new TSToolSet.ToolDecorator()
        {
            @Override
            public void decorateTool(JComponent component, TSToolSet.ToolLocation location)
            {
                if (location != TSToolSet.ToolLocation.TOOLSTRIP_TAB) {
                    return;
                }

                int maxWidth = 0;
                for (String buttonLabel : buttonLabels) {
                    int width = component.getFontMetrics(component.getFont()).stringWidth(MJUtilities.exciseBracketMnemonic(buttonLabel));
                    maxWidth = Math.max(maxWidth, width);
                }
                component.setPreferredSize(new Dimension(maxWidth + 2 * ToolstripSize.VERTICAL_BUTTON_TEXT_HORIZONTAL_MARGIN.get(), ToolstripSize.CONTROL_CONTENT_HEIGHT.get()));
            }
        };
    }

    /**
     * Registers the component with the shared tooltip manager and stores, under the "disposable"
     * client property, a Disposable that unregisters it again.
     */
    public static TSToolSet.ToolDecorator createToolTipRegistrationDecorator()
    {
        return new TSToolSet.ToolDecorator()
        {
            @Override
            public void decorateTool(final JComponent component, TSToolSet.ToolLocation location)
            {
                ToolTipManager.sharedInstance().registerComponent(component);
                component.putClientProperty("disposable", new Disposable()
                {
                    @Override
                    public void dispose()
                    {
                        ToolTipManager.sharedInstance().unregisterComponent(component);
                    }
                });
            }
        };
    }

    private TSToolSet.ToolDecorator createDisableForNonFilesDecorator()
    {
        return new TSToolSet.ToolDecorator()
        {
            @Override
            public void decorateTool(JComponent component, TSToolSet.ToolLocation location)
            {
                disableActionForNonFiles(component, fEditor);
            }
        };
    }

    /**
     * The returned listener reads fRunMenu when it fires, not when it is created, so it sees the
     * menu that populateRunSection assigns after passing this listener in.
     */
    public RunMenu.RunButtonStateChangeListener getRunStateChangeListener()
    {
        return new RunMenu.RunButtonStateChangeListener()
        {
            @Override
            public void runButtonStateChanged()
            {
                getToolSet().getAction("run").putValue("buttonIcon", fRunMenu.getRunIcon());
            }
        };
    }

    /**
     * Enabled exactly when the editor's storage is, or will be, backed by a file; any other
     * storage disables the component.
     */
    private static void disableActionForNonFiles(JComponent component, Editor editor)
    {
        component.setEnabled(StorageLocationUtils.isOrWillBeBackedByFile(editor.getStorageLocation()));
    }

    private void populateNavigateSection()
    {
        fToolSet.configureAndAdd("find", new ChildAction(fActionManager.getAction(EditorAction.FIND)));
        fToolSet.configureAndAdd("default_find", new ChildAction(fActionManager.getAction(EditorAction.FIND)));
        fToolSet.configureAndAdd("find_next", new ChildAction(fActionManager.getAction(EditorAction.FIND_AGAIN)));
        fToolSet.configureAndAdd("find_previous", new ChildAction(fActionManager.getAction(EditorAction.FIND_AGAIN_BACK)));
        fToolSet.configureAndAdd("find_selection", new ChildAction(fActionManager.getAction(EditorAction.FIND_SELECTION)));
        fToolSet.configureAndAdd("back", new ChildAction(fActionManager.getAction(ActionID.PREVIOUS_LOCATION)));
        fToolSet.configureAndAdd("forward", new ChildAction(fActionManager.getAction(ActionID.NEXT_LOCATION)));
        // GoToMenu fills the navigate tools that depend on this editor, such as goto.
        new GoToMenu(fEditor, fToolSet, fActionManager).populate();
    }

    private void populateEditSection()
    {
        fToolSet.configureAndAdd("comment", new ChildAction(fActionManager.getAction(ActionID.COMMENT)));
        fToolSet.configureAndAdd("uncomment", new ChildAction(fActionManager.getAction(ActionID.UNCOMMENT)));
        fToolSet.configureAndAdd("wrap_comments", new ChildAction(fActionManager.getAction(ActionID.MERGE_COMMENTS)));
        fToolSet.configureAndAdd("increase_indent", new ChildAction(fActionManager.getAction(ActionID.INDENT)));
        fToolSet.configureAndAdd("decrease_indent", new ChildAction(fActionManager.getAction(ActionID.UNINDENT)));
        fToolSet.configureAndAdd("smart_indent", new ChildAction(fActionManager.getAction(ActionID.SMART_INDENT)));
        fToolSet.configureAndAdd("to_uppercase", new ChildAction(fActionManager.getAction(ActionID.TO_UPPERCASE)));
        fToolSet.configureAndAdd("to_lowercase", new ChildAction(fActionManager.getAction(ActionID.TO_LOWERCASE)));
        fToolSet.configureAndAdd("function", new ChildAction(fActionManager.getAction(EditorAction.FUNCTION_BROWSER)));
        // Gives each label component an empty 21 by 1 icon; the cast means these ids must produce
        // JLabel components or a ClassCastException follows.
        TSToolSet.ToolDecorator labelDecorator = new TSToolSet.ToolDecorator()
        {
            @Override
            public void decorateTool(JComponent component, TSToolSet.ToolLocation location)
            {
                ((JLabel)component).setIcon(new IconSet(new Icon[]{new EmptyIcon(21, 1)}));
            }
        };
        fToolSet.addDecorator("insert_label", labelDecorator);
        fToolSet.addDecorator("comment_label", labelDecorator);
        fToolSet.addDecorator("indent_label", labelDecorator);
        // new_cell is always added, so the tab's tool id resolves: M code gets the codepad divider
        // action, other files get a disabled action that does nothing.
        if (fEditor.isMCode()) {
            final CodepadActionManager codepadActionManager = CodepadActionManager.getCodepadActionManager(fEditor);
            this.fToolSet.configureAndAdd("new_cell", new ChildAction(codepadActionManager.getAddDividerAction()));
        }
        else {
            Action disabledEmptyAction = new MJAbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Intentionally empty; the action stays disabled
                }
            };
            disabledEmptyAction.setEnabled(false);
            this.fToolSet.configureAndAdd("new_cell", disabledEmptyAction);
        }
    }

    private void populateBreakpointsSection()
    {
        // The breakpoint tools are added only for M code.
        if (fEditor.isMCode()) {
            this.fToolSet.configureAndAdd("clear_all_breakpoints", new ChildAction(DebugActions.getClearAllBkptsAction()));
            this.fToolSet.configureAndAdd("set_clear_breakpoint", new ChildAction(MatlabDebugActions.createSetClearBreakpointAction(fEditor)));
            this.fToolSet.configureAndAdd("enable_disable_breakpoint", new ChildAction(MatlabDebugActions.createEnableDisableBreakpointAction(fEditor)));
            this.fToolSet.configureAndAdd("set_conditional_breakpoint", new ChildAction(MatlabDebugActions.createSetConditionalBreakpointAction(fEditor)));
        }
    }

    private void populateOpenAction()
    {
        fToolSet.configureAndAdd("open", new ChildAction(fActionManager.getAction(EditorAction.OPEN)));
        fToolSet.configureAndAdd("default_open", new ChildAction(fActionManager.getAction(EditorAction.OPEN)));
        fToolSet.configureAndAdd("open_as_text", new ChildAction(fActionManager.getAction(EditorAction.OPEN_AS_TEXT)));
        // Runs each time the open drop-down list is decorated, so the recent-files entries reflect
        // the list at that moment; with no recent files, neither the header nor any entries are
        // added.
        fToolSet.addListDecorator("open", new TSToolSet.ListDecorator()
        {
            @Override
            public void decorateList(PopupList list)
            {
                List<Action> recentFileActions = MLDesktop.getInstance().getRecentFiles().getReopenActions(EditorUtils.getEditorGroupName());
                if (!recentFileActions.isEmpty()) {
                    ((DefaultListModel)list.getModel()).addElement(ListItem.newHeader(BUNDLE.getString("Tool.recent_group.Label")));
                    TSFactory.addToPopupList(list, recentFileActions, ListStyle.SINGLE_LINE_DESCRIPTION);
                }
            }
        });
    }

    private void populateCompareActions()
    {
        // All four diff actions share one DiffToolInfoImpl for this editor; the default compare
        // button uses a separate browse-type action.
        final DiffToolInfoImpl diffToolInfo = new DiffToolInfoImpl(fEditor);
        final UnsavedChangesDiffToolAction toDisk = new UnsavedChangesDiffToolAction(diffToolInfo);
        final DiffAgainstAutosaveAction toAutosave = new DiffAgainstAutosaveAction(diffToolInfo);
        final DiffAgainstBrowseAction toBrowse = new DiffAgainstBrowseAction(diffToolInfo);
        final DiffAgainstBrowseAction toDefault = new DiffAgainstBrowseAction(diffToolInfo);
        fToolSet.configureAndAdd("compare", toDefault.getAction());
        fToolSet.configureAndAdd("compare_disk", toDisk.getAction());
        fToolSet.configureAndAdd("compare_autosave", toAutosave.getAction());
        fToolSet.configureAndAdd("compare_browse", toBrowse.getAction());

        // Dirty-state and autosave events can change which comparisons are possible, so each one
        // makes all four actions recompute their status. The listener is kept in a field for
        // dispose.
        fCompareActionEditorEventListener = new EditorEventListener()
        {
            @Override
            public void eventOccurred(EditorEvent event)
            {
                if (event == EditorEvent.DIRTY_STATE_CHANGED
                    || event == EditorEvent.AUTOSAVED
                    || event == EditorEvent.AUTOSAVE_OPTIONS_CHANGED) {
                    toDisk.updateActionStatus();
                    toAutosave.updateActionStatus();
                    toBrowse.updateActionStatus();
                    toDefault.updateActionStatus();
                }
            }
        };
        fEditor.addEventListener(fCompareActionEditorEventListener);
    }

    /**
     * Loads the named XML from the resources folder next to this class. Format and IO failures are
     * rethrown unchecked, so a missing or malformed layout fails registration or getTabConfig
     * outright.
     */
    private static TSTabConfiguration readTabConfiguration(String name)
    {
        try {
            return new TSTabConfiguration(SimpleDOMUtils.read(EditorToolSetFactory.class.getResource("resources/" + name))); // NON-NLS
        } catch (DataFormatException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private EditorAction.ObservableAction createGoUntilAction(final Editor editor)
    {
        Validate.notNull(editor, "'editor' cannot be null"); // NON-NLS

        // Selecting the action notifies its observer, which runs the code up to the cursor in this
        // editor.
        final EditorAction.ObservableAction action = MatlabMenuContributor.GO_UNTIL_CURSOR.getAction();
        action.setObserver(new Observer()
        {
            public void update(Observable o, Object arg)
            {
                MatlabPluginUtils.runUntilCursor(editor);
            }
        });
        // Starts enabled only when debugging, not busy, and the editor's storage is a
        // FileStorageLocation.
        action.setEnabled(fOptions.getDebuggingState() && !fOptions.getBusyState() && editor.getStorageLocation() instanceof FileStorageLocation);

        fGoUntilActionEditorEventListener = new EditorEventListener()
        {
            public void eventOccurred(EditorEvent event)
            {
                // Non-file storage disables the action on any event; for file storage, only
                // debug-mode changes update it, taking the current debug mode.
                if (!(editor.getStorageLocation() instanceof FileStorageLocation)) {
                    action.setEnabled(false);
                } else if (event == EditorEvent.DEBUG_MODE_CHANGED) {
                    action.setEnabled(EditorStartup.getInDebugMode());
                }
            }
        };

        fGoUntilExecutionListener = new MLExecutionListener()
        {
            // ChangeEvent -> MLExecutionEvent
            public void stateChanged(final ChangeEvent e)
            {
                // Ensure that we only act on EDT
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    public void run()
                    {
                        // The ChangeEvent is cast to MLExecutionEvent to read its interpreted
                        // status.
                        MLExecutionEvent.InterpretedStatus interpretedStatus = ((MLExecutionEvent) e).getInterpretedStatus();
                        if (interpretedStatus == MLExecutionEvent.InterpretedStatus.PAUSED) {
                            action.setEnabled(false);
                        } else if (interpretedStatus == MLExecutionEvent.InterpretedStatus.AT_BREAKPOINT) {
                            action.setEnabled(true);
                        }
                    }
                });
            }
        };

        MLExecuteServices.addMLExecutionListener(fGoUntilExecutionListener);
        editor.addEventListener(fGoUntilActionEditorEventListener);

        // Tags the action for menu merging under the go-until-cursor tag.
        MLMenuMergeTag.GO_UNTIL_CURSOR.setTag(action);

        return action;
    }

}
