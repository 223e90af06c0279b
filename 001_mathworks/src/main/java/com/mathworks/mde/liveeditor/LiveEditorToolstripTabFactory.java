/*
 * Builds the toolstrip tabs for one editor window and tracks which of them are shown. It first
 * turns the file's name into a list of tab models, using either the plain-code editor layout or
 * the live editor layout. It then lets registered contributors adjust those models, and finally
 * turns each model into a toolstrip tab. The tool set factories it creates are kept in fields
 * until disposeTabs releases them. Because createTabs asserts that no tabs are left over, calls to
 * it must alternate with disposeTabs.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.mde.editor.plugins.matlab.RunMenu;
import com.mathworks.mde.editor.plugins.matlab.RunMenuUnhandledException;
import com.mathworks.mde.liveeditor.figure.LiveEditorFigureToolSetFactory;
import com.mathworks.mde.liveeditor.liveapps.LiveAppsDataModelFactory;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Log;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * Each instance serves the editor identified by fEditorId. The factory fields stay null until
 * createTabModels builds them, which is why disposeTabs null-checks each one.
 */
public class LiveEditorToolstripTabFactory {

    /**
     * Filled by createTabs and emptied by disposeTabs; the public getters wrap it in unmodifiable
     * views rather than copying it.
     */
    private List<ToolstripTab> fTabs = new ArrayList<>();
    private LiveEditorToolSetFactory fLiveEditorToolSetFactory;
    private LiveEditorPublishToolSetFactory fLiveEditorPublishToolSetFactory;
    private LiveEditorViewToolSetFactory fLiveEditorViewToolSetFactory;
    private LiveEditorEquationToolSetFactory fLiveEditorEquationToolSetFactory;
    private LiveEditorFigureToolSetFactory fLiveEditorFigureToolSetFactory;
    /**
     * Keyed by tab name and never cleared by disposeTabs, so a visibility chosen through
     * setVisible survives a rebuild of the tabs.
     */
    private Map<String, Boolean> fTabVisibleStates = new HashMap<>();
    /**
     * Stays null unless the figure tab flag was on when this object was constructed; it is handed
     * to the figure factory and disposed with the tabs.
     */
    private ContextualToolstripTabManager fContextualToolstripTabManager;
    private String fEditorId;
    private RunMenuUnhandledException fUnhandledException;

    private static final String EDITOR_TAB_ID = "editor";
    private static final String SAVE_AS_PDF_ID = "save_as_pdf";
    private static final String SAVE_AS_DOCX_ID = "save_as_docx";
    private static final String SAVE_AS_HTML_ID = "save_as_html";
    private static final String SAVE_AS_LATEX_ID = "save_as_latex";
    private static final String SAVE_ALL_ID = "save_all";
    /**
     * Loaded once per class; createToolStripTab uses it for the live editor label of the editor
     * tab.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor_Toolstrip");

    public LiveEditorToolstripTabFactory(String editorId, ToolstripManager hostToolstripManager, RunMenuUnhandledException unhandledExceptionStrategy) {
        this.fEditorId = editorId;
        this.fUnhandledException = unhandledExceptionStrategy;

        // The contextual tab manager is needed only by the figure tab, so it is created under the
        // same flag that createTabModels checks before building that tab.
        if (LiveEditorFigureToolSetFactory.getShowFigureToolstripTab()) {
            this.fContextualToolstripTabManager = new ContextualToolstripTabManager(this.fEditorId, hostToolstripManager);
        }
    }

    public RunMenuUnhandledException getUnhandledException() {
        return this.fUnhandledException;
    }

    /**
     * Builds the models, lets contributors edit them, converts each model to a tab, then records a
     * default visibility for new tab names; the returned list is a live read-only view of fTabs.
     */
    public List<ToolstripTab> createTabs(LiveEditorClient client, ActionManager actionManager, DirtyStateSupport dirtyStateSupport, ToolstripManager nativeToolstripManager, EditorToolstripOptions toolstripOptions) {
        // The check only runs when assertions are enabled; otherwise tabs from an earlier call
        // would simply accumulate.
        assert fTabs.isEmpty() : "Previous tabs weren't disposed!";

        List<TabModel> tabModels = createTabModels(client, actionManager, dirtyStateSupport, nativeToolstripManager, toolstripOptions);
        // Contributors run after every built-in model exists, so they can change any tab before it
        // is turned into a toolstrip component.
        applyUpdatesFromLiveEditorToolstripContributors(tabModels, client, toolstripOptions);

        // The long name, not the default file name used by createTabModels, decides below whether
        // the editor tab is retitled.
        final String fileName = client.getLiveEditor().getLongName();

        for (TabModel tabModel : tabModels) {
            fTabs.add(createToolStripTab(tabModel, fileName));
        }

        for (ToolstripTab tab : fTabs) {
            // A name that already has an entry keeps it, so a tab hidden before this call stays
            // hidden; only unseen names default to true.
            if (tab != null && (!fTabVisibleStates.containsKey(tab.getName()))) {
                fTabVisibleStates.put(tab.getName(), true); // set visible as default
            }
        }

        return Collections.unmodifiableList(fTabs);
    }

