/*
 * Shows one tab per worksheet of a spreadsheet for an import tool, with each tab holding a
 * TabContentPanel that builds its WorksheetTable lazily. Only the first tab is built at
 * construction; the other tabs show a waiting label and stay disabled until a table reports cached
 * data, at which point worksheetCachedDataChanged enables every tab and clears the wait cursor.
 * Selecting a tab runs fWorksheetChangeListener, which disables the other tabs, builds the panel
 * if needed, then pushes the selection, rules and target type and notifies the tab-selection
 * listeners. Import, code generation, header, rule and selection calls are forwarded to the
 * selected panel's table, so they need a selected TabContentPanel.
 */
package com.mathworks.mlwidgets.importtool;

import com.jidesoft.swing.JideTabbedPane;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTClientBase;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SpreadsheetTabbedPane extends JideTabbedPane implements WorksheetRuleListener,
        ListSelectionListener, WorksheetSelectionListener, Importer,
        AbstractFileTableModel.WorksheetCachedDataListener, HeaderRowListenerInterface
{

    /**
     * Receives the selected range string of the active table; each add first removes the listener
     * so it is held once, and cleanup sets this list to null.
     */
    protected List<WorksheetSelectionListener> fRangeSelectionListeners = new ArrayList<WorksheetSelectionListener>();
    /**
     * Shared with every WorksheetTableModel that a panel creates in initialize, and replaced
     * through setRules when a panel's ruleChanged runs, so tabs built later start with the latest
     * rules.
     */
    protected List<WorksheetRule> fRules;
    protected ImportClient.TargetType fTargetType;
    /**
     * Removed while rebuild removes and adds tabs, so that selection changes caused by those edits
     * do not start a tab switch, and added back once the new tabs are in place.
     */
    protected ChangeListener fWorksheetChangeListener;
    /**
     * Passed unchanged, together with fWorkbookName, to every content panel that rebuild creates.
     */
    protected Object fSpreadsheet;
    protected String fWorkbookName;
    /**
     * Notified only when a tab switch completes, with the ChangeEvent of the original selection
     * change.
     */
    protected Vector<ChangeListener> fSpreadsheetTabSelectionListeners = new Vector<ChangeListener>();

    /**
     * Removing before adding keeps each listener at most once and moves a re-added listener to the
     * end of the notification order.
     */
    void addSpreadsheetTabSelectionListener(ChangeListener listener) {
        fSpreadsheetTabSelectionListeners.remove(listener);
        fSpreadsheetTabSelectionListeners.add(listener);
    }

    void removeSpreadsheetTabSelectionListener(ChangeListener listener) {
        fSpreadsheetTabSelectionListeners.remove(listener);
    }

    public void addWorksheetSelectionListener(final WorksheetSelectionListener listener) {
        fRangeSelectionListeners.remove(listener);
        fRangeSelectionListeners.add(listener);
    }

    void removeWorksheetSelectionListener(final WorksheetSelectionListener listener) {
        fRangeSelectionListeners.remove(listener);
    }

    /**
     * Import and script or function generation act only on the selected tab, so a TabContentPanel
     * with a created table must be selected.
     */
    @Override
    public void importData(ImportDataSource dataSource) {
        getCurrentTabContentPanel().getWorksheetTable().importData(dataSource);
    }

    @Override
    public void generateMatlabFunction(final String impType) {
        getCurrentTabContentPanel().getWorksheetTable().generateMatlabFunction(impType);
    }

    @Override
    public void generateMatlabScript() {
        getCurrentTabContentPanel().getWorksheetTable().generateMatlabScript();
    }

    /**
     * Generate Matlab Live Script code
     */
    @Override
    public void generateMatlabLiveScript() {
        getCurrentTabContentPanel().getWorksheetTable().generateMatlabLiveScript();
    }

    public ImportClient.TargetType getTargetType() {
        return fTargetType;
    }

    /**
     * Reuses the existing tabs when the new names match the current ones in count and order;
     * otherwise it rebuilds all tabs around the active sheet. Example: tabs [A,B] with A active
     * and new names [B,C]: A is removed and cleaned up, activeSheetName stays null, B is created
     * built at index 0 and C is created lazily, and index 0 is selected.
     */
    void rebuild(String[] newSheetNames) {
        // True here means the current tabs can be kept; a length mismatch or any differing name
        // sets it to false.
        boolean rebuildTabs = (getTabCount() == newSheetNames.length);
        if (rebuildTabs) {
            // compare sheet names only
            for (int i = 0; i < newSheetNames.length; i++) {
                final Component componentAt = getComponentAt(i);
                // Components that are not TabContentPanel are skipped in the name comparison and
                // never force a rebuild.
                if (componentAt instanceof TabContentPanel && !newSheetNames[i].equals(((TabContentPanel)componentAt).getSheetName())) {
                    rebuildTabs = false;
                    break;
                }
            }
        }
        // Assumes a TabContentPanel is selected, since its sheet name is read without a null
        // check.
        final TabContentPanel currentTabContentPanel = getCurrentTabContentPanel();
        String activeSheetName = null;
        // If the active sheet still exists, its table is rebuilt in place and it stays active;
        // otherwise it is dropped and activeSheetName remains null, which makes the first new
        // sheet the built one.
        if (Arrays.asList(newSheetNames).contains(currentTabContentPanel.getSheetName())) {
            currentTabContentPanel.rebuild();
            currentTabContentPanel.setTargetType(fTargetType); // this affects added VariableNamePanel
            activeSheetName = currentTabContentPanel.getSheetName();
        } else {
            // Removing the listener first keeps the selection change caused by removing the
            // selected tab from running the tab-switch logic on another tab.
            removeChangeListener(fWorksheetChangeListener);
            remove(currentTabContentPanel);
            currentTabContentPanel.cleanup();
        }
        // With unchanged names, every other tab falls back to its waiting label through
        // deinitialize and is rebuilt the next time it is selected.
        if (rebuildTabs) {
            for (int i = 0; i < getTabCount(); i++) {
                final Component component = getComponentAt(i);
                if (component instanceof TabContentPanel && !component.equals(currentTabContentPanel)) {
                    ((TabContentPanel)component).deinitialize();
                }
            }
            // Only the active tab is initialized
            currentTabContentPanel.getWorksheetTable().addInitialSelectionListener();
        } else {
            removeChangeListener(fWorksheetChangeListener);
            WorksheetTable wsTableWithInitialSelectionListener = null;
            int activeTabIndex = 0;
            // getComponents returns an array, so removing components inside this loop does not
            // disturb the iteration; the active panel is removed but not cleaned up because it is
            // added again below.
            for (Component component : getComponents()) {
                if (component instanceof TabContentPanel) {
                    remove(component);
                    if (!component.equals(currentTabContentPanel)) {
                        ((TabContentPanel)component).cleanup();
                    }
                }
            }
            for (int i = 0; i < newSheetNames.length; i++) {
                // Only when the old active sheet is gone is the first new tab built eagerly and
                // given the initial selection listener.
                if (i == 0 && activeSheetName == null) {
                    TabContentPanel firstTab = createContentPanel(fSpreadsheet, fWorkbookName, newSheetNames[i], this, true);
                    addTab(newSheetNames[i], firstTab);
                    wsTableWithInitialSelectionListener = firstTab.getWorksheetTable();
                    firstTab.setTargetType(fTargetType); // added VariableNamePanel
                } else {
                    if (!newSheetNames[i].equals(activeSheetName)) {
                        TabContentPanel newTab = createContentPanel(fSpreadsheet, fWorkbookName, newSheetNames[i], this, false);
                        newTab.setTargetType(fTargetType); // added VariableNamePanel
                        addTab(newSheetNames[i], newTab);
                    } else {
                        // Re-adds the existing panel with its built table at its sheet's position
                        // in the new list, and remembers that index for selection.
                        addTab(newSheetNames[i], currentTabContentPanel);
                        activeTabIndex = i;
                    }
                }
            }
            // The listener is back before setSelectedIndex, so selecting an index other than the
            // current one goes through the usual tab-switch path.
            addChangeListener(fWorksheetChangeListener);
            setSelectedIndex(activeTabIndex);
            // Set only when a fresh first tab was created at index 0 above.
            if (wsTableWithInitialSelectionListener != null) {
                wsTableWithInitialSelectionListener.addInitialSelectionListener();
            }
        }
    }

    /**
     * Overridable factory for tab panels; tabs created by rebuild come through this form and so
     * get a null variable name generator function.
     */
    protected TabContentPanel createContentPanel(Object spreadsheet,
                                                 String workbookName, String sheetName,
                                                 SpreadsheetTabbedPane spreadsheetTabbedPane,
                                                 boolean initialize) {
        return new TabContentPanel(spreadsheet, workbookName, sheetName,
                spreadsheetTabbedPane, initialize);
    }

    /**
     * Overridable factory used by the constructor, passing the variable name generator function on
     * to each panel.
     */
    protected TabContentPanel createContentPanel(Object spreadsheet,
                                                 String workbookName, String sheetName,
                                                 SpreadsheetTabbedPane spreadsheetTabbedPane,
                                                 boolean initialize, String varNameGeneratorFcn) {
        return new TabContentPanel(spreadsheet, workbookName, sheetName,
                spreadsheetTabbedPane, initialize, varNameGeneratorFcn);
    }

    /**
     * sheetNames needs at least one entry, since sheetNames[0] is read. The first tab is built at
     * once; the others are created with a waiting label and disabled until a table reports cached
     * data.
     */
    public SpreadsheetTabbedPane(final Object spreadsheet, final String workbookName,
                                 final String[] sheetNames, final List<WorksheetRule> rules,
                                 ImportClient.TargetType targetType,
                                 String varNameGeneratorFcn) {
        setName("importool:SpreadsheetTabbedPane");
        this.fTargetType = targetType;
        fRules = rules;
        fSpreadsheet = spreadsheet;
        fWorkbookName = workbookName;
        // The Office 2003 tab shape is applied on every platform except macOS.
        if (!PlatformInfo.isMacintosh()) {
            setTabShape(JideTabbedPane.SHAPE_OFFICE2003);
        }
        this.setBoldActiveTab(true);
        setTabPlacement(JideTabbedPane.BOTTOM);
        TabContentPanel panel = createContentPanel(spreadsheet, workbookName, sheetNames[0], this, true,
                varNameGeneratorFcn);
        panel.setTargetType(targetType); // added VariableNamePanel
        addTab(sheetNames[0], panel);
        for (int i = 1; i < sheetNames.length; i++) {
            TabContentPanel tmp = createContentPanel(spreadsheet, workbookName, sheetNames[i], this, false,
                    varNameGeneratorFcn);
            tmp.setTargetType(targetType); // added VariableNamePanel
            addTab(sheetNames[i], tmp);
        }
        // Starts at 1 so that only the first, eagerly built tab is enabled.
        for (int i = 1; i < getTabCount(); i++) {
            setEnabledAt(i, false);
        }
        // Drives a tab switch: an unbuilt panel completes asynchronously through its initialize
        // callback, while a built panel completes at once.
        fWorksheetChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The selected index is -1 when no tab is selected, for example while tabs are
                // being removed.
                if (getSelectedIndex() < 0)
                    return;

                final Component component = getComponentAt(getSelectedIndex());
                if (!(component instanceof TabContentPanel))
                    return;

                final TabContentPanel tabPanel = (TabContentPanel) component;
                // disable tabs other then selected one
                for (int i = 0; i < getTabCount(); i++) {
                    if (i != getSelectedIndex()) {
                        setEnabledAt(i, false);
                    }
                }
                // set wait cursor
                ((DTClientBase)SwingUtilities.getAncestorOfClass(DTClientBase.class, SpreadsheetTabbedPane.this)).setCursor(
                        new Cursor(Cursor.WAIT_CURSOR));
                // An unbuilt panel starts initialization and finishes the switch in the callback
                // after its first cached data arrives; a built panel reports its current range and
                // has the rules reapplied first.
                if (!tabPanel.isInitialized()) {
                    final Runnable onInitialized = new Runnable() {
                        @Override
                        public void run() {
                            stateChangeComplete(tabPanel, e);
                        }
                    };
                    tabPanel.initialize(onInitialized);
                    tabPanel.getWorksheetTable().addInitialSelectionListener();
                } else {
                    //We need to find a better solution here, perhaps keep track
                    //of the selection in SpreadsheetTabbedPane
                    String selectionString = tabPanel.getWorksheetTable().getSelectedRange();
                    // Range listeners track one sheet at a time, so they are handed the newly
                    // selected table's range.
                    for (WorksheetSelectionListener listener : fRangeSelectionListeners) {
                        listener.selectedDataChanged(selectionString);
                    }
                    //  forward these to the worksheet table.
                    ruleChanged(fRules);

                    stateChangeComplete(tabPanel, e);
                }
            }

            // The target type is reapplied to both the table and the panel because setTargetType
            // updates only the tab that was selected at that time.
            private void stateChangeComplete(TabContentPanel tabPanel, ChangeEvent e) {
                tabPanel.getWorksheetTable().setTargetType(fTargetType);
                tabPanel.setTargetType(fTargetType); // VariableNamePanel is not visible for the newly activated tab
                for (ChangeListener listener : fSpreadsheetTabSelectionListeners){
                    listener.stateChanged(e);
                }
            }
        };
        addChangeListener(fWorksheetChangeListener);
    }

    @Override
    public void setHeaderRow(int row) {
        getCurrentTabContentPanel().getWorksheetTable().setHeaderRow(row);
    }

    /**
     * The table body and its header are both repainted so the highlighted row shows at once.
     */
    public void setVariableNamesHighlightRow(final int row) {
        getCurrentTabContentPanel().getWorksheetTable().setVariableNamesHighlightRow(row);
        getCurrentTabContentPanel().getWorksheetTable().repaint();
        getCurrentTabContentPanel().getWorksheetTable().getTableHeader().repaint();
    }

    public List<WorksheetRule> getRules() {
        return fRules;
    }

    /**
     * Only replaces the stored list; the table update is done by the calling panel's ruleChanged.
     */
    void setRules(List<WorksheetRule> rules) {
        fRules = rules;
    }

    /**
     * Cleans up every tab panel, but the panels stay in the pane; after this getRules returns null
     * and fRangeSelectionListeners is null.
     */
    public void cleanup() {
        fRules = null;
        for (int i = 0; i < getTabCount(); i++) {
            Component component = getComponentAt(i);
            if (component instanceof TabContentPanel) {
                ((TabContentPanel)component).cleanup();
            }
        }
        removeChangeListener(fWorksheetChangeListener);
        fRangeSelectionListeners = null;
        fTargetType = null;
    }

    /**
     * Returns null when the component at index is not a TabContentPanel, or when that panel has no
     * table yet or had it dropped by deinitialize or cleanup.
     */
    public WorksheetTable getWorksheetTableAtIndex(int index) {
        final Component component = getComponentAt(index);
        if (!(component instanceof TabContentPanel)) {
            return null;
        }
        final TabContentPanel tabContentPanel = (TabContentPanel)(component);
        return tabContentPanel.getWorksheetTable();
    }

    /**
     * Returns null when no tab is selected or the selected component is not a TabContentPanel.
     */
    TabContentPanel getCurrentTabContentPanel() {
        final Component component = getSelectedComponent();
        if (!(component instanceof TabContentPanel)) {
            return null;
        }
        return ((TabContentPanel)(component));
    }

    /**
     * Delegates to the selected panel, which also stores the rules back here through setRules.
     */
    @Override
    public void ruleChanged(final List<WorksheetRule> rules) {
        getCurrentTabContentPanel().ruleChanged(rules);
    }

    /**
     * Needs a selection size of at least two entries, with the first two both positive, and no
     * untreated data in the selection. Example: {5,3} with no untreated data gives true; {0,3}
     * gives false.
     */
    public boolean isImportableData() {
        WorksheetTable table = getCurrentTabContentPanel().getWorksheetTable();
        if (table == null) {
            return false;
        }
        int[] sel = table.getSelectionSizeAfterExclusion();
        return (sel != null && sel.length >= 2
                && sel[0] > 0 && sel[1] > 0 && !table.isUntreatedDataInSelection());
    }

    /**
     * Registered on both the row and column selection models of each built table, so a change in
     * either one reports the full range string together with the adjusting flag.
     */
    @Override
    public void valueChanged(final ListSelectionEvent event) {
        WorksheetTable table = getCurrentTabContentPanel().getWorksheetTable();
        if (table == null) {
            return;
        }
        final String selectedRanges = table.getSelectedRange();
        for (WorksheetSelectionListener listener : fRangeSelectionListeners) {
            listener.selectedDataChanged(selectedRanges, event.getValueIsAdjusting());
        }
    }

    /**
     * Every table created in initialize registers this pane, so any table's cached data change
     * clears the wait cursor and enables all tabs, but only the table whose model is the event
     * source reports its range.
     */
    @Override
    public void worksheetCachedDataChanged(final EventObject event) {
        final DTClientBase client = (DTClientBase)SwingUtilities.getAncestorOfClass(DTClientBase.class, this);
        if (client != null) {
            client.setCursor(null);
        }
        for (int i = 0; i < getTabCount(); i++) {
            setEnabledAt(i, true);
            final Component component = getComponentAt(i);
            if (!(component instanceof TabContentPanel)) {
                continue;
            }

            TabContentPanel contentPanel = (TabContentPanel)component;
            if (!contentPanel.isInitialized()) {
                continue;
            }

            final WorksheetTable table = contentPanel.getWorksheetTable();
            if (table == null) {
                continue;
            }
            // Identifies the reporting table by comparing its model with the event source.
            if (table.getModel().equals(event.getSource())) {
                final String selectedRanges = table.getSelectedRange();
                for (WorksheetSelectionListener listener : fRangeSelectionListeners) {
                    listener.selectedDataChanged(selectedRanges);
                }
            }
        }
    }

    /**
     * Only the selected tab is updated here; other tabs pick up the stored type in
     * stateChangeComplete or in build.
     */
    public void setTargetType(ImportClient.TargetType targetType) {
        this.fTargetType = targetType;
        if (getCurrentTabContentPanel() != null && getCurrentTabContentPanel().getWorksheetTable() != null) {
            getCurrentTabContentPanel().getWorksheetTable().setTargetType(this.fTargetType);
            getCurrentTabContentPanel().setTargetType(this.fTargetType);
        }
    }

    /**
     * Pushes an externally chosen range into the selected table; with no panel or table the call
     * is ignored.
     */
    @Override
    public void selectedDataChanged(String rangeSelected) {

        final TabContentPanel panel = getCurrentTabContentPanel();
        if (panel == null) {
            return;
        }
        final WorksheetTable table = panel.getWorksheetTable();
        if (table != null) {
            table.setSelectedRanges(rangeSelected);
        }
    }

    /**
     * Sets a temporary range on the selected table and repaints it so the temporary selection is
     * drawn at once.
     */
    @Override
    public void temporarySelectionDataChanged(String rangeSelected) {
        final TabContentPanel panel = getCurrentTabContentPanel();
        if (panel == null) {
            return;
        }
        final WorksheetTable table = panel.getWorksheetTable();
        if (table != null) {
            table.setTemporarySelectedRanges(rangeSelected);
            table.repaint();
        }
    }

    /**
     * The adjusting flag is ignored; the range is applied the same way as in the one-argument
     * form.
     */
    @Override
    public void selectedDataChanged(final String rangeSelected, boolean adjust) {
        selectedDataChanged(rangeSelected);
    }

    /**
     * Content of one tab, in one of two states: unbuilt, showing the waiting panel, or built,
     * showing a layered pane with the table's scroll pane and the variable name panel.
     */
    public static class TabContentPanel extends MJPanel implements WorksheetRuleListener {

        /**
         * Becomes true only after build has run on the first cached data event, so iWorksheetTable
         * can already be set while this is still false.
         */
        protected boolean iIsInitialized = false;
        /**
         * Kept after build, which only removes it from the panel, so deinitialize can show it
         * again.
         */
        protected MJPanel iBuildingPanel;
        protected Object iSpreadsheet;
        protected String iWorkbookName;
        protected String iSheetName;
        protected WorksheetTable iWorksheetTable;
        protected SpreadsheetTabbedPane iSpreadsheetTabbedPane;
        protected ImportScrollPane iImportScrollPane;
        protected VariableNamePanel iVariableNamePanel;
        protected MJLayeredPane iLayeredPane;
        /**
         * May be null; it is passed to each table created in initialize.
         */
        protected String iVarNameGeneratorFcn;

        protected TabContentPanel(Object spreadsheet, String workbookName, String sheetName,
                                  SpreadsheetTabbedPane spreadsheetTabbedPane,
                                  boolean initialize) {
            this(spreadsheet, workbookName, sheetName, spreadsheetTabbedPane, initialize, null);
        }

        /**
         * With initialize true, table creation starts at once; otherwise only the waiting label is
         * shown until the tab is selected.
         */
        protected TabContentPanel(Object spreadsheet, String workbookName, String sheetName,
                                  SpreadsheetTabbedPane spreadsheetTabbedPane,
                                  boolean initialize, String varNameGeneratorFcn) {
            super(new FloatingComponentLayout());
            iSpreadsheet = spreadsheet;
            iSheetName = sheetName;
            iWorkbookName = workbookName;
            iSpreadsheetTabbedPane = spreadsheetTabbedPane;
            iVarNameGeneratorFcn = varNameGeneratorFcn;
            if (initialize) {
                initialize();
            } else {
                // Lazy loading of table, add "Please wait..." for the first view
                MJLabel waitLabel = new MJLabel("Please wait...");
                iBuildingPanel = new MJPanel();
                iBuildingPanel.add(waitLabel);
                add(iBuildingPanel);
            }
        }

        String getSheetName() {
            return iSheetName;
        }

        boolean isInitialized() {
            return iIsInitialized;
        }

        WorksheetTable getWorksheetTable() {
            return iWorksheetTable;
        }

        /**
         * Releases the scroll pane, table and back references but leaves the added components and
         * iIsInitialized as they are.
         */
        void cleanup() {
            if (iImportScrollPane != null) {
                iImportScrollPane.cleanup();
            }
            iImportScrollPane = null;
            iSpreadsheet = null;
            iSpreadsheetTabbedPane = null;
            if (iWorksheetTable != null) {
                iWorksheetTable.cleanup();
            }
            iWorksheetTable = null;
        }

        void rebuild() {
            if (iWorksheetTable != null) {
                iWorksheetTable.rebuild();
            }
        }

        /**
         * Does nothing until build has created the variable name panel. The group-name flag
         * controls the panel's visibility and the header's group names, and the column-name flag
         * controls the header's variable names when a VariableHeaderRenderer is in use.
         */
        void setTargetType(ImportClient.TargetType targetType) {
            if (iVariableNamePanel == null) {
                return;
            }

            iVariableNamePanel.setVisible(targetType.usesGroupName());
            if (iWorksheetTable.getTableHeader().getDefaultRenderer() instanceof VariableHeaderRenderer) {
                final VariableHeaderRenderer headerRenderer = (VariableHeaderRenderer)iWorksheetTable.
                        getTableHeader().getDefaultRenderer();
                headerRenderer.setVariableNamesVisible(targetType.usesColumnNames());
                headerRenderer.setGroupNamesVisible(targetType.usesGroupName());
            }
            iWorksheetTable.getTableHeader().repaint();
            iWorksheetTable.getTableHeader().revalidate();
            revalidate();
            repaint();
        }

        /**
         * Reverses initialize and build for a built panel: it swaps the layered pane for the
         * waiting panel, detaches this pane from the table and drops the table, so the next
         * initialize creates a new one.
         */
        void deinitialize() {
            if (!iIsInitialized) {
                return;
            }
            remove(iLayeredPane);
            iLayeredPane = null;
            if (iBuildingPanel == null) {
                iBuildingPanel = new MJPanel();
                iBuildingPanel.add(new MJLabel("Please wait..."));
            }
            add(iBuildingPanel);
            revalidate();
            repaint();
            // Without these removals the dropped table would keep reporting selection and cached
            // data changes to the tabbed pane.
            iWorksheetTable.getSelectionModel().removeListSelectionListener(iSpreadsheetTabbedPane);
            iWorksheetTable.getColumnModel().getSelectionModel().removeListSelectionListener(iSpreadsheetTabbedPane);
            iWorksheetTable.removeWorksheetCachedDataListener(iSpreadsheetTabbedPane);
            iWorksheetTable = null;
            iImportScrollPane = null;
            iIsInitialized = false;
        }

        void initialize() {
            initialize(null);
        }

        /**
         * Creates the model with the pane's current rules and the table at once, and registers the
         * tabbed pane for cached data and for row and column selection; the visible build waits
         * for the first cached data event.
         */
        protected void initialize(final Runnable onInitialized) {
            if (!iIsInitialized) {
                WorksheetTableModel model = new WorksheetTableModel(iSpreadsheet,
                        iWorkbookName, iSheetName, iSpreadsheetTabbedPane.getRules());
                iWorksheetTable = new WorksheetTable(model);
                iWorksheetTable.addWorksheetCachedDataListener(iSpreadsheetTabbedPane);
                iWorksheetTable.getColumnModel().getSelectionModel().addListSelectionListener(iSpreadsheetTabbedPane);
                iWorksheetTable.getSelectionModel().addListSelectionListener(iSpreadsheetTabbedPane);
                iWorksheetTable.setVarNameGeneratorFcn(iVarNameGeneratorFcn);

                // A one-shot listener: it removes itself, so build runs once per table.
                final AbstractFileTableModel.WorksheetCachedDataListener listener = new AbstractFileTableModel.WorksheetCachedDataListener() {
                    @Override
                    public void worksheetCachedDataChanged(final EventObject event) {
                        // The table can already have been dropped by cleanup before its data
                        // arrives, in which case nothing is built.
                        if (iWorksheetTable == null) {
                            // may happen
                            return;
                        }
                        iWorksheetTable.removeWorksheetCachedDataListener(this);
                        build();
                        // The callback runs before iIsInitialized is set, so isInitialized still
                        // returns false while the tab-switch completion runs.
                        if (onInitialized != null) {
                            onInitialized.run();
                        }
                        iIsInitialized = true;
                    }
                };

                iWorksheetTable.addWorksheetCachedDataListener(listener);
            }
        }

        /**
         * Order matters: the scroll pane must exist before setupDefaultVariableName, which passes
         * it to createVariableNamePanel, and the variable name panel must exist before
         * setTargetType, which otherwise returns early, and before the layout is built.
         */
        protected void build() {
            iWorksheetTable.setHorizontalAutoScrollEnabled(false);
            iWorksheetTable.setTargetType(iSpreadsheetTabbedPane.getTargetType());

            iImportScrollPane = new ImportScrollPane(iWorksheetTable);
            setupDefaultVariableName();
            setTargetType(iSpreadsheetTabbedPane.getTargetType());
            iLayeredPane = new MJLayeredPane();
            VariableNamePanel.VariableNamePanelLayout layout = new VariableNamePanel.VariableNamePanelLayout(iVariableNamePanel, iWorksheetTable);
            iLayeredPane.setLayout(layout);
            iLayeredPane.add(iImportScrollPane, MJLayeredPane.DEFAULT_LAYER);
            iLayeredPane.add(iVariableNamePanel, MJLayeredPane.PALETTE_LAYER);
            if (iBuildingPanel != null) {
                remove(iBuildingPanel);
            }
            add(iLayeredPane);
            revalidate();
            repaint();
        }

        /**
         * Example: workbook "/tmp/my-book.v2.xlsx" at tab index 2 gives "my-book.v2.xlsx", then
         * "my-book", then "mybook", then "mybookS2". Workbook "123.xlsx" at index 0 becomes empty
         * and so "Untitled", and at index 1 it becomes "S1".
         */
        private void setupDefaultVariableName() {
            // default name from the workbook file name and sheet index, or "Untitled"
            final int tabIndex = iSpreadsheetTabbedPane.indexOfTab(iSheetName);
            iWorksheetTable.setTabInformation(iWorkbookName, iSheetName, tabIndex);
            // Only the file name is used and it is cut at the first dot, so any later dots are
            // dropped with the extension.
            String varName = new File(iWorkbookName).getName();
            int dotIndex = varName.indexOf('.');
            if (dotIndex >= 0) {
                varName = varName.substring(0, dotIndex);
            }
            // Strips leading characters that are not letters, then every character that is not a
            // letter or a digit.
            varName = varName.replaceAll("^[^a-zA-Z]*|[^a-zA-Z0-9]", ""); // remove garbage
            // indexOfTab returns -1 when no tab has this title, so both -1 and index 0 add no
            // suffix.
            varName = varName + ((tabIndex > 0) ? ("S" + tabIndex) : "");
            if (varName.isEmpty()) {
                varName = "Untitled";
            }
            // The callback checks for null because it may run before the variable name panel is
            // created at the end of this method, or after cleanup dropped the table; the table's
            // default matrix name is set even when the name is reported as invalid.
            iWorksheetTable.validateVariableName(varName, true, true, new ImportTable.VariableNameValidationCallback() {
                @Override
                public void nameValidated(String varName, boolean validVarName) {
                    if (validVarName && iVariableNamePanel != null) {
                        iVariableNamePanel.setVariableName(varName);
                    }
                    if (iWorksheetTable != null) {
                        iWorksheetTable.setDefaultMatrixVariableName(varName);
                    }
                }
            });
            iVariableNamePanel = iWorksheetTable.createVariableNamePanel(iImportScrollPane, varName);
        }

        /**
         * Sets the wait cursor first; the rules are stored on the tabbed pane and the table only
         * when both references exist, so an unbuilt or cleaned-up panel ignores the rules but
         * still sets the cursor.
         */
        @Override
        public void ruleChanged(final List<WorksheetRule> rules) {
            final DTClientBase client = (DTClientBase)SwingUtilities.getAncestorOfClass(DTClientBase.class, this);
            if (client != null) {
                client.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
            if (iSpreadsheetTabbedPane != null && iWorksheetTable != null) {
                iSpreadsheetTabbedPane.setRules(rules);
                iWorksheetTable.setWorksheetRules(rules);
            }
        }
    }
}
