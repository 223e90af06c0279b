/*
 * Base for Import Tool desktop clients, which subclasses build for a given file and desktop group.
 * The constructor path lays out the panel, computes a hash of the file's content on a daemon
 * thread, and registers desktop listeners. Those listeners reopen the file through the subclass's
 * reOpen when the stored hash no longer matches the disk content, register Find when the client
 * opens or activates, and call cleanup(true) when it closes. The file also holds the target-type
 * catalogue with its list renderer, the per-target rule holder, the Edit menu bar, and listeners
 * that tie the header-row spinner to the highlighted variable-names row.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.util.FileUtils;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientListener;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * ImportClient creates a client for the Desktop. ImportClient is a container
 * for the various clients/Windows used in the Import Tool.
 */
public abstract class ImportClient extends DTClientBase {
    /**
     * Toolstrip tab shown for this client; cleanupToolstrip disposes it and sets it back to null,
     * so every use checks for null first.
     */
    protected com.mathworks.mlwidgets.importtool.ImportToolstripTab fImportToolstripTab;

    /**
     * File being imported; createClient sets it before the hash thread starts, and both the hash
     * and the change check read it.
     */
    protected File fFileLocation;

    /**
     * Hash of the file content as last loaded; it stays empty until the background hash finishes,
     * and an empty value turns off change detection.
     */
    protected String fFileHash = "";

    protected JComponent fImportComponent; // the part with the variable names and data

    /**
     * Target types for importing full data
     */
    public static enum TargetType {
        /**
         * Numeric matrices containing numbers only, or text file data containing
         * no headers, blank cells, mixed types or non-delimited dates.
         */
        MATRIX(
                "targettype.numeric",
                ImportToolUtils.getResourceIcon("matrix.png"),
                "internal.matlab.importtool.AbstractSpreadsheet.matrixAllocationFcn",
                AbstractFileTableModel.AvoidShadowLevel.ALLOW_SHADOW),

        /**
         * Column vectors doubles, strings, and datetimes. datetimes created only from <code>{@link DateParsingRule}</code>
        */
                
        COLUMNVECTORS(
                "targettype.vectors",
                ImportToolUtils.getResourceIcon("columnvectors.png"),
                "internal.matlab.importtool.AbstractSpreadsheet.columnVectorAllocationFcn",
                AbstractFileTableModel.AvoidShadowLevel.AVOID_ALL_SHADOWS),

        /**
         * Cell arrays created for data where the column names would start with numeric digits 
         * and thus be invalid MATLAB variable names when creating a dataset. 
         */
        CELLARRAY(
                "targettype.cell",
                ImportToolUtils.getResourceIcon("cellarray.png"),
                "internal.matlab.importtool.AbstractSpreadsheet.cellArrayAllocationFcn",
                AbstractFileTableModel.AvoidShadowLevel.ALLOW_SHADOW),

        /**
         * Data exported as tables.
         */
        TABLE(
                "targettype.table",
                ImportToolUtils.getResourceIcon("variable_dataset.png"),
                "internal.matlab.importtool.AbstractSpreadsheet.tableAllocationFcn",
                AbstractFileTableModel.AvoidShadowLevel.AVOID_SOME_SHADOWS),

        /**
         * Datasets created for data where the column names won't start with numeric digits 
         * and thus be valid MATLAB variable names when creating a dataset.
        */
        DATASET(
                "targettype.dataset",
                ImportToolUtils.getResourceIcon("variable_dataset.png"),
                "internal.matlab.importtool.AbstractSpreadsheet.datasetAllocationFcn",
                AbstractFileTableModel.AvoidShadowLevel.AVOID_SOME_SHADOWS),

        /**
         * Data exported as timeseries objects
         */
        TIMESERIES(
                "targettype.timeseries",
                ImportToolUtils.getResourceIcon("timeseries.png"),
                "internal.matlab.importtool.AbstractSpreadsheet.timeseriesAllocationFcn",
                AbstractFileTableModel.AvoidShadowLevel.ALLOW_SHADOW),