    /**
     * Only the model named "editor" can be retitled. When shouldAddEditorTab rejects the file
     * name, that tab gets the live editor label from the bundle.
     */
    private static ToolstripTab createToolStripTab(TabModel model, final String fileName) {
        final ToolstripTab tab = TSFactory.createTab(model.getTabConfiguration(), true, null, MatlabDesktopServices.getDesktop().getToolstripRegistry(), model.getToolSetArray());
        if (model.getName().equals(EDITOR_TAB_ID)) {
            if (!shouldAddEditorTab(fileName)) {
                updateTitleOfTab(tab, BUNDLE.getString("Tab.editor.LiveEditorLabel"));
            }
        }
        return tab;
    }

    /**
     * Splits a label into its display text and its mnemonic. The mnemonic attribute is set only
     * when findMnemonic returns a non-zero character, so a label without one leaves that attribute
     * untouched.
     */
    private static void updateTitleOfTab(ToolstripTab tab, String title) {
        String titleWithoutMnemonic = MJUtilities.exciseMnemonic(title);
        tab.setAttribute(ToolstripTab.TITLE, titleWithoutMnemonic);

        char mnemonicChar = MJUtilities.findMnemonic(title);
        if (mnemonicChar != (char) 0) {
            tab.setAttribute(ToolstripTab.MNEMONIC, "" + mnemonicChar);
        }
    }

    /**
     * Tab order in the plain-code case is editor, publish (MATLAB files only), then view. In the
     * live case it is live editor, insert, equation, figure (when enabled), then view. The
     * ancestor must be a LiveEditorClient, because it is cast without a check.
     */
    private List<TabModel> createTabModels(Component ancestor, ActionManager actionManager, DirtyStateSupport dirtyStateSupport, ToolstripManager nativeToolstripManager, EditorToolstripOptions toolstripOptions) {
        List<TabModel> tabModels = new ArrayList<>();

        String fileName = ((LiveEditorClient)ancestor).getDefaultFileName();

        // Created before the branch because both layouts and getRunMenu draw on this factory.
        fLiveEditorToolSetFactory = new LiveEditorToolSetFactory(actionManager, dirtyStateSupport, toolstripOptions, (LiveEditorClient) ancestor, fUnhandledException);

        // With plain-code support on, a non-mlx name takes this branch; an mlx name, or any name
        // with support off, takes the live editor branch.
        if (shouldAddEditorTab(fileName)) {  // editor
            tabModels.add(new TabModel(getEditorTabConfig(toolstripOptions, fileName), getEditorToolSet()));
        if (MlxFileUtils.isMatlabFile(fileName)) {
            fLiveEditorPublishToolSetFactory = new LiveEditorPublishToolSetFactory(actionManager, (LiveEditorClient)ancestor, dirtyStateSupport);
            tabModels.add(new TabModel(fLiveEditorPublishToolSetFactory.getTabConfig(), fLiveEditorPublishToolSetFactory.getToolSet()));
        }
        } else { // live editor
            TSToolSet multifileLiveEditorToolSet = getLiveEditorToolSet();
            // The live editor save popup gets the decorator that drops the save-all item.
            multifileLiveEditorToolSet.addListDecorator(ActionID.SAVE.getId(), getLiveEditorSaveListDecorator());

            tabModels.add(new TabModel(getLiveEditorTabConfig(toolstripOptions, fileName), multifileLiveEditorToolSet));
            // The insert tab is built from the same factory's tool set as the main live editor
            // tab, with its own InsertTab.xml configuration.
            tabModels.add(new TabModel(getInsertTabConfig(), fLiveEditorToolSetFactory.getToolSet()));

            fLiveEditorEquationToolSetFactory = new LiveEditorEquationToolSetFactory(actionManager, nativeToolstripManager);
            tabModels.add(new TabModel(fLiveEditorEquationToolSetFactory.getTabConfig(), fLiveEditorEquationToolSetFactory.getToolSets()));

			if (LiveEditorFigureToolSetFactory.getShowFigureToolstripTab()) {
				fLiveEditorFigureToolSetFactory = new LiveEditorFigureToolSetFactory(actionManager, nativeToolstripManager, fContextualToolstripTabManager);
				tabModels.add(new TabModel(fLiveEditorFigureToolSetFactory.getTabConfig(), fLiveEditorFigureToolSetFactory.getToolSets()));
			}


            // Runs after the model is added, and updates the multifileLiveEditorToolSet instance
            // that was passed to that model.
            LiveAppsDataModelFactory.getInstance().updateToolsetWithTools(actionManager, multifileLiveEditorToolSet);
        }

        // The view tab is added last in both layouts; the boolean makes the factory and
        // getViewTabConfig trim tools for the chosen layout.
        fLiveEditorViewToolSetFactory = new LiveEditorViewToolSetFactory(actionManager, shouldAddEditorTab(fileName));
        tabModels.add(new TabModel(getViewTabConfig((LiveEditorClient) ancestor, shouldAddEditorTab(fileName)), fLiveEditorViewToolSetFactory.getToolSets(ancestor)));

        return tabModels;
    }

