/*
 * Shows workspace variables in a sortable record-list table and adds workspace-specific actions,
 * popup menus, drag and drop, tooltips and a cell viewer on top of the superclass. The private
 * constructor builds the save, import, print and plot actions, installs the value-column renderer,
 * popup menu, drop target and cell viewer, and then logs which columns are visible. On each
 * selection change, the class-specific actions are recomputed and graphing listeners are notified.
 * On a popup trigger, the menu is rebuilt from those actions plus the graphing actions. Variable
 * names, sizes and classes are read from fixed model columns at the given row indices.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.array.UserActionLogger;
import com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger;
import com.mathworks.mlwidgets.graphics.PlotPickerOpener;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mlwidgets.workspace.graphics.IGraphingActionListener;
import com.mathworks.mwswing.CellViewerUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.TableCell;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.recordlist.RecordlistTableModel;
import com.mathworks.widgets.spreadsheet.IReadOnlyData;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table for the workspace browser; it optimizes display of variable value a little.
 */
public class WorkspaceTable extends RecordlistTable implements IWorkspaceActionProvider, IGraphableInfoProvider, IGraphingActionListener, IPlotPickerDisplayTrigger
{

    private static final FormatIdentifier DEFAULT_FORMAT_ID = FormatIdentifier.getDefaultInstance();
    /**
     * A selection of more than this many records, so 51 or more, brings up a confirmation dialog
     * in checkLargeRecordCount; a selection of exactly 50 opens without asking.
     */
    private static final int LARGE_OPEN_VARIABLE_COUNT = 50;

    /**
     * These action fields are filled once by createWorkspaceActions during construction, and
     * getAction returns them for the IDs that the superclass does not handle.
     */
    private MJAbstractAction fSaveAsAction = null;
    private MJAbstractAction fImportClipboardAction = null;
    private MJAbstractAction fImportFileAction = null;
    private MJAbstractAction fSaveWorkspaceAction = null;
    private MJAbstractAction fPageSetupAction = null;
    private MJAbstractAction fPrintAction = null;
    /**
     * Recomputed on every selection change in valueChanged; an entry whose name is "-" becomes a
     * separator when the popup is rebuilt.
     */
    protected MJAbstractAction[] fObjectActions = null;
    /**
     * The more-plots action; it is added to the popup whenever at least one variable name is
     * selected, and getMorePlotsAction returns it.
     */
    protected MJAbstractAction fCatalogAction = null;
    /**
     * Stays null until the first opener is added; while it is null, the popup leaves it out and
     * getPlotPickerAction returns null.
     */
    private MJAbstractAction fPlotPickerAction = null;
    private List<PlotPickerOpener> fPlotPickerOpeners = new ArrayList<PlotPickerOpener>();
    private DropTargetListener fDropTargetListener = null;
    /**
     * Listeners that receive every selection event after this table has handled it, plus a
     * synthetic event whenever the graphing actions change.
     */
    private List<ListSelectionListener> fGraphicListener = new Vector<ListSelectionListener>();

    /**
     * The context returned when the cell viewer is installed; processMouseEvent passes every mouse
     * event through it before standard handling.
     */
    private CellViewerUtils.Context fCellViewerContext;
    private WSBViewerCustomizer fCellViewerCustomizer;
    
    /**
     * Construct a table that may be used in contexts without names.
     * @param model the model for the table
     */
    public WorkspaceTable(final IRecordlistModel model)
    {
        this(new RecordlistTableModel(model), null);
    }

