/*
 * Runs the variable-selection step of a data import from a file or the clipboard. A table lists
 * the source variables, and three radio buttons choose how they are shown: as previewed, as one
 * variable per column header, or as one per row header. Selecting a row shows that variable's
 * contents beside the table. The fTrue* arrays keep the original list, and setShownVariableList
 * derives the displayed list from them, re-posting itself to the event dispatch thread when called
 * from another thread. When fCheckForNameCollision is false, a workspace observer and an initial
 * whos query keep fExistingMatlabVariables current, so finish can ask before overwriting. cleanup
 * detaches the observer and releases the components.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;
import com.mathworks.mlwidgets.workspace.WorkspaceTable;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.services.ColorPrefs;
import com.mathworks.util.ArrayUtils;
import com.mathworks.widgets.recordlist.ObserverAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel that is also the ActionListener of its own three style radio buttons.
 */
class VariableSourceSelectionPanel
    extends MJPanel
    implements ActionListener
{
    /**
     * Receives the finish request and is handed to every previewer; cleanup sets it to null.
     */
    private ImportProxy                                     fImportProxy;
    private MJRadioButton                               fPreviewButton;
    private MJRadioButton                               fColButton;
    private MJRadioButton                               fRowButton;

    /**
     * Action commands of the three radio buttons, compared in actionPerformed.
     */
    private static final String                         RADIO_PREVIEW = "PREVIEW";
    private static final String                         RADIO_COL     = "COL";
    private static final String                         RADIO_ROW     = "ROW";

    private static final int                            BY      = 120;            // ascii for 'x'

    // Data used to restore the original variable list after header-based changes...
    private String[]                  fTrueVars         = new String[0];
    private String[]                                    fTrueSizes        = new String[0];
    /**
     * Starts null, unlike its siblings; the constructor's reinitialize call replaces it with the
     * bytes array it receives, or an empty array when varNames is null.
     */
    private long[]                                      fTrueBytes        = null;
    private String[]                                    fTrueClasses      = new String[0];

    /**
     * A null header array means that creation style is unavailable and its button is disabled;
     * otherwise each header becomes a variable name in that style.
     */
    private String[]                                    fColHeaders       = new String[0];
    private String[]                                    fRowHeaders       = new String[0];

    /**
     * Backs the table; setData replaces its whole contents, and the approved original and new
     * names are read from it at finish.
     */
    private ImportVariableListModel     fListModel;
    private WorkspaceTable              fWorkspaceTable;
    private MJScrollPane                                fWorkspaceScrollPane;
    /**
     * Right side of the split pane; it holds a single child at a time, either a text area or a
     * VariableContentsViewer, and resetColors reads that child as component 0.
     */
    private MJPanel                                 fVariablePreviewPanel;

    /**
     * Null means the data comes from the clipboard, which changes the preview border title.
     */
    private File                                fFileToImport = null;

    /**
     * Created by createDataPreviewPanel; refreshPreviewBorder writes its border, so it must exist
     * before that method runs.
     */
    private MJPanel fPreviewPanel;
    private boolean                                     fGenerateCodeRequested;

    /**
     * Stays null unless the workspace is being watched for name collisions; cleanup uses the null
     * test to decide whether to unregister.
     */
    private LocalWO                                     fWorkspaceObserver;
    private String fWorksheetname;
    /**
     * When false, the existing workspace names are tracked and compared at finish; when true, no
     * comparison or dialog happens.
     */
    private final boolean                               fCheckForNameCollision;

    /**
     * The two sub-panels are built before reinitialize because reinitialize touches the radio
     * buttons and fPreviewPanel.
     */
    VariableSourceSelectionPanel(ImportProxy importProxy,
                                 String worksheetname,
                                 File fileName,
                                 String[] varNames,
                                 String[] sizes,
                                 long[] bytes,
                                 String[] classes,
                                 String[] colHeaders,
                                 String[] rowHeaders,
                                 boolean generateCode,
                                 boolean checkNameCollision)
    {
        fImportProxy = importProxy;
        fWorksheetname=worksheetname;
        fCheckForNameCollision = checkNameCollision;
      
        setLayout(new BorderLayout());

        MJPanel  styleSelectionPanel 
            = createVariableStyleSelectionPanel();
        MJPanel    dataPreviewPanel  = createDataPreviewPanel();

        add(styleSelectionPanel, BorderLayout.NORTH);
        add(dataPreviewPanel, BorderLayout.CENTER);

        // At this point the preview border is rebuilt with the real file, replacing the clipboard
        // title set while fFileToImport was still null.
        reinitialize(fileName, worksheetname, varNames, sizes, bytes, classes, colHeaders, rowHeaders);
        
        //If we have to check for existing variables, then set up for that here.
        if(checkNameCollision == false){
            // The observer tracks later workspace changes, while the one-off whos query fills the
            // list at once; until the query answers, fExistingMatlabVariables is empty and finish
            // finds no collisions.
            fWorkspaceObserver = new LocalWO();
            MatlabWorkspaceListener.addWorkspaceChangeObserver(fWorkspaceObserver);
            // The second eval argument runs if the first one errors, so the observer gets either
            // the whos data or an error string.
            WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("eval", new String [] {"workspacefunc('getwhosinformation', builtin('whos'));", "lasterr"}, 1, new MatlabWhosObserver());
        }

        // ...and remember whether code generation was requested.
        setCodeGenerationRequested(generateCode);
    }

    /**
     * One-shot receiver for the initial whos query issued by the constructor.
     */
    private class MatlabWhosObserver implements CompletionObserver {
        MatlabWhosObserver(){
        }

        public void completed(int argsOut, Object argsAndException) {
          // A String result is an error message; it is ignored.
          if( argsAndException != null && !(argsAndException instanceof String )) {
              // Any other non-null result is taken to be the whos data and replaces the known
              // workspace names.
              updateWorkspaceVariables((WhosInformation) argsAndException);
          }
        }
    }

    /**
     * Builds the three creation-style radio buttons, with preview selected first; each button
     * reports to actionPerformed through its own action command.
     */
    private MJPanel createVariableStyleSelectionPanel()
    {
        MJPanel panel = new MJPanel();

        MJRadioButton button = new MJRadioButton(ImportUtils.getResource("vssp.createMatching")); // NOI18N
        button.setMnemonic('P'); // NOI18N
        button.setActionCommand(RADIO_PREVIEW);
        button.addActionListener(this);
        button.setSelected(true);
        button.setName("MatchPreview"); // NOI18N
        fPreviewButton = button;

        button = new MJRadioButton(ImportUtils.getResource("vssp.createColumns")); // NOI18N
        button.setMnemonic('C'); // NOI18N
        button.setActionCommand(RADIO_COL);
        button.addActionListener(this);
        button.setName("CreateColumns"); // NOI18N
        fColButton = button;

        button = new MJRadioButton(ImportUtils.getResource("vssp.createRows")); // NOI18N
        button.setMnemonic('R'); // NOI18N
        button.setActionCommand(RADIO_ROW);
        button.addActionListener(this);
        button.setName("CreateRows"); // NOI18N
        fRowButton = button;

        // The group allows only one selected button, which setShownVariableList relies on when it
        // tests each button in turn.
        ButtonGroup group = new ButtonGroup();
        group.add(fPreviewButton);
        group.add(fColButton);
        group.add(fRowButton);

        JPanel radioPanel = new JPanel();
        // Three rows by one column stacks the buttons vertically.
        radioPanel.setLayout(new GridLayout(3, 1));

        radioPanel.add(fPreviewButton);
        radioPanel.add(fColButton);
        radioPanel.add(fRowButton);

        panel.setLayout(new BorderLayout());
        panel.add(radioPanel, "West"); // NOI18N

        String borderTitle = ImportUtils.getResource("vssp.checkboxBorder"); // NOI18N
        panel.setBorder(BorderFactory.createTitledBorder(borderTitle));

        return panel;
    }

    /**
     * Replaces the data source and variable list and resets to preview style; a null varNames
     * yields an empty list with both header styles disabled.
     */
    void reinitialize(final File fileName, 
                      final String worksheetname,
                      final String[] varNames,
                      final String[] sizes, 
                      final long[] bytes, 
                      final String[] classes,
                      final String[] colHeaders,
                      final String[] rowHeaders)
    {
        fWorksheetname = worksheetname;

        String[] vars = varNames;
        String[] siz  = sizes;
        long[]   byt  = bytes;
        String[] cls  = classes;
        String[] cols = colHeaders;
        String[] rows = rowHeaders;

        // Must be assigned before refreshPreviewBorder, which reads it together with
        // fWorksheetname.
        fFileToImport = fileName;
        
        refreshPreviewBorder();

        // Initialize to preferred creation style.
        fPreviewButton.setSelected(true);

        // If the reinitialization is without variable list...
        if (vars == null) {
            vars = ArrayUtils.EmptyObjects.STRING;
            siz  = ArrayUtils.EmptyObjects.STRING;
            byt  = ArrayUtils.EmptyPrimitives.LONG;
            cls  = ArrayUtils.EmptyObjects.STRING;
            cols = null;
            rows = null;
        }

        setTrueVariableList(vars, siz, byt, cls, cols, rows);
    }

    // Update prefix in preview panel border title.
    private void refreshPreviewBorder() {
        String borderLabel;

        if(fFileToImport == null)
            borderLabel = ImportUtils.getResource("vssp.varsInClipboard");
        else
            borderLabel = ImportUtils.getResource("vssp.varsInArg", fFileToImport.getAbsolutePath()); // NOI18N
        if(fWorksheetname != null && !("".equals(fWorksheetname)))
        {
            borderLabel += ImportUtils.getResource("vssp.varsInArgW")+fWorksheetname;
        }
        fPreviewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), borderLabel));
    }

    // Set the list of vars in the model...
    private void setTrueVariableList(final String[] vars, 
                                     final String[] siz, 
                                     final long[] byt, 
                                     final String[] cls,
                                     final String[] colHeaders,
                                     final String[] rowHeaders)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            // Update the table model.
            fListModel.setData(vars, siz, byt, cls);

            // Keep a copy handy for restoring the table when the
            // radio button selection changes.
            fTrueVars     = vars;
            fTrueSizes    = siz;
            fTrueBytes    = byt;
            fTrueClasses  = cls;
            fColHeaders   = colHeaders;
            fRowHeaders   = rowHeaders;
            
            // A header style whose headers just became null cannot stay selected, so the selection
            // falls back to preview, matching the true list just loaded.
            if (fColHeaders == null && fColButton.isSelected()) {
                fPreviewButton.setSelected(true);
            }
            if (fRowHeaders == null && fRowButton.isSelected()) {
                fPreviewButton.setSelected(true);
            }
            // Only null disables a button; an empty header array still enables it.
            fColButton.setEnabled(fColHeaders != null);
            fRowButton.setEnabled(fRowHeaders != null);
        } else {
            SwingUtilities.invokeLater(new VariableListUpdater(vars, siz, byt, cls, colHeaders, rowHeaders));
        }
    }

    /**
     * Carries the arguments of an off-thread setTrueVariableList call until the event dispatch
     * thread runs it.
     */
    private class VariableListUpdater
        implements Runnable
    {
        private String[] iVarNames;
        private String[] iSizes;
        private long[]   iByteses;
        private String[] iClasses;
        private String[] iColHeaders;
        private String[] iRowHeaders;
    
        VariableListUpdater(String[] varNames, String[] sizes, long[] byteses, String[] classes, String[] colHeaders, String[] rowHeaders)
        {
            iVarNames = varNames;
            iSizes    = sizes;
            iByteses  = byteses;
            iClasses  = classes;
            iColHeaders = colHeaders;
            iRowHeaders = rowHeaders;
        }
    
        public void run()
        {
            setTrueVariableList(iVarNames, iSizes, iByteses, iClasses, iColHeaders, iRowHeaders);
        }    
    };

    // Set the list of vars in the model...
    private void setShownVariableList()
    {
        if (SwingUtilities.isEventDispatchThread()) {
            if (fColButton.isSelected()) {
                assert fTrueSizes.length != 0;

                int n = fColHeaders.length;
                long[]   byteses  = new long[n];
                String[] classes  = new String[n];
                String[] sizes    = new String[n];

                String  trueSize0  = fTrueSizes[0];
                // The size keeps the text before 'x' and adds "x1", e.g. "10x3" becomes "10x1";
                // for 2400 bytes and 3 headers, each entry gets 2400/3 = 800 bytes by integer
                // division.
                String  trueColSize0  = trueSize0.substring(0, trueSize0.indexOf(BY)) + "x1"; // NOI18N

                // With zero headers the loop never runs, so no division by zero occurs, and the
                // model is emptied.
                for (int i = 0; i < n; i++) {
                    byteses[i] = fTrueBytes[0] / n;
                    classes[i] = fTrueClasses[0];
                    sizes[i] = trueColSize0;
                }
                
                // Update the table model.
                fListModel.setData(fColHeaders, sizes, byteses, classes);
            }

            if (fRowButton.isSelected()) {
                assert fTrueSizes.length != 0;

                int n = fRowHeaders.length;
                long[]   byteses  = new long[n];
                String[] classes  = new String[n];
                String[] sizes    = new String[n];

                String  trueSize0  = fTrueSizes[0];
                // The size becomes "1" plus the text from 'x' onward, e.g. "10x3" becomes "1x3";
                // with 10 row headers and 2400 bytes, each entry gets 240 bytes.
                String  trueRowSize0  = "1" + trueSize0.substring(trueSize0.indexOf(BY)); // NOI18N

                for (int i = 0; i < n; i++) {
                    byteses[i] = fTrueBytes[0] / n;
                    classes[i] = fTrueClasses[0];
                    sizes[i] = trueRowSize0;
                }

                // Update the table model.
                fListModel.setData(fRowHeaders, sizes, byteses, classes);
            }

            if (fPreviewButton.isSelected()) {
                // Update the table model.
                fListModel.setData(fTrueVars, fTrueSizes, fTrueBytes, fTrueClasses);
            }
        } else {
            SwingUtilities.invokeLater(new ShownVariableListUpdater());
        }
    }

    /**
     * Defers setShownVariableList to the event dispatch thread.
     */
    private class ShownVariableListUpdater
        implements Runnable
    {
        ShownVariableListUpdater()

        {
        }
    
        public void run()
        {
            setShownVariableList();
        }    
    };

    // -------------------------------------------------------
    // ActionListener
    // -------------------------------------------------------
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if (command.equals(RADIO_PREVIEW)) {
            setShownVariableList();
        }
        if (command.equals(RADIO_COL)) {
            setShownVariableList();
        }
        if (command.equals(RADIO_ROW)) {
            setShownVariableList();
        }
    }

    /**
     * Builds the table on the left and the preview on the right, and sets the fields that
     * refreshPreviewBorder, resetColors and the selection listener later use.
     */
    private MJPanel createDataPreviewPanel() {
        fPreviewPanel = new MJPanel();
        fPreviewPanel.setLayout(new BorderLayout());

        // Empty model at startup...
        fListModel = new ImportVariableListModel();

        fWorkspaceTable = new ImportWorkspaceTable(fListModel);
        fWorkspaceTable.setName("VariableTable"); // NOI18N

        // Initially sort on column 1 (Names):
        fWorkspaceTable.sortByColumn(1, 0);

        fWorkspaceScrollPane = new MJScrollPane(fWorkspaceTable);
        fWorkspaceScrollPane.setName("VariableTableScrollPane"); // NOI18N

        // Preview panel initially empty.
        fVariablePreviewPanel = new MJPanel();
        fVariablePreviewPanel.setLayout(new BorderLayout());

        MJTextArea initialPreview = new MJTextArea(ImportUtils.getResource("vssp.noVarSelectedPreview")); // NOI18N
        initialPreview.setName("NoVariableTextArea"); // NOI18N

        Color textColor = ColorPrefs.getTextColor();
        initialPreview.setForeground(textColor);
        Color backgroundColor = ColorPrefs.getBackgroundColor();
        initialPreview.setBackground(backgroundColor);

        initialPreview.setEditable(false);
        fVariablePreviewPanel.add(initialPreview);
        
        // Runs while fFileToImport is still null, so the title starts as the clipboard text until
        // reinitialize sets the file.
        refreshPreviewBorder();

        // Splitpane (important to do this to allow resizing).
        MJSplitPane varPreviewSplitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                                                    fWorkspaceScrollPane,
                                                                    fVariablePreviewPanel);
        varPreviewSplitPane.setName("VariableSelectionSplitPane"); // NOI18N
        fPreviewPanel.add(varPreviewSplitPane, BorderLayout.CENTER);
        // The divider starts in the middle, and a resize weight of 0.5 shares extra width equally
        // between the two sides.
        varPreviewSplitPane.setDividerLocation(0.5d);
        varPreviewSplitPane.setResizeWeight(0.5d);

        // Works only because the initial text area has already made component 0 of
        // fVariablePreviewPanel exist.
        resetColors();

        fWorkspaceTable.getSelectionModel().addListSelectionListener(new VariableSelectionListener());

        return fPreviewPanel;
    }

    /**
     * These are the model's original names of the approved variables; the next method returns the
     * names the user gave them.
     */
    private String[] getOrigNamesOfVarsToImport() {
        return fListModel.getApprovedVariables();
    }
    
    private String[] getNewNamesOfVarsToImport() {
        return fListModel.getApprovedNewVariables();
    }

    /**
     * Returns whether the import went ahead, so the caller knows if the user cancelled at the
     * overwrite prompt.
     */
    boolean finish() {
        // Query user whether to continue on, overwriting existing vars...
        boolean confirmed = true; // "true" means continue on.
        
        // If we're supposed to check for variables that already exist, then find such variables and put up a confirmation dialog
        if(fCheckForNameCollision == false){
            // Only names the user chose that already exist in the workspace trigger the prompt; an
            // empty intersection proceeds without a dialog.
            confirmed = getProceedConfirmation(findMatchingStrings(fExistingMatlabVariables, getNewNamesOfVarsToImport()));
        }
        if (confirmed) {
            fImportProxy.requestFinish(getStyle(),
                                       fWorksheetname,
                                       null,
                                       getOrigNamesOfVarsToImport(),
                                       getNewNamesOfVarsToImport(),
                                       fGenerateCodeRequested);
        }
        return confirmed;
    }

    void setCodeGenerationRequested(boolean generateCode) {
        fGenerateCodeRequested = generateCode;
    }

    /**
     * Maps the selection to 0 for preview, 1 for rows and 2 for columns.
     */
    int getStyle() {
        int style = 0;
        if (fRowButton.isSelected())
            style = 1;
        else if (fColButton.isSelected())
            style = 2;
        return style;
    }

    /** Returns the candidates that also appear in the reference array. */
    private static String[] findMatchingStrings(String[] candidates, String[] reference) {
        List results = new Vector();
        
        for(String goodString : candidates) {
            for(String trialString : reference) {
                if(goodString.equals(trialString)) {
                    results.add(goodString);
                    break;
                }
            }
        }
        
        String[] ret = new String[results.size()];
        for(int i=0;i<ret.length;i++)
            ret[i] = (String) results.get(i);
        
        return ret;
    }

    /**
     * Returns true without a dialog when the array is empty. One name or two names are quoted in
     * the headline, three or more get generic text, and only the OK choice returns true.
     */
    private boolean getProceedConfirmation(String[] importVariables) {
        boolean proceed = true;
        
        if(importVariables.length > 0) {
            String headLine;
            String varSpecifier;
            
            switch(importVariables.length) {
            case 1:
                headLine = ImportUtils.getResource("vssp.overwrite.start.one", importVariables[0]);
                varSpecifier = ImportUtils.getResource("vssp.overwrite.finish.single");
                break;
            case 2:
                headLine = ImportUtils.getResource("vssp.overwrite.start.two", importVariables[0], importVariables[1]);
                varSpecifier = ImportUtils.getResource("vssp.overwrite.finish.plural");
                break;
            default:
                headLine = ImportUtils.getResource("vssp.overwrite.start.many");
                varSpecifier = ImportUtils.getResource("vssp.overwrite.finish.plural");
                break;
            }
            String message = headLine + "\n\n" + varSpecifier + "\n\n";
            
            proceed = MJOptionPane.showConfirmDialog(this,
                                                   message,
                                                   ImportUtils.getResource("dialog.titleConfirmation"),
                                                   JOptionPane.OK_CANCEL_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE)
                        == JOptionPane.YES_OPTION;
        }
        
        return proceed;
    }

    /**
     * Method which updates the user provided font and color preferences
     * for the various gui elements in this panel.
     */
    void resetColors() {
        Color textColor = 
            ColorPrefs.getTextColor();
        Color backgroundColor = 
            ColorPrefs.getBackgroundColor();

        Component viewport = fWorkspaceScrollPane.getViewport();
        fWorkspaceTable.setForeground(textColor);
        viewport.setForeground(textColor);

        fWorkspaceTable.setBackground(backgroundColor);
        viewport.setBackground(backgroundColor);

        Component previewComponent = fVariablePreviewPanel.getComponent(0);
        // A viewer applies the preferences itself; the plain text area is coloured directly.
        if(previewComponent instanceof VariableContentsViewer) {
            ((VariableContentsViewer) previewComponent).resetColors();
        } else {
            previewComponent.setForeground(textColor);
            previewComponent.setBackground(backgroundColor);
        }
    }

    /**
     * Workspace table whose popup menu holds only the second editing action, and which shows a
     * dialog titled with the import dialog title when editing fails.
     */
    private static class ImportWorkspaceTable
        extends WorkspaceTable
    {
        ImportWorkspaceTable(ImportVariableListModel listModel)
        {
            super(listModel);
            enableEditingFailureDialog(listModel);

            // Make the additional menu item which is specific for import:
            MJPopupMenu selectionPopup = new MJPopupMenu();
            selectionPopup.add(getEditingActions()[1]);

            setSelectionPopupMenu(selectionPopup);
        }

        private void enableEditingFailureDialog(ImportVariableListModel listModel)
        {
            ObserverAdapter obs = new ObserverAdapter(listModel);
            setEditingObserver(obs);
            obs.enableEditingFailureDialog(this, ImportUtils.getResource("dialog.title"));
        }

        /**
         * Lays the table out as soon as it joins a displayable hierarchy.
         */
        public void addNotify()
        {
            super.addNotify();
            doLayout();
        }
    }

    /**
     * Replaces the preview whenever the selection settles, ignoring events from a selection that
     * is still changing.
     */
    private class VariableSelectionListener
        implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent event)
        {
            if (!event.getValueIsAdjusting()) {
                int selectedRow = fWorkspaceTable.getSelectedRow();
                // Disposes the old viewer first so the panel keeps a single child.
                cleanupVariablePreviewPanel(fVariablePreviewPanel);
                if (selectedRow != -1) {
                    // The variable name is in column 1 of any given row.
                    String variableName = (String) fWorkspaceTable.getValueAt(selectedRow,
                                                                              fWorkspaceTable.convertColumnIndexToModel(1));

                    // Convert the user-approved view name into a true name:
                    String trueVarName = fListModel.getTrueName(variableName);

                    // In preview style the viewer gets the true name with row and column -1;
                    // header styles use the name "data" plus the 1-based header position.
                    String columnNum = trueVarName;
                    int nColumn = -1;
                    if (fColButton.isSelected()) {
                        columnNum = "data";
                        for (int i = 0; i < fColHeaders.length; i++ ) {
                            // No break, so if a header repeats, the last match wins; if the name
                            // is not found the index stays -1. For headers {"a","b","c"},
                            // selecting "b" gives column 2.
                            if (fColHeaders[i].equals(trueVarName)) {
                                nColumn = i + 1;
                            }
                        }
                    }

                    int nRow = -1;
                    if (fRowButton.isSelected()) {
                        columnNum = "data";
                        for (int i = 0; i < fRowHeaders.length; i++ ) {
                            if (fRowHeaders[i].equals(trueVarName)) {
                                nRow = i + 1;
                            }
                        }
                    }

                    final VariableContentsViewer previewer = new VariableContentsViewer(fImportProxy, new ValueSpecification(columnNum, nRow, nColumn, fWorksheetname));
                    previewer.setName("VariablecontentsViewer"); // NOI18N
                    fVariablePreviewPanel.add(previewer, BorderLayout.CENTER);
                } else {
                    MJTextArea initialPreview
                            = new MJTextArea(ImportUtils.getResource("vssp.noVarSelected")); // NOI18N
                    initialPreview.setEditable(false);
                    initialPreview.setName("NoVariableTextArea"); // NOI18N

                    fVariablePreviewPanel.add(initialPreview);
                    initialPreview.revalidate();
                }
            }
        }
    }

    /**
     * Going back is allowed from this step in every state.
     */
    boolean isBackAvailable() {
        return true;
    }

    /**
     * If the consuming code has any resources that need to be dereferenced, do that now.
     */
    public void cleanup() {
        if(fWorkspaceObserver != null) {
            MatlabWorkspaceListener.removeWorkspaceChangeObserver(fWorkspaceObserver);
            fWorkspaceObserver.cleanup();
            fWorkspaceObserver = null;
        }
        removeAll();
        fImportProxy = null;
        fWorkspaceTable.cleanup();
        fWorkspaceTable = null;
        fWorkspaceScrollPane.setViewportView(null);
        fWorkspaceScrollPane = null;
        fListModel = null;
        cleanupVariablePreviewPanel(fVariablePreviewPanel);
        fVariablePreviewPanel = null;
    }

    /**
     * Static so cleanup can pass the panel in; null is tolerated, and each viewer child is cleaned
     * up before all children are removed.
     */
    private static void cleanupVariablePreviewPanel(final MJPanel variablePreviewPanel) {
        if(variablePreviewPanel != null) {
            for (final Component component : variablePreviewPanel.getComponents()) {
                if (component instanceof VariableContentsViewer) {
                    ((VariableContentsViewer)component).cleanup();
                }
            }
            variablePreviewPanel.removeAll();
        }
    }

    /************Code for dealing with the observers******************/

    private class LocalWO implements WorkspaceObserver {
        private boolean iIsValid = true;

        public void workspaceUpdate(final WorkspaceChange workspaceChanged, final WhosInformation workspacedata) {
            if(iIsValid)
                updateWorkspaceVariables(workspacedata);
        }

        void cleanup() {
            iIsValid = false;
        }
    }

    /**
     * The latest workspace name snapshot; it is replaced with a new array rather than changed in
     * place, so finish reads a complete list.
     */
    private String[] fExistingMatlabVariables = new String[] {};

    /**
     * Copies the names out of the whos data by index; zero variables give an empty array.
     */
    private void updateWorkspaceVariables(final WhosInformation whosInfo) {
        final int numVariables = whosInfo.size();
        final String[] newWorkspaceVariables = new String[numVariables];

        for(int i=0;i<numVariables;i++) {
            newWorkspaceVariables[i] = whosInfo.getName(i); 
        }

        fExistingMatlabVariables = newWorkspaceVariables;
    }
}
