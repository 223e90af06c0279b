/*
 * Shows a MATLAB structure or object variable as a sortable record table that acts like the
 * workspace browser, with workspace menus, drag and drop, saving, printing, copying and graphing
 * support. Row selection drives most of the behavior: valueChanged rebuilds the class-specific
 * popup actions from the selected rows' names and classes, then forwards the event to registered
 * graphing listeners. Graphing, saving and printing callers read the selected rows' names, sizes
 * and classes through getVariableNames, getVariableDims and getVariableClasses. The constructor
 * registers the table with GraphingActionFactory, and cleanup unregisters it, so the two calls
 * must be paired.
 */
package com.mathworks.mlwidgets.array.editors;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.array.UpdatableData;
import com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger;
import com.mathworks.mlwidgets.graphics.PlotPickerOpener;
import com.mathworks.mlwidgets.workspace.ActionUtils;
import com.mathworks.mlwidgets.workspace.IWorkspaceActionProvider;
import com.mathworks.mlwidgets.workspace.MatlabClassActionFactory;
import com.mathworks.mlwidgets.workspace.VariableRecordlistModel;
import com.mathworks.mlwidgets.workspace.WSBViewerCustomizer;
import com.mathworks.mlwidgets.workspace.WorkspaceDnDListener;
import com.mathworks.mlwidgets.workspace.WorkspacePrinter;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.mlwidgets.workspace.WorkspaceSelectionPopupMenu;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mlwidgets.workspace.graphics.IGraphingActionListener;
import com.mathworks.mwswing.CellViewerUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.TableCell;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IPrintingOpProvider;
import com.mathworks.widgets.spreadsheet.IReadOnlyData;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;
import com.mathworks.widgets.spreadsheet.ISaveOpProvider;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;
import com.mathworks.widgets.text.print.PrintUtils;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * An extension to the standard {@link RecordlistTable} that provides MATLAB workspace-like functionality.
 */