    /**
     * Starts from the view factory's configuration and removes tools according to the split-screen
     * setting and the layout.
     */
    private TSTabConfiguration getViewTabConfig(LiveEditorClient ancestor, boolean shouldAddEditorTab) {
        TSTabConfiguration tabConfig = fLiveEditorViewToolSetFactory.getTabConfig(ancestor);
        // Plain-code and live editor layouts read separate split-screen settings under
        // matlab.editor.
        String enableSplitScreenSettingName = shouldAddEditorTab ? "EnableSplitScreen" : "EnableSplitScreenLiveEditor";

        boolean splitScreenEnabled = false;
        try {
            // If reading the setting fails, the exception is logged and splitScreenEnabled stays
            // false, so the split-screen tools and section are removed.
            splitScreenEnabled = SettingUtils.getSetting(SettingUtils.getSettingPath(new String[]{"matlab", "editor"}), Boolean.class, enableSplitScreenSettingName).get();
        } catch (Exception ex) {
            Log.logException(ex);
        }

        if(!splitScreenEnabled){
            tabConfig.removeTool("view", "split_top_bottom", "liveeditor_view_toolset");
            tabConfig.removeTool("view", "split_left_right", "liveeditor_view_toolset");
            tabConfig.removeTool("view", "split_none", "liveeditor_view_toolset");
            tabConfig.removeSection("split_screen");
        }

        // The live editor drops the editor datatips, current-line highlight and code folding
        // tools. The plain-code editor instead drops the plain datatips tool and the view and
        // results sections.
        if (!shouldAddEditorTab) {
            tabConfig.removeTool("display", "editor_datatips", "liveeditor_view_toolset");
            tabConfig.removeTool("display", "highlight_current_line", "liveeditor_view_toolset");
            // Need to hide code folding tab in live editor
            tabConfig.removeTool("view", "fold_current_block", "liveeditor_view_toolset");
            tabConfig.removeTool("view", "unfold_current_block", "liveeditor_view_toolset");
            tabConfig.removeTool("view", "fold_all", "liveeditor_view_toolset");
            tabConfig.removeTool("view", "unfold_all", "liveeditor_view_toolset");

            tabConfig.removeSection("code_folding");
        } else {
            tabConfig.removeTool("display", "datatips", "liveeditor_view_toolset");

            // In editor, view section is not needed
            tabConfig.removeSection("view");
            tabConfig.removeSection("results");
        }
        return tabConfig;
    }

    /**
     * The contributor list is filtered by isApplicable and sorted highest priority first.
     * Contributors run in that order, so a lower-priority one sees the changes made before it.
     */
    private void applyUpdatesFromLiveEditorToolstripContributors(List<TabModel> tabModels, LiveEditorClient liveEditorClient, EditorToolstripOptions editorToolstripOptions) {
        ToolstripRepresentativeImpl toolstripRepresentative = new ToolstripRepresentativeImpl(tabModels);
        LiveEditorRepresentativeImpl liveEditorRepresentative = new LiveEditorRepresentativeImpl(liveEditorClient, editorToolstripOptions);
        List<LiveEditorToolstripContributor> contributors = LiveEditorToolstripUtils.getSortedApplicableLiveEditorToolstripContributors(liveEditorRepresentative);
        for (LiveEditorToolstripContributor liveEditorToolstripContributor : contributors) {
            liveEditorToolstripContributor.contributeToLiveEditorToolstrip(toolstripRepresentative, liveEditorRepresentative);
        }
    }

