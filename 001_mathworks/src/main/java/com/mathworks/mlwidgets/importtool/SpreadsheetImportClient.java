/*
 * Opens a spreadsheet in the desktop import tool and builds its import UI. The static open
 * overloads move onto the event dispatch thread and call utOpen. utOpen either reuses the desktop
 * client already registered for the same path and group or prepares a new one. It then uses a
 * MatlabWorker to create or reset a MATLAB spreadsheet object, open the file and fetch the sheet
 * names on the MATLAB thread. After that it builds or rebuilds the client on the EDT. build wires
 * the toolstrip tab, target combo box, worksheet rule list and tabbed pane together through
 * listeners. A single static wait frame is shown for large files and closed once the first sheet's
 * data is cached, on an open error, or in cleanup, which also deletes the MATLAB object.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabException;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupButton;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupListItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Desktop client that shows a spreadsheet file as a set of worksheet
 * tables from which data can be imported.
 *
 */
public class SpreadsheetImportClient extends ImportClient
{
    // Don't show progress bar if file is smaller than this size, in bytes
    protected static int WAITBAR_SIZE_THRESHOLD = 1000000;

    /**
     * Handle to the MATLAB spreadsheet object, passed as the first argument to every feval on it.
     * It is volatile because the non-interruptable cleanup clears it on the MATLAB thread while
     * Swing code reads it.
     */
    protected volatile Object fSpreadsheet;

    /**
     * Wrapper panel that holds the tabbed pane in its centre and is itself added to the centre of
     * this client.
     */
    protected MJPanel fTabbedPanePanel;

    /**
     * One progress frame shared by every client. showWaitFrame creates it lazily, and it is set
     * back to null whenever it is disposed.
     */
    protected static WaitFrame sWaitFrame;

    /**
     * Tri-state flag. It stays null until the first open asks MATLAB whether the new spreadsheet
     * object is an InMemSpreadsheet, and after that the cached answer is used for all later opens.
     */
    protected static Boolean sBasicMode = null;

    protected void setSpreadsheetMCOSObject(Object spreadsheet) {
        fSpreadsheet = spreadsheet;
    }

    protected Object getSpreadsheetMCOSObject() {
        return fSpreadsheet;
    }

    /**
     * Instances are created by utOpen only after MATLAB has returned valid sheet names. The name
     * set here identifies the component.
     */
    protected SpreadsheetImportClient(File file, String groupName) {
        super(file, groupName);
        setName("SpreadsheetImportClient");
    }

