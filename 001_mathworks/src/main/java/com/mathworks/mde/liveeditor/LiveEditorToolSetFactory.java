/*
 * Builds the Live Editor toolstrip: which tool layout is used, and how each tool is wired to an
 * editor action. Static initialization reads two tool layouts from XML resources. The live script
 * layout uses plain buttons; the plain code layout uses split buttons that also carry breakpoint,
 * error-handling and compare dropdowns. The Registrar registers one of the two layouts and a
 * matching tab with the toolstrip registry. Each instance picks the layout from the edited file's
 * name and fills the tool sets section by section with actions from its ActionManager. It keeps
 * listeners that sync button state with actions, and dispose releases them.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.common.icons.ProvisionalIcon;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLToolstripFactory;
import com.mathworks.mde.editor.EditorToolSetFactory;
import com.mathworks.mde.editor.ErrorHandlingGroupFactory;
import com.mathworks.mde.editor.ProfilerButton;
import com.mathworks.mde.editor.plugins.matlab.ConfigurationPopupMenuCustomizer;
import com.mathworks.mde.editor.plugins.matlab.ErrorHandlingRunMenu;
import com.mathworks.mde.editor.plugins.matlab.MatlabPluginUtils;
import com.mathworks.mde.editor.plugins.matlab.RunMenu;
import com.mathworks.mde.editor.plugins.matlab.RunMenuUnhandledException;
import com.mathworks.mde.liveeditor.liveapps.LiveAppsDataModel;
import com.mathworks.mde.liveeditor.liveapps.LiveAppsDataModelFactory;
import com.mathworks.mde.liveeditor.widget.rtc.CachedLightweightBrowserFactory;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJDimensionPicker;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSDropDownButton;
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
import com.mathworks.util.Disposable;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Builds the Live Editor tool set, using the unified editor contents when the
 * edited file is plain code rather than a live script.
 */
public final class LiveEditorToolSetFactory extends AbstractLiveEditorToolSet {
    /**
     * Source of every action looked up by id; all populate methods resolve their JS-side action
     * ids through it.
     */
    private final ActionManager fActionManager;
    /**
     * Handle that removes the dirty-state listener added by populateSaveAction; set at the end of
     * populateFileSection and released once in dispose.
     */
    private Disposable fSaveActionDisposable;
    private LiveEditorClient fEditorClient;
    /**
     * Written by each Registrar.registerToolstripInfo call, so it holds the registry from the most
     * recent registration, shared by all instances.
     */
    private static TSRegistry sRegistry;
    /**
     * Only created by setupRunConfigs, so it stays null for live scripts; dispose sets it back to
     * null.
     */
    private RunMenu fRunMenu;
    private ProfilerButton fRunAndTimeButton;
    /**
     * Must be declared before the two contents constants below, because building them reads labels
     * from this bundle; if it came later in the static initializer it would still be null at that
     * point.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor_Toolstrip"); //NON-NLS
    /**
     * Built with isRTE false: split-button execution and compare tools plus breakpoint,
     * error-handling and compare dropdown children.
     */
    private static final TSToolSetContents UNIFIED_EDITOR_CONTENTS = modifyContentsBasedOnFileType(false);
    /**
     * Built with isRTE true: plain button execution and compare tools and no dropdown children.
     */
    private static final TSToolSetContents LIVE_EDITOR_CONTENTS = modifyContentsBasedOnFileType(true);
    private static final String LIVE_EDITOR_TAB_XML = "LiveEditorTab.xml";
    private static final String EDITOR_TAB_XML = "EditorTab.xml";
    private static final String LIVE_EDITOR_TOOLSET = "liveeditor_toolset";
    private static final String LIVE_EDITOR_TOOLSET_FILENAME = "LiveEditorToolset.xml";
    private static final String EDITOR_TOOLSET = "editor_toolset";
    private static final String EDITOR_TOOLSET_FILENAME = "EditorToolset.xml";
    /**
     * The editor client's unique key is appended to this prefix, so each open editor listens on
     * its own table-insert channel.
     */
    private static final String INSERT_TABLE_CHANNEL_PREFIX = "/liveeditor/events/inserttable/"; //NON-NLS
    private static final String TABLE_ROW_KEY = "row";
    private static final String TABLE_COLUMN_KEY = "column";

    /**
     * Returns the tool set contents used when a plain code file is open in the Live Editor.
     * @return TSToolSetContents the unified editor tool set contents
     */
    public static TSToolSetContents getUnifiedEditorContents() {
        // The same shared instance is returned on every call, so a change made through it is seen
        // by every registration and tool set that uses these contents.
        return UNIFIED_EDITOR_CONTENTS;
    }
    /**
     * Declared after LIVE_EDITOR_CONTENTS, so it is initialized to that same non-null instance.
     */
    private static final TSToolSetContents GLOBAL_CONTENTS = LIVE_EDITOR_CONTENTS;

    /**
     * Overwritten by every constructor and cleared by every dispose, so it reflects whichever
     * instance last did either.
     */
    private static LiveEditorClient GLOBAL_EDITORCLIENT = null;
    /**
     * Returns the editor client of the most recently created tool set, or null once it has been disposed.
     * @return LiveEditorClient
     */
    public static LiveEditorClient getGlobalEditorclient() {
        // May return null before any instance is constructed or after the last one set is
        // disposed; callers must check.
        return GLOBAL_EDITORCLIENT;
    }

    /**
     * Stays null unless populateAppSection gets past its check that live apps are enabled.
     */
    private LiveAppsDataModel fLiveAppsGalleryManager = null;
    
    /**
     * Registers one toolstrip tab and one tool set with the toolstrip registry; the default is the
     * live script pair, and calling setToEditorContext first switches it to the plain code pair.
     */
    public static class Registrar implements ToolstripInfoRegistrar {

        private boolean isEditorContext = false;