    /**
     * The lookup unboxes a Boolean, so every tab in fTabs needs an entry in fTabVisibleStates;
     * createTabs adds one for every non-null tab.
     */
    public List<ToolstripTab> getVisibleTabs() {
        List<ToolstripTab> filtered = new ArrayList<ToolstripTab>();
        for (ToolstripTab tab : fTabs) {
            if (fTabVisibleStates.get(tab.getName())) {
                filtered.add(tab);
            }
        }
        return Collections.unmodifiableList(filtered);
    }

    /**
     * Valid only after createTabs, since fLiveEditorToolSetFactory is null until createTabModels
     * assigns it.
     */
    public RunMenu getRunMenu() {
        return fLiveEditorToolSetFactory.getRunMenu();
    }

    public List<ToolstripTab> getTabs() {
        return Collections.unmodifiableList(fTabs);
    }

    /**
     * Disposes the tabs, empties fTabs so createTabs can run again, then disposes each factory and
     * the contextual manager that exist; visibility entries are kept.
     */
    public void disposeTabs() {
        for (ToolstripTab tab : fTabs) {
            TSFactory.disposeTab(tab);
        }

        fTabs.clear();

        if (fLiveEditorToolSetFactory != null) {
            fLiveEditorToolSetFactory.dispose();
        }

        if (fLiveEditorPublishToolSetFactory != null) {
            fLiveEditorPublishToolSetFactory.dispose();
        }

        if (fLiveEditorViewToolSetFactory != null) {
            fLiveEditorViewToolSetFactory.dispose();
        }
        
        if (fLiveEditorEquationToolSetFactory != null) {
            fLiveEditorEquationToolSetFactory.dispose();
        }

		if (fLiveEditorFigureToolSetFactory != null) {
			fLiveEditorFigureToolSetFactory.dispose();
		}

		if (fContextualToolstripTabManager != null) {
			fContextualToolstripTabManager.dispose();
		}
    }