public class WorkspaceLikeTable extends RecordlistTable implements IWorkspaceActionProvider, IGraphableInfoProvider,
        IGraphingActionListener, UpdatableData, ISaveOpProvider, IPrintingOpProvider, IClipboardOpProvider,
        IPlotPickerDisplayTrigger {
    /**
     * Format applied to the value column when the table is built; setFormat can later swap in
     * another one.
     */
    private static final FormatIdentifier DEFAULT_FORMAT_ID = FormatIdentifier.getDefaultInstance();

    private MJAbstractAction fSaveAsAction = null;
    private MJAbstractAction fImportClipboardAction = null;
    private MJAbstractAction fImportFileAction = null;
    private MJAbstractAction fSaveAction = null;
    private MJAbstractAction fPageSetupAction = null;
    private MJAbstractAction fPrintAction = null;

    /**
     * Class-specific actions for the current selection, recomputed on each completed selection
     * change; an action named "-" stands for a menu separator.
     */
    private MJAbstractAction[] fObjectActions = null;

    private MJAbstractAction fMorePlotsAction = null;
    private DropTargetListener fDropTargetListener = null;

    /**
     * Listeners told about selection changes that affect graphing; valueChanged and
     * graphingActionsChanged both notify every one of them.
     */
    private final List<ListSelectionListener> fGraphicListener;
    /**
     * The model itself when it implements UpdatableData, otherwise null, in which case updateData
     * does nothing.
     */
    private UpdatableData fUpdatableData = null;

    private final WorkspaceVariable fVariable;

    private static final MJAbstractAction[] EMPTY_ABSTRACT_ACTION = new MJAbstractAction[0];

    /**
     * Construct a WorkspaceLikeTable
     * 
     * @param aModel IRecordlistModel
     * @param aVariable WorkspaceVariable
     * @param name String
     */
    public WorkspaceLikeTable(final IRecordlistModel aModel, final WorkspaceVariable aVariable, final String name) {
        // The superclass must be built first; fVariable and fGraphicListener are only assigned
        // after it returns.
        super(aModel, name);

        this.setAutoSaveColumnPrefs(true);

        fVariable = aVariable;
        fGraphicListener = new Vector<ListSelectionListener>();

        // Existing creation, opening and deletion actions are changed before the workspace actions
        // are made and before any popup menu is built from them.
        ActionUtils.changePreexistingActions(fCreationAction, fOpeningAction, fDeletionAction);

        // Runs after fVariable is set, because the save action is created from the variable's
        // workspace name.
        createWorkspaceActions();

        // Installs an ItTableCellRenderer on the value column, so that column shows formatted
        // values and italic read-only entries.
        setFormat(DEFAULT_FORMAT_ID);

        final WorkspaceSelectionPopupMenu workspaceSelectionMenu = new WorkspaceSelectionPopupMenu(this);
        workspaceSelectionMenu.addSeparator();
        setSelectionPopupMenu(workspaceSelectionMenu);

        fDropTargetListener = new WorkspaceDnDListener(this, this);
        new DropTarget(this, new WorkspaceDnDListener(this, this));
        enableDragHandling(true);

        // Only models that can refresh themselves get a delegate; any other model leaves
        // updateData as a no-op.
        if (aModel instanceof UpdatableData) {
            fUpdatableData = (UpdatableData) aModel;
        }
        // Registers for graphing action changes; cleanup removes this registration.
        GraphingActionFactory.addGraphingActionListener(this);

        setName("WorkspaceLikeTable");
        
        // Add special comparators for sorting the "size" and "name" columns
        if (aModel instanceof VariableRecordlistModel) {
            setColumnComparator(((VariableRecordlistModel)aModel).SIZE(), new VariableRecordlistModel.SizeStringComparator());
            // Names sort case-insensitively, so "alpha" comes before "Beta", whereas plain
            // String.compareTo would put "Beta" first because 'B' sorts before 'a'.
            setColumnComparator(((VariableRecordlistModel)aModel).NAME(), new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
        }
        
        // The cell viewer is installed last; getToolTipText reads the customizer and
        // processMouseEvent reads the context that this step sets up.
        fCellViewerCustomizer = new WSBViewerCustomizer(this);
        fCellViewerContext = CellViewerUtils.installCellViewer(this, fCellViewerCustomizer);
    }
    
    private StructureEditorProvider fProvider;

    /* Ensure tooltips are suppressed when the cell viewer is showing */
    @Override
    public String getToolTipText(final MouseEvent ev) {
        // A point outside any cell gives -1 for its row or column, and then no tooltip is shown.
        final Point point = ev.getPoint();
        final int row = rowAtPoint(point);
        final int col = columnAtPoint(point);
        if (row < 0 || col < 0
                || fCellViewerCustomizer.shouldShowCellViewer(new TableCell(row, col))) {
            return null;
        }
        // Tooltips appear only on the value, field or property column, matched by their localized
        // header text.
        final boolean bVal = getColumnName(col).equals(
                ArrayUtils.getResource("fieldname.value"));
        final boolean bField = getColumnName(col).equals(
                ArrayUtils.getResource("fieldname.field"));
        final boolean bProp = getColumnName(col).equals(
                ArrayUtils.getResource("fieldname.property"));
        String toolTipText = null;
        if (bField || bVal || bProp) {
            final int[] tempRow = {row};
            final String[] classes = getVariableClasses(tempRow);
            final String[] dims = getVariableDims(tempRow);
            // Joins the row's size (model column 2) and class (model column 3), so a size of "3x4"
            // and a class of "double" give "3x4 double".
            toolTipText = dims[0] + " " + classes[0];
        }
        return toolTipText;
    }

    public void setProvider(final StructureEditorProvider provider) {
        this.fProvider = provider;
    }
    private final List<PlotPickerOpener> fPlotPickerOpeners = new ArrayList<PlotPickerOpener>();
    private MJAbstractAction fPlotPickerAction = null;
    private CellViewerUtils.Context fCellViewerContext;
    private WSBViewerCustomizer fCellViewerCustomizer;

    /**
     * Calls every registered opener, in the order they were added.
     */
    private void firePlotPickerRequested() {
        for (PlotPickerOpener o : fPlotPickerOpeners) {
            o.openPlotPicker();
        }
    }

    /**
     * @param name new variable name
     */
    public void rename(final String name) {
        // Renames only the held WorkspaceVariable; cells and actions built earlier from the old
        // name are not updated here.
        fVariable.setVariableName(name);
    }
    private boolean fUseMinimalMenus = false;

    /**
     * Makes menus minimal.
     * @param useMinimal - if true, menus are minimal
     */
    public void setUseMinimalMenus(final boolean useMinimal) {
        fUseMinimalMenus = useMinimal;
    }

    /**
     * @return minimal menu indicator
     */
    protected boolean useMinimalMenus() {
        return fUseMinimalMenus;
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.widgets.recordlist.RecordlistTable#cleanup()
     */
    @Override
    public void cleanup() {
        // The graphing listener is removed after the superclass cleanup, undoing the registration
        // made in the constructor.
        super.cleanup();
        GraphingActionFactory.removeGraphingActionListener(this);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger#addPlotPickerOpener
     * (com.mathworks.mlwidgets.graphics.PlotPickerOpener)
     */
    public void addPlotPickerOpener(final PlotPickerOpener opener) {
        // The picker action is created once, when the first opener arrives, and it stays even
        // after all openers are removed.
        fPlotPickerOpeners.add(opener);
        if (fPlotPickerAction == null) {
            fPlotPickerAction = new MJAbstractAction(ArrayUtils
                    .getResource("menu.picker")) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    firePlotPickerRequested();
                }
            };
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger#removePlotPickerOpener
     * (com.mathworks.mlwidgets.graphics.PlotPickerOpener)
     */
    public void removePlotPickerOpener(final PlotPickerOpener opener) {
        // Removing an opener that was never added leaves the list unchanged.
        fPlotPickerOpeners.remove(opener);
    }

    /**
     * Sets the renderer on the column headed by the localized "fieldname.value" text; if the table
     * has no such column, getColumn throws and the exception is dropped, so the renderer is not
     * set.
     */
    protected void setValueColumnRenderer(final ItTableCellRenderer aRenderer) {
        try {
            getColumn(
                    WorkspaceResources.getBundle().getString("fieldname.value"))
                    .setCellRenderer(aRenderer);
            repaint();
        } catch (Exception e) {
        }
    }
    
    /**
     * Rebuilds the existing workspace popup in place: it is reinitialized, then the current
     * class-specific actions are added after a separator. The menu is left alone if it is not a
     * WorkspaceSelectionPopupMenu.
     */
    public void refreshObjectSpecificPopup() {
        MJPopupMenu wsbPopup = getSelectionPopupMenu();
        if (wsbPopup != null && wsbPopup instanceof WorkspaceSelectionPopupMenu) {
            final WorkspaceSelectionPopupMenu oldSelectionMenu = ((WorkspaceSelectionPopupMenu) wsbPopup);
            oldSelectionMenu.reinitialize(this);
            if (fObjectActions != null && fObjectActions.length > 0) {
                oldSelectionMenu.addSeparator();
                for (MJAbstractAction action : fObjectActions) {
                    if (action.getName().equals("-")) {
                        oldSelectionMenu.addSeparator();
                    } else {
                        oldSelectionMenu.add(action);
                    }
                }
            }
            // Creation is enabled only while the table is editable; setEditable calls this method
            // to keep the two in step.
            if (fCreationAction != null) {
                fCreationAction.setEnabled(fEditable);
            }
        }
    }
    
    @Override
    public void setDefaultAction(MJAbstractAction defaultAction) {
        // After the superclass takes the new default action, a fresh workspace popup replaces the
        // old one. Class-specific actions are added only when refreshObjectSpecificPopup next
        // runs.
        super.setDefaultAction(defaultAction);
        
        final WorkspaceSelectionPopupMenu workspaceSelectionMenu = new WorkspaceSelectionPopupMenu(this);
        workspaceSelectionMenu.addSeparator();
        setSelectionPopupMenu(workspaceSelectionMenu);
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        super.valueChanged(e);
        // Events still adjusting (for example during a mouse drag) are skipped, so actions and
        // graphing listeners update once per finished selection.
        if (!e.getValueIsAdjusting()) {
            //Load the class dependant cell menu with the appropriate actions
            int[] rows = getSelectedRowsChron();
            // Must run before refreshObjectSpecificPopup, which reads fObjectActions to fill the
            // menu.
            fObjectActions = MatlabClassActionFactory.getClassActions(getVariableNames(rows), getVariableClasses(rows));
            refreshObjectSpecificPopup();
            // fGraphicListener is assigned only after the superclass constructor returns, so this
            // check guards any selection event raised before then.
            if (fGraphicListener != null) {
                for (ListSelectionListener l : fGraphicListener) {
                    l.valueChanged(e);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mathworks.mlwidgets.graphics.IGraphingActionListener#graphingActionsChanged
     * ()
     */
    public void graphingActionsChanged() {
        for (ListSelectionListener l : fGraphicListener) {
            // Sends a synthetic event spanning row 0 to the last row, so listeners re-evaluate the
            // whole table; with no rows the last index is -1.
            l.valueChanged(new ListSelectionEvent(this, 0, getRowCount() - 1, false));
        }
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.mlwidgets.workspace.IWorkspaceActionProvider#getAction(int)
     */
    public MJAbstractAction getAction(final int id) {
        // Actions known to the superclass win; the workspace actions are only a fallback for IDs
        // it does not handle.
        MJAbstractAction result = super.getAction(id);

        if (result == null) {
            switch (id) {
                case 200:
                    result = fImportClipboardAction;
                    break;
                case 110:
                    result = fImportFileAction;
                    break;
                case 100:
                    // The save-as action is hidden when minimal menus are on, while the other IDs
                    // are not affected by that setting.
                    result = useMinimalMenus() ? null : fSaveAsAction;
                    break;
                case 120:
                    result = fSaveAction;
                    break;
                case 130:
                    result = fPageSetupAction;
                    break;
                case 140:
                    result = fPrintAction;
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    // Note: the input 'rows' contains recordlist model rows in chronological
    // order with respect to columns.
    private String[] getVariableNames(final int[] rows) {
        String[] variableNamesArray = new String[rows.length];

        for (int i = 0; i < rows.length; i++) {
            // If a value within the requested rows is blocked for calculation,
            // return no variables
            if (fRLTM.blockCalculation(convertRowIndexToUnderlyingModel(rows[i]))) {
                return com.mathworks.util.ArrayUtils.EmptyObjects.STRING;
            }

            // Get variable name for the row
            variableNamesArray[i] = fVariable.getVariableName() + '.'
                    + getModel().getValueAt(rows[i], getPrimaryFieldIndex());
        }

        if ((variableNamesArray.length > 0) && (variableNamesArray[0] == null)) {
            return com.mathworks.util.ArrayUtils.EmptyObjects.STRING;
        }

        // An empty row array gives a zero-length result.
        return variableNamesArray;
    }

    // //////////////////////////////////////////////////////////////////////
    // Public Methods
    // //////////////////////////////////////////////////////////////////////
    /**
     * Needed for any additional menu items that the subclass wants to add.
     * 
     * @return any additional opening actions. Never returns null. The default
     *         implementation returns an empty array.
     */
    public MJAbstractAction[] getAdditionalOpeningActions() {
        return EMPTY_ABSTRACT_ACTION;
    }

    private void createWorkspaceActions() {

        // One shared provider lets every action call back into this table for selection, input-map
        // registration and printing.
        final WorkspaceTableActionProvider actionProvider = new WorkspaceTableActionProvider();

        fSaveAsAction = new ActionUtils.SaveAsAction(actionProvider);
        fImportClipboardAction = new ActionUtils.ImportClipboardAction(actionProvider);
        fImportFileAction = new ActionUtils.ImportFileAction(actionProvider);
        fMorePlotsAction = new ActionUtils.MorePlotsAction(actionProvider);
        fSaveAction = ArrayUtils.getSaveAction(fVariable.getWorkspaceVariableNameTemp(),
                actionProvider);
        fPrintAction = new ArrayUtils.PrintAction(actionProvider);
        fPageSetupAction = new ArrayUtils.PageSetupAction(actionProvider);
    }

    public Action getSaveAction() {
        return fSaveAction;
    }

    /**
     * Reads size strings from model column 2 for the given rows; getToolTipText and
     * getGraphableSizes rely on that layout.
     */
    protected String[] getVariableDims(final int[] rows) {
        String[] variableDims = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            variableDims[i] = (String) getModel().getValueAt(rows[i], 2);
        }
        return variableDims;
    }

    protected String[] getVariableClasses(final int[] rows) {
        String[] variableClasses = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // The assumption is that the class ID is column 3
            variableClasses[i] = (String) getModel().getValueAt(rows[i], 3);
        }
        return variableClasses;
    }

    private static final String[] EMPTY_NAMES = new String[0];

    /*
     * (non-Javadoc)
     * @see
     * com.mathworks.mlwidgets.graphics.IGraphableInfoProvider#getGraphableNames()
     */
    public String[] getGraphableNames() {
        // With minimal menus no names are given to graphing; classes and sizes are still returned.
        if (useMinimalMenus()) {
            return EMPTY_NAMES;
        }
        return getVariableNames(getSelectedRowsChron());
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mathworks.mlwidgets.graphics.IGraphableInfoProvider#getGraphableClasses
     * ()
     */
    public String[] getGraphableClasses() {
        return getVariableClasses(getSelectedRowsChron());
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger#getPlotPickerAction
     * ()
     */
    public Action getPlotPickerAction() {
        // Returns null until addPlotPickerOpener has been called at least once.
        return fPlotPickerAction;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mathworks.mlwidgets.graphics.IGraphableInfoProvider#getGraphableSizes()
     */
    public String[] getGraphableSizes() {
        return getVariableDims(getSelectedRowsChron());
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.mlwidgets.graphics.IGraphableInfoProvider#getMorePlotsAction()
     */
    public Action getMorePlotsAction() {
        return fMorePlotsAction;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mathworks.mlwidgets.graphics.IGraphableInfoProvider#addGraphableSelectionListener
     * (javax.swing.event.ListSelectionListener)
     */
    public void addGraphableSelectionListener(final ListSelectionListener listener) {
        fGraphicListener.add(listener);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mathworks.mlwidgets.graphics.IGraphableInfoProvider#removeGraphableSelectionListener
     * (javax.swing.event.ListSelectionListener)
     */
    public void removeGraphableSelectionListener(final ListSelectionListener listener) {
        fGraphicListener.remove(listener);
    }

    // //////////////////////////////////////////////////////////////////////
    // Inner Classes
    // //////////////////////////////////////////////////////////////////////
    protected static class ItTableCellRenderer extends DefaultTableCellRenderer {
        private final Formatter iFormatter;

        ItTableCellRenderer(final FormatIdentifier aFormatId) {
            iFormatter = aFormatId.getFormatter();
        }

        /*
         * (non-Javadoc)
         * @see
         * javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent
         * (javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(final JTable table, final Object value,
                final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            Object valueToPass = value;

            // Read-only values skip the formatter and go to the default renderer as they are.
            if (!(value instanceof IReadOnlyData && ((IReadOnlyData) value).isReadOnly())) {
                valueToPass = iFormatter.format(value);
            }

            // Delegates to the table's default Object renderer, so colors and selection look match
            // the other columns.
            Component result = table.getDefaultRenderer(Object.class)
                    .getTableCellRendererComponent(table, valueToPass, isSelected, hasFocus, row,
                            column);

            // Add style to read only text
            if ((value instanceof IReadOnlyData) && (((IReadOnlyData) value).isReadOnly())) {
                final Font currentFont = result.getFont();
                // Keeps bold when present: a bold font becomes bold italic (Font.BOLD +
                // Font.ITALIC = 3), and any other font becomes italic.
                if (!currentFont.isBold()) {
                    result.setFont(currentFont.deriveFont(Font.ITALIC));
                } else {
                    result.setFont(currentFont.deriveFont(Font.ITALIC + Font.BOLD));
                }
            }
            return result;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.mlwidgets.array.UpdatableData#updateData()
     */
    public void updateData() {
        if (fUpdatableData != null) {
            // Delegates to the model when it supports updating, as set up in the constructor.
            fUpdatableData.updateData();
        }
    }

    void setFormat(final FormatIdentifier aFormatId) {
        setValueColumnRenderer(new ItTableCellRenderer(aFormatId));
    }

    ///// IPrintingOpProvider METHODS
    /*
     * (non-Javadoc)
     * @see
     * com.mathworks.widgets.spreadsheet.IPrintingOpProvider#getPrintAction()
     */
    public Action getPrintAction() {
        return fPrintAction;
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.widgets.spreadsheet.IPrintingOpProvider#getPrintSelectionAction()
     */
    public Action getPrintSelectionAction() {
        // Print selection is not offered, which matches printSelection in
        // WorkspaceTableActionProvider.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mathworks.widgets.spreadsheet.IPrintingOpProvider#getPageSetupAction()
     */
    public Action getPageSetupAction() {
        return fPageSetupAction;
    }

    public Action getCopyAction() {
        // Copy is the only clipboard operation offered; cut, paste and spreadsheet paste return
        // null.
        return fCopyingAction;
    }

    public Action getCutAction() {
        return null;
    }

    public Action getPasteAction() {
        return null;
    }

    public Action getExcelPasteAction() {
        return null;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Inner Classes
    // //////////////////////////////////////////////////////////////////////
    private class WorkspaceTableActionProvider implements ActionUtils.ActionProvider,
            ArrayUtils.PrintActionProvider, ArrayUtils.SaveActionProvider {

        public void registerWithInputAndActionMaps(MJAbstractAction action) {
            WorkspaceLikeTable.this.registerWithInputAndActionMaps(action);
        }

        /*
         * (non-Javadoc)
         * @see
         * com.mathworks.mlwidgets.array.ArrayUtils.PrintActionProvider#getTable
         * ()
         */
        public javax.swing.JTable getTable() {
            return WorkspaceLikeTable.this;
        }

        /*
         * (non-Javadoc)
         * @see com.mathworks.mlwidgets.array.ArrayUtils.PrintActionProvider#print()
         */
        public void print() {
            // The page title names the current variable, followed by a tab and the page header
            // text with a trailing space.
            WorkspacePrinter.print(
                    WorkspaceLikeTable.this,
                    ArrayUtils.getResource("printing.pageTitle",
                            fVariable.getVariableName())
                            + "\t"
                            + ArrayUtils.getResource("printing.header.pg")
                            + " ");
        }

        /*
         * (non-Javadoc)
         * @see
         * com.mathworks.mlwidgets.array.ArrayUtils.PrintActionProvider#pageSetup
         * ()
         */
        public void pageSetup() {
            PrintUtils.showPageSetupDialog(ArrayUtils
                    .getResource("printing.pageTitle"));
        }

        /*
         * (non-Javadoc)
         * @see
         * com.mathworks.mlwidgets.array.ArrayUtils.PrintActionProvider#printSelection()
         */
        public void printSelection() {
            // With assertions enabled, a call here fails, because getPrintSelectionAction offers
            // no action for it.
            assert false : "WorkspaceLikeTable does not support print selection-- the action should not be enabled.";
        }

        /*
         * (non-Javadoc)
         * @see com.mathworks.mlwidgets.array.ArrayUtils.PrintActionProvider#getComponentForDialog()
         */
        public Component getComponentForDialog() {
            return getTable();
        }

        /*
         * (non-Javadoc)
         * @see com.mathworks.mlwidgets.array.ArrayUtils.SaveActionProvider#getVariableNamesForSelectedRows()
         */
        public String[] getVariableNamesForSelectedRows() {
            // Saving uses the same selected-row names that graphing uses, including the empty
            // result for blocked rows.
            return getVariableNames(getSelectedRowsChron());
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mathworks.mlwidgets.workspace.IWorkspaceActionProvider#getInsertActions
     * ()
     */
    public MJAbstractAction[] getInsertActions() {

        // Without a StructureEditorProvider this returns null, not an empty array.
        if (fProvider != null) {
            // Asks the provider for a row insertion at index 0, then relabels it and ties its
            // enabled state to editability.
            MJAbstractAction iAction = (MJAbstractAction) fProvider.getInsertAction(
                    IRegionOpProvider.Scope.ROWS, 0);
            iAction.setName(ArrayUtils.getResource("insert.Title"));
            iAction.setEnabled(fEditable);
            iAction.setComponentName("RecordInsertion");
            
            return new MJAbstractAction[] { iAction };
        }
        return null;
    }
    
    @Override
    public void setEditable(final boolean editable) {
        // After editability changes, the popup is rebuilt so the creation action's enabled state
        // follows the new setting.
        super.setEditable(editable);
        refreshObjectSpecificPopup();
    }
    
    @Override
    public void setFont(final Font aFont) {
		super.setFont(aFont);
    	
        // The header takes the same font so column titles match the cell text; the check covers a
        // table without a header.
        final JTableHeader header = getTableHeader();
		if (header != null) {
			header.setFont(aFont);
	    }
    }

    // Let the cell viewer adjust mouse events before the table handles them
    @Override
    protected void processMouseEvent(final MouseEvent ev) {
        // The cell viewer context may adjust the event before the superclass handles it as usual.
        super.processMouseEvent(fCellViewerContext.adjustMouseEvent(ev));
    }

}
