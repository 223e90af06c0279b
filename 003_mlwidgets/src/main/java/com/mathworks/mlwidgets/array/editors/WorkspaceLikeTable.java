/*
 * Table listing the fields of one variable that supplies workspace-style save, import, print,
 * page-setup, copy, graphing and class-specific actions. The constructor builds the file and print
 * actions around a private provider that routes callbacks back to this table. It also installs the
 * popup menu, drag-and-drop and the default value format, and registers for graphing events. Each
 * settled selection change recomputes the graphing and class actions from the selected rows'
 * "variable.field" names and classes, rebuilds the popup, and passes the event on to graphable
 * listeners. Adding plot-picker openers creates, once, the action that notifies all of them.
 */
package com.mathworks.mlwidgets.array.editors;

import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.array.UpdatableData;
import com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger;
import com.mathworks.mlwidgets.graphics.PlotPickerOpener;
import com.mathworks.mlwidgets.workspace.ActionUtils;
import com.mathworks.mlwidgets.workspace.IWorkspaceActionProvider;
import com.mathworks.mlwidgets.workspace.MatlabClassActionFactory;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceDnDListener;
import com.mathworks.mlwidgets.workspace.WorkspacePrinter;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.mlwidgets.workspace.WorkspaceSelectionPopupMenu;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mlwidgets.workspace.graphics.IGraphingActionListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IPrintingOpProvider;
import com.mathworks.widgets.spreadsheet.ISaveOpProvider;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;
import com.mathworks.widgets.text.print.PrintUtils;