    /**
     * Reads the tab XML chosen for the file name and removes run and file tools by layout, busy
     * state, debugging state and the live app flag. XML or I/O failures are rethrown unchecked.
     */
    private static TSTabConfiguration getLiveEditorTabConfig(EditorToolstripOptions toolstripOptions, String fileName) {
        try {
            String xmlFile = LiveEditorToolSetFactory.getTabXMLFileName(fileName);
            String toolsetName = LiveEditorToolSetFactory.getToolsetName(fileName);

            TSTabConfiguration config = new TSTabConfiguration(SimpleDOMUtils.read(LiveEditorToolstripTabFactory.class.getResource("resources/" + xmlFile)));

            // The plain-code layout keeps split_run and split_print and drops run and print; the
            // live layout does the reverse and also drops refactor_large.
            if (shouldAddEditorTab(fileName)) {
                config.removeTool("run_section", "run", toolsetName);
                config.removeTool("file", "print", toolsetName);
            } else {
                config.removeTool("run_section", "split_run", toolsetName);
                config.removeTool("file", "split_print", toolsetName);
                config.removeTool("code", "refactor_large", toolsetName);
            }

            // While busy, run, split_run and continue are removed so that pause_execution is the
            // run control. When idle, only pause_execution is removed.
            if (toolstripOptions.getBusyState()) {
                config.removeTool("run_section", "run", toolsetName);
                config.removeTool("run_section", "split_run", toolsetName);
                config.removeTool("run_section", "continue", toolsetName);
            } else {
                config.removeTool("run_section", "pause_execution", toolsetName);
            }

            // Outside debugging the continue and step tools are removed; while debugging, the run
            // buttons are removed.
            if (toolstripOptions.getDebuggingState()) {
                config.removeTool("run_section", "run", toolsetName);
                config.removeTool("run_section", "split_run", toolsetName);
            } else {
                config.removeTool("run_section", "continue", toolsetName);
                config.removeTool("run_section", "step_in", toolsetName);
                config.removeTool("run_section", "step_out", toolsetName);
            }
            
            if (!LiveEditorToolSetFactory.isLiveAppEnabled()) {
                config.removeTool("code", "insert_app_task", toolsetName);
            }

            return config;
        } catch (DataFormatException | IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Reuses the live editor configuration for the same file name, then strips the text section
     * and the code tools listed below.
     */
    private static TSTabConfiguration getEditorTabConfig(EditorToolstripOptions toolstripOptions, String fileName) {
        TSTabConfiguration tabConfiguration = getLiveEditorTabConfig(toolstripOptions, fileName);
        String toolsetName = LiveEditorToolSetFactory.getToolsetName(fileName);

        tabConfiguration.removeSection("text");  // Not supported in editor
        tabConfiguration.removeTool("code", "insert_code", toolsetName);
        tabConfiguration.removeTool("code", "refactor", toolsetName);
        tabConfiguration.removeTool("code", "insert_app_task", toolsetName);
        tabConfiguration.removeTool("code", "insert_live_control", toolsetName);
        return tabConfiguration;
    }

    public TSToolSet getLiveEditorToolSet() {
        return fLiveEditorToolSetFactory.getToolSet();
    }

    /**
     * Adds a save popup decorator to the shared tool set that strips the export choices the
     * plain-code editor does not offer.
     */
    public TSToolSet getEditorToolSet() {
        TSToolSet toolSet = getLiveEditorToolSet();
        toolSet.addListDecorator(ActionID.SAVE.getId(), getEditorSaveListDecorator());
        return toolSet;
    }

    /**
     * The app task tool is removed here as well when live apps are disabled, using the fixed
     * liveeditor_toolset name.
     */
    private static TSTabConfiguration getInsertTabConfig() {
        try {
            TSTabConfiguration insertTabConfig = new TSTabConfiguration(SimpleDOMUtils.read(LiveEditorToolstripTabFactory.class.getResource("resources/InsertTab.xml")));
            
            if (!LiveEditorToolSetFactory.isLiveAppEnabled()) {
                insertTabConfig.removeTool("code", "insert_app_task", "liveeditor_toolset");
            }
            
            return insertTabConfig;
        } catch (DataFormatException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes effect the next time getVisibleTabs is called. An entry set before createTabs is not
     * overwritten by its default.
     */
    public void setVisible(String tabName, boolean shouldShow) {
        fTabVisibleStates.put(tabName, shouldShow);

    }

    /**
     * Both conditions must hold: plain-code support turned on and a name that isMlxFile rejects.
     */
    private static boolean shouldAddEditorTab(String fileName) {
        return MlxFileUtils.isPlainCodeInLiveEditorSupported() && !MlxFileUtils.isMlxFile(fileName);
    }

    private TSToolSet.ListDecorator getEditorSaveListDecorator() {
        return new TSToolSet.ListDecorator() {
            @Override
            public void decorateList(PopupList popupList) {
                // Save-all enablement is refreshed each time the popup is decorated, before the
                // export items are filtered out.
                LiveEditorGroup.getInstance().updateSaveAllEnablement();
                ListModel model = popupList.getModel();
                if (model instanceof DefaultListModel) {
                    DefaultListModel listModel = (DefaultListModel) model;
                    // The index steps back after each removal so the item that shifts into slot i
                    // is checked too. With pdf at 0 and docx at 1, removing pdf moves docx to 0,
                    // and i returns to 0 to test it.
                    for (int i = 0; i < listModel.size(); i++) {
                        ListItem item = (ListItem) listModel.elementAt(i);
                        if (SAVE_AS_PDF_ID.equals(item.getName()) || SAVE_AS_DOCX_ID.equals(item.getName()) || SAVE_AS_HTML_ID.equals(item.getName()) || SAVE_AS_LATEX_ID.equals(item.getName())) {
                            listModel.remove(i);
                            i--;
                        }
                    }
                }
            }
        };
    }

    /**
     * Drops only the save_all item; the other save choices in the popup are left as they are.
     */
    private TSToolSet.ListDecorator getLiveEditorSaveListDecorator() {
        return new TSToolSet.ListDecorator() {
            @Override
            public void decorateList(PopupList popupList) {
                ListModel model = popupList.getModel();
                if (model instanceof DefaultListModel) {
                    DefaultListModel listModel = (DefaultListModel) model;
                    for (int i = 0; i < listModel.size(); i++) {
                        ListItem item = (ListItem) listModel.elementAt(i);
                        // Same index step-back as the editor decorator, so any number of save_all
                        // entries are removed, adjacent or not.
                        if (SAVE_ALL_ID.equals(item.getName())) {
                            listModel.remove(i);
                            i--;
                        }
                    }
                }
            }
        };
    }
}