        @Override
        public void registerToolstripInfo(TSRegistry registry) {
            // Kept in the static field so the registry is reachable after registration.
            sRegistry = registry;
            // The tab XML and the contents are chosen by the same flag, so the tab and tool set
            // registered together always belong to the same editor kind.
            final String tabXML = isEditorContext ? EDITOR_TAB_XML : LIVE_EDITOR_TAB_XML;
            final TSToolSetContents toolSetContent = isEditorContext ? UNIFIED_EDITOR_CONTENTS : LIVE_EDITOR_CONTENTS;
            
            // Add tab that replaces Editor tab when in Live Editor 
            registry.addTabConfiguration(readTabConfiguration(tabXML));
            // Add tool set contents and tool set replacing Editor equivalents when in Live Editor
            TSToolSet toolSet = new TSToolSet(toolSetContent);
            // Contents are added before the tool set that refers to them.
            registry.addToolSetContents(toolSet.getContents());
            registry.addToolSet(toolSet);
        }
        
        /**
         * Has effect only if called before registerToolstripInfo; the flag is never reset to
         * false.
         */
        public void setToEditorContext() {
            isEditorContext = true;
        }
    }

    /**
     * The argument is tested as a file name by isMFile; plain code names give the Editor tab XML,
     * and mlx names, or any name when plain code support is off, give the Live Editor tab XML.
     */
    public static String getTabXMLFileName(String uuid) {
        return isMFile(uuid) ? EDITOR_TAB_XML: LIVE_EDITOR_TAB_XML;
    }

    /**
     * Same test as getTabXMLFileName, so the tab and toolset names returned for one argument
     * always belong to the same editor kind.
     */
    public static String getToolsetName(String uuid) {
        return isMFile(uuid) ? EDITOR_TOOLSET: LIVE_EDITOR_TOOLSET;
    }

    /**
     * Builds the tool set for one editor client; fEditorClient must be assigned before isMFile is
     * called, since isMFile reads it, and a null client yields the live script layout.
     */
    public LiveEditorToolSetFactory(ActionManager actionManager,
                                    DirtyStateSupport dirtyStateSupport,
                                    EditorToolstripOptions editorToolstripOptions,
                                    LiveEditorClient editorClient, RunMenuUnhandledException runMenuUnhandledException) {
        fActionManager = actionManager;
        fEditorClient = editorClient;
        GLOBAL_EDITORCLIENT = editorClient;
        // Computed once here; later populate methods call isMFile again and get the same answer,
        // since nothing shown changes fEditorClient or fires between these calls.
        final boolean isEditorContext = isMFile();
        if(isEditorContext) {
            fToolSet = new TSToolSet(UNIFIED_EDITOR_CONTENTS);
        } else {
            fToolSet = new TSToolSet(LIVE_EDITOR_CONTENTS);
        }
        // File section runs first and stores the save listener handle; the Analyze section only
        // exists in the plain code layout, so it is skipped for live scripts.
        populateFileSection(dirtyStateSupport, fToolSet, fActionManager);
        if (isEditorContext) { populateAnalyzeSection(); }
        populateNavigateSection();
        populateFormatSection();
        populateControlSection();
        populateAppSection();
        populateStyleSection();
        populateCodeSection();
        // setupRunConfigs, reached from here for plain code, creates fRunMenu; nothing earlier in
        // this constructor reads it.
        populateRunSection(runMenuUnhandledException);
        populateUndoRedo();
        populateCutCopyPaste();
    }

    TSToolSet getToolSet() {
        return fToolSet;
    }

    RunMenu getRunMenu() {
        return fRunMenu;
    }

    /**
     * Releases the save listener and the run menu, then clears the static editor client so
     * getGlobalEditorclient returns null; each handle is nulled so a second dispose call skips it.
     */
    @Override
    protected void dispose() {
        super.dispose();
        if (fSaveActionDisposable != null) {
            fSaveActionDisposable.dispose();
            fSaveActionDisposable = null;
        }
        if (fRunMenu != null) {
            fRunMenu.dispose();
            fRunMenu = null;
        }
        if(fRunAndTimeButton != null) {
            fRunAndTimeButton = null;
        }
        GLOBAL_EDITORCLIENT = null;
    }
    
    /**
     * getContents already adds the execution and compare tools as buttons; here they are added
     * again with the type for this file kind, plain buttons when isRTE is true and split buttons
     * otherwise. For plain code, breakpoint and error-handling groups are attached as children of
     * pause_execution and continue, and the compare tool gets its dropdown options.
     */
    private static TSToolSetContents modifyContentsBasedOnFileType(boolean isRTE) {
        final TSToolSetContents.ToolType type = isRTE ? TSToolSetContents.ToolType.BUTTON : TSToolSetContents.ToolType.SPLIT_BUTTON;
        final TSToolSetContents contents = getContents(isRTE);
        addExecutionTools(contents, type);
        addCompareEntryPoint(contents, type);
        if (!isRTE) {
            addBreakpointOptions(contents, "pause_execution", "continue"); //NON-NLS
            // The value returned by addErrorHandlingGroupTools is disposed straight away; only the
            // tools it adds to contents are kept.
            ErrorHandlingGroupFactory.addErrorHandlingGroupTools(contents, "pause_execution", "continue").dispose(); //NON-NLS
            addCompareDropDownOptions(contents);
        }
        return contents;
    }
    
    /**
     * Fills New, Find Files, Print, Compare, Open, Save, Export and related tools;
     * populateSaveAction runs last and its handle is kept for dispose.
     */
    private void populateFileSection(final DirtyStateSupport dirtyStateSupport, TSToolSet toolSet, ActionManager actionManager) {
        populateToolSetWithAction(ActionID.NEW);
        populateToolSetWithAction(ActionID.NEW_LIVE_SCRIPT);
        //sets up new script/function options
        MLToolstripFactory.populateNewEditorFileActions(fToolSet, (MLDesktop) MatlabDesktopServices.getDesktop(), "new"); //NON-NLS
        populateToolSetWithAction(ActionID.FIND_FILES);
        populateToolSetWithAction("print", "rtc_print"); //NON-NLS
        populatePrintAction(toolSet, actionManager);
        populateCompareActions();
        populateOpenAction();
        populateOpenAsTextAction();
        populateSaveFolderAction();
        populateExportAction(toolSet, actionManager);
        fSaveActionDisposable = populateSaveAction(dirtyStateSupport, toolSet, actionManager); 
    }
    