        /**
         * String array for text files
         */
        STRINGARRAY(
                "targettype.string",
                ImportToolUtils.getResourceIcon("variable_string.png"),
                "internal.matlab.importtool.AbstractSpreadsheet.stringAllocationFcn",
                AbstractFileTableModel.AvoidShadowLevel.ALLOW_SHADOW);

        /**
         * Resource key; it is also used to look up the display string once, when the constant is
         * built.
         */
        private String iIdentifier = "";

        private String iDisplayString = "";

        /**
         * Name of a MATLAB function kept for this target, returned as a plain string.
         */
        private String iAllocationFcn = "";

        private Icon iIcon;
        
        private AbstractFileTableModel.AvoidShadowLevel iAvoidShadowLevel = AbstractFileTableModel.AvoidShadowLevel.ALLOW_SHADOW;

        /**
         * Each constant ties a resource key, an icon, a MATLAB allocation function name and a
         * shadow-avoidance level together; the display string is resolved here, so toString never
         * looks it up again.
         */
        TargetType(String identifier, Icon icon, String allocationFcn, AbstractFileTableModel.AvoidShadowLevel avoidShadowLevel) {
            iIdentifier = identifier;
            iDisplayString = ImportToolUtils.getResourceString(iIdentifier);
            iIcon = icon;
            iAllocationFcn = allocationFcn;
            iAvoidShadowLevel = avoidShadowLevel;
        }

        /**
         * @return target display name
         */
        @Override
        public String toString() {
            // Returns the localized display string, so lists that show the enum directly show the
            // translated name rather than the constant name.
            return iDisplayString;
        }

        /**
         * @return icon for this target
         */
        public Icon getIcon() {
            return iIcon;
        }

        /**
         * @return resource ID for this target
         */
        public String getResourceID() {
            return iIdentifier;
        }

        /**
         * 
         * @return allocation function for the target
         */
        public String getAllocationFcn() {
        	return iAllocationFcn;
        }
        
        public AbstractFileTableModel.AvoidShadowLevel getAvoidShadowLevel() {
            return iAvoidShadowLevel;
        }
        
        /**
         * Determine if this is a cell array target
         * *
         * @return true if cell array
         */
        public boolean isCellArray() {
            return this == CELLARRAY;
        }

        /**
         * Determine if this is a matrix target
         *
         * @return true if matrix
         */
        public boolean isMatrix() {
            return this == MATRIX;
        }
        
        public boolean isColumnVectors() {
        	return this == COLUMNVECTORS;
        }

        public boolean isDataSet() {
            return this == DATASET;
        }

       
        
    	public boolean isTable() {
    		return this == TABLE;
    	}

        public boolean isTimeseries() {
            return this == TIMESERIES;
        }
        
        /**
         * True for COLUMNVECTORS, DATASET, TIMESERIES and TABLE; usesColumnTypes covers exactly
         * the same four constants.
         */
        public boolean usesColumnNames() {
        	return this == COLUMNVECTORS|| this == DATASET || this == TIMESERIES || this == TABLE;
        }
        
        public boolean usesColumnTypes() {
        	return this == COLUMNVECTORS|| this == DATASET || this == TIMESERIES || this == TABLE;
        }

        /**
         * True for every constant except COLUMNVECTORS.
         */
        public boolean usesGroupName() {
            return this != COLUMNVECTORS;
        }
        
        /**
         * Is this a String target???
         *
         * @return true if string array
         */
        public boolean isStringArray() {
            return this == STRINGARRAY;
        }
    }