    /**
     * Method that creates the UI for the ImportTool - a table representation
     * of the data file.  The GUI and the "backend" of the file import are
     * running in parallel one on the EDT and one on the MATLAB thread.
     * Checks if the file has already been loaded and ensures that it is
     * the same file, if not, repeat the import for this file.  If it
     * has already been imported, showClient() is called.  Also see
     * utOpen().
     * @param filePath - Fully qualified filename
     */
    public static void open(final String filePath) {
        // Uses the defaults: the default destination workspace, the default target types, code
        // generation shown, the default group, no variable name generator function and the
        // standard import button tooltip.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                utOpen(filePath, DEFAULT_DESTINATION_WORKSPACE, ImportClient.getDefaultTargetTypes(), true, SpreadsheetImportToolGroup.DEFAULT_GROUP_NAME, null, ImportToolUtils.getResourceString("toolstrip.importbtntooltip"));
            }
        });
    }

    /**
     * Lets the caller choose the workspace, the targets, whether code generation is shown and the
     * group. It passes no variable name generator function.
     */
    public static void open(final String filePath, final Object dstWorkspace,
                            final ImportClient.TargetType[] targets,
                            final boolean showCodeGeneration, final String groupName) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                utOpen(filePath, dstWorkspace, targets, showCodeGeneration, groupName, null,
                       ImportToolUtils.getResourceString("toolstrip.importbtntooltip"));
            }
        });
    }

    /**
     * Same as the previous overload, but also forwards a variable name generator function while
     * keeping the standard tooltip.
     */
    public static void open(final String filePath, final Object dstWorkspace,
                            final ImportClient.TargetType[] targets,
                            final boolean showCodeGeneration, final String groupName, final String varNameGeneratorFcn) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                utOpen(filePath, dstWorkspace, targets, showCodeGeneration, groupName, varNameGeneratorFcn,
                        ImportToolUtils.getResourceString("toolstrip.importbtntooltip"));
            }
        });
    }

    /**
     * Full form. Every other open overload funnels into the same utOpen call on the event dispatch
     * thread.
     */
    public static void open(final String filePath, final Object dstWorkspace,
                            final ImportClient.TargetType[] targets,
                            final boolean showCodeGeneration, final String groupName,
                            final String varNameGeneratorFcn, final String importBtnTooltip) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                utOpen(filePath, dstWorkspace, targets, showCodeGeneration, groupName, varNameGeneratorFcn, importBtnTooltip);
            }
        });
    }

    /**
     * Reopens using the settings stored on this client, so the targets, workspace, code generation
     * flag, generator function and tooltip carry over. Only the path and group are supplied by the
     * caller.
     */
    protected void reOpen(String filePath, String groupName) {
        utOpen(filePath, getDestinationWorkspace(), getTargetTypes(), getShowCodeGeneration(), groupName, getVarNameGeneratorFcn(), getImportBtnTooltip());
    }

    /**
     * Intentionally empty here. cleanup calls it first, so any find teardown placed in an override
     * runs before the MATLAB object is released.
     */
    protected void unregisterFind() {

    }

    /**
     * Intentionally empty counterpart of unregisterFind.
     */
    protected void registerFind() {

    }

    /**
     * Runs on the EDT and chooses between three paths for a path and group already open. If the
     * file is gone, it reports this and closes the client. If the content is unchanged, it just
     * shows the client. If the content has changed, it reloads into the same client. When no
     * client exists, a new one is created in the worker's EDT callback.
     */
    private static void utOpen(final String filePath, final Object dstWorkspace, final TargetType[] targetTypes, final boolean showCodeGeneration, final String groupName, final String varNameGeneratorFcn, final String importBtnTooltip) {
        assert (targetTypes.length >= 0) : "No target types";

        // Kept for the size check against the wait-bar threshold and, later, for the new client's
        // file and short title.
        final File workbookFile = new File(filePath);

        final Desktop desktop = MatlabDesktopServices.getDesktop();
        // A group unknown to the desktop is first marked undocked, so the first client of that
        // group does not open docked.
        if (!desktop.hasGroup(groupName)) {
            desktop.setGroupDocked(groupName, false);
        }

        final SpreadsheetImportClient spreadsheetImportClient;
        if (desktop.hasClient(filePath, groupName)) {
            spreadsheetImportClient = (SpreadsheetImportClient)desktop.getClient(filePath, groupName);

            // An existing client whose file was deleted or is no longer a regular file cannot be
            // refreshed, so the user is told and the client is closed.
            if (!spreadsheetImportClient.getFile().isFile() || !spreadsheetImportClient.getFile().exists()) {
                MJOptionPane.showMessageDialog(spreadsheetImportClient, ImportToolUtils.getResourceString("messages.deletedworkbook"), workbookFile.getName(), MJOptionPane.INFORMATION_MESSAGE);
                // Closing is deferred to a later event, so the client is not removed while this
                // call is still working with it.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        desktop.closeClient(filePath);
                    }
                });
                return;
            }

            // The file on disk matches what was last loaded, so there is nothing to re-read and
            // the client is simply brought forward.
            if (!spreadsheetImportClient.isLastLoadedFileContentDifferentThanOnDiskFileContent()) {
                desktop.showClient(filePath);
                return;
            }

            // Records the new file hash before reloading, so the next open compares against this
            // load.
            spreadsheetImportClient.setFileHash();
        } else {
            spreadsheetImportClient = null;
        }

        // The comparison is strict. For example, a 2,500,000-byte file shows the wait frame, while
        // a file of exactly 1,000,000 bytes does not.
        if (workbookFile.length() > WAITBAR_SIZE_THRESHOLD)
            showWaitFrame(desktop);

        new MatlabWorker<Object>()
        {
            // Returns either an Object[] from GetInfo or the caught exception. Exceptions are
            // returned rather than thrown so the EDT callback can decide what to report.
            public Object runOnMatlabThread() {
                try {
                    Object spreadsheet;

                    if (spreadsheetImportClient == null) {
                        // A new client gets a fresh MATLAB spreadsheet object from the factory
                        // function, which is asked for one output.
                        spreadsheet = Matlab.mtEval("internal.matlab.importtool.AbstractSpreadsheet.createSpreadsheet", 1);
                    } else {
                        spreadsheet = spreadsheetImportClient.getSpreadsheetMCOSObject();
                        // An existing client reuses its MATLAB object and resets it with the name
                        // of the sheet currently displayed.
                        String sheet = ((SpreadsheetTabbedPane) spreadsheetImportClient.getImportComponent()).getCurrentTabContentPanel().getSheetName();
                        Matlab.mtFeval("Reset", new Object[] { spreadsheet, sheet }, 0);
                    }

                    // Detection happens only while the flag is null. Calling setBasicMode before
                    // the first open therefore skips it.
                    if (sBasicMode == null) {
                        boolean[] result = (boolean[])Matlab.mtFeval("isa", new Object[]{ spreadsheet, "internal.matlab.importtool.InMemSpreadsheet" }, 1);
                        // An empty result array counts as not basic.
                        sBasicMode = result.length >= 1 && result[0];
                    }

                    // Open must run before GetInfo so there is file content to describe.
                    Matlab.mtFeval("Open", new Object[]{ spreadsheet, filePath }, 0);
                    Matlab.mtFeval("setDstWorkspace", new Object[]{ spreadsheet, dstWorkspace }, 0);
                    // GetInfo is asked for three outputs. Slot 0 is then overwritten with the
                    // spreadsheet object, so the EDT side receives the object, and slot 1 is
                    // expected to hold the sheet names as a String[].
                    Object[] result = (Object[])Matlab.mtFeval("GetInfo", new Object[]{ spreadsheet }, 3);
                    result[0] = spreadsheet;

                    return result;
                } catch (MatlabException ex) {
                    return ex;
                } catch (Exception ex) {
                    return ex;
                }
            }

            public void runOnAWTEventDispatchThread(Object result)
            {
                Object[] spreadsheetResults = null;
                String errorMessage = null;
                // Only a MatlabException produces the open-failed message with its text. Any other
                // returned exception is not an Object[], so it falls through to the
                // non-spreadsheet message.
                if (result instanceof MatlabException) {
                    errorMessage = ImportToolUtils.getResourceString("error.openfailed") + ((MatlabException)result).getLocalizedMessage();
                } else {
                    if (result instanceof Object[])
                        spreadsheetResults = (Object[])result;
                    // The result is accepted only when it has at least two slots and slot 1 is a
                    // non-empty String[]. For example, a GetInfo that returns zero sheet names is
                    // reported as a non-spreadsheet file.
                    if (spreadsheetResults == null || spreadsheetResults.length < 2 || !(spreadsheetResults[1] instanceof String[]) || ((String[])spreadsheetResults[1]).length == 0)
                        errorMessage = ImportToolUtils.getResourceString("error.opennonspreadsheet");
                }

                if (errorMessage != null) {
                    // On error no client is created or rebuilt. An existing client keeps its
                    // previous tabs.
                    handleImportErrorDuringOpen(errorMessage);
                    return;
                }

                if (spreadsheetImportClient == null) {
                    // All settings are applied before build, because build reads the target types,
                    // the code generation flag, the tooltip and the generator function from this
                    // client.
                    SpreadsheetImportClient newSpreadsheetImportClient = new SpreadsheetImportClient(workbookFile, groupName);
                    newSpreadsheetImportClient.setSpreadsheetMCOSObject(spreadsheetResults[0]);
                    newSpreadsheetImportClient.setTargetTypes(targetTypes);
                    newSpreadsheetImportClient.setShowCodeGeneration(showCodeGeneration);
                    newSpreadsheetImportClient.setDestinationWorkspace(dstWorkspace);
                    newSpreadsheetImportClient.setVarNameGeneratorFcn(varNameGeneratorFcn);
                    newSpreadsheetImportClient.setImportBtnTooltip(importBtnTooltip);

                    newSpreadsheetImportClient.build(spreadsheetResults[0], filePath, (String[])spreadsheetResults[1], desktop);

                    newSpreadsheetImportClient.setShortTitle(workbookFile.getName());
                    // The client is registered with the desktop under the file path only after it
                    // is fully built, so later opens find it through hasClient.
                    newSpreadsheetImportClient.addClient(desktop, filePath, groupName);
                }
                else {
                    // For a reload only the targets, code generation flag and workspace are
                    // reapplied, and then the tabs are rebuilt from the fresh sheet names.
                    spreadsheetImportClient.setTargetTypes(targetTypes);
                    spreadsheetImportClient.setShowCodeGeneration(showCodeGeneration);
                    spreadsheetImportClient.setDestinationWorkspace(dstWorkspace);
                    spreadsheetImportClient.rebuild((String[])spreadsheetResults[1]);
                }
            }
        }.start();
    }

    /**
     * Disposes the wait frame even when it is not showing, then shows a modal error dialog over
     * the desktop main frame.
     */
    private static void handleImportErrorDuringOpen(String errorMessage) {
        if (sWaitFrame != null) {
            sWaitFrame.dispose();
            sWaitFrame = null;
        }

        MJOptionPane.showMessageDialog(MatlabDesktopServices.getDesktop().getMainFrame(),
                                       errorMessage,
                                       ImportToolUtils.getResourceString("error.title"),
                                       MJOptionPane.ERROR_MESSAGE);
    }

    /**
     * Positions a 250 by 50 frame relative to the main frame's centre. For example, with main
     * frame bounds (0, 0, 1200, 800), the frame is placed at x = 600 - 100 = 500 and y = 400 - 25
     * = 375. An existing frame is moved and reused rather than recreated.
     */
    protected static void showWaitFrame(Desktop desktop) {
        Rectangle mainFrameBounds = desktop.getMainFrame().getBounds();
        Rectangle waitFrameBounds = new Rectangle(mainFrameBounds.x + mainFrameBounds.width / 2 - 100,
                                                  mainFrameBounds.y + mainFrameBounds.height / 2 - 25,
                                                  250, 50);
        if (sWaitFrame == null)
            sWaitFrame = new WaitFrame();

        sWaitFrame.setBounds(waitFrameBounds);
        sWaitFrame.show();
    }

    public static boolean isBasicMode() {
        // Before any open has run detection, basic mode is assumed.
        return sBasicMode == null ? true : sBasicMode;
    }

    public static void setBasicMode(boolean basicMode) {
        sBasicMode = basicMode;
    }

    public void rebuild(String[] sheetNames) {
        // Does nothing until build has created the tabbed pane.
        if (fImportComponent != null)
            ((SpreadsheetTabbedPane)fImportComponent).rebuild(sheetNames);
    }

    /**
     * Builds the toolstrip tab, the target combo box and rule list, and the tabbed pane, then
     * links them with listeners. Rule seeding and the initial selection wait for the first sheet's
     * cached data, and the menu bar and header spinner follow the selected tab.
     */
    protected void build(Object spreadsheet, String fileName, String[] sheetNames, Desktop desktop) {
        // Installs the toolstrip look and feel before the worksheet tab is created.
        TSLookAndFeel.install();

        fImportToolstripTab = new WorksheetToolstripTab(fileName, getShowCodeGeneration(), getImportBtnTooltip());

        // With a toolstrip desktop the tab is handed to the desktop. Otherwise this client embeds
        // its own single-tab toolstrip at the top, with no tab strip and no collapsing.
        if (desktop != null && desktop.useToolstrip()) {
            setToolstripTabs(new ToolstripTab[] { fImportToolstripTab });
        } else {
            MJPanel toolstripPanel = new MJPanel(new BorderLayout());
            toolstripPanel.setFocusCycleRoot(false);

            DefaultToolstrip toolstrip = new DefaultToolstrip();
            toolstrip.getModel().add(fImportToolstripTab);
            toolstripPanel.add(toolstrip.getComponent(), BorderLayout.NORTH);

            toolstrip.setCurrentTab("importData");
            toolstrip.setAttribute(Toolstrip.COLLAPSABLE, false);
            toolstrip.setAttribute(Toolstrip.NO_TABS, true);
            add(toolstripPanel, BorderLayout.NORTH);
        }

        final TargetType[] targetTypes = getTargetTypes();
        // One Target per target type, in the same order. Combo box index i therefore matches
        // targetTypes[i] and targets[i], which the cached-data listener below relies on.
        final Target[] targets = new Target[targetTypes.length];
        final JComboBox targetComboBox = fImportToolstripTab.getTargetComboBox();
        for (int i = 0; i < targetTypes.length; ++i) {
            targets[i] = new Target(targetTypes[i]);
            targetComboBox.addItem(targets[i]);
        }

        final WorksheetRuleList worksheetRuleList = fImportToolstripTab.getWorksheetRuleList();
        // Requires at least one target type. The initial rule panels come from the first target's
        // rules.
        List<WorksheetRule> currentRuleList = targets[0].getWorksheetRules();
        for (WorksheetRule rule : currentRuleList)
            worksheetRuleList.addWorksheetRulePanel(new WorksheetRulePanel(worksheetRuleList, rule, getRulePrototypes(), true));

        // The tabbed pane starts with the rule list's current rules and the first target type,
        // matching combo index 0.
        final SpreadsheetTabbedPane tabbedPane = new SpreadsheetTabbedPane(spreadsheet, fileName, sheetNames, worksheetRuleList.getRules(), targetTypes[0], getVarNameGeneratorFcn());
        fImportToolstripTab.setImporter(tabbedPane);
        // The range edit box and the tabbed pane listen to each other. A table selection updates
        // the range text, and a typed range updates the selection.
        tabbedPane.addWorksheetSelectionListener(fImportToolstripTab.getRangeEditBox());
        fImportToolstripTab.getRangeEditBox().addWorksheetSelectionListener(tabbedPane);

        tabbedPane.addWorksheetSelectionListener(new WorksheetSelectionListener() {
            public void selectedDataChanged(String range) { // range is not used.
                // After every selection change, the import button and the table's import context
                // menu both follow whether the selected data can be imported.
                boolean isDataImportable = tabbedPane.isImportableData();
                fImportToolstripTab.setImportButtonEnabled(isDataImportable);
                fImportToolstripTab.getTargetComboBox().setEnabled(true);

                ImportTable workSheetTable = ((SpreadsheetTabbedPane) fImportComponent).getCurrentTabContentPanel().getWorksheetTable();
                workSheetTable.setImportContextMenuEnabled(isDataImportable);

                Target target = (Target)targetComboBox.getSelectedItem();
                // Prompt text by target type: cell arrays get the empty-rule prompt, string arrays
                // get no prompt, and every other type gets the unimportable-rule prompt.
                if (target.getTargetType().isCellArray())
                    fImportToolstripTab.setPromptLabelText(ImportToolUtils.getResourceString("ruletooltip.addruleempty"));
                else if (target.getTargetType().isStringArray())
                    fImportToolstripTab.setPromptLabelText("");
                else
                    fImportToolstripTab.setPromptLabelText(ImportToolUtils.getResourceString("ruletooltip.addruleunimportable"));

                // If the currently displayed worksheet doesn't support processing of worksheet rules,
                // gray out the effect of column exclude rules.
                fImportToolstripTab.getWorksheetRuleList().setColumnExcludeRulesTransparent(!workSheetTable.allowColumnExcludeRuleEvaluation());
                fImportToolstripTab.updateUnimportableSection();
            }

            public void temporarySelectionDataChanged(String range) {} // range is not used

            // Both temporary and final selections are handled the same way.
            @Override
            public void selectedDataChanged(String range, boolean temporary)
            {
                selectedDataChanged(range);
            }
        });

        // Select first / default value
        fImportToolstripTab.getTargetComboBox().setSelectedIndex(0);
        // Added after index 0 is selected, so that initial selection does not fire it, and
        // iLastSelection starts at 0.
        fImportToolstripTab.getTargetComboBox().addActionListener(new ActionListener() {
            private int iLastSelection = targetComboBox.getSelectedIndex();
            public void actionPerformed(ActionEvent actionEvent)
            {
                // On a switch, the rules being edited are saved back to the previously selected
                // target before the next target's rules are loaded, so each target keeps its own
                // rule set; the initially selected target counts as the previous one.
                if (iLastSelection >= 0) {
                    ((Target) fImportToolstripTab.getTargetComboBox().getItemAt(iLastSelection)).setWorksheetRules(worksheetRuleList.getRules());
                    worksheetRuleList.removeAllWorksheetRulePanels();
                }
                // After the save, the newly selected target's rules are loaded and the tabbed pane
                // is switched to its type.
                iLastSelection = targetComboBox.getSelectedIndex();
                Target target = (Target) fImportToolstripTab.getTargetComboBox().getItemAt(iLastSelection);
                worksheetRuleList.setWorksheetRuleList(target.getWorksheetRules(), getRulePrototypes());
                TargetType targetType = target.getTargetType();
                tabbedPane.setTargetType(targetType);
                // The header row spinner applies only to targets that use column names.
                fImportToolstripTab.getHeaderSpinner().setEnabled(targetType.usesColumnNames());
                // Fired so listeners, including the tabbed pane, re-evaluate with the loaded
                // rules.
                worksheetRuleList.fireWorksheetRuleChanged();
                setTargetTypeEnabled(targetType);
            }
        });

        // The selection listener above and the text-type listener read fImportComponent when their
        // events arrive, so it is set here before the panel is shown.
        fImportComponent = tabbedPane;
        fTabbedPanePanel = new MJPanel(new BorderLayout());

        fTabbedPanePanel.add(fImportComponent, BorderLayout.CENTER);
        add(fTabbedPanePanel, BorderLayout.CENTER);

        // Later edits in the rule list are pushed to the tabbed pane.
        fImportToolstripTab.getWorksheetRuleList().addWorksheetRuleListener(tabbedPane);

        // Add listener for the header row spinner
        addHeaderRowListener(fImportToolstripTab.getHeaderSpinner(), (SpreadsheetTabbedPane)fImportComponent);

        // Two one-shot listeners are chained on the first sheet. The first cached-data event seeds
        // the auto-detected rules. The next event sets the initial selection and closes the wait
        // frame.
        final WorksheetTable worksheetTableInFirstTab = ((SpreadsheetTabbedPane)fImportComponent).getWorksheetTableAtIndex(0);
        if (worksheetTableInFirstTab != null) {
            worksheetTableInFirstTab.getWorksheetTableModel().addWorksheetCachedDataListener(new AbstractFileTableModel.WorksheetCachedDataListener() {
                public void worksheetCachedDataChanged(EventObject evt) {

                    final WorksheetTableModel worksheetTableModel = (WorksheetTableModel)evt.getSource();

                    // Initialize all targets to have auto-detected rules as their initial rules, except for
                    // cell array and string array targets.
                    List<WorksheetRule> autoDetectRules = worksheetTableModel.getDefaultWorksheetRuleList();

                    // Use the current list of target types.
                    final TargetType[] targetTypes = getTargetTypes();

                    // targets[i] pairs with targetTypes[i] by the order used when the combo box
                    // was filled. Cell and string array targets keep their own rules.
                    for (int i = 0; i < targets.length; ++i) {
                        if (targetTypes[i].isCellArray() || targetTypes[i].isStringArray())
                            continue;
                        targets[i].setWorksheetRules(autoDetectRules);
                    }

                    // Reflect the auto-detected rules in the panel as well
                    worksheetRuleList.setWorksheetRuleList(autoDetectRules, getRulePrototypes());
                    worksheetRuleList.fireWorksheetRuleChanged();
                    // Removes itself so rule seeding happens once, then registers the follow-up
                    // listener for the next cached-data event.
                    worksheetTableModel.removeWorksheetCachedDataListener(this);
                    worksheetTableInFirstTab.getWorksheetTableModel().addWorksheetCachedDataListener(new AbstractFileTableModel.WorksheetCachedDataListener() {
                        public void worksheetCachedDataChanged(EventObject evt) {
                            worksheetTableInFirstTab.setInitialSelection();
                            worksheetTableModel.removeWorksheetCachedDataListener(this);

                            closeWaitFrame();
                        }
                    });
                }
            });
        }

        // Function generation is only enabled outside basic mode; live script generation stays disabled.
        if (!ImportTable.usingReadtableSpreadsheet(true) && fImportToolstripTab.getShowCodeGeneration()) {
            fImportToolstripTab.getFunctionGenerationAction().setEnabled(!isBasicMode());
            fImportToolstripTab.getLiveScriptGenerationAction().setEnabled(false);
        }

        // Enablement of the text type options is decided from the target selected at this point.
        setupTextTypeOptions();

        // Without a desktop no menu bar is created. With one, the menu bar is rebuilt for the
        // table of whichever tab becomes current.
        if (desktop != null) {
            ((SpreadsheetTabbedPane) fImportComponent).addSpreadsheetTabSelectionListener(new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent changeEvent) {
                    setMenuBar(new ImportToolMenuBar(((SpreadsheetTabbedPane) fImportComponent).getCurrentTabContentPanel().getWorksheetTable()));
                    resetRowheaderSpinnerForCurrentTab();
                }
            });
            setMenuBar(new ImportToolMenuBar(worksheetTableInFirstTab));
        }

        // Sets the header spinner for the tab shown first, deferring until its rows are cached if
        // necessary.
        resetRowheaderSpinnerForCurrentTab();
    }

    /**
     * Text type options are disabled for string array and matrix targets. Choosing the string or
     * char array item sets that text type on both the current tab's table and its model; other
     * items are ignored.
     */
    private void setupTextTypeOptions() {
        final MoreOptionsDropDownButton moreOptionsButton = fImportToolstripTab.getTextOptionsComboBox();
        TargetType type = ((Target)fImportToolstripTab.getTargetComboBox().getSelectedItem()).getTargetType();
        boolean enableTextTypeOptions = type != TargetType.STRINGARRAY && type != TargetType.MATRIX;
        moreOptionsButton.setEnabled(enableTextTypeOptions);
        moreOptionsButton.addSelectionListener(new EditablePopupButton.EditablePopupListSelectionListener() {
            @Override
            public void selectionChanged(EditablePopupButton.EditablePopupEvent editablePopupEvent) {
                EditablePopupListItem selectedItem = editablePopupEvent.getItem();
                if ((selectedItem.equals(moreOptionsButton.getTextTypeStringItem()) || selectedItem.equals(moreOptionsButton.getTextTypeCharArrayItem())) && fImportComponent != null) {
                    WorksheetTable worksheetTable = ((SpreadsheetTabbedPane) fImportComponent).getCurrentTabContentPanel().getWorksheetTable();
                    worksheetTable.setCurrTextType((String) selectedItem.getValue());
                    worksheetTable.getWorksheetTableModel().setTextType((String) selectedItem.getValue());
                }
            }
            @Override
            public void temporarySelectionChanged(EditablePopupButton.EditablePopupEvent editablePopupEvent) {
                // Do nothing
            }
        });
    }

    /**
     * Acts only on a frame that is showing. A frame that exists but is not showing stays
     * referenced and is reused by showWaitFrame.
     */
    public static void closeWaitFrame() {
        if (sWaitFrame != null && sWaitFrame.isShowing()) {
            sWaitFrame.dispose();
            sWaitFrame = null;
        }
    }

    static List<WorksheetRule> getRulePrototypes() {
        return ImportClient.getRulePrototypes();
    }

    protected void resetRowheaderSpinnerForCurrentTab() {
        // Reads the model of the current tab's table. If rows are already cached, the spinner
        // default comes from the top header row and the row count right away.
        final WorksheetTableModel defaultWorksheetTableModel = (WorksheetTableModel) ((SpreadsheetTabbedPane) fImportComponent).getCurrentTabContentPanel().getWorksheetTable().getWorksheetTableModel();
        if (defaultWorksheetTableModel.getRowCount() > 0) {
            setHeaderRowSpinnerDefaultValue(fImportToolstripTab.getHeaderSpinner(), defaultWorksheetTableModel.getTopHeaderRow(), defaultWorksheetTableModel.getRowCount());
        } else {
            // No rows are cached yet; set the spinner default once the sheet data arrives.
            defaultWorksheetTableModel.addWorksheetCachedDataListener(new AbstractFileTableModel.WorksheetCachedDataListener() {
                public void worksheetCachedDataChanged(EventObject worksheetCachedDataEvent) {
                    // Checks that the toolstrip tab still exists when the delayed event arrives,
                    // then removes itself so it runs once.
                    if(fImportToolstripTab != null)
                        setHeaderRowSpinnerDefaultValue(fImportToolstripTab.getHeaderSpinner(), defaultWorksheetTableModel.getTopHeaderRow(), defaultWorksheetTableModel.getRowCount());
                    defaultWorksheetTableModel.removeWorksheetCachedDataListener(this);
                }
            });
        }
    }

    /**
     * Releases the MATLAB object, then the tabbed pane, toolstrip and desktop link. With
     * interruptable set, the delete is queued on the MATLAB event queue and waited on for a
     * bounded time. Otherwise a MatlabWorker deletes it without blocking the caller.
     */
    public void cleanup(boolean interruptable) {
        unregisterFind();
        closeWaitFrame();
        if (Matlab.isMatlabAvailable()) {
            if(interruptable) {
                Future result = MatlabEventQueue.invoke(new MatlabCallable<Object>() {
                    @Override
                    public void callOnEdt(Object o, boolean b) {
                        // Do nothing
                    }

                    @Override
                    public Object call() {
                        try {
                            if (fSpreadsheet != null) {
                                // delete is called only when MATLAB reports the object as valid.
                                // Any exception is logged and not rethrown.
                                boolean[] result = (boolean[])Matlab.mtFeval("isvalid", new Object[]{ fSpreadsheet }, 1);
                                if (result != null && result.length >= 1 && result[0]) {
                                    Matlab.mtFeval("delete", new Object[]{fSpreadsheet}, 0);
                                }
                            }
                        } catch (Exception e) {
                            Log.log(e.toString());
                        }

                        return null;
                    }
                });

                //Block for result to be set for up to 500ms
                try {
                    // Waits at most 500 ms. A timeout, interruption or other failure does not stop
                    // cleanup, and the field is cleared on this thread afterwards.
                    result.get(500, TimeUnit.MILLISECONDS);
                } catch (TimeoutException exception) {} //Non-Fatal
                catch (InterruptedException interruptedException) {
                    //Non-Fatal
                } catch (Exception e) {
                    //Non-Fatal
                }
                fSpreadsheet = null;
            } else {
                new MatlabWorker() {
                    public Object runOnMatlabThread() {
                        try {
                            if (fSpreadsheet != null) {
                                boolean[] result = (boolean[]) Matlab.mtFeval("isvalid", new Object[]{fSpreadsheet}, 1);
                                if (result != null && result.length >= 1 && result[0]) {
                                    Matlab.mtFeval("delete", new Object[]{fSpreadsheet}, 0);
                                }
                            }
                        } catch (Exception e) {
                            Log.log(e.toString());
                        }

                        // In this branch the field is cleared on the MATLAB thread after the
                        // delete attempt.
                        fSpreadsheet = null;

                        return null;
                    }

                    public void runOnAWTEventDispatchThread(Object result) {
                    }
                }.start();
            }
        }

        // The Swing parts are released whether or not MATLAB was available.
        if (fImportComponent != null) {
            ((SpreadsheetTabbedPane) fImportComponent).cleanup();
            fImportComponent = null;
        }
        cleanupToolstrip();
        setParentDesktop(null);
    }

    /**
     * Borderless, always-on-top frame holding one indeterminate progress bar. Its private
     * constructor means only showWaitFrame creates it.
     */
    public static class WaitFrame extends MJFrame
    {
        private WaitFrame() {
            setUndecorated(true);
            setAlwaysOnTop(true);

            final MJProgressBar progressBar = new MJProgressBar(0, 100);
            // White border in high contrast mode, black otherwise.
            if (MJUtilities.isHighContrast())
                progressBar.setBorder(BorderFactory.createLineBorder(Color.white, 3));
            else
                progressBar.setBorder(BorderFactory.createLineBorder(Color.black, 3));

            progressBar.setIndeterminate(true);
            // Windows paints the wait text as the bar's string. Other platforms use the import
            // tool's wait UI with the same resource key and a green foreground.
            if (PlatformInfo.isWindows()) {
                progressBar.setStringPainted(true);
                progressBar.setString(ImportToolUtils.getResourceString("spreadsheetimport.wait"));
            } else {
                progressBar.setUI(new ImportClient.WaitBasicProgressBarUI("spreadsheetimport.wait"));
                progressBar.setForeground(Color.GREEN);
            }
            getContentPane().add(progressBar);
        }
    }
}