    /**
     * Plain code files get four compare actions, wired directly, to match the compare dropdown
     * children that modifyContentsBasedOnFileType adds; live scripts get only the single compare
     * button.
     */
    private void populateCompareActions() {
        if(isMFile()) {
            fToolSet.configureAndAdd("compare", fActionManager.getAction(ActionID.COMPARE));
            fToolSet.configureAndAdd("compare_browse", fActionManager.getAction(ActionID.COMPARE_BROWSE));
            fToolSet.configureAndAdd("compare_disk", fActionManager.getAction(ActionID.DIFF_AGAINST_DISK));
            fToolSet.configureAndAdd("compare_autosave", fActionManager.getAction(ActionID.COMPARE_AUTOSAVE));
        } else {
            populateToolSetWithAction(ActionID.COMPARE);
        }
    }

    /**
     * Only called for plain code files, matching the Analyze tools present in that layout only.
     */
    private void populateAnalyzeSection() {
        populateToolSetWithAction(ActionID.PROFILER);
        fToolSet.configureAndAdd("analyze", fActionManager.getAction(ActionID.ANALYZER_REPORT));
    }

    private void populateOpenAction() {
        populateToolSetWithAction(ActionID.OPEN);
        // default_open shares the Open action through a ChildAction, and the Open dropdown list is
        // extended with recently used files by getOpenListDecorator.
        fToolSet.configureAndAdd("default_open", new ChildAction(fActionManager.getAction(ActionID.OPEN)));
        fToolSet.addListDecorator(ActionID.OPEN.getId(), getOpenListDecorator());
    }

    private void populateOpenAsTextAction() {
        populateToolSetWithAction(ActionID.OPEN_AS_TEXT);
    }    
    
    private void populateUndoRedo() {
        populateToolSetWithAction("undo", "rtc_undo"); //NON-NLS
        populateToolSetWithAction("redo", "rtc_redo"); //NON-NLS
    }
    
    private void populateCutCopyPaste() {
        populateToolSetWithAction("copy", "rtc_copy"); //NON-NLS
        populateToolSetWithAction("cut", "rtc_cut"); //NON-NLS
        populateToolSetWithAction("paste", "rtc_paste"); //NON-NLS
    }
    
    /**
     * Each paragraph style key is mapped to its JS action id; the map drives both action wiring
     * and the style button's label updates. HashMap order is unspecified, but every key is
     * handled, so order does not matter here.
     */
    private void populateStyleSection() {
        final Map<String, String> rtcStyleMap = new HashMap<String, String>();
        rtcStyleMap.put("text", "rtc_paraformat_text"); //NON-NLS
        rtcStyleMap.put("heading", "rtc_paraformat_heading"); //NON-NLS
        rtcStyleMap.put("heading2", "rtc_paraformat_heading2"); //NON-NLS
        rtcStyleMap.put("heading3", "rtc_paraformat_heading3"); //NON-NLS
        rtcStyleMap.put("title", "rtc_paraformat_title"); //NON-NLS
        for(String key: rtcStyleMap.keySet()) {
            populateToolSetWithAction(key, rtcStyleMap.get(key));
        }
        // The style button gets its enabled state from the text style action and its label and
        // icon from whichever style action is checked.
        fToolSet.addDecorator("style", createStyleDecorator(rtcStyleMap)); //NON-NLS
        populateToolSetWithAction("code", "rtc_paraformat_code"); //NON-NLS
        populateToolSetWithAction("bulleted_list", "rtc_unordered_list"); //NON-NLS
        populateToolSetWithAction("numbered_list", "rtc_ordered_list"); //NON-NLS
        populateToolSetWithAction("align_left", "rtc_align_left"); //NON-NLS
        populateToolSetWithAction("align_center", "rtc_align_center"); //NON-NLS
        populateToolSetWithAction("align_right", "rtc_align_right"); //NON-NLS
    }
    
    private void populateCodeSection() {
        populateToolSetWithAction("convert_function", "rtc_refactor_external_function"); //NON-NLS
        populateToolSetWithAction("convert_local_function", "rtc_refactor_local_function"); //NON-NLS
        // All three refactor tools, at their different sizes, follow the enabled state of the same
        // rtc_refactor action.
        fToolSet.addDecorator("refactor", createToolDecorator("rtc_refactor")); //NON-NLS
        fToolSet.addDecorator("refactor_short", createToolDecorator("rtc_refactor")); //NON-NLS
        fToolSet.addDecorator("refactor_large", createToolDecorator("rtc_refactor")); //NON-NLS
    }