    /**
     * Construct a workspace table.
     * @param model the model for the table
     * @param name the visible name of the container for the table
     */
    public WorkspaceTable(final IRecordlistModel model, final String name)
    {
        this(new RecordlistTableModel(model), name);
        // Only a VariableRecordlistModel gets the custom size and name sorters; any other model
        // keeps the superclass column ordering.
        if (model instanceof VariableRecordlistModel) {
            setColumnComparator(((VariableRecordlistModel) model).SIZE(), new VariableRecordlistModel.SizeStringComparator());
            // Names are sorted ignoring case, so "b" and "A" sort as "A", "b", and "a" and "B"
            // sort as "a", "B".
            setColumnComparator(((VariableRecordlistModel) model).NAME(), new Comparator<String>(){

                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
        }
    }

    /**
     * The superclass has to create fCreationAction, fOpeningAction and fDeletionAction before they
     * can be adjusted, and the workspace actions are created before the popup menu is built from
     * this table.
     */
    private WorkspaceTable(final RecordlistTableModel model, final String name)
    {
        super(model, name);

        ActionUtils.changePreexistingActions(fCreationAction, fOpeningAction, fDeletionAction);
        createWorkspaceActions();

        // Installs the formatting renderer on the value column; if the table has no such column,
        // setValueColumnRenderer skips this silently.
        setFormat(DEFAULT_FORMAT_ID);

        final WorkspaceSelectionPopupMenu popupMenu = new WorkspaceSelectionPopupMenu(this);
        popupMenu.addSeparator();
        setSelectionPopupMenu(popupMenu);
        
        // This stored instance is the one that getDropTargetListener returns to callers.
        fDropTargetListener = new WorkspaceDnDListener(this, this);
        new DropTarget(this, new WorkspaceDnDListener(this, this));

        this.enableDragHandling(true);
        
        fCellViewerCustomizer = new WSBViewerCustomizer(this);
        fCellViewerContext = CellViewerUtils.installCellViewer(this, fCellViewerCustomizer);
        
        // Each show/hide menu item is recorded by name with "true" or "false" for its selection
        // state; the TreeMap keeps the names sorted, so the logged map lists columns in name
        // order.
        MJCheckBoxMenuItem[] columnViewOptions = this.getShowHideMenuItems();
        Map<String, String> columnStates = new TreeMap<String, String>();
        for (MJCheckBoxMenuItem viewOption : columnViewOptions) {
            columnStates.put(viewOption.getName(), Boolean.toString(viewOption.isSelected()));
        }
        UserActionLogger.logWSBOpenEventData("Workspace", columnStates);
    }

    /**
     * Asks each opener in the order it was added; with no openers, the plot picker action does
     * nothing.
     */
    private void firePlotPickerRequested() {
    	for (PlotPickerOpener opener : fPlotPickerOpeners) {
    		opener.openPlotPicker();
    	}
    }

    /**
     * Add a Plot Picker Opener that will handle requests to open the
     * Plot Picker window
     * 
     * @param opener - the opener.
     */
    public void addPlotPickerOpener(PlotPickerOpener opener) {
    	    	
		// List.add accepts duplicates, so an opener that is added twice is asked to open the
		// picker twice for each request.
		fPlotPickerOpeners.add(opener);
        // The action is created once and reused on later calls; removing every opener leaves the
        // action in place, and it then fires to an empty list.
        if (fPlotPickerAction == null) {
            fPlotPickerAction = new MJAbstractAction(ArrayUtils.getResource("menu.picker")) {

                public void actionPerformed(final ActionEvent evt) {
                    firePlotPickerRequested();
                }
            };
        }
    }
    
    /**
     * List.remove drops only the first occurrence of an opener that was added more than once.
     */
    public void removePlotPickerOpener(PlotPickerOpener opener) {
    	fPlotPickerOpeners.remove(opener);
    }

    private void setValueColumnRenderer(final ItTableCellRenderer renderer)
    {
        try {
            // The column is found by its localized header; getColumn throws
            // IllegalArgumentException when no column has that identifier, and the catch then
            // leaves rendering unchanged.
            getColumn(WorkspaceResources.getBundle().getString("fieldname.value")).setCellRenderer(renderer);
            this.repaint();
        } catch (Exception e) {
            //deliberately empty catch - an exception here means that the column doesn't exist
        }
    }

    /**
     * Rebuilds the menu in this order: reinitialize it, add graphing actions between separators
     * with the plot picker last, add the catalog action, then add the class actions. For example,
     * one selected name with two graphing actions and a picker gives: separator, action one,
     * action two, picker, separator, catalog.
     */
    protected void refreshObjectSpecificPopup(final String[] names)
    {
        MJPopupMenu popupMenu = getSelectionPopupMenu();
        // Only a WorkspaceSelectionPopupMenu is rebuilt; any other menu given to
        // setSelectionPopupMenu is left as it is.
        if (popupMenu == null || !(popupMenu instanceof WorkspaceSelectionPopupMenu)) {
            return;
        }
        final WorkspaceSelectionPopupMenu menu = (WorkspaceSelectionPopupMenu) popupMenu;
        menu.reinitialize(this);

        // Graphing and catalog entries appear only when some name is selected; getVariableNames
        // returns an empty array when the first selected row has a null name.
        if (names != null && names.length > 0) {
            MJAbstractAction[] graphAA = GraphingActionFactory.getGraphingActions(names, true);
            if (graphAA.length > 0) {
                menu.addSeparator();
                for(MJAbstractAction a : graphAA)
                    menu.add(a);
                if (fPlotPickerAction != null)
                    menu.add(fPlotPickerAction);
                menu.addSeparator();
            } else {
                // With no graphing actions, a single separator is added before the catalog action,
                // but only if reinitialize left at least one item in the menu.
                if (menu.getComponentCount() >= 1) {
                    menu.addSeparator();
                }
            }
            menu.add(fCatalogAction);
        }
        // The class-specific actions are appended whether or not any names were selected.
        if (fObjectActions != null && fObjectActions.length > 0) {
            menu.addSeparator();
            for (MJAbstractAction fObjectAction : fObjectActions)
                if (fObjectAction.getName().equals("-"))
                    menu.addSeparator();
                else
                    menu.add(fObjectAction);
        }
        // Packing resizes the popup to fit the items that were just added.
        menu.pack();
    }

    protected void processPossiblePopup(final MouseEvent mouseEvent)
    {
        if (mouseEvent.isPopupTrigger()) {
            // The menu is rebuilt for the current chronological selection before the event reaches
            // the superclass handler below.
            refreshObjectSpecificPopup(getVariableNames(getSelectedRowsChron()));
        } else if (PlatformInfo.isXWindows() && mouseEvent.getButton() == MouseEvent.BUTTON2 && mouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {
            //Pasting with the middle mouse button on X Windows imports the
            //contents of the X selection.
            final Transferable contents = MJClipboard.getMJClipboard().getXSelectionContents(this);
            // Only string contents are imported; an import failure is printed and swallowed, and
            // the event still goes on to the superclass.
            if (contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                try {
                    WorkspaceCommands.importData(WorkspaceCommands.createImportFileFromClipboardData((String) contents.getTransferData(DataFlavor.stringFlavor)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.processPossiblePopup(mouseEvent);
    }

    public void setDefaultAction(MJAbstractAction defaultAction)
    {
        // The superclass stores the new default action first, so the menu built next reflects it.
        super.setDefaultAction(defaultAction);
        
        // Rebuild the selection popup menu based on the new defaultAction
        WorkspaceSelectionPopupMenu menu = new WorkspaceSelectionPopupMenu(this);
        menu.addSeparator();
        setSelectionPopupMenu(menu);
    }

    /**
     * Order matters here: the superclass handles the event, fObjectActions is rebuilt from the
     * selected names and classes, and only then do the graphing listeners get the same event.
     */
    public void valueChanged(final ListSelectionEvent listSelectionEvent)
    {
        super.valueChanged(listSelectionEvent);

        int[] selectedRows = getSelectedRowsChron();
        fObjectActions = MatlabClassActionFactory.getClassActions(getVariableNames(selectedRows), getVariableClasses(selectedRows));

        if (fGraphicListener != null) {
            for (ListSelectionListener l : fGraphicListener)
                l.valueChanged(listSelectionEvent);
        }
    }

    /**
     * Called when the set of graphing actions changes. It rebuilds the popup and sends listeners
     * an event covering rows 0 to getRowCount()-1, which for an empty table is the range 0 to -1.
     */
    public void graphingActionsChanged()
    {
        refreshObjectSpecificPopup(getVariableNames(getSelectedRowsChron()));

        for (ListSelectionListener l : fGraphicListener)
            l.valueChanged(new ListSelectionEvent(this, 0, this.getRowCount()-1, false));
    }

    public MJAbstractAction getAction(final int actionID)
    {
        // Superclass actions take priority; the IDs below are used only when the superclass
        // returns null, and any other ID gives null.
        MJAbstractAction action = super.getAction(actionID);
        if (action == null) {
            switch(actionID) {
                case 100:
                    action = fSaveAsAction;
                    break;
                case 110:
                    action = fImportFileAction;
                    break;
                case 200:
                    action = fImportClipboardAction;
                    break;
                case 120:
                    action = fSaveWorkspaceAction;
                    break;
                case 130:
                    action = fPageSetupAction;
                    break;
                case 140:
                    action = fPrintAction;
                    break;
                default:
                    break;
            }
        }
        return action;
    }

    /**
     * Get the default drop target listener used by this table component.
     */
    public final DropTargetListener getDropTargetListener()
    {
        return fDropTargetListener;
    }

    /**
     * Each name is read from the primary field column at the given model row. If the first name is
     * null, the whole result is the shared empty array; null names at later positions are kept. An
     * empty rows array gives an array of length 0.
     */
    public final String[] getVariableNames(final int[] rows)
    {
        final String[] nameList = new String[rows.length];
        for (int ii = 0; ii < rows.length; ii++) {
            nameList[ii] = (String) getModel().getValueAt(rows[ii], getPrimaryFieldIndex());
        }
        if (nameList.length > 0 && nameList[0] == null) {
            return com.mathworks.util.ArrayUtils.EmptyObjects.STRING;
        }
        return nameList;
    }

    /**
     * Get the indices that correspond to the given names.  This method does a full search, iterating through
     * each of the names and then through each of the rows to determine if the names are equal to that of a
     * row in the table.
     * @param names the given names, whose table indices should be found
     * @return an int[] that contains the index for each name, or -1 if the name is not found
     */
    public final int[] getIndicies(final String[] names)
    {
        // For each name, the rows are scanned in order and the first matching row wins, so a name
        // that appears in rows 2 and 5 maps to 2. For example, names {"a", "z"} against rows "a",
        // "b" give {0, -1}. A null entry in names throws a NullPointerException at equals.
        final int nameIndex = getPrimaryFieldIndex();
        final int[] indices = new int[names.length];
        final TableModel model = getModel();
        for (int ii = 0; ii < names.length; ii++) {
            indices[ii] = -1;
            for (int jj = 0; jj < model.getRowCount(); jj++) {
                if (names[ii].equals(model.getValueAt(jj, nameIndex))) {
                    indices[ii] = jj;
                    break;
                }
            }
        }
        return indices;
    }

    MJAbstractAction[] getAdditionalOpeningActions()
    {
        // Returns a new empty array on each call.
        return new MJAbstractAction[0];
    }

    private void createWorkspaceActions()
    {
        // Every action shares one provider, which ties it to this table's input and action maps,
        // the table itself and the names of the selected variables.
        final WorkspaceTableActionProvider provider = new WorkspaceTableActionProvider();
        fSaveAsAction = new ActionUtils.SaveAsAction(provider);
        fImportClipboardAction = new ActionUtils.ImportClipboardAction(provider);
        fImportFileAction = new ActionUtils.ImportFileAction(provider);
        fSaveWorkspaceAction = new SaveWorkspaceAction(provider);
        fPrintAction = new ActionUtils.BaseAction("print", "Print", provider) {
            public void actionPerformed(final ActionEvent e) {
                WorkspacePrinter.print(WorkspaceTable.this);
            }
        };
        fPageSetupAction = new ActionUtils.BaseAction("show-page-setup", "PageSetup", provider) {
            public void actionPerformed(final ActionEvent e) {
                WorkspacePrinter.pageSetup();
            }
        };
        fCatalogAction = new ActionUtils.MorePlotsAction(provider);
    }

    /**
     * Saves all variables, and is enabled only while the table has at least one row.
     */
    private class SaveWorkspaceAction extends ActionUtils.BaseAction implements TableModelListener
    {

        SaveWorkspaceAction(ActionUtils.InputMapActionProvider provider)
        {
            super("save-workspace", "WorkspaceSaveWorkspace", provider);
            setName(WorkspaceResources.getSaveWorkspaceLabel());
            // Registering as a model listener keeps the enabled state in step with row changes;
            // the direct call then sets the initial state, and passing null is fine because
            // tableChanged ignores its event.
            getModel().addTableModelListener(this);
            tableChanged(null);
        }

        public void actionPerformed(final ActionEvent e)
        {
            WorkspaceCommands.saveAllVariables(ActionUtils.getContainingFrame(WorkspaceTable.this));
        }

        public void tableChanged(final TableModelEvent e)
        {
            setEnabled(getRowCount() != 0);
        }
    }

    /**
     * Reads the size text from model column 2 for each row; unlike getVariableNames, a null value
     * is returned as it is.
     */
    public final String[] getVariableDims(final int[] rows)
    {
        String[] dimList = new String[rows.length];
        for (int ii = 0; ii < rows.length; ii++) {
            dimList[ii] = (String) getModel().getValueAt(rows[ii], 2);
        }
        return dimList;
    }

    /**
     * Reads the class text from model column 4 for each row, in the same order as rows.
     */
    public final String[] getVariableClasses(final int[] rows)
    {
        String[] classList = new String[rows.length];
        for (int ii = 0; ii < rows.length; ii++) {
            classList[ii] = (String) getModel().getValueAt(rows[ii], 4);
        }
        return classList;
    }

    /**
     * Exposes this table's input maps, the table itself and the selected names to the shared
     * workspace actions.
     */
    private class WorkspaceTableActionProvider implements ActionUtils.ActionProvider
    {

        public void registerWithInputAndActionMaps(final MJAbstractAction action)
        {
            WorkspaceTable.this.registerWithInputAndActionMaps(action);
        }

        public JTable getTable()
        {
            return WorkspaceTable.this;
        }

        public String[] getVariableNamesForSelectedRows()
        {
            return getVariableNames(getSelectedRowsChron());
        }
    }

    public void setFormat(FormatIdentifier formatId)
    {
        setValueColumnRenderer(new ItTableCellRenderer(formatId));
    }

    /**
     * Renders value cells: formats editable values and shows read-only ones unchanged in italics.
     */
    private class ItTableCellRenderer extends DefaultTableCellRenderer
    {

        private Formatter iFormatter;

        ItTableCellRenderer(final FormatIdentifier formatId)
        {
            iFormatter = formatId.getFormatter();
        }

        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
        {
            final Object formattedValue;
            // Read-only values skip the formatter and are passed on unchanged; every other value,
            // null included, goes through the formatter of the chosen format.
            if (value instanceof IReadOnlyData && ((IReadOnlyData) value).isReadOnly() == true) {
                formattedValue = value;
            } else {
                formattedValue = iFormatter.format(value);
            }
            // Rendering goes through the table's default Object renderer so the cell looks like
            // the other columns, and only the font is changed afterwards.
            final Component component = WorkspaceTable.this.getDefaultRenderer(Object.class).getTableCellRendererComponent(table, formattedValue, isSelected, hasFocus, row, column);
            if (value instanceof IReadOnlyData && ((IReadOnlyData) value).isReadOnly() == true) {
                final Font font = component.getFont();
                // Italics are added on top of the current style, so a bold font becomes bold
                // italic instead of losing its bold.
                if (!font.isBold()) {
                    component.setFont(font.deriveFont(Font.ITALIC));
                } else {
                    component.setFont(font.deriveFont(Font.BOLD | Font.ITALIC));
                }
            }            
            return component;
        }
    }

    /**
     * Initiate a query to refresh data in the workspace table.
     */
    public void refresh()
    {
        // Starts a whos query instead of changing rows directly.
        MatlabWorkspaceListener.startWhosQuery();
    }

    /**
     * The three graphable accessors report the current selection in chronological order, drawn
     * from the name, class and size columns.
     */
    public String[] getGraphableNames()
    {
        return getVariableNames(getSelectedRowsChron());
    }

    public String[] getGraphableClasses()
    {
        return getVariableClasses(getSelectedRowsChron());
    }

    public String[] getGraphableSizes()
    {
        return getVariableDims(getSelectedRowsChron());
    }

    public MJAbstractAction getMorePlotsAction()
    {
        return fCatalogAction;
    }

    @Override
    public MJAbstractAction getPlotPickerAction()
    {
        return fPlotPickerAction;
    }

    public void addGraphableSelectionListener(ListSelectionListener l)
    {
        fGraphicListener.add(l);
    }

    public void removeGraphableSelectionListener(ListSelectionListener l)
    {
        fGraphicListener.remove(l);
    }
    
    @Override
    public String getToolTipText(MouseEvent event) {
        Point point = event.getPoint();
        final int row = rowAtPoint(point);
        final int col = columnAtPoint(point);
        
        if (row != -1 && col != -1) {
            // No tooltip is shown for a cell where the cell viewer will appear, so the two do not
            // overlap.
            if (row > -1 && col > -1 && fCellViewerCustomizer.shouldShowCellViewer(new TableCell(row, col))) {
                return null;
            }
            
            boolean variableNameSelected = getColumnName(col).equals(WorkspaceResources.getBundle().getString("fieldname.name"));
            boolean variableValueSelected = getColumnName(col).equals(WorkspaceResources.getBundle().getString("fieldname.value"));
            
            String result = null;
            // Only the name and value columns get a tooltip: the size text, a space and the class
            // text, for example "1x1 struct". Every other column gets null.
            if (variableNameSelected || variableValueSelected) {
                int[] sel = new int[1];
                sel[0] = row;
                String[] class_names = getVariableClasses(sel);
                String[] sizes = getVariableDims(sel);
                result = sizes[0] + " " + class_names[0];
            }
            return result;
        }
        return null;
    }

    @Override
    public void openRecords(int[] selectedRows)
    {
        // The records open only when checkLargeRecordCount allows it; otherwise nothing happens.
        if (checkLargeRecordCount(selectedRows, this)) {
            super.openRecords(selectedRows);
        }
    }

    /**
     * This method is static so other components can apply the same limit; the parent is used only
     * to find the window that owns the dialog.
     */
    public static boolean checkLargeRecordCount(int[] selectedRows, Component parent)
    {
        if (selectedRows.length > LARGE_OPEN_VARIABLE_COUNT) {
            int n = MJOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(parent), 
                    WorkspaceResources.getResource("dialog.open.message"),
                    WorkspaceResources.getResource("dialog.open.title"), 
                    MJOptionPane.OK_CANCEL_OPTION);
            // Only an explicit OK lets the records open; any other result from the dialog stops
            // the open.
            if (n != MJOptionPane.OK_OPTION) {
                return false;
            }
        }
        return true;   
    }

    protected void processMouseEvent(MouseEvent event) {
        // The cell viewer context may replace the event before standard mouse handling sees it.
        event = fCellViewerContext.adjustMouseEvent(event);
        super.processMouseEvent(event);
        
    }
}