    /**
     * Returns supported targettypes for ImportTool
     */
    public static TargetType[] getSupportedTargetTypes() {
        // Each call builds a new array, so a caller can change it without touching the other
        // lists; this set has TIMESERIES but no STRINGARRAY.
        return new TargetType[]{TargetType.COLUMNVECTORS,TargetType.MATRIX,
        		TargetType.CELLARRAY,TargetType.DATASET, TargetType.TABLE, TargetType.TIMESERIES};
    }
    /**
     * Returns a different subset of targettypes than the default for testing purposes.
     */
    public static TargetType[] getTargetTypesForTesting() {
        // Same as the supported list except that STRINGARRAY takes the place of TIMESERIES.
        return new TargetType[]{TargetType.COLUMNVECTORS,TargetType.MATRIX,
        		TargetType.CELLARRAY, TargetType.DATASET, TargetType.TABLE, TargetType.STRINGARRAY};    	
    }
    
    public static TargetType[] getDefaultTargetTypes() {
    	// Five types with TABLE first; unlike the other two lists it has neither DATASET nor
    	// TIMESERIES.
    	return new TargetType[]{TargetType.TABLE, TargetType.COLUMNVECTORS, TargetType.MATRIX,
    			TargetType.STRINGARRAY, TargetType.CELLARRAY};
    }
    
    /**
     * Stays null until a subclass calls setTargetTypes, so getTargetTypes can return null.
     */
    private TargetType[] fTargetTypes = null;

    protected void setTargetTypes(TargetType[] types) {
    	fTargetTypes = types;
    }

    protected TargetType[] getTargetTypes() {
    	return fTargetTypes;
    }
    
    private boolean fShowCodeGeneration = false;

    protected void setShowCodeGeneration(boolean hasCodegen) {
    	fShowCodeGeneration = hasCodegen;
    }

    protected boolean getShowCodeGeneration() {
            return fShowCodeGeneration;
    }

    private String fImportBtnTooltip = ImportToolUtils.getResourceString("toolstrip.importbtntooltip");

    /**
     * Returns the tool tip for the toolstrip import button
     */
    protected String getImportBtnTooltip() {
            return fImportBtnTooltip;
    }

    protected void setImportBtnTooltip(String aTooltip) {
            this.fImportBtnTooltip = aTooltip;
    }

    /**
     * Typed as Object; this class only stores it and hands it back.
     */
    private Object fDstWorkspace = null;

    protected void setDestinationWorkspace(Object ws) {
            fDstWorkspace = ws;
    }

    protected Object getDestinationWorkspace() {
            return fDstWorkspace;
    }


    private String fVarNameGeneratorFcn = null;

    protected void setVarNameGeneratorFcn(String str) {
            this.fVarNameGeneratorFcn = str;
    }

    protected String getVarNameGeneratorFcn() {
            return this.fVarNameGeneratorFcn;
    }

    protected void setTargetTypeEnabled(TargetType type) {
		// True only when the type is neither MATRIX nor STRINGARRAY; for example, TABLE gives true
		// and MATRIX gives false.
		boolean disableNumericOptions = (! type.isMatrix()) && !type.isStringArray() ? true : false;
		
		// Turn on/off the text options combo box
		ImportToolstripTab tab = this.getImportToolstripTab();
		// The value is passed straight to setEnabled, so the text options combo box is enabled for
		// the targets that give true; the tab must already exist or this throws.
		tab.getTextOptionsComboBox().setEnabled(disableNumericOptions);
	}
    
	
    /**
     * Static and not final, so an assignment here changes the value for every client.
     */
    protected static String DEFAULT_DESTINATION_WORKSPACE = "caller";
  
    public static class ImportToolMenuBar extends MJMenuBar {
    	/**
    	 * Builds a single Edit menu tagged so the desktop can merge it into its own Edit menu.
    	 */
    	public ImportToolMenuBar(WorksheetTable table) {
            // Implement menubar for ImportTool
            MJMenu editMenu = new MJMenu();
            this.add(editMenu);
            DTMenuMergeTag.EDIT.setTag(editMenu);
            Action selectAllAction = table.getSelectAllAction();
        	// Items are added only for actions the table supplies, so the menu can end up empty.
        	if (selectAllAction != null) {
                MJMenuItem selectAllMenuItem = new MJMenuItem(selectAllAction);
                editMenu.add(selectAllMenuItem);
                DTMenuMergeTag.SELECT_ALL.setTag(selectAllMenuItem);            		
        	}
        	Action copyAction = table.getCopyAction();
        	if (copyAction != null) {
                MJMenuItem copyMenuItem = new MJMenuItem(copyAction);
                editMenu.add(copyMenuItem);
                DTMenuMergeTag.COPY.setTag(copyMenuItem);        		
        	}
        }

        
    }

