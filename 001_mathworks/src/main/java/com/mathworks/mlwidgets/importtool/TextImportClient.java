package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupButton;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupListItem;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.MJAbstractAction;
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

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * <p>The implementation of the import tool for reading in the data from a linear text file in either delimited format
 * or fixed width format.
 *
 */
public class TextImportClient extends ImportClient {

    /**
     * When true, the file is deleted in cleanup once MATLAB is idle. Clipboard imports set this
     * because their file exists only for the session.
     */
    protected boolean fTemporaryFile = false;

    // Listener responsible for turning find mode on when the user
    // presses the find key stroke within the toolstrip panel
    protected ImportToolKeyFocusListener fImportToolKeyFocusListener = new ImportToolKeyFocusListener();

    /**
     * <p>Creates an import tool subclient for importing text files and registers it
     * with the Desktop.</p>
     * @param pFile the file for this subclient.
     * @param pTemporaryFile whether the file is temporary.
     * @param pGroupName the toolstrip group name associated with the ImportClient.
     */
    protected TextImportClient(File pFile, boolean pTemporaryFile, String pGroupName) {
        super(pFile, pGroupName);

        setName("TextImportClient");

        fTemporaryFile = pTemporaryFile;

        // The listener is registered with the global AWT toolkit, so it receives key events from
        // every window, not just this client. unregisterFind is the only place it is removed, and
        // cleanup calls that first; a subclass that overrides unregisterFind must still remove it,
        // or the toolkit keeps this client alive.
        Toolkit.getDefaultToolkit().addAWTEventListener(fImportToolKeyFocusListener, AWTEvent.KEY_EVENT_MASK);
    }

    /**
     * <p>Creates an import tool subclient that is not a temporary file.</p>
     * @param pFile the file for this subclient.
     */
    protected TextImportClient(File pFile) {
        this(pFile, false, SpreadsheetImportToolGroup.DEFAULT_GROUP_NAME);
    }