import java.awt.Component;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class WorkspaceLikeTable extends RecordlistTable implements IWorkspaceActionProvider,
                                                                   IGraphableInfoProvider,
                                                                   IGraphingActionListener,
                                                                   UpdatableData,
                                                                   ISaveOpProvider,
                                                                   IPrintingOpProvider,
                                                                   IClipboardOpProvider,
                                                                   IPlotPickerDisplayTrigger
{
    /**
     * Format applied to the value column when the constructor calls setFormat; later calls to
     * setFormat replace it.
     */
    private static final FormatIdentifier DEFAULT_FORMAT_ID = FormatIdentifier.getDefaultInstance();

    private MJAbstractAction fSaveAsAction = null;
    private MJAbstractAction fImportClipboardAction = null;
    private MJAbstractAction fImportFileAction = null;
    private MJAbstractAction fSaveAction = null;
    private MJAbstractAction fPageSetupAction = null;
    private MJAbstractAction fPrintAction = null;
    /**
     * Stays null until the first selection change or graphing event fills it, and
     * refreshObjectSpecificPopup reads its length.
     */
    private MJAbstractAction[] fGraphingActions = null;
    private MJAbstractAction[] fObjectActions = null;
    private MJAbstractAction fMorePlotsAction = null;
    private DropTargetListener fDropTargetListener = null;
    private List<ListSelectionListener> fGraphicListener;
    private UpdatableData fUpdatableData = null;

    /**
     * Prefix joined to each field name with a dot to form the names handed to the graphing and
     * class action factories.
     */
    private String fVariable;

    /**
     * Shared zero-length result from getAdditionalOpeningActions when no extra opening action
     * applies.
     */
    private static final MJAbstractAction [] sEmptyAbstractAction = new MJAbstractAction[0];
    private MJAbstractAction fPlotPickerAction = null;
    private ArrayList<PlotPickerOpener> fPlotPickerOpeners = new ArrayList<PlotPickerOpener>();

    public WorkspaceLikeTable(IRecordlistModel model, String variable, String title)
    {
        super(model, title);

        // Make any actions that need to change behavior based on the presence of this table. Because
        // the super constructor creates the fCreationAction & fOpeningAction, we simply change their
        // behavior here.
        fVariable = variable;
        // A Vector, so adds and removes are synchronized on the list.
        fGraphicListener = new Vector<ListSelectionListener>();

        // This must follow the super constructor, because that constructor creates the creation,
        // opening and deletion actions that are changed here.
        ActionUtils.changePreexistingActions(fCreationAction, fOpeningAction, fDeletionAction);
        // Runs after fVariable is set because the save action is built from the variable name.
        createWorkspaceActions();

        setFormat(DEFAULT_FORMAT_ID);

        // Set a line separator in the pop-up menu. This makes it easier to see the groups of menu
        // items in the popup.
        WorkspaceSelectionPopupMenu menu = new WorkspaceSelectionPopupMenu(this);
        menu.addSeparator();
        setSelectionPopupMenu(menu);

        // Add DnD functionality in the form of a WorkspaceDnDListener. Always register to handle
        // drops, and enable the drag handling.
        fDropTargetListener = new WorkspaceDnDListener(this, this);
        // The DropTarget gets its own new listener instance, separate from the one kept in
        // fDropTargetListener and returned by getDropTargetListener.
        DropTarget wsTableDropTarget = new DropTarget(this, new WorkspaceDnDListener(this, this));

        enableDragHandling(true);

        // Only a model that implements UpdatableData is kept, so updateData does nothing for any
        // other model.
        if (model instanceof UpdatableData) {
            fUpdatableData = (UpdatableData)model;
        }

        // Register for graphing events.
        GraphingActionFactory.addGraphingActionListener(this);
    }

    private void firePlotPickerRequested()
    {
        // Openers are notified in the order they were added; with none registered, the action has
        // no effect.
        for (PlotPickerOpener picker : fPlotPickerOpeners) {
            picker.openPlotPicker();
        }
    }

    public void addPlotPickerOpener(PlotPickerOpener opener)
    {
        fPlotPickerOpeners.add(opener);

        // The action is built once and kept after every opener is removed, so it can stay in the
        // popup while notifying nobody.
        if (fPlotPickerAction == null) {
            fPlotPickerAction = new MJAbstractAction(ArrayUtils.getResource("menu.picker")) {
                public void actionPerformed(ActionEvent xEvent)  {
                    firePlotPickerRequested();
                }
            };
        }
    }

    public void removePlotPickerOpener(PlotPickerOpener opener)
    {
        fPlotPickerOpeners.remove(opener);
    }

    private void setValueColumnRenderer(ItTableCellRenderer aRenderer)
    {
        try {
            // The column is found by its localized header text. JTable.getColumn throws if no
            // column has that identifier, and then the catch skips both the renderer and the
            // repaint.
            this.getColumn(WorkspaceResources.getBundle().getString("fieldname.value")).setCellRenderer(aRenderer);
            this.repaint();
        } catch (Exception e) {
            // We can throw away exceptions-- the worst case is that the format renderer
            // doesn't get set and it won't get used.
        }
    }

    /**
     * Refresh the popup menu based on the current object-specific actions. This method
     * should be called whenever the user selects a variable or if the object-specific
     * actions change for the currently selected variable.
     */
    private void refreshObjectSpecificPopup()
    {
        MJPopupMenu xPopup = getSelectionPopupMenu();
        // Any other popup type, including null, leaves the menu untouched.
        if ((xPopup == null) || !(xPopup instanceof WorkspaceSelectionPopupMenu)) {
            return;
        }

        WorkspaceSelectionPopupMenu xSelectionPopup = (WorkspaceSelectionPopupMenu) xPopup;
        // Resets the menu to its base entries so that the entries added below do not pile up on
        // repeated refreshes.
        xSelectionPopup.reinitialize(this);

        // Needs fGraphingActions to be non-null, and both callers assign it just before calling.
        // More Plots and the picker entry appear only when at least one graphing action applies.
        if (fGraphingActions.length > 0) {
            xSelectionPopup.addSeparator();
            for (MJAbstractAction action : fGraphingActions) {
                xSelectionPopup.add(action);
            }
            xSelectionPopup.addSeparator();
            xSelectionPopup.add(fMorePlotsAction);
            if (fPlotPickerAction != null) {
                xSelectionPopup.add(fPlotPickerAction);
            }
        }

        if (fObjectActions != null && fObjectActions.length > 0) {
            xSelectionPopup.addSeparator();
            for (MJAbstractAction action : fObjectActions) {
                 // A class action named "-" becomes a menu separator rather than a menu item.
                 if (action.getName().equals("-")) {
                     xSelectionPopup.addSeparator();
                 } else {
                     xSelectionPopup.add(action);
                 }
            }
        }
    }

    public void setDefaultAction(MJAbstractAction action)
    {
        super.setDefaultAction(action);

        // The default action was changed -- the popup menu needs to be reset.
        WorkspaceSelectionPopupMenu menu = new WorkspaceSelectionPopupMenu(this);
        menu.addSeparator();
        setSelectionPopupMenu(menu);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        super.valueChanged(e);

        // Events marked as still adjusting, such as those fired during a mouse drag, are ignored,
        // so the action lookups run once when the selection settles.
        if (!e.getValueIsAdjusting()) {
            // Rows come in the order they were selected, and that order carries through to the
            // names and classes passed to the factories.
            final int[] selectedRows = getSelectedRowsChron();

            fGraphingActions = GraphingActionFactory.getGraphingActions(getVariableNames(selectedRows),
                                                                               false);

            fObjectActions = MatlabClassActionFactory.getClassActions(
                                getVariableNames(selectedRows),
                                getVariableClasses(selectedRows));

            refreshObjectSpecificPopup();

            if (fGraphicListener != null) {
                for (ListSelectionListener listener: fGraphicListener) {
                    // Graphable listeners get the original event, after the popup already reflects
                    // the new selection.
                    listener.valueChanged(e);
                }
            }
        }
    }

    public void graphingActionsChanged()
    {
        // Only the graphing actions are rebuilt; the class actions depend on the selection, which
        // has not changed.
        final int[] selectedRows = getSelectedRowsChron();

        fGraphingActions = GraphingActionFactory.getGraphingActions(getVariableNames(selectedRows),
                                                                           false);

        refreshObjectSpecificPopup();

        for (ListSelectionListener listener: fGraphicListener) {
            // A synthetic event spans every row. For example, 10 rows give indices 0 to 9, and an
            // empty table gives 0 to -1.
            listener.valueChanged(new ListSelectionEvent(this, 0, getRowCount() - 1, false));
        }

    }

    public MJAbstractAction getAction(int aActionType)
    {
        // Action types the superclass knows take priority. Only when it returns null are the codes
        // below mapped to this table's own actions.
        MJAbstractAction action = super.getAction(aActionType);

        if (action == null) {
            switch(aActionType) {
            case 100:
                action = fSaveAsAction;
                break;
            case 110:
                action = fImportFileAction;
                break;
            case 120:
                action = fSaveAction;
                break;
            case 130:
                action = fPageSetupAction;
                break;
            case 140:
                action = fPrintAction;
                break;
            case 200:
                action = fImportClipboardAction;
                break;
            default:
                // For any unmapped code the null from the superclass is returned.
                return action;
            }
        }

        return action;
    }

    public DropTargetListener getDropTargetListener()
    {
        return fDropTargetListener;
    }

    /*
     * Construct the names of the variables for the given rows as variableName.fieldname.
     */
    private String[] getVariableNames(int[] rows)
    {
        String[] names = new String[rows.length];

        for (int i = 0; i < rows.length; i++) {
            // The name is the variable, a dot, then the row's primary field value. For example,
            // variable "s" with field "a" gives "s.a".
            names[i] = fVariable + '.' + getModel().getValueAt(rows[i], getPrimaryFieldIndex());
        }

        if ((names.length > 0) && (names[0] == null)) {
            return com.mathworks.util.ArrayUtils.EmptyObjects.STRING;
        }

        return names;
    }


    /**
     * This method is used to construct popup menu actions in the superclass.
     * @return An array of AbstractAction's
     */
    public MJAbstractAction[] getAdditionalOpeningActions()
    {
        MJAbstractAction[] array;
        final String[] classes = getGraphableClasses();
        // Class lookup uses the current selection, so the count is the number of selected rows.
        final int count = classes.length;

        // The tool action is offered only when exactly one row is selected and its class is a
        // timeseries type; otherwise the shared empty array comes back.
        if ((count == 1) && WorkspaceCommands.isTimeseriesType(classes[0])) {
                array = new MJAbstractAction[]{
                        new ActionUtils.OpenTsToolAction(new WorkspaceTableActionProvider()),
                };
        } else {
            array = sEmptyAbstractAction;
        }

        return array;
    }

    private void createWorkspaceActions()
    {
        // One provider backs all of these actions, so each of them acts on this table and its
        // variable.
        final WorkspaceTableActionProvider provider = new WorkspaceTableActionProvider();
        fSaveAsAction = new ActionUtils.SaveAsAction(provider);
        fImportClipboardAction = new ActionUtils.ImportClipboardAction(provider);
        fImportFileAction = new ActionUtils.ImportFileAction(provider);
        fMorePlotsAction = new ActionUtils.MorePlotsAction(provider);

        fSaveAction = ArrayUtils.getSaveAction(fVariable, provider);
        fPrintAction = new ArrayUtils.PrintAction(provider);
        fPageSetupAction = new ArrayUtils.PageSetupAction(provider);
        // Do not create open action.
    }

    public Action getSaveAction()
    {
        return fSaveAction;
    }

    private String[] getVariableDims(int [] rows)
    {
        String xClasses[] = new String[rows.length];
        for (int i = 0; i < xClasses.length; i++) {
            // Model column 2 is read as the size text; the cast throws if that cell is not a
            // String.
            xClasses[i] = (String)(String)getModel().getValueAt(rows[i], 2);
        }
        return xClasses;
    }

    private String[] getVariableClasses(int[] rows)
    {
        String xClasses[] = new String[rows.length];
        for (int i = 0; i < xClasses.length; i++) {
            // Model column 4 is read as the class name, with the same String requirement.
            xClasses[i] = (String)(String)getModel().getValueAt(rows[i], 4);
        }
        return xClasses;
    }

    //
    // Methods declared in IGraphableInfoProvider.java
    //
    public String[] getGraphableNames()
    {
        // Each call reads the current selection, so these results follow the selection rather than
        // being cached.
        return getVariableNames(this.getSelectedRowsChron());
    }

    public String[] getGraphableClasses()
    {
        return getVariableClasses(this.getSelectedRowsChron());
    }

    public Action getPlotPickerAction()
    {
        // Null until addPlotPickerOpener has run at least once.
        return fPlotPickerAction;
    }

    public String[] getGraphableSizes()
    {
        return  getVariableDims(this.getSelectedRowsChron());
    }

    public Action getMorePlotsAction()
    {
        return fMorePlotsAction;
    }

    public void addGraphableSelectionListener(ListSelectionListener xListener)
    {
        fGraphicListener.add(xListener);
    }
    public void removeGraphableSelectionListener(ListSelectionListener xListener)
    {
        fGraphicListener.remove(xListener);
    }
    //
    // end of methods declared in IGraphableInfoProvider.java
    //

    private class ItTableCellRenderer extends DefaultTableCellRenderer
    {
        private Formatter iFormatter;

        ItTableCellRenderer(FormatIdentifier id)
        {
            // The formatter is fetched once, so changing the format means building a new renderer,
            // as setFormat does.
            iFormatter = id.getFormatter();
        }

        public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aIsSelected,
                                                       boolean aHasFocus, int aRow, int aColumn)
        {
            String fmtVal = iFormatter.format(aValue);
            // The formatted text is drawn by the table's default Object renderer, so selection and
            // focus styling stay the same as in other cells.
            Component comp = WorkspaceLikeTable.this.getDefaultRenderer(Object.class).getTableCellRendererComponent(aTable,
                                                                                fmtVal, aIsSelected, aHasFocus, aRow, aColumn);

            // Values starting with "<" are shown in italics.
            if (fmtVal instanceof String && ((String)fmtVal).startsWith("<")) {
                Font f = comp.getFont();
                // Italic is added on top of bold, so bold text stays bold.
                if (!f.isBold()) {
                    comp.setFont(f.deriveFont(Font.ITALIC));
                }
                else {
                    comp.setFont(f.deriveFont(Font.BOLD | Font.ITALIC));
                }
            }
            return comp;
        }
    }

    //
    // Methods declared in UpdatableData.java
    //

    public void updateData()
    {
        if (fUpdatableData != null) {
            fUpdatableData.updateData();
        }
    }

    public void setFormat(FormatIdentifier id)
    {
        // Each call installs a new renderer on the value column and repaints; if that column
        // cannot be found, the format is silently not applied.
        setValueColumnRenderer(new ItTableCellRenderer(id));
    }

    //
    // Methods declared in IPrintingOpProvider.java
    //
    public Action getPrintAction()
    {
        return fPrintAction;
    }

    public Action getPrintSelectionAction()
    {
        // Printing a selection is not offered, so null is returned.
        return null;
    }

    public Action getPageSetupAction()
    {
        return fPageSetupAction;
    }
    //
    // end of methods declared in IPrintingOpProvider
    //

    //
    // Methods declared in IClipboardOpProvider
    //
    public Action getCopyAction()
    {
        // The copy action comes from the superclass; cut and the two paste variants return null.
        return fCopyingAction;
    }
    public Action getCutAction()
    {
        return null;
    }
    public Action getPasteAction()
    {
        return null;
    }
    public Action getExcelPasteAction()
    {
        return null;
    }
    //
    // end of methods declared in IClipboardOpProvider
    //

    /**
     * Common class for the actions
     */

    private class WorkspaceTableActionProvider implements ActionUtils.ActionProvider, ArrayUtils.PrintActionProvider, ArrayUtils.SaveActionProvider
    {

        public void registerWithInputAndActionMaps(final MJAbstractAction action)
        {
            // These callbacks let the shared action classes reach the enclosing table instead of
            // holding a table reference of their own.
            WorkspaceLikeTable.this.registerWithInputAndActionMaps(action);
        }

        public JTable getTable()
        {
            return WorkspaceLikeTable.this;
        }

        /**
         * Kept empty on purpose; plot-picker requests from this table go through the registered
         * openers instead.
         */
        public void openPlotPicker()
        {
            //empty Plot picker doesn't do anything from Workspace browser.
        }

        public void print()
        {
            // The page header is the titled variable name, a tab, then the page label followed by
            // a space.
            WorkspacePrinter.print(WorkspaceLikeTable.this,
                                   ArrayUtils.getResource("printing.pageTitle", fVariable) + "\t" +
                                   ArrayUtils.getResource("printing.header.pg") + " ");
        }

        public void pageSetup()
        {
            PrintUtils.showPageSetupDialog(ArrayUtils.getResource("printing.pageTitle"));
        }

        public void printSelection()
        {
            // Only raises an error when assertions are enabled; otherwise the call does nothing.
            assert false : "WorkspaceLikeTable does not support print selection-- the action should not be enabled.";
        }

        public java.awt.Component getComponentForDialog()
        {
            // Dialogs are parented on the enclosing table.
            return getTable();
        }

        public String[] getVariableNamesForSelectedRows()
        {
            // Matches getGraphableNames, giving "variable.field" names for the rows in the order
            // they were selected.
            return getVariableNames(WorkspaceLikeTable.this.getSelectedRowsChron());
        }
    }
}