    static List<WorksheetRule> getRulePrototypes() {
        // Each call returns a new list with seven new rule instances, so callers may change it or
        // the rules freely.
        List<WorksheetRule> prototypes = new ArrayList<WorksheetRule>();

        prototypes.add(new NonNumericColumnExcludeRule());
        prototypes.add(new NonNumericReplacementRule());
        prototypes.add(new NonNumericRowExcludeRule());
        prototypes.add(new BlankRowExcludeRule());
        prototypes.add(new BlankColumnExcludeRule());
        prototypes.add(new BlankReplacementRule());
        prototypes.add(new StringReplacementRule());
        return prototypes;
    }

    protected void setFile(File file) {
        this.fFileLocation = file;
    }

    protected File getFile() {
        return this.fFileLocation;
    }

    /**
     * Synchronized because the background hash thread writes this field while the desktop thread
     * reads it.
     */
    protected synchronized String getFileHash() {
        return this.fFileHash;
    }

    protected synchronized void setFileHash() {
        // With no file the field is left as it was; a read failure resets it to empty, which turns
        // off change detection.
        String hashValue = this.fFileHash;
        try {
            if(this.getFile() != null) {
               hashValue = FileUtils.generateFileHash(getFile());
               fFileHash = hashValue;
            }
        } catch(IOException e) {
            fFileHash = "";
        }
    }

    protected abstract void cleanup(boolean applyAll);

    /**
     * Does nothing when no tab is present, so calling it twice is harmless.
     */
    protected void cleanupToolstrip() {
        if (fImportToolstripTab != null) {
            fImportToolstripTab.cleanup();
            TSFactory.disposeTab(fImportToolstripTab);
            fImportToolstripTab = null;
        }
    }

    protected ImportClient(File file) {
        // Uses the default group name; the group itself is looked up in setImportToolGroup during
        // createClient.
        createClient(file, SpreadsheetImportToolGroup.DEFAULT_GROUP_NAME);
    }

    protected ImportClient(File file, String group) {
        createClient(file, group);
    }

    /**
     * Register/unregister client for Ctrl-F
     */
    protected abstract void unregisterFind();

    protected abstract void registerFind();

    protected void setImportToolGroup(String name) {
    	// Resolves the group object by name and makes it this client's group.
    	setGroup(SpreadsheetImportToolGroup.getInstance(name));
    }
    