    /**
     * <p>Use the Import Tool clipboard importing feature to import clipboard text.</p>
     */
    public static void open() {
       MJUtilities.runOnEventDispatchThread(new Runnable() {
          public void run() {
              try {
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                        // The clipboard text is written to a new file and opened with
                        // pTemporaryFile true, so closing the client deletes that file.
                        File tempFile = WorkspaceCommands.createImportFileFromClipboardData((String)clipboard.getData(DataFlavor.stringFlavor));
                        utOpen(tempFile.getAbsolutePath(), null, true,
                            DEFAULT_DESTINATION_WORKSPACE, ImportClient.getDefaultTargetTypes(), true,
                            SpreadsheetImportToolGroup.DEFAULT_GROUP_NAME, null,
                            ImportToolUtils.getResourceString("toolstrip.importbtntooltip"));
                    } else {
                        JOptionPane.showMessageDialog(null, ImportToolUtils.getResourceString("error.pastenotsupported"),
                                ImportToolUtils.getResourceString("error.title"), JOptionPane.ERROR_MESSAGE);
                    }
                } catch(UnsupportedFlavorException e) {
                    JOptionPane.showMessageDialog(null, ImportToolUtils.getResourceString("error.pastenotsupported"),
                            ImportToolUtils.getResourceString("error.title"), JOptionPane.ERROR_MESSAGE);
                } catch(OutOfMemoryError e) {
                    JOptionPane.showMessageDialog(null, ImportToolUtils.getResourceString("error.pastetoobig"),
                            ImportToolUtils.getResourceString("error.title"), JOptionPane.ERROR_MESSAGE);
                }
                catch(Exception e) {
                    JOptionPane.showMessageDialog(null, e, ImportToolUtils.getResourceString("error.title"),
                            JOptionPane.ERROR_MESSAGE);
                }

          }
       });
    }
    /**
     * <p>Uses the import tool to open the specified text file.</p>
     * @param pFilePath the path of the file to open.
     */
    public static void open(final String pFilePath) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                utOpen(pFilePath, null, false, DEFAULT_DESTINATION_WORKSPACE,
                   ImportClient.getDefaultTargetTypes(), true, SpreadsheetImportToolGroup.DEFAULT_GROUP_NAME, null,
                   ImportToolUtils.getResourceString("toolstrip.importbtntooltip"));
            }
        });
    }

    /**
     * <p>Uses the import tool to open the specified text file.</p>
     * @param pFilePath the path of the file to open.
     * @param pWaitFrame the wait frame to dispose when initial view has completed loading.
     */
    public static void open(final String pFilePath, final MJFrame pWaitFrame) {
         MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                utOpen(pFilePath, pWaitFrame, false, DEFAULT_DESTINATION_WORKSPACE, 
                   ImportClient.getDefaultTargetTypes(), true, SpreadsheetImportToolGroup.DEFAULT_GROUP_NAME, null,
                   ImportToolUtils.getResourceString("toolstrip.importbtntooltip"));
            }
        });
    }

    /**
     * <p>Uses the import tool to open the specified text file.  The workspace containing
     * the resulting data is specified by pWorkspace.</p>
     * @param pFilePath the path of the worksheet to open.
     * @param pWaitFrame the wait frame to dispose when initial view has completed loading.
     * @param pWorkspace the workspace in which to import the resulting data.
     * @param pTargetTypes the Target Types that will be available in this instance of the Import Tool.
     * @param pShowCodeGeneration whether the client should generate script code.
     * @param pGroupName the toolstrip group name associated with the ImportClient.
     */
    public static void open(final String pFilePath, final MJFrame pWaitFrame, final Object pWorkspace,
            final TargetType[] pTargetTypes, final boolean pShowCodeGeneration, final String pGroupName) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                utOpen(pFilePath, pWaitFrame, false, pWorkspace, pTargetTypes, pShowCodeGeneration, pGroupName, null,
                        ImportToolUtils.getResourceString("toolstrip.importbtntooltip"));
            }
        });
    }

    /**
     * <p>Uses the import tool to open the specified text file.  The workspace containing
     * the resulting data is specified by pWorkspace.</p>
     * @param pFilePath the path of the worksheet to open.
     * @param pWaitFrame the wait frame to dispose when initial view has completed loading.
     * @param pWorkspace the workspace in which to import the resulting data.
     * @param pTargetTypes the Target Types that will be available in this instance of the Import Tool.
     * @param pShowCodeGeneration whether the client should generate script code.
     * @param pGroupName the toolstrip group name associated with the ImportClient.
     * @param pVarNameGeneratorFcn the variable name generator function.
     */
    public static void open(final String pFilePath, final MJFrame pWaitFrame, final Object pWorkspace, 
            final TargetType[] pTargetTypes, final boolean pShowCodeGeneration, final String pGroupName,
            final String pVarNameGeneratorFcn) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                utOpen(pFilePath, pWaitFrame, false, pWorkspace, pTargetTypes, pShowCodeGeneration, pGroupName, 
                    pVarNameGeneratorFcn, ImportToolUtils.getResourceString("toolstrip.importbtntooltip"));
            }
        });

    }

    /**
     * <p>Uses the import tool to open the specified text file.  The workspace containing
     * the resulting data is specified by pWorkspace.</p>
     * @param pFilePath the path of the worksheet to open.
     * @param pWaitFrame the wait frame to dispose when initial view has completed loading.
     * @param pWorkspace the workspace in which to import the resulting data.
     * @param pTargetTypes the Target Types that will be available in this instance of the Import Tool.
     * @param pShowCodeGeneration whether the client should generate script code.
     * @param pGroupName the toolstrip group name associated with the ImportClient.
     * @param pVarNameGeneratorFcn the variable name generator function.
     * @param pImportBtnTooltip the tooltip to display for the import button.
     */
    public static void open(final String pFilePath, final MJFrame pWaitFrame, final Object pWorkspace, 
            final TargetType[] pTargetTypes, final boolean pShowCodeGeneration, final String pGroupName,
            final String pVarNameGeneratorFcn, final String pImportBtnTooltip) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                utOpen(pFilePath, pWaitFrame, false, pWorkspace, pTargetTypes, pShowCodeGeneration, pGroupName, 
                    pVarNameGeneratorFcn, pImportBtnTooltip);
            }
        });
    }

    /**
     * Re-open import client with specified file.
     * @param pSheetLocation the new sheet location.
     * @param pGroupName the toolstrip group name associated with the ImportClient.
     */
    @Override
    protected void reOpen(String pSheetLocation, String pGroupName) {
        utOpen(pSheetLocation, null, false, getDestinationWorkspace(), getTargetTypes(), getShowCodeGeneration(),
            pGroupName, getVarNameGeneratorFcn(), getImportBtnTooltip());
    }

    /**
     * Utility method for opening import tool on text files.
     * @param pFilePath the file path.
     * @param pWaitFrame wait frame.
     * @param pTemporaryFile whether file is temporary.
     * @param pDstWorkspace destination workspace for importing data.
     * @param pTargetTypes supported target types.
     * @param pShowCodeGeneration whether to show code generation.
     * @param pGroupName group name for toolstrip.
     * @param pVarNameGeneratorFcn the variable name generator function.
     * @param pImportBtnTooltip tooltip for import button.
     */
    public static void utOpen(final String pFilePath, final MJFrame pWaitFrame, final boolean pTemporaryFile,
            final Object pDstWorkspace, final TargetType[] pTargetTypes, final boolean pShowCodeGeneration,
            final String pGroupName, final String pVarNameGeneratorFcn, final String pImportBtnTooltip) {

        final com.mathworks.widgets.desk.Desktop dt = MatlabDesktopServices.getDesktop();;

        final File file = new File(pFilePath);
        if (!file.canRead())
        {
            JOptionPane.showMessageDialog(null, ImportToolUtils.getResourceString("error.cantread"),
                    ImportToolUtils.getResourceString("error.title"), JOptionPane.ERROR_MESSAGE);
            
            // Defer closing the import tool session in case this is initiated while
            // Import Tool is still processing the add client notification.
            if (Matlab.isMatlabAvailable()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dt.closeClient(pFilePath);
                    }
                });
            } else {
                dt.closeClient(pFilePath);
            }
            return;
        }
        
         
        // A group that does not exist yet is marked undocked before its first client is added, so
        // a new import group opens in its own window.
        if ( !dt.hasGroup(pGroupName)) {
            dt.setGroupDocked(pGroupName, false);
        }

        // An open client for the same path and group is reused only while its file still exists
        // and matches what was loaded. A deleted file closes the client. A changed file closes the
        // old client so that a new one is built below.
        if (dt.hasClient(pFilePath, pGroupName)) {
            // The cast assumes anything registered under this path and group is a
            // TextImportClient.
            TextImportClient client = (TextImportClient) dt.getClient(pFilePath, pGroupName);
            if (!client.getFile().isFile() || !client.getFile().exists()) {
                MJOptionPane.showMessageDialog(client,
                        ImportToolUtils.getResourceString("messages.deletedworkbook"),
                        file.getName(), javax.swing.JOptionPane.INFORMATION_MESSAGE);
                dt.closeClient(pFilePath);
                return;
            }

            if (!client.isLastLoadedFileContentDifferentThanOnDiskFileContent()) {
                // The file content is unchanged, so just show the existing client
                try {
                    // Wait-frame failures are ignored so that showing the existing client always
                    // goes ahead.
                    hideWaitProgressWindow(pWaitFrame);
                }
                catch(Exception e) { // catch InterruptedException, InvocationTargetException
                    // Swallow exception
                }
                dt.showClient(pFilePath);
                return;
            } else {
                dt.closeClient(client);
            }
        }

        // All setters must run before build, because build reads the target types, code-generation
        // flag, tooltip, workspace and name generator through the getters.
        final TextImportClient client = new TextImportClient(file, pTemporaryFile, pGroupName);
        client.setTargetTypes(pTargetTypes);

        client.setShowCodeGeneration(pShowCodeGeneration);
        client.setDestinationWorkspace(pDstWorkspace);
        client.setVarNameGeneratorFcn(pVarNameGeneratorFcn);
        client.setImportBtnTooltip(pImportBtnTooltip);
        client.build(pFilePath, dt);

        client.setShortTitle(file.getName());
        // The wait frame is hidden when the first cached data arrives, not when the client is
        // added, because the text is still being read at that point. A null pWaitFrame makes the
        // hide a no-op.
        client.addClient(dt, pFilePath, pGroupName);
        ((TextFilePane) client.getImportComponent()).getWorksheetTableModel().addWorksheetCachedDataListener(new AbstractFileTableModel.WorksheetCachedDataListener() {
                public void worksheetCachedDataChanged(EventObject e) {
                    // Now is a good time to hide the wait prog window as the text has been read in
                    try {
                        hideWaitProgressWindow(pWaitFrame);
                    }
                    catch(Exception ex) { // catch InterruptedException, InvocationTargetException
                        // Swallow exception
                    }
                }

        });
    }

    /**
     * <p>Display the progress bar (inside wait frame) during import.</p>
     * 
     */
    public static MJFrame showWaitProgressWindow() throws InvocationTargetException, InterruptedException {
        return showWaitProgressWindow(MatlabDesktopServices.getDesktop().getMainFrame().getBounds());
    }


    /**
     * <p>Display the progress bar (inside wait frame) during import.</p>
     * <p>
     * @param pRect the bounding rectangle of the MATLAB desktop
     */
    public static MJFrame showWaitProgressWindow(java.awt.Rectangle pRect) throws InvocationTargetException, InterruptedException {

        final MJFrame waitFrame = new MJFrame();
        waitFrame.setUndecorated(true);
        waitFrame.setAlwaysOnTop(true);
        // The frame is placed around the centre of pRect. For a desktop at (0,0) sized 1200x800 it
        // is placed at (500,375) with size 250x50.
        waitFrame.setBounds(new Rectangle( pRect.x + pRect.width / 2 - 100,
                                           pRect.y + pRect.height / 2 - 25,
                                           250, 50));

        MJProgressBar pb = new MJProgressBar(0, 100);
        if (MJUtilities.isHighContrast()) {
            pb.setBorder(BorderFactory.createLineBorder(Color.white, 3));
        } else {
             pb.setBorder(BorderFactory.createLineBorder(Color.black, 3));
        }
        // The bar is indeterminate, so the 0..100 range is never shown as progress.
        pb.setIndeterminate(true);

        // On Windows the native UI paints the wait text; other platforms use a custom UI that
        // draws the same resource string.
        if (PlatformInfo.isWindows()) {
            pb.setStringPainted(true);
            pb.setString(ImportToolUtils.getResourceString("textimport.wait"));
        } else {
            pb.setUI(new WaitBasicProgressBarUI("textimport.wait"));
            pb.setForeground(Color.GREEN);
        }

        waitFrame.getContentPane().add(pb);
        
        // invokeAndWait throws if it is called on the event dispatch thread, so the frame is shown
        // directly there and synchronously everywhere else.
        if (SwingUtilities.isEventDispatchThread()) {
            waitFrame.show();
        } else {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    waitFrame.show();
                }
            });
        }

        return waitFrame;
    
    }

    /**
     * <p>Hide the progress bar (inside wait frame).</p>
     *
     * @param pWaitFrame the wait frame to hide
     */
    public static void hideWaitProgressWindow(final MJFrame pWaitFrame) throws InvocationTargetException, InterruptedException {
        if (pWaitFrame == null) {
            return;
        }

        // This uses the same thread split as showing the frame, so the call can be made from any
        // thread and returns only once the frame is disposed.
        if (SwingUtilities.isEventDispatchThread()) {
            pWaitFrame.hide();
            pWaitFrame.dispose();
        } else {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    pWaitFrame.hide();
                    pWaitFrame.dispose();
                }
            });
        }
    }

    /**
     * <p>Cleans up this subclient.</p>
     * @param pClosing whether the subclient is closing.
     */
    @Override
    public void cleanup(boolean pClosing) {

        // The global key listener is removed first, so no find keystroke reaches a component that
        // is being torn down.
        unregisterFind();

        if (fImportComponent != null) {
            ((TextFilePane)fImportComponent).cleanup();
            // Nulling the component is what makes the pending cached-data, selection and delimiter
            // listeners return early after cleanup.
            fImportComponent = null;
        }

        cleanupToolstrip();

        if (fTemporaryFile) {
            // The file is deleted only when MATLAB is idle, and failures are logged rather than
            // thrown from cleanup.
            Matlab.whenMatlabIdle(new Runnable(){
                public void run() {
                    try {
                        getFile().delete();
                    } catch(Exception e) {
                        Log.logException(e);
                    }
                }
            });
        }

        setParentDesktop(null);

    }
    
    /**
     * <p>Sets up the user interface of this subclient.</p>
     * @param pFilePath the path of the file for this subclient.
     * @param pDt the Desktop containing this subclient.
     */
    private void build(final String pFilePath, final com.mathworks.widgets.desk.Desktop pDt) 
    {
        // Ensure that the look and feel is installed prior to using widgets in this package
        TSLookAndFeel.install();

        // Create toolstrip tabs, which is to be the ToolstripTab in the uber-toolstrip
        fImportToolstripTab = new TextToolstripTab(pFilePath, getShowCodeGeneration(), getImportBtnTooltip());

        ((TextToolstripTab) fImportToolstripTab).addTextFileTypeListener(new TextToolstripTab.TextFileTypeListener() {
            // While the model reloads in the new format, the other format's toggle is disabled and
            // a wait cursor is shown. The one-shot listener below reverses both when data arrives.
            public void textFileTypeChanged(TextToolstripTab.TextFileType pTextFileType) {
                ((TextFilePane) fImportComponent).setFixedWidth(pTextFileType == TextToolstripTab.TextFileType.FIXEDWIDTH);
                if (pTextFileType == TextToolstripTab.TextFileType.FIXEDWIDTH) {
                    ((TextToolstripTab) fImportToolstripTab).setTextFileTypeEnabled(TextToolstripTab.TextFileType.DELIMITED, false);
                } else {
                    ((TextToolstripTab) fImportToolstripTab).setTextFileTypeEnabled(TextToolstripTab.TextFileType.FIXEDWIDTH, false);
                }
                fImportToolstripTab.getComponent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
                ((TextFilePane)fImportComponent).getWorksheetTableModel().addWorksheetCachedDataListener(new AbstractFileTableModel.WorksheetCachedDataListener() {
                    public void worksheetCachedDataChanged(EventObject e) {
                        // NOTE: need a valid fImportComponent and fImportToolstripTab here since we may have been cleaned up
                        if (fImportComponent == null || fImportToolstripTab == null) {
                            return;
                        }
                        ((TextFilePane)fImportComponent).getWorksheetTableModel().removeWorksheetCachedDataListener(this);
                        ((TextToolstripTab) fImportToolstripTab).setTextFileTypeEnabled(TextToolstripTab.TextFileType.DELIMITED, true);
                        ((TextToolstripTab) fImportToolstripTab).setTextFileTypeEnabled(TextToolstripTab.TextFileType.FIXEDWIDTH, true);
                        fImportToolstripTab.getComponent().setCursor(null);
                    }
                });
                fImportComponent.repaint();
            }
        });

        // Inside the desktop toolstrip the tab is contributed to the shared strip. Otherwise a
        // private, non-collapsible toolstrip with no tab headers is placed above the table.
        if (pDt != null && pDt.useToolstrip()) {
            //This will add a tab to the new seeded toolstrip
            setToolstripTabs(new ToolstripTab[]{ fImportToolstripTab } );
        } else {
            MJPanel toolstripPanel = new MJPanel(new BorderLayout());
            toolstripPanel.setFocusCycleRoot(false);

            DefaultToolstrip toolstrip = new DefaultToolstrip();
            toolstrip.getModel().add(fImportToolstripTab);

            toolstripPanel.add(toolstrip.getComponent(), BorderLayout.NORTH);

            toolstrip.setCurrentTab("importData");
            toolstrip.setAttribute(Toolstrip.COLLAPSABLE, false);
            toolstrip.setAttribute(Toolstrip.NO_TABS, true);
            this.add(toolstripPanel, BorderLayout.NORTH);
        }

        // Live script generation is available only when the readtable-based text path is in use.
        if (!ImportTable.usingReadtableText(true)) {
                MJAbstractAction liveScriptGenerationAction = fImportToolstripTab.getLiveScriptGenerationAction();
                if (liveScriptGenerationAction != null) {
                        liveScriptGenerationAction.setEnabled(false);
                }
        }
        TargetType[] targetTypes = getTargetTypes();
        // Initialize the items in the Target Type popup button
        Target[] previousTargets = new Target[targetTypes.length];
        final JComboBox targetComboBox = fImportToolstripTab.getTargetComboBox();
        for (int i=0; i < targetTypes.length; i++) {
            previousTargets[i] = new Target(targetTypes[i]);
            targetComboBox.addItem(previousTargets[i]);
        }

        final WorksheetRuleList worksheetRuleList = fImportToolstripTab.getWorksheetRuleList();
        final Target firstTarget = previousTargets[0];

        // Rule panels are created from the first target's own default rules, before those rules
        // are replaced in the loop below.
        List<WorksheetRule> defaultWorksheetRules = firstTarget.getWorksheetRules();

        for (WorksheetRule ws : defaultWorksheetRules) {
            worksheetRuleList.addWorksheetRulePanel(new WorksheetRulePanel(worksheetRuleList, ws, ImportClient.getRulePrototypes(),
                    ImportTable.usingReadtableText(true)));
        }

        TargetType defaultImportType = targetTypes[0];
        TextFilePane tpane;
        // The same list instance is given to every non-string target. Each target gets its own
        // list only once the combo listener stores the rule list's current rules back into it.
        List<WorksheetRule> commonWorksheetRules = new ArrayList<WorksheetRule>();
        commonWorksheetRules.add(new NonNumericReplacementRule());

        // String-array targets start with no rules; every other target starts with only the
        // non-numeric replacement rule.
        for (int i=0; i < previousTargets.length; i++) {
            if (targetTypes[i].isStringArray()) {
                previousTargets[i].setWorksheetRules(new ArrayList<WorksheetRule>());
            } else {
                previousTargets[i].setWorksheetRules(commonWorksheetRules);
            }
        }

        // The rule list is reloaded from the first target's replaced rules, so the pane is created
        // with the rules the user will actually see.
        worksheetRuleList.setWorksheetRuleList(firstTarget.getWorksheetRules(), ImportClient.getRulePrototypes());

        worksheetRuleList.fireWorksheetRuleChanged();
        tpane = new TextFilePane(fFileLocation, worksheetRuleList.getRules(), defaultImportType, getDestinationWorkspace(), getVarNameGeneratorFcn());

        fImportToolstripTab.setImporter(tpane);
        // The selection link runs both ways, so the range box and the table stay in step whichever
        // one is edited.
        tpane.addWorksheetSelectionListener(fImportToolstripTab.getRangeEditBox());
        fImportToolstripTab.getRangeEditBox().addWorksheetSelectionListener(tpane);
        addDelimiterListeners();

        // Set up the actions associated with changing the current Target Type combobox
        fImportToolstripTab.getTargetComboBox().addActionListener(new ActionListener() {
            // A value of -1 means no target has been shown yet, so the first event stores nothing
            // back.
            private int iLastSelection = -1;

            public void actionPerformed(ActionEvent pEvent) {

                // The outgoing target's edited rules must be saved before the new target's rules
                // are loaded into the shared rule list; otherwise switching back would lose the
                // edits.
                if (iLastSelection >= 0) {
                    Target target = (Target)(fImportToolstripTab.getTargetComboBox().getItemAt(iLastSelection));
                    target.setWorksheetRules(worksheetRuleList.getRules());
                }
                iLastSelection = targetComboBox.getSelectedIndex();
                Target selectedItem = (Target)(fImportToolstripTab.getTargetComboBox().getItemAt(iLastSelection));
                worksheetRuleList.setWorksheetRuleList(selectedItem.getWorksheetRules(), ImportClient.getRulePrototypes());
                TargetType selectedTargetType = selectedItem.getTargetType();
                tpane.setTargetType(selectedTargetType);
                fImportToolstripTab.getHeaderSpinner().setEnabled(selectedTargetType.usesColumnNames());
                worksheetRuleList.fireWorksheetRuleChanged();

                setTargetTypeEnabled(selectedTargetType);
            }
        });

        // Selecting index 0 runs the listener above once, which initialises the pane's target
        // type, the header spinner and the rule list for the first target.
        fImportToolstripTab.getTargetComboBox().setSelectedIndex(0);

        final MoreOptionsDropDownButton moreOptionsComboBox = fImportToolstripTab.getMoreOptionsComboBox();

        moreOptionsComboBox.addSelectionListener(new EditablePopupButton.EditablePopupListSelectionListener() {
            public void temporarySelectionChanged(EditablePopupButton.EditablePopupEvent pEvent) {
            }
            public void selectionChanged(EditablePopupButton.EditablePopupEvent pEvent) {
                EditablePopupListItem selectedItem = pEvent.getItem();
                // After any decimal-separator change the suggested delimiters are recomputed, so
                // the new separator is never offered as a delimiter.
                if (selectedItem.equals(moreOptionsComboBox.getDecimalSeparatorPeriodItem()) && selectedItem.isSelected()) {
                    ((TextFilePane)fImportComponent).setDecimalSeparator(".");
                    updateSuggestedDelimiters();
                } else if (selectedItem.equals(moreOptionsComboBox.getDecimalSeparatorCommaItem()) && selectedItem.isSelected()) {
                    // If the 'Comma' delimiter is selected, and we are changing to a comma decimal
                    // separator, alert the user that their delimiter setting will be reset
                    if (((TextToolstripTab)fImportToolstripTab).getDelimiterComboBox().isCommaDelimiterSelected()) {
                        int choice = MJOptionPane.showConfirmDialog(TextImportClient.this, ImportToolUtils.getResourceString("messages.commaseparatorconflict"), getFile().getName(),
                                MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.WARNING_MESSAGE);
                        // Cancelling keeps both the comma delimiter and the period separator by
                        // re-selecting the period item; OK clears the comma delimiter before the
                        // separator becomes a comma.
                        if (choice == MJOptionPane.CANCEL_OPTION) {
                            // reset the menu item to the previous selection (period)
                            moreOptionsComboBox.getDecimalSeparatorPeriodItem().setSelected(true);
                            return;
                        } else {
                            ((TextToolstripTab)fImportToolstripTab).getDelimiterComboBox().clearCommaDelimiter();
                        }
                    }
                    ((TextFilePane)fImportComponent).setDecimalSeparator(",");
                    updateSuggestedDelimiters();
                } else if (selectedItem.equals(moreOptionsComboBox.getCoalesceDelimitersItem())) {
                    ((TextFilePane)fImportComponent).setCoalesceDelimiters(selectedItem.isSelected());
                } else if (selectedItem.equals(moreOptionsComboBox.getTextTypeStringItem()) || selectedItem.equals(moreOptionsComboBox.getTextTypeCharArrayItem())) {
                    // The text type is set on both the table and the pane so that the two agree.
                    tpane.getTextTable().setCurrTextType((String)selectedItem.getValue());
                    ((TextFilePane)fImportComponent).setTextType((String)selectedItem.getValue());
                }
            }
        });

        final MoreOptionsDropDownButton textOptionsComboBox = fImportToolstripTab.getTextOptionsComboBox();

        textOptionsComboBox.addSelectionListener(new EditablePopupButton.EditablePopupListSelectionListener() {
            public void temporarySelectionChanged(EditablePopupButton.EditablePopupEvent pEvent) {
            }
            public void selectionChanged(EditablePopupButton.EditablePopupEvent pEvent) {
                EditablePopupListItem selectedItem = pEvent.getItem();
                if (selectedItem.equals(textOptionsComboBox.getTextTypeStringItem()) || selectedItem.equals(textOptionsComboBox.getTextTypeCharArrayItem())) {
                    tpane.getTextTable().setCurrTextType((String)selectedItem.getValue());
                    ((TextFilePane)fImportComponent).setTextType((String)selectedItem.getValue());
                }
            }
        });

        // The listeners above read fImportComponent when their events fire, not when they are
        // created, so assigning it here is early enough.
        fImportComponent = tpane;

        add(fImportComponent, BorderLayout.CENTER);

        addWorksheetSelectionListener();
        addHeaderRowListener(fImportToolstripTab.getHeaderSpinner(), (HeaderRowListenerInterface)fImportComponent);

        // Must set the table model as a ChangeListener for WorksheetRules.
        // Note that there is a dependency in this order as the WorksheetRulePanel
        // cannot be created until the WorksheetTableModel is created, and the
        // WorksheetTableModel cannot respond to rule changes until the associated
        // WorksheetRulePanel are active.
        fImportToolstripTab.getWorksheetRuleList().addWorksheetRuleListener(tpane);

        ((TextFilePane)fImportComponent).getWorksheetTableModel().addWorksheetCachedDataListener(new AbstractFileTableModel.WorksheetCachedDataListener() {

                public void worksheetCachedDataChanged(EventObject e) {

                    TextFileTableModel model = (TextFileTableModel)tpane.getTextTable().getWorksheetTableModel();

                    // The checks run in this order: cancelled encoding prompt, unreadable file,
                    // empty file, then cleaned-up client. Each failure path closes the client
                    // instead of removing this listener.
                    if (model.userCancelledUnsupportedEncoding()) {
                        closeImportClient();
                        return;
                    }

                    if (!model.canRead()) {
                        cantRead();
                        return;
                    }

                    if (model.isEmpty()) {
                        JOptionPane.showMessageDialog(null,
                                ImportToolUtils.getResourceString("error.fileinvalidorempty"),
                                ImportToolUtils.getResourceString("error.title"),
                                JOptionPane.ERROR_MESSAGE);
                        closeImportClient();
                        return;
                    }

                    // NOTE: need a valid fImportComponent here since we may have been cleaned up
                    if (fImportComponent == null) {
                        return;
                    }

                    ((TextFilePane)fImportComponent).getWorksheetTableModel().removeWorksheetCachedDataListener(this);

                    // Removing the listener first means the default view is set up only once, for
                    // the first load and not for later reloads.
                    setupDefaultView();
                }
            }

        );

        // Set context actions appropriate for this view
        setContextActions(new Action[] {
                ((TextFilePane)fImportComponent).getTextTable().getUndoAction(),
                ((TextFilePane)fImportComponent).getTextTable().getRedoAction(),
                });
    }

    private void addWorksheetSelectionListener() {

        ((TextFilePane)fImportComponent).addWorksheetSelectionListener(new WorksheetSelectionListener() {

                public void selectedDataChanged(String pOutput, boolean isColumnAssociationData) {
                   selectedDataChanged(pOutput);
                }

                public void temporarySelectionDataChanged(String pTemporaryOutput) {
                }

                public void selectedDataChanged(String pOutput) {
                    // NOTE: need a valid fImportComponent and fImportToolstripTab here since we may have been cleaned up
                    if (fImportComponent == null || fImportToolstripTab == null) {
                        return;
                    }
                    fImportToolstripTab.setImportButtonEnabled(((TextFilePane)fImportComponent).isImportableData());
                    fImportToolstripTab.getTargetComboBox().setEnabled(true);
                    ImportTable textTable = ((TextFilePane)fImportComponent).getTextTable();
                    textTable.setImportContextMenuEnabled(((TextFilePane)fImportComponent).isImportableData());
                    Target currentTarget = (Target)(fImportToolstripTab.getTargetComboBox().getSelectedItem());
                    TargetType targetType = currentTarget.getTargetType();
                    if (targetType.isStringArray()) {
                        fImportToolstripTab.setPromptLabelText("");
                    } else {
                        fImportToolstripTab.setPromptLabelText(ImportToolUtils.getResourceString("ruletooltip.addruleunimportable"));
                    }
                    fImportToolstripTab.getWorksheetRuleList().setColumnExcludeRulesTransparent(!textTable.allowColumnExcludeRuleEvaluation());
                }
            }

        );
    }

    private void setupDefaultView() {
       try
       {
          String tempDefaultDelimiter = ((TextFilePane)fImportComponent).getWorksheetTableModel().getTextParser().getDefaultDelimiter();
  
           String tempDefaultDecimalSeparator = ((TextFilePane)fImportComponent).getWorksheetTableModel().getTextParser().getDefaultDecimalSeparator();
  
           boolean tempDefaultFixedWidth = ((TextFilePane)fImportComponent).getWorksheetTableModel().getTextParser().isDefaultFixedWidth();
  
           ((TextFilePane)fImportComponent).setFixedWidthView(tempDefaultFixedWidth);
           ((TextToolstripTab)fImportToolstripTab).setFixedWidth(tempDefaultFixedWidth);
  
           // Set the decimal separator in the more options button to leverage existing decimal separator
           // switching code
            MoreOptionsDropDownButton moreOptionsDropDownButton = ((TextToolstripTab)fImportToolstripTab).getMoreOptionsComboBox();
  
            // Any default separator other than "." is treated as a comma.
            moreOptionsDropDownButton.setDecimalSeparator(".".equals(tempDefaultDecimalSeparator) ?
                    MoreOptionsDropDownButton.DECIMAL_SEPARATOR.PERIOD :
                        MoreOptionsDropDownButton.DECIMAL_SEPARATOR.COMMA);
  
            // A delimited file gets fresh suggestions, and a space delimiter turns on coalescing
            // so that runs of spaces count as one. A fixed-width file disables the delimiter
            // controls.
            if (!tempDefaultFixedWidth) {
                updateSuggestedDelimiters();
                if (" ".equals(tempDefaultDelimiter)) {
                    moreOptionsDropDownButton.setCoalesceDelimiters(true);
                }
            }
            else {
                ((TextToolstripTab)fImportToolstripTab).getDelimiterComboBox().setEnabled(false);
                moreOptionsDropDownButton.getCoalesceDelimitersItem().setEnabled(false);
            }
  
            ((TextToolstripTab)fImportToolstripTab).getDelimiterComboBox().setSelectedDelimiter(tempDefaultDelimiter);
            
            int defaultHeaderRow = ((TextFilePane)fImportComponent).getWorksheetTableModel().getTextParser().getDefaultHeaderRow();
            
            // A negative default header row means none was detected, so the pane and spinner keep
            // their current values.
            if (defaultHeaderRow >= 0) {
                 ((HeaderRowListenerInterface)fImportComponent).setHeaderRow(defaultHeaderRow);
                 // We need to explicitly set the default value here.
                 setHeaderRowSpinnerDefaultValue(fImportToolstripTab.getHeaderSpinner(), defaultHeaderRow, ((TextFilePane)fImportComponent).getWorksheetTableModel().getRowCount());
            }
  
            ((TextFilePane)fImportComponent).getTextTable().setInitialSelection();
       }
       catch(Exception e)
       {
           JOptionPane.showMessageDialog(this, e, ImportToolUtils.getResourceString("error.title"),
                   JOptionPane.ERROR_MESSAGE);
           closeImportClient();
           
       }
    }

    private void cantRead() {
        JOptionPane.showMessageDialog(null, ImportToolUtils.getResourceString("error.cantread"),
                ImportToolUtils.getResourceString("error.title"), JOptionPane.ERROR_MESSAGE);
        closeImportClient();
    }

    private void closeImportClient() {
        // The client is closed through the desktop, which is expected to call cleanup.
        MatlabDesktopServices.getDesktop().closeClient(this);
    }

    /**
     * <p>Turn off search mode for this subclient.</p>.
     */
    @Override
    protected void unregisterFind() {
        if (fImportComponent != null) {
            ((TextFilePane)fImportComponent).getTextTable().unregisterFind();
        }

        // Remove the listener responsible for the keystroke dispatching
        Toolkit.getDefaultToolkit().removeAWTEventListener(fImportToolKeyFocusListener);
    }

    /**
     * <p>Turn on search mode for this subclient.</p>.
     */
    @Override
    protected void registerFind() {
        ((TextFilePane)fImportComponent).getTextTable().registerFind();
    }

    private void updateSuggestedDelimiters() {

        // Determine the current decimal separator
        String decimalSeparator;
        if (((TextToolstripTab)fImportToolstripTab).getMoreOptionsComboBox().getDecimalSeparatorPeriodItem().isSelected()) {
            decimalSeparator = ".";
        } else {
            decimalSeparator = ",";
        }

        // The parser's map is cloned so that removing the decimal separator affects only the
        // suggestions and not the parser's defaults. For example, with "," as the separator, a ","
        // entry is dropped from the suggestions only.
        HashMap map = (HashMap)((TextFilePane)fImportComponent).getWorksheetTableModel().getTextParser().getDefaultDelimitersMap().clone();

        if (map != null) {
            // Ensure that the current decimal separator doesn't show up as a potential delimiter
            map.remove(decimalSeparator);
            ((TextToolstripTab)fImportToolstripTab).getDelimiterComboBox().setSuggestedDelimiters(map);
        }
    }

    private void addDelimiterListeners() {

        // Listen for changes to individual component of delimiters
        ((TextToolstripTab)fImportToolstripTab).getDelimiterComboBox().addItemListener(new EditablePopupButton.EditablePopupListItemListener() {
            public void itemAdded(EditablePopupButton.EditablePopupEvent pEvent) { }
            public void itemRemoved(EditablePopupButton.EditablePopupEvent pEvent) { }
            public void itemNameModified(EditablePopupButton.EditablePopupEvent pEvent) {
                // Name edits made while the combo box is adjusting its selection programmatically
                // are ignored, so intermediate states are not applied to the pane.
                if (!(((TextToolstripTab)fImportToolstripTab).getDelimiterComboBox().getSelectionAdjusting())) {
                    ((TextFilePane)fImportComponent).setDelimiters(((TextToolstripTab)fImportToolstripTab).getDelimiterComboBox().getSelectedFormat(), TextImportClient.this);
                }
            }
            public void itemDescriptionModified(EditablePopupButton.EditablePopupEvent pEvent) {}
        });

        // Listen for changes to complete set of delimiters
        ((TextToolstripTab)fImportToolstripTab).getDelimiterComboBox().addSelectionListener(new EditablePopupButton.EditablePopupListSelectionListener() {
            public void temporarySelectionChanged(EditablePopupButton.EditablePopupEvent pEvent) { }
            public void selectionChanged(EditablePopupButton.EditablePopupEvent pEvent) {
                // NOTE: need a valid fImportComponent and fImportToolstripTab here since we may have been cleaned up
                if (fImportComponent == null || fImportToolstripTab == null) {
                    return;
                }
                if (!(((TextToolstripTab)fImportToolstripTab).getDelimiterComboBox().getSelectionAdjusting())) {
                    MoreOptionsDropDownButton moreOptionsDropDownButton = ((TextToolstripTab)fImportToolstripTab).getMoreOptionsComboBox();
                    // If the comma decimal separator is selected and the 'Comma' delimiter is chosen,
                    // alert the user that one of the settings will be reset
                    if (moreOptionsDropDownButton.getDecimalSeparatorCommaItem().isSelected() && ((TextToolstripTab)fImportToolstripTab).getDelimiterComboBox().isCommaDelimiterSelected()) {
                        int choice = MJOptionPane.showConfirmDialog(TextImportClient.this, ImportToolUtils.getResourceString("messages.separatorcommaconflict"), getFile().getName(),
                                MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.WARNING_MESSAGE);
                        if (choice == MJOptionPane.CANCEL_OPTION) {
                            ((TextToolstripTab)fImportToolstripTab).getDelimiterComboBox().clearCommaDelimiter();
                            return;
                        } else {
                            // Change the decimal separator menu item to reflect period.
                            moreOptionsDropDownButton.getDecimalSeparatorPeriodItem().setSelected(true);
                        }
                    }
                    ((TextFilePane)fImportComponent).setDelimiters(((TextToolstripTab)fImportToolstripTab).getDelimiterComboBox().getSelectedFormat(), TextImportClient.this);
                }
            }
        });
    }

    class ImportToolKeyFocusListener implements AWTEventListener {
        /**
         * Any failure is swallowed on purpose: a key event whose source is not a JComponent, or
         * one that arrives before the toolstrip tab or import component exists, is simply ignored.
         */
        public void eventDispatched(AWTEvent pEvent) {
            try {
                KeyEvent ke = (KeyEvent)pEvent;
                JComponent c = (JComponent)ke.getSource();
                // Only find keystrokes from inside this client's toolstrip are forwarded; the
                // table handles find keys typed inside the table itself.
                if (TextTable.isFindKeyEvent(ke) && SwingUtilities.isDescendingFrom(c, fImportToolstripTab.getComponent())) {
                    ((TextFilePane)fImportComponent).getTextTable().invokeFindFromPanelKeyStroke();
                }
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