    /**
     * The returned decorator mirrors the enabled state of rtc_paraformat_text onto the button,
     * sets the fixed mnemonic H, and adds one checked listener per style. For example, when the
     * heading2 action becomes checked, the button shows the heading2 tool's label and icon.
     */
    private TSToolSet.ToolDecorator createStyleDecorator(final Map<String, String> stylesJavaIdToJSId) {
        final MJAbstractAction textStyleAction = fActionManager.getAction("rtc_paraformat_text"); //NON-NLS
        return new TSToolSet.ToolDecorator() {
            @Override
            public void decorateTool(final JComponent component, TSToolSet.ToolLocation toolLocation) {
                // The current state is copied first, so the button is right before any later
                // enabled change fires.
                component.setEnabled(textStyleAction.isEnabled());
                addPropertyChangeListener(textStyleAction, new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent event) {
                        if (event.getPropertyName().equals("enabled")) {
                            component.setEnabled((Boolean) event.getNewValue());
                        }
                    }
                });
                // The component must be a TSButton; the same component is later cast to
                // AbstractButton for the style listeners.
                TSButton button = (TSButton) component;
                button.setAutoMnemonicEnabled(false);
                button.setButtonMnemonic("H"); //NON-NLS
                for(final String javaId: stylesJavaIdToJSId.keySet()) {
                    addListener((AbstractButton) component, javaId, stylesJavaIdToJSId.get(javaId));
                }
            }
        };
    }

    /**
     * Reacts only when the style action's checked property turns true; a change to false is
     * ignored, so the button keeps the last style that was checked until another one is.
     */
    private void addListener(final AbstractButton component, final String javaId, final String jsId) {
        addPropertyChangeListener(fActionManager.getAction(jsId), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                //The checked property will be true if this action is "pressed"
                if(evt.getPropertyName().equals("checked") && (Boolean)evt.getNewValue()) {
                    //Change the button text and icon to match the "pressed" action.
                    component.setText(fToolSet.getContents().getTool(javaId).getLabel());
                    component.setIcon(fToolSet.getContents().getTool(javaId).getIcon());
                }
            }
        });
    }
    
    /**
     * Plain code files get the split_run button with a run menu; live scripts get a simple run
     * button. Pause, continue, stepping and section tools are added for both.
     */
    private void populateRunSection(RunMenuUnhandledException runMenuUnhandledException) {
        if(isMFile()) {
            setupRunConfigs(runMenuUnhandledException);
        } else {
            populateToolSetWithAction("run", "rtc_run"); //NON-NLS
            fToolSet.addDecorator("run", createRunContinueAndPauseDecorator()); //NON-NLS
        }

        populateToolSetWithNameChangingAction("pause_execution", "rtc_pause"); //NON-NLS
        // pause_execution gets two decorators, one for matching width and one for tooltip
        // registration.
        fToolSet.addDecorator("pause_execution", createRunContinueAndPauseDecorator()); //NON-NLS
        fToolSet.addDecorator("pause_execution", EditorToolSetFactory.createToolTipRegistrationDecorator());
        populateToolSetWithAction("continue", "rtc_continue"); //NON-NLS
        fToolSet.addDecorator("continue", createRunContinueAndPauseDecorator()); //NON-NLS

        populateToolSetWithAction("step", "rtc_step"); //NON-NLS
        populateToolSetWithAction("step_in", "rtc_debug_step_in"); //NON-NLS
        populateToolSetWithAction("step_out", "rtc_debug_step_out"); //NON-NLS
        populateToolSetWithAction("exit_debug", "rtc_stop_execution"); //NON-NLS

        populateToolSetWithAction("run_section_advance", "rtc_run_section_advance"); //NON-NLS
        populateToolSetWithAction("run_section_end", "rtc_run_section_end"); //NON-NLS
        populateToolSetWithAction("run_section", "rtc_run_section"); //NON-NLS
    }

    /**
     * Order matters here: the breakpoint actions and the error-handling actions must be in
     * fToolSet before they are read back with getAction and cast to MJAbstractAction for the run
     * menu.
     */
    private void setupRunConfigs(RunMenuUnhandledException runMenuUnhandledException) {
        populateToolSetWithAction("set_clear_breakpoint", "rtc_toggle_breakpoint"); //NON-NLS
        populateToolSetWithAction("enable_disable_breakpoint", "rtc_toggle_enable_breakpoint"); //NON-NLS
        populateToolSetWithAction("set_conditional_breakpoint", "rtc_toggle_conditional_breakpoint"); //NON-NLS
        populateToolSetWithAction("clear_all_breakpoints", "rtc_clear_all_breakpoints"); //NON-NLS

        populateToolSetWithAction("split_run", "rtc_run"); //NON-NLS

        ErrorHandlingGroupFactory.attachErrorHandlingGroupActions(fToolSet, "pause_execution", "continue"); //NON-NLS
        // The run state listener calls back into this class to update the split_run icon from
        // fRunMenu.
        fRunMenu = new ErrorHandlingRunMenu(fEditorClient, getRunStateChangeListener(), runMenuUnhandledException,
                (MJAbstractAction) fToolSet.getAction("stop_if_error"),
                (MJAbstractAction) fToolSet.getAction("stop_if_warning"),
                (MJAbstractAction) fToolSet.getAction("stop_if_nanInf"),
                (MJAbstractAction) fToolSet.getAction("stop_if_caught_error"));

        ((ErrorHandlingRunMenu) fRunMenu).addBreakpointOptions((MJAbstractAction) fToolSet.getAction("clear_all_breakpoints"),
                (MJAbstractAction) fToolSet.getAction("set_clear_breakpoint"),
                (MJAbstractAction) fToolSet.getAction("enable_disable_breakpoint"),
                (MJAbstractAction) fToolSet.getAction("set_conditional_breakpoint"));
        ((ErrorHandlingRunMenu) fRunMenu).setupBreakpointEnablementListeners();

        // run_and_time is looked up only after the profiler button is populated.
        fRunAndTimeButton = new ProfilerButton(fToolSet, fEditorClient);
        fRunAndTimeButton.populate();

        final MJAbstractAction action = (MJAbstractAction) fToolSet.getAction("run_and_time");
        fRunMenu.buildRunAndTimePanel(action);

        // The initial run icon is taken from the run menu; getRunStateChangeListener keeps it
        // current afterward.
        fToolSet.addDecorator("split_run", createRunDecoratorWithRunMenu()); //NON-NLS
        fToolSet.getAction("split_run").putValue("buttonIcon", fRunMenu.getRunIcon());

        //set the popuplistener to be the one used
        fToolSet.getAction("split_run").putValue("PopupListener", new PopupListener() {
            @Override
            public void onPopupEvent(JComponent jComponent, PopupCallback popupCallback) {
                // After dispose nulls fRunMenu, the dropdown still opens: it falls back to a newly
                // built run configuration menu.
                if (fRunMenu == null) {
                    final ConfigurationPopupMenuCustomizer menuCustomizer = MatlabPluginUtils.createMenuCustomizer(fEditorClient, RunConfiguration.TYPE);
                    MJPopupMenu popupMenu = new MJPopupMenu();
                    menuCustomizer.customize(popupMenu);
                    popupCallback.show(popupMenu);
                } else {
                    fRunMenu.show(popupCallback);
                }
            }

        });
    }

    /**
     * Appends the breakpoints_group tool as the last child of each named tool; contents must
     * already have breakpoints_group and each named tool.
     */
    private static void addBreakpointOptions(TSToolSetContents contents, String... toolIDs) {
        for (String id : toolIDs) {
            TSToolSetContents.Tool tool = contents.getTool(id);
            tool.addChild(tool.getChildren().size(), contents.getTool("breakpoints_group"));
        }
    }

    /**
     * Sets up the change listener that updates the run button icon
     * when the run button state changes.
     */
    public RunMenu.RunButtonStateChangeListener getRunStateChangeListener() {
        // fRunMenu is read when the callback fires, not when the listener is created, so the
        // listener only works while fRunMenu is set.
        return new RunMenu.RunButtonStateChangeListener() {
            @Override
            public void runButtonStateChanged() {
                getToolSet().getAction("split_run").putValue("buttonIcon", fRunMenu.getRunIcon());
            }
        };
    }
    
    
    /**
     * Every location gets the matching-width decoration, but only the instance on the toolstrip
     * tab is handed to the run menu as its run button, and that instance must be a TSSplitButton.
     */
    private TSToolSet.ToolDecorator createRunDecoratorWithRunMenu() {
        return new TSToolSet.ToolDecorator() {
            @Override
            public void decorateTool(JComponent component, TSToolSet.ToolLocation toolLocation) {
                createRunContinueAndPauseDecorator().decorateTool(component, toolLocation);
                if (toolLocation == TSToolSet.ToolLocation.TOOLSTRIP_TAB) {
                    fRunMenu.setRunButton((TSSplitButton) component);
                }
            }
        };
    }

    /**
     * A new decorator is made on each call; the width comes from the run, pause, pausing and
     * continue labels, so the button is sized from all four.
     */
    private static TSToolSet.ToolDecorator createRunContinueAndPauseDecorator() {
        return EditorToolSetFactory.createMatchingWidthDecorator(new String[]{BUNDLE.getString("Tool.run.Label"),
                EditorToolSetFactory.getPauseLabel(),
                EditorToolSetFactory.getPausingLabel(),
                BUNDLE.getString("Tool.continue.Label")}); //NON-NLS
    }

    /**
     * next_section and advance_section share one action, as do bookmarks_group and
     * toggle_bookmark, so they enable and run together.
     */
    private void populateNavigateSection() {
        new LiveEditorGoToMenu(fToolSet, fActionManager).populate();
        fToolSet.addDecorator("goto", createToolDecorator("rtc_goTo_dialog")); //NON-NLS
        
        populateToolSetWithAction("find", "rtc_find_dialog"); //NON-NLS
        populateToolSetWithAction("replace", "rtc_replace_dialog"); //NON-NLS
        populateToolSetWithAction("find_next", "rtc_find_dialog_find_next_key"); //NON-NLS
        populateToolSetWithAction("find_previous", "rtc_find_dialog_find_previous_key"); //NON-NLS
        populateToolSetWithAction("find_selection", "rtc_find_dialog_find_selection_key"); //NON-NLS
        populateToolSetWithAction("previous_section", "rtc_navigate_previous_section"); //NON-NLS
        populateToolSetWithAction("next_section", "rtc_navigate_next_section"); //NON-NLS
        populateToolSetWithAction("advance_section", "rtc_navigate_next_section"); //NON-NLS
        populateToolSetWithAction("forward", "commoneditor_navigate_forward"); //NON-NLS
        populateToolSetWithAction("back", "commoneditor_navigate_backward"); //NON-NLS

        populateToolSetWithAction("bookmarks_group", "rtc_toggle_bookmark"); //NON-NLS
        populateToolSetWithAction("toggle_bookmark", "rtc_toggle_bookmark"); //NON-NLS
        populateToolSetWithAction("previous_bookmark", "rtc_previous_bookmark"); //NON-NLS
        populateToolSetWithAction("next_bookmark", "rtc_next_bookmark"); //NON-NLS
        populateToolSetWithAction("default_find", "rtc_find_dialog"); //NON-NLS
    }

    private void populateFormatSection() {
        populateToolSetWithAction("bold", "rtc_toggle_bold"); //NON-NLS
        populateToolSetWithAction("italic", "rtc_toggle_italic"); //NON-NLS
        populateToolSetWithAction("underline", "rtc_toggle_underline"); //NON-NLS
        populateToolSetWithAction("monospace", "rtc_toggle_monospace"); //NON-NLS
        populateToolSetWithAction("customize_styles", "rtc_customize_styles"); //NON-NLS
        populateToolSetWithAction("hyperlink", "rtc_hyperlink"); //NON-NLS

        populateToolSetWithAction("equation", "rtc_equation_editor"); //NON-NLS
        // equation and default_equation share the equation editor action; tex_equation has its own
        // action.
        populateToolSetWithAction("default_equation", "rtc_equation_editor"); //NON-NLS
        populateToolSetWithAction("tex_equation", "rtc_equation"); //NON-NLS
        populateToolSetWithAction("image", "rtc_image"); //NON-NLS

        populateTableSection();

        populateToolSetWithAction("comment", "rtc_comment"); //NON-NLS
        populateToolSetWithAction("uncomment", "rtc_uncomment"); //NON-NLS
        populateToolSetWithAction("wrap_comments", "rtc_wrap_comment"); //NON-NLS
        populateToolSetWithAction("indent", "rtc_indent"); //NON-NLS
        populateToolSetWithAction("unindent", "rtc_unindent"); //NON-NLS
        populateToolSetWithAction("smart_indent", "rtc_smart_indent"); //NON-NLS
        populateToolSetWithAction("insert_section_break", "rtc_insert_sectionbreak"); //NON-NLS
        populateToolSetWithAction("insert_section_break_large", "rtc_insert_sectionbreak"); //NON-NLS

        populateToolSetWithAction("insert_code", "rtc_insert_code"); //NON-NLS
        populateToolSetWithAction("insert_text", "rtc_insert_text"); //NON-NLS
        populateToolSetWithAction("table_of_contents", "rtc_table_of_contents"); //NON-NLS

        populateToolSetWithAction("code_example", "rtc_codeexample"); //NON-NLS
        populateToolSetWithAction("code_example_matlab", "rtc_codeexample_matlab"); //NON-NLS
        populateToolSetWithAction("code_example_plain", "rtc_codeexample_plain"); //NON-NLS
    }
    

    /**
     * The table tool must be rendered as a TSDropDownButton; each time its popup opens, a new
     * dimension picker is built and shown.
     */
    private void populateTableSection() {
       populateToolSetWithAction("table", "rtc_table"); //NON-NLS
       fToolSet.addDecorator("table", new TSToolSet.ToolDecorator() {
           @Override
           public void decorateTool(final JComponent component, TSToolSet.ToolLocation toolLocation) {
               ((TSDropDownButton) component).setPopupListener(new PopupListener() {
                    @Override
                   public void onPopupEvent(final JComponent originator, PopupCallback popupCallback) {
                        MJDimensionPicker tablePicker = createDimensionPicker();

                        // Used for both selection and cancel, so the popup closes either way; it
                        // does nothing if the originator has no overlay manager.
                        final ActionListener removePopup = new ActionListener() {
                            public void actionPerformed(ActionEvent actionEvent) {
                                OverlayManager overlayManager = OverlayManagers.get(originator);
                               if (overlayManager != null) {
                                   overlayManager.removePopups();
                               }
                            }
                        };

                        tablePicker.addActionListener(removePopup);
                        tablePicker.addCancelationListener(removePopup);
                        popupCallback.show(tablePicker);
                    }
                });
           }
       });
    }

    /**
     * The picker offers a fixed 5 by 5 grid, with auto grow turned off.
     */
    private MJDimensionPicker createDimensionPicker() {
        final MJDimensionPicker tablePicker = new MJDimensionPicker(new Dimension(5, 5));
        tablePicker.setAutoGrowEnabled(false);
        tablePicker.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                final MJDimensionPicker picker = (MJDimensionPicker) actionEvent.getSource();
                // Height is rows and width is columns: picking 3 rows by 4 columns publishes row 3
                // and column 4 to this editor's channel.
                final Dimension size = picker.getSelectedSize();
                final Map<String, Integer> data = new HashMap<String, Integer>();
                data.put(TABLE_ROW_KEY, size.height);
                data.put(TABLE_COLUMN_KEY, size.width);
                MessageServiceFactory.getMessageService()
                        .publish(INSERT_TABLE_CHANNEL_PREFIX + fEditorClient.getUniqueKey(), data);
            }
        });
        return tablePicker;
    }

    private void populateControlSection() {
        populateToolSetWithAction("insert_combo_box", "rtc_insert_combo_box"); //NON-NLS
        populateToolSetWithAction("insert_check_box", "rtc_insert_check_box"); //NON-NLS
        populateToolSetWithAction("insert_edit_field", "rtc_insert_edit_field"); //NON-NLS
        populateToolSetWithAction("insert_slider", "rtc_insert_slider"); //NON-NLS
        populateToolSetWithAction("insert_button", "rtc_insert_button"); //NON-NLS
        populateToolSetWithAction("insert_spinner", "rtc_insert_spinner"); //NON-NLS

        populateToolSetWithAction("insert_file_browser", "rtc_insert_file_browser"); //NON-NLS
        populateToolSetWithAction("insert_state_button", "rtc_insert_state_button"); //NON-NLS
        populateToolSetWithAction("insert_color_picker", "rtc_insert_color_picker"); //NON-NLS
        populateToolSetWithAction("insert_date_picker", "rtc_insert_date_picker"); //NON-NLS
        populateToolSetWithAction("insert_range_slider", "rtc_insert_range_slider"); //NON-NLS

        fToolSet.addDecorator("insert_live_control", createToolDecorator("rtc_insert_live_control")); //NON-NLS
    }

    /**
     * App tools are added only when the lightweight browser uses CEF. The Live Task class action
     * is added only when the desktop exists and provides it.
     */
    private void populateAppSection() {
        if (!isLiveAppEnabled()) {
            return;
        }

        final MLDesktop mlDesktop = (MatlabDesktopServices.getDesktop()) != null ? (MLDesktop) MatlabDesktopServices.getDesktop() : null;
        final Action action = mlDesktop != null ? mlDesktop.getNewLiveTaskClass() : null;
        if (action != null) {
            fToolSet.configureAndAdd("create_live_task_class", action); //NON-NLS
        }

        populateToolSetWithAction("convert_to_task", "rtc_refactor_task"); //NON-NLS
        populateToolSetWithAction("insert_app_task", "rtc_liveapps_inserttask"); //NON-NLS
        fToolSet.addDecorator("insert_app_task", createToolDecorator("rtc_liveapps_inserttask")); //NON-NLS
        fLiveAppsGalleryManager = LiveAppsDataModelFactory.getInstance();
        // The gallery manager comes from a factory getInstance call, and the live script contents
        // are passed even when this instance uses the unified contents.
        fLiveAppsGalleryManager.addClientSpecificListeners(fEditorClient, LIVE_EDITOR_CONTENTS);
    }

    static boolean isLiveAppEnabled() {
        return CachedLightweightBrowserFactory.isUsingCEF();
    }

    /**
     * The action is looked up when the tool is decorated, not when the decorator is created, and
     * the component keeps following that action's enabled changes after that.
     */
    private TSToolSet.ToolDecorator createToolDecorator(final String actionId) {
        return new TSToolSet.ToolDecorator() {
            @Override
            public void decorateTool(final JComponent component, TSToolSet.ToolLocation toolLocation) {
                final MJAbstractAction toolAction = fActionManager.getAction(actionId);
                component.setEnabled(toolAction.isEnabled());
                addPropertyChangeListener(toolAction, new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent event) {
                        if (event.getPropertyName().equals("enabled")) {
                            component.setEnabled((Boolean) event.getNewValue());
                        }
                    }
                });
            }
        };
    }

    /**
     * Static so it can take any tool set and manager. save and default_save share one ChildAction,
     * so one icon update changes both. The icon follows the dirty state, and the returned
     * Disposable must be disposed to remove the dirty listener.
     */
    public static Disposable populateSaveAction(final DirtyStateSupport dirtyStateSupport, final TSToolSet tsToolSet, final ActionManager manager) {
        final ChildAction saveAction = new ChildAction(manager.getAction(ActionID.SAVE));
        tsToolSet.configureAndAdd("save", saveAction);
        tsToolSet.configureAndAdd("default_save", saveAction);
        tsToolSet.configureAndAdd("save_all", new ChildAction(manager.getAction(ActionID.SAVE_ALL))); //NON-NLS
        tsToolSet.configureAndAdd("save_backup", new ChildAction(manager.getAction(ActionID.SAVE_BACKUP))); //NON-NLS

        // Sets the icon for the current state first; the listener below only handles later
        // changes.
        updateSaveIcon(saveAction, dirtyStateSupport.isDirty());

        // Marks buttonIcon for injection by the context targeting manager, so icon changes made on
        // this action also reach the buttons built from it.
        ContextTargetingManager.setPropertiesToInject(saveAction, new String[]{"buttonIcon" });
        populateToolSetWithAction(ActionID.SAVE_AS, manager, tsToolSet);
        final DirtyStateSupport.DirtyStateListener listener = new DirtyStateSupport.DirtyStateListener() {
            @Override
            public void handleDirtyStateChanged(final boolean dirty) {
                // Icon updates are queued onto the Swing event thread, whichever thread reports
                // the dirty change.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateSaveIcon(saveAction, dirty);
                    }
                });
            }
        };
        dirtyStateSupport.addDirtyListener(listener);
        return new Disposable() {
            public void dispose() {
                dirtyStateSupport.removeDirtyListener(listener);
            }
        };
    }

    private void populateExportAction(final TSToolSet tsToolSet, final ActionManager manager) {
        // The generic export tool and the PDF export tool share the PDF export dialog action.
        populateToolSetWithAction("export", "rtc_export_dialog_pdf"); //NON-NLS
        populateToolSetWithAction(ActionID.SAVE_AS_PDF.getId(), "rtc_export_dialog_pdf"); //NON-NLS
        populateToolSetWithAction(ActionID.SAVE_AS_DOCX.getId(), "rtc_export_dialog_docx"); //NON-NLS
        populateToolSetWithAction(ActionID.SAVE_AS_HTML.getId(), "rtc_export_dialog_html");  //NON-NLS
        populateToolSetWithAction(ActionID.SAVE_AS_LATEX.getId(), "rtc_export_dialog_latex"); //NON-NLS
        populateToolSetWithAction(ActionID.SAVE_AS_MD.getId(), "rtc_export_dialog_markdown"); //NON-NLS
        populateToolSetWithAction(ActionID.SAVE_AS_IPYNB.getId(), "rtc_export_dialog_jupyter"); //NON-NLS
    }

    private void populateSaveFolderAction() {
        populateToolSetWithAction("save_folder", "rtc_save_folder"); //NON-NLS
    }

    private void populatePrintAction(final TSToolSet tsToolSet, final ActionManager manager) {
        // split_print and default_print share the same print action as the print tool added in
        // populateFileSection.
        populateToolSetWithAction("split_print", "rtc_print"); //NON-NLS
        populateToolSetWithAction("print_selection", "rtc_print_selection"); //NON-NLS
        populateToolSetWithAction("default_print", "rtc_print"); //NON-NLS
        // Add page setup
        fToolSet.configureAndAdd("page_setup", new ChildAction(fActionManager.getAction(ActionID.SHOW_PAGE_SETUP)));
    }

    /**
     * Static overloads take the manager and tool set explicitly, for use by populateSaveAction;
     * instance overloads use fActionManager and fToolSet.
     */
    private static void populateToolSetWithAction(final ActionID id, final ActionManager actionManager, final TSToolSet toolSet) {
        populateToolSetWithAction(id.getId(), actionManager.getAction(id), toolSet);
    }

    private static void populateToolSetWithAction(final String buttonID, final MJAbstractAction action, final TSToolSet tsToolSet) {
        tsToolSet.configureAndAdd(buttonID, getChildJSAction(action));
    }

    private void populateToolSetWithAction(final ActionID id) {
        populateToolSetWithAction(id.getId(), fActionManager.getAction(id));
    }

    private void populateToolSetWithAction(final String buttonID, final String jsId) {
        populateToolSetWithAction(buttonID, fActionManager.getAction(jsId));
    }

    /**
     * Same as populateToolSetWithAction, but wraps the action with getChildNameChangingJSAction.
     */
    private void populateToolSetWithNameChangingAction(final String buttonID, final String jsId) {
        MJAbstractAction mjAbstractAction = fActionManager.getAction(jsId);
        fToolSet.configureAndAdd(buttonID, getChildNameChangingJSAction(mjAbstractAction));
    }

    private void populateToolSetWithAction(final String buttonID, final MJAbstractAction action) {
        fToolSet.configureAndAdd(buttonID, getChildJSAction(action));
    }

    /**
     * Returns false when there is no editor client; otherwise it tests the Live Editor's long
     * name.
     */
    private boolean isMFile () {
        if (fEditorClient == null) {
            return false;
        }
        return isMFile(fEditorClient.getLiveEditor().getLongName());
    }

    private static boolean isMFile(final String longName) {
        // True only when plain code in the Live Editor is supported and the name is not an mlx
        // file; with support off, every file counts as a live script.
        return MlxFileUtils.isPlainCodeInLiveEditorSupported() && !MlxFileUtils.isMlxFile(longName);
    }

    private static void updateSaveIcon(final Action action, final boolean isDirty) {
        action.putValue("buttonIcon", getSaveIcon(isDirty));
    }

    /**
     * Builds both icon sets on each call, each holding 16 and 24 pixel icons, and returns the one
     * for the given state.
     */
    private static Icon getSaveIcon(boolean isDirty) {
        final IconSet dirty = new IconSet(Arrays.asList(new Icon[]{
                ProvisionalIcon.SAVE_DIRTY_16.getIcon(),
                ProvisionalIcon.SAVE_DIRTY_24.getIcon()}));
        final IconSet notDirty = new IconSet(Arrays.asList(new Icon[]{
                ProvisionalIcon.SAVE_16.getIcon(),
                ProvisionalIcon.SAVE_24.getIcon()}));
        return isDirty ? dirty : notDirty;
    }
    
    private static TSToolSet.ListDecorator getOpenListDecorator() {
        return new TSToolSet.ListDecorator() {
            @Override
            public void decorateList(final PopupList popupList) {
                // Lists recent files for the Live Editor group only; when there are none, the list
                // is left unchanged and no header is added.
                final List actions = MatlabDesktopServices.getDesktop().getRecentFiles().getReopenActions(LiveEditorGroup.getGroupName());
                if (!actions.isEmpty()) {
                    ((DefaultListModel) popupList.getModel()).addElement(ListItem.newHeader(BUNDLE.getString("Tool.recent_group.Label"))); //NON-NLS
                    TSFactory.addToPopupList(popupList, actions, ListStyle.SINGLE_LINE_DESCRIPTION);
                }
            }
        };
    }

    /**
     * Reads the tab XML from the resources folder beside this class; a format or I/O error becomes
     * a RuntimeException, which reaches registerToolstripInfo's caller.
     */
    private static TSTabConfiguration readTabConfiguration(final String resourceXmlFile) {
        try {
            return new TSTabConfiguration(SimpleDOMUtils.read(LiveEditorToolSetFactory.class.getResource("resources/" + resourceXmlFile))); //NON-NLS
        } catch (DataFormatException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the layout XML for the editor kind, then adds the execution and compare tools as plain
     * buttons.
     */
    private static TSToolSetContents getContents(boolean isRTEEnabled) {
        final String filename = isRTEEnabled ? LIVE_EDITOR_TOOLSET_FILENAME : EDITOR_TOOLSET_FILENAME;
        final TSToolSetContents contents = TSToolSetContents.readToolSetContents(LiveEditorToolSetFactory.class, "resources/" + filename); //NON-NLS
        addExecutionTools(contents, TSToolSetContents.ToolType.BUTTON);
        addCompareEntryPoint(contents, TSToolSetContents.ToolType.BUTTON);
        return contents;
    }

    private static void addExecutionTools(TSToolSetContents contents, TSToolSetContents.ToolType type) {
        contents.addTool(
                EditorToolSetFactory.createPauseExecutionToolParameters("pause_execution").setType(type), //NON-NLS
                new TSToolSetContents.Dependency[0]);
        contents.addTool(
                EditorToolSetFactory.createContinueToolParameters("continue").setType(type).setDescription(BUNDLE.getString("Tool.continue.Description")), //NON-NLS
                new TSToolSetContents.Dependency[0]
        );
    }

    private static void addCompareEntryPoint(TSToolSetContents contents, TSToolSetContents.ToolType type) {
        contents.addTool(getCompareToolParameters().setType(type), new TSToolSetContents.Dependency[0]);
    }

    /**
     * Returns new parameters on each call, so the setType applied by each caller affects only its
     * own copy.
     */
    private static TSToolSetContents.ToolParameters getCompareToolParameters() {
        return new TSToolSetContents.ToolParameters("compare") //NON-NLS
                .setActionId("compare") //NON-NLS
                .setContextId("Difftool") //NON-NLS
                .setIcon(IconEnumerationUtils.getIcon("compare_ts_16.png")) //NON-NLS
                .setLabel(BUNDLE.getString("Tool.compare.Label"))
                .setDescription(BUNDLE.getString("Tool.compare.Description")); //NON-NLS
    }

    /**
     * Adds the browse, disk and autosave compare tools to the compare dropdown.
     */
    private static void addCompareDropDownOptions(TSToolSetContents contents) {
        // Each child is added at the current child count, so they are appended in order: starting
        // with no children, browse goes at 0, disk at 1 and autosave at 2.
        final TSToolSetContents.Tool compareButton = contents.getTool("compare"); //NON-NLS
        final TSToolSetContents.Tool browseButton = contents.getTool("compare_browse"); //NON-NLS
        compareButton.addChild(compareButton.getChildren().size(), browseButton);
        final TSToolSetContents.Tool diskButton = contents.getTool("compare_disk"); //NON-NLS
        compareButton.addChild(compareButton.getChildren().size(), diskButton);
        final TSToolSetContents.Tool autosaveButton = contents.getTool("compare_autosave"); //NON-NLS
        compareButton.addChild(compareButton.getChildren().size(), autosaveButton);
    }
}