    private void createClient(File file, String groupName) {
        setLayout(new BorderLayout());
        fFileLocation = file;

        // Hashing can be slow on large files, so it runs off the constructing thread; until it
        // finishes the hash stays empty.
        Runnable hashRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt that arrives before hashing begins skips the hash entirely and
                    // leaves it empty.
                    if (Thread.interrupted()) {
                        return;
                    }
                    setFileHash();
                } catch (Exception e) {
                    // Ignore
                }
            }
        };

        Thread hashThread = new Thread(hashRunnable, "Text Import Client");
        // Daemon, so a hash still running does not keep the JVM alive.
        hashThread.setDaemon(true);
        hashThread.start();
        setName("ImportClient");
		setMultipleInstances(true);
        setPermitUserUndock(false);

        setImportToolGroup(groupName);

        setDontReopen(true);
        // Listeners are registered only when MATLAB and its desktop are present; without them,
        // reopen on change, Find registration and close cleanup are never wired.
        if (Matlab.isMatlabAvailable()) {
            final Desktop dt = MatlabDesktopServices.getDesktop();
            if (dt != null) {
                dt.addClientListener(this, createDTClientListeners(dt,groupName));
            }
        }
    }

    /**
     * The returned adapter keeps the desktop and group name so close, activate and open events can
     * act on this client.
     */
    private DTClientListener createDTClientListeners(final Desktop dt, final String groupName) {
        return new DTClientAdapter() {
            @Override
            public void clientClosed(DTClientEvent e) {
                // Removes itself first so no more events arrive for this client, then cleans up
                // with applyAll set to true.
                dt.removeClientListener(this);
                ImportClient.this.cleanup(true);
            }

            @Override
            public void clientActivated(DTClientEvent e) {
                // This client was made active
                if (ImportClient.this.isLastLoadedFileContentDifferentThanOnDiskFileContent()) {
                    ImportClient.this.reOpen(ImportClient.this.getFile().getPath(), groupName);
                }
                // Find is registered only once the import component exists; before that,
                // activation leaves it alone.
                if (fImportComponent != null) {
                    registerFind();
                }
            }

            public void clientOpened(DTClientEvent e) {
                if (fImportComponent != null) {
                    registerFind();
                }
            }
        };
    }

    protected abstract void reOpen(String file, String groupName);

    /**
     * Size limit in bytes: files over 10,000,000 bytes are never re-hashed on activation.
     */
    private long MAXFILECOMPARESIZE = 10000000L; // Dont compare file content for large files

    protected boolean isLastLoadedFileContentDifferentThanOnDiskFileContent(){
        // Returns false while the hash is null or empty, for example before the background hash
        // finishes or after it failed, and for files over the limit.
        if ((this.getFileHash() == null) || (this.getFileHash().isEmpty()) || this.getFile().length() > MAXFILECOMPARESIZE ){
            return false;
        }
        try{
            // Hashes the file again on every call, so each activation of a file under the limit
            // reads the whole file.
            String newHash = FileUtils.generateFileHash(this.getFile());
            return !newHash.equals(this.getFileHash());
        }catch(IOException e){
        // The file may no longer be readable; treat it as changed.
            return true;
        }
    }

    protected void addClient(Desktop dt, String ttl) {
    	addClient(dt, ttl, SpreadsheetImportToolGroup.DEFAULT_GROUP_NAME);
    }

    /**
     * Adds the named group if the desktop lacks it, adds this client only if no client with that
     * title is already in the group, and docks the client in both cases.
     */
    protected void addClient(Desktop dt, String ttl, String groupName) {
    	if (!dt.hasGroup(groupName)) {
            dt.addGroup(SpreadsheetImportToolGroup.getInstance(groupName));
    	}
        if (!dt.hasClient(ttl, groupName)) {
            dt.addClient(this, ttl, true, null, true);
        }
        dt.setClientDocked(this, true);
    }

    @Override
    public void setCursor(Cursor c) {
        super.setCursor(c);
        // With the toolstrip in use, the same cursor is also set on the toolstrip tab, so a wait
        // cursor shows over both.
        if (MatlabDesktopServices.getDesktop().useToolstrip() &&
                fImportToolstripTab != null) {
            fImportToolstripTab.getComponent().setCursor(c);
        }
    }

    ImportToolstripTab getImportToolstripTab() {
        return fImportToolstripTab;
    }

    public JComponent getImportComponent(){
        return fImportComponent;
    }
    
    private void setVariableNamesHighlightRow(int rowToHighlight) {
        // Only TextFilePane and SpreadsheetTabbedPane take the highlight row; any other component
        // ignores the call; mouseExited passes -1.
        if (fImportComponent instanceof TextFilePane) {
            ((TextFilePane)fImportComponent).setVariableNamesHighlightRow(rowToHighlight);
        } else if (fImportComponent instanceof SpreadsheetTabbedPane) {
            ((SpreadsheetTabbedPane)fImportComponent).setVariableNamesHighlightRow(rowToHighlight);
        }
    }
    

    static class TargetRenderer extends DefaultListCellRenderer {
        TargetRenderer() {
            setHorizontalTextPosition(SwingConstants.TRAILING);
            setIconTextGap(4);
            setBorder(BorderFactory.createEmptyBorder(2,
                    2,
                    2,
                    0));
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // The superclass sets colours, border and focus; the text is then set from toString,
            // so value must not be null.
            JLabel renderer = (JLabel) super.getListCellRendererComponent(list,
                    value, index, isSelected, cellHasFocus);
            renderer.setText(value.toString());
            // Only Target values get an icon here; other values keep what the superclass chose.
            if (value instanceof Target) {
                renderer.setIcon(((Target) value).getIcon());
            }

            return renderer;
        }
    }

    static class Target {
        /**
         * May be null; toString and getIcon then return null.
         */
        private TargetType iTargetType;

        private List<WorksheetRule> iWorksheetRules = new ArrayList<WorksheetRule>(); // these rules are the

        // latest available user defined
        // rules that are used to apply
        // the next time the Generate
        // button is pressed

        Target(TargetType t) {
            iTargetType = t;
        }

        TargetType getTargetType() {
            return iTargetType;
        }

        @Override
        public String toString() {
            if (iTargetType != null) {
                return iTargetType.toString();
            }
            return null;
        }

        public Icon getIcon() {
            if (iTargetType != null) {
                return iTargetType.getIcon();
            }
            return null;
        }
        
        /**
         * Gets the latest available user defined worksheet rules that are used to
         * apply the next time the Generate button is pressed
         *
         * @return a list of worksheet rules
         */
        List<WorksheetRule> getWorksheetRules() {
            return iWorksheetRules;
        }

        void setWorksheetRules(List<WorksheetRule> rules) {
            // Keeps the given list itself, so addWorksheetRule then adds to the caller's list.
            this.iWorksheetRules = rules;
        }

        void addWorksheetRule(WorksheetRule rule) {
            this.iWorksheetRules.add(rule);
        }
    }

    /**
     * Listens to changes in the JSpinner that affect the header row
     */
    private class SpinnerChangeListener implements ChangeListener {
        private HeaderRowListenerInterface iHeaderRowListener = null;

        SpinnerChangeListener(HeaderRowListenerInterface headerRowListener) {
            iHeaderRowListener = headerRowListener;
        }

        public void stateChanged(ChangeEvent e) {
            // The spinner shows 1-based row numbers while the header row is 0-based; for example,
            // a value of 3 sets header row 2.
            JSpinner spinner = (JSpinner) e.getSource();
            int selectedRow = (Integer) spinner.getValue();
            iHeaderRowListener.setHeaderRow(selectedRow-1);
            JTextField yTextField = ((DefaultEditor) spinner.getEditor()).getTextField();
            // The highlight follows only while the text field has focus and the mouse is over the
            // spinner, as tracked by the shared mouse listener.
            if(yTextField.hasFocus() && fSpinnerMouseListener.isMouseInComponent()) {
                // If the user is changing the spinner with the mouse, let them see the if it updated correctly
                // If the user if changing the spinner with the keyboard then don't dynamically change the line in the spreadsheet.
                setVariableNamesHighlightRow(selectedRow-1);
            }
        }
    };

    /**
     * One instance is shared by every spinner part and by the change listener, so its mouse-in
     * flag reflects the whole spinner.
     */
    private SpinnerMouseListener fSpinnerMouseListener = new SpinnerMouseListener();

    private class SpinnerMouseListener extends MouseAdapter {
        private boolean fMouseInComponent = false;

        public boolean isMouseInComponent() {
            return fMouseInComponent;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Highlights the current header row on entry, converted to 0-based, but only while the
            // spinner is enabled; the toolstrip tab must exist here.
            JSpinner spinner =  fImportToolstripTab.getHeaderSpinner();
            if(spinner.isEnabled()){
                int selectedRow = (Integer)spinner.getValue();
                setVariableNamesHighlightRow(selectedRow-1);
                fMouseInComponent = true;
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Same as on entry, so after a click on the arrow buttons the highlight matches the
            // new value.
            JSpinner spinner =  fImportToolstripTab.getHeaderSpinner();
            if(spinner.isEnabled()){
                int selectedRow = (Integer)spinner.getValue();
                setVariableNamesHighlightRow(selectedRow-1);
                fMouseInComponent = true;
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Always clears the highlight and the flag, even when the spinner is disabled.
            setVariableNamesHighlightRow(-1);
            fMouseInComponent = false;
        }
    }

    /**
     * adds a ChangeListener to a JSpinner
     */
    protected void addHeaderRowListener( JSpinner spinner,
            HeaderRowListenerInterface headerRowListener ) {
        spinner.addChangeListener(new SpinnerChangeListener(headerRowListener));
        // Attaching to each child covers the arrow buttons and the editor, so the mouse counts as
        // inside over any part.
        Component[] subcomp = spinner.getComponents();
        for(Component comp : subcomp){
            comp.addMouseListener(fSpinnerMouseListener);
        }
        DefaultEditor spinnerEditor = ((DefaultEditor) spinner.getEditor());
        JTextField yTextField = spinnerEditor.getTextField();
        // The text field sits inside the editor rather than directly in the spinner, so it needs
        // its own listener to track the mouse over it.
        yTextField.addMouseListener(fSpinnerMouseListener);
    }

    /**
     * To consolidate code between csvImportClient and XLSImportClient
     * this method will set the header row JSpinner to the appropriate defaultValue
     * @param spinner The header row JSpinner
     * @param defaultHeaderRow The default header row
     * @param iBoundedList The spinner maximum
     */
    protected void setHeaderRowSpinnerDefaultValue(JSpinner spinner, int defaultHeaderRow, int iBoundedList) {
        // Takes a snapshot of the listeners so the ones removed below can be added back after the
        // value is set.
        List<ChangeListener> ySpinnerListeners = Arrays.asList(spinner.getChangeListeners());
        for (ChangeListener cl : ySpinnerListeners) {
            if (cl instanceof SpinnerChangeListener) {
                // Prevents setValue from calling setHeaderRow while the default is applied.
                spinner.removeChangeListener(cl); // Suspend our listener while the value is set
            }
        }
        ((SpinnerNumberModel) spinner.getModel()).setMaximum(iBoundedList);
        // Maps the 0-based default row to the 1-based spinner value: 0 or less gives 1, and 4
        // gives 5.
        spinner.setValue((defaultHeaderRow <= 0) ? 1 : (defaultHeaderRow + 1)); // The spinner counts rows starting at 1
        for (ChangeListener cl : ySpinnerListeners) {
            if (cl instanceof SpinnerChangeListener) {
                // Re-adding places these listeners after any others still attached to the spinner.
                spinner.addChangeListener(cl); // Now add the real listener back
            }
        }
        return;

    }

    protected static class WaitBasicProgressBarUI extends BasicProgressBarUI {
        private String fWaitStr;

        /**
         * Dialog font at 12 points, scaled for the screen resolution.
         */
        private Font fFont = new Font("Dialog", Font.PLAIN, ResolutionUtils.scaleSize(12)); //$NON-NLS-1$

        WaitBasicProgressBarUI(String key) {
            // The key is looked up once here, so the text is fixed for the life of this UI.
            fWaitStr = ImportToolUtils.getResourceString(key);
        }

        protected void paintIndeterminate(Graphics g, JComponent c) {
            // Paints the normal indeterminate bar first and then draws the text over it.
            super.paintIndeterminate(g, c);
            g.setColor(Color.BLUE);
            g.setFont(fFont);
            FontMetrics fm = c.getFontMetrics(fFont);
            Rectangle2D r2D = fm.getStringBounds(fWaitStr, g);
            double width = r2D.getWidth();
            // Centres the text on x = 100 at a scaled baseline of 30; for example, text 60 pixels
            // wide starts at x = 70, without regard to the bar's actual width.
            g.drawString(fWaitStr, (int) (100 - (width / 2.0)), ResolutionUtils.scaleSize(30));
        }
    }
}
