/*
 * Shows workspace variables as a record-list table, with a formatted value column, a selection
 * popup menu, drag and drop, and save, import and print actions. A selection change flows through
 * valueChanged, which rebuilds the class-specific actions, refreshes the popup once the selection
 * settles, and forwards the event to registered graphing listeners. Names, sizes and classes of
 * the selected rows are read from fixed model columns. These reads serve the graphing info
 * interface and the inner action provider. Plot-picker openers and graphing listeners are kept in
 * lists, and the popup is rebuilt from them and from fObjectActions on each refresh.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger;
import com.mathworks.mlwidgets.graphics.PlotPickerOpener;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mlwidgets.workspace.graphics.IGraphingActionListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.recordlist.RecordlistTableModel;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.Component;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class WorkspaceTable extends RecordlistTable implements IWorkspaceActionProvider, IGraphableInfoProvider, IGraphingActionListener, IPlotPickerDisplayTrigger {

    private static final FormatIdentifier DEFAULT_FORMAT_ID = FormatIdentifier.getDefaultInstance();
    private MJAbstractAction fSaveAsAction = null;
    private MJAbstractAction fImportClipboardAction = null;
    private MJAbstractAction fImportFileAction = null;
    private MJAbstractAction fSaveWorkspaceAction = null;
    private MJAbstractAction fPageSetupAction = null;
    private MJAbstractAction fPrintAction = null;
    /**
     * Replaced on every selection event by valueChanged. It is read by refreshObjectSpecificPopup,
     * where an action named "-" becomes a separator.
     */
    protected MJAbstractAction[] fObjectActions = null;
    protected MJAbstractAction fCatalogAction = null;
    /**
     * Stays null until the first plot-picker opener is added, so the popup omits the picker item
     * before then.
     */
    private MJAbstractAction fPlotPickerAction = null;
    private ArrayList<PlotPickerOpener> fPlotPickerOpeners = new ArrayList<PlotPickerOpener>();
    private DropTargetListener fDropTargetListener = null;

    public WorkspaceTable(final IRecordlistModel aModel) {
        this(new RecordlistTableModel(aModel), null);
    }

    public WorkspaceTable(final IRecordlistModel aModel, final String aActionsKey) {
        this(new RecordlistTableModel(aModel), aActionsKey);
    }

    /**
     * Both public constructors wrap the record model here. The column renderer is set after super,
     * because the value column it looks up is created there. The popup gets a trailing separator
     * so later sections stay visually apart.
     */
    private WorkspaceTable(RecordlistTableModel aModel, String aActionsKey) {
        super(aModel, aActionsKey);

        ActionUtils.changePreexistingActions(fCreationAction, fOpeningAction, fDeletionAction);
        createWorkspaceActions();
        setFormat(DEFAULT_FORMAT_ID);

        WorkspaceSelectionPopupMenu topSection = new WorkspaceSelectionPopupMenu(this);
        topSection.addSeparator();
        this.setSelectionPopupMenu(topSection);

        // The listener stored here and the one registered with the DropTarget are separate
        // instances. getDropTargetListener returns the stored one.
        fDropTargetListener = new WorkspaceDnDListener(this, this);
        new DropTarget(this, new WorkspaceDnDListener(this, this));
        this.enableDragHandling(true);
    }

    private void firePlotPickerRequested() {
        for (PlotPickerOpener opener : fPlotPickerOpeners) {
            opener.openPlotPicker();
        }
    }

    /**
     * The picker action is created once, on the first opener. Removing every opener later keeps
     * the action, and firing it then loops over an empty list.
     */
    public void addPlotPickerOpener(PlotPickerOpener aOpener) {

        fPlotPickerOpeners.add(aOpener);

        if (fPlotPickerAction == null) {
            fPlotPickerAction = new MJAbstractAction(ArrayUtils.getResource("menu.picker")) { //$NON-NLS-1$

                public void actionPerformed(ActionEvent aE) {
                    firePlotPickerRequested();
                }
            };
        }
    }

    public void removePlotPickerOpener(PlotPickerOpener aOpener) {
        fPlotPickerOpeners.remove(aOpener);
    }

    /**
     * Any exception from the column lookup or the renderer call is caught and ignored. In that
     * case the value column keeps its previous renderer.
     */
    private void setValueColumnRenderer(ItTableCellRenderer aRenderer) {
        try {
            this.getColumn(WorkspaceResources.getBundle().getString("fieldname.value")).setCellRenderer(aRenderer); //$NON-NLS-1$
            this.repaint();
        } catch (Exception e) {
        }
    }
    
    /**
     * Rebuilds the popup in a fixed order: the reinitialized base items, then graphing actions,
     * the picker and the catalog action, then object actions. The graphing block appears only when
     * the factory returns at least one action for the given names. pack is called at the end so
     * the menu resizes to its new items.
     */
    protected void refreshObjectSpecificPopup(String[] aArrayNames) {

        MJPopupMenu topSection = getSelectionPopupMenu();
        if (topSection == null || !(topSection instanceof WorkspaceSelectionPopupMenu)) {
            return;
        }

        WorkspaceSelectionPopupMenu selectionPopup = (WorkspaceSelectionPopupMenu) topSection;
        selectionPopup.reinitialize(this);

        if (aArrayNames != null && aArrayNames.length > 0) {
            MJAbstractAction[] graphingActions = GraphingActionFactory.getGraphingActions(aArrayNames, true);
            if (graphingActions.length > 0) {
                selectionPopup.addSeparator();
                for (final MJAbstractAction action : graphingActions) {
                    selectionPopup.add(action);
                }
                if (fPlotPickerAction != null) {
                    selectionPopup.add(fPlotPickerAction);
                }
                selectionPopup.addSeparator();
                selectionPopup.add(fCatalogAction);
            }
        }

        if (fObjectActions != null && fObjectActions.length > 0) {

            selectionPopup.addSeparator();

            for (final MJAbstractAction action : fObjectActions) {
                if (action.getName().equals("-")) { //$NON-NLS-1$
                    selectionPopup.addSeparator();
                } else {
                    selectionPopup.add(action);
                }
            }
        }
        selectionPopup.pack();
    }

    /**
     * Installs a freshly built popup, which drops any graphing or object items until the next
     * refreshObjectSpecificPopup.
     */
    @Override
    public void setDefaultAction(MJAbstractAction defaultAction) {

        super.setDefaultAction(defaultAction);
        WorkspaceSelectionPopupMenu selectionPopup = new WorkspaceSelectionPopupMenu(this);
        selectionPopup.addSeparator();
        this.setSelectionPopupMenu(selectionPopup);
    }
    private List<ListSelectionListener> fGraphicListener = new Vector<ListSelectionListener>();

    /**
     * Class actions are recomputed on every event, even while the selection is still adjusting.
     * The popup rebuild and repaint wait until adjusting ends, to avoid rebuilding the menu during
     * a drag-select. Graphing listeners receive every event, adjusting or not.
     */
    public void valueChanged(ListSelectionEvent e) {

        super.valueChanged(e);

        int[] selectedRows = getSelectedRowsChron();
        fObjectActions = MatlabClassActionFactory.getClassActions(getVariableNames(selectedRows), getVariableClasses(selectedRows));

        if (!e.getValueIsAdjusting()) {
            refreshObjectSpecificPopup(getVariableNames(selectedRows));
            this.repaint();
        }

        if (fGraphicListener != null) {
            for (ListSelectionListener listener : fGraphicListener) {
                listener.valueChanged(e);
            }
        }

    }

    /**
     * Graphing listeners get a synthetic event spanning rows 0 to getRowCount() - 1. With an empty
     * table, that span is 0 to -1.
     */
    public void graphingActionsChanged() {
        refreshObjectSpecificPopup(getVariableNames(getSelectedRowsChron()));
        for (ListSelectionListener listener : fGraphicListener) {
            listener.valueChanged(new ListSelectionEvent(this, 0, getRowCount() - 1, false));
        }
    }

    /**
     * Codes the superclass does not resolve fall back to the workspace actions below. For example,
     * code 140 gives fPrintAction. A code matched by neither returns null.
     */
    public MJAbstractAction getAction(final int aAction) {
        MJAbstractAction action = super.getAction(aAction);

        if (action == null) {
            switch (aAction) {
                case 110:
                    action = fImportFileAction;
                    break;
                case 200:
                    action = fImportClipboardAction;
                    break;
                case 130:
                    action = fPageSetupAction;
                    break;
                case 140:
                    action = fPrintAction;
                    break;
                case 100:
                    action = fSaveAsAction;
                    break;
                case 120:
                    action = fSaveWorkspaceAction;
                    break;
            }
        }

        return action;
    }

    public final DropTargetListener getDropTargetListener() {
        return fDropTargetListener ;
    }

    /**
     * Names come from the primary field column, one per requested row, in the order the rows are
     * given. An empty rows array gives an empty names array.
     */
    public final String[] getVariableNames(final int[] aRows) {
        String[] names = new String[aRows.length];
        for (int i = 0; i < aRows.length; i++) {
            names[i] = (String) getModel().getValueAt(aRows[i], getPrimaryFieldIndex());
        }
	// If this pulled up a blank row below the last row, just return an empty array
	if (names.length > 0 && names[0] == null) {
	    return com.mathworks.util.ArrayUtils.EmptyObjects.STRING;
	}
	return names;
    }

    /**
     * A TS tool action is offered only when exactly one row is selected and its class is a
     * timeseries type. Otherwise the method returns an empty array rather than null.
     */
    MJAbstractAction[] getAdditionalOpeningActions() {
        String[] classes = this.getGraphableClasses();
        if (classes.length == 1 && WorkspaceCommands.isTimeseriesType(classes[0])) {
            return new MJAbstractAction[]{new ActionUtils.OpenTsToolAction(new WorkspaceTableActionProvider())};
        } else {
            return new MJAbstractAction[]{};
        }
    }

    /**
     * Every action shares one provider, which resolves the table and the selected variable names
     * when the action runs, not when it is created.
     */
    private void createWorkspaceActions() {
        WorkspaceTableActionProvider actionProvider = new WorkspaceTableActionProvider();
	fSaveAsAction = new ActionUtils.SaveAsAction(actionProvider);
	fImportClipboardAction = new ActionUtils.ImportClipboardAction(actionProvider);
	fImportFileAction = new ActionUtils.ImportFileAction(actionProvider);
	fSaveWorkspaceAction = new SaveWorkspaceAction(actionProvider);
        fPrintAction = new ActionUtils.BaseAction("print", "Print", actionProvider) { //$NON-NLS-1$ //$NON-NLS-2$
                public void actionPerformed(final ActionEvent aEvt) {
                    WorkspacePrinter.print(WorkspaceTable.this);
                }
            };
        fPageSetupAction = new ActionUtils.BaseAction("show-page-setup", "PageSetup", actionProvider) { //$NON-NLS-1$ //$NON-NLS-2$

                public void actionPerformed(final ActionEvent aEvt) {
                    WorkspacePrinter.pageSetup();
                }
            };
        fCatalogAction = new ActionUtils.MorePlotsAction(actionProvider);
    }

    /**
     * Adapts this table to the provider interface, so the actions can register key bindings and
     * read the current selection.
     */
    private class WorkspaceTableActionProvider implements ActionUtils.ActionProvider {

        public void registerWithInputAndActionMaps(MJAbstractAction aAction) {
            WorkspaceTable.this.registerWithInputAndActionMaps(aAction);
        }

        public JTable getTable() {
            return WorkspaceTable.this;
        }

        public String[] getVariableNamesForSelectedRows() {
            return WorkspaceTable.this.getVariableNames(WorkspaceTable.this.getSelectedRowsChron());
        }
    }

    /**
     * Enabled state depends only on whether the table has rows, not on which rows are selected. It
     * is rechecked on each selection event.
     */
    private class SaveWorkspaceAction extends ActionUtils.BaseAction implements ListSelectionListener {

	SaveWorkspaceAction(ActionUtils.InputMapActionProvider aActionProvider) {
	    super("save-workspace", "WorkspaceSaveWorkspace", aActionProvider); //$NON-NLS-1$ //$NON-NLS-2$
	    this.setName(WorkspaceResources.getSaveWorkspaceLabel());
            // Requires the selection model to exist, which holds here because
            // createWorkspaceActions runs after super.
            WorkspaceTable.this.getSelectionModel().addListSelectionListener(this);
            // The null event sets the initial enabled state before any selection occurs. The
            // handler never reads the event.
            valueChanged(null);
	}

        public void actionPerformed(final ActionEvent aEvt) {
            WorkspaceCommands.saveAllVariables(ActionUtils.getContainingFrame(WorkspaceTable.this));
        }

	public void valueChanged(final ListSelectionEvent aEvt) {
	    setEnabled(WorkspaceTable.this.getRowCount() != 0);
	}
    }

    /**
     * Sizes are read from model column 2 and returned in row order. Unlike getVariableNames, there
     * is no empty-row check.
     */
    public final String[] getVariableDims(final int[] aRows) {

        String[] dims = new String[aRows.length];

        for (int i = 0; i < aRows.length; i++) {
            dims[i] = (String) getModel().getValueAt(aRows[i], 2);
        }
        return dims;
    }

    /**
     * Classes are read from model column 4. The result feeds MatlabClassActionFactory together
     * with the names, index for index.
     */
    public final String[] getVariableClasses(final int[] aRows) {

        String[] classes = new String[aRows.length];

        for (int i = 0; i < aRows.length; i++) {
            classes[i] = (String) getModel().getValueAt(aRows[i], 4);
        }

        return classes;

    }

    public String[] getGraphableNames() {
        return getVariableNames(getSelectedRowsChron());
    }

    public String[] getGraphableClasses() {
        return getVariableClasses(getSelectedRowsChron());
    }

    public String[] getGraphableSizes() {
        return getVariableDims(getSelectedRowsChron());
    }

    public MJAbstractAction getMorePlotsAction() {
        return fCatalogAction;
    }

    public MJAbstractAction getPlotPickerAction() {
        return fPlotPickerAction;

    }

    /**
     * Listeners in this list receive every selection event from valueChanged, plus the synthetic
     * full-range event from graphingActionsChanged.
     */
    public void addGraphableSelectionListener(ListSelectionListener aListener) {
        fGraphicListener.add(aListener);
    }

    public void removeGraphableSelectionListener(ListSelectionListener aListener) {
        fGraphicListener.remove(aListener);
    }

    /**
     * Formats each value and then delegates to the table's default Object renderer. That renderer
     * resets colours and font, so styling left over from a previous cell does not carry into this
     * one.
     */
    private class ItTableCellRenderer extends DefaultTableCellRenderer {

        private Formatter iFormatter;

        ItTableCellRenderer(FormatIdentifier aFormat) {
            // The formatter is fixed when the renderer is built. A new format takes effect only
            // through setFormat, which installs a new renderer.
            iFormatter = aFormat.getFormatter();
        }

        public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aIsSelected, boolean aHasFocus, int aRowIndex, int aColumnIndex) {

            Object value = iFormatter.format(aValue);
            //use our delegate to get the parent class rendere component, which resets all the properties to a neutral default
            Component c = WorkspaceTable.this.getDefaultRenderer(Object.class).getTableCellRendererComponent(aTable, value, aIsSelected, aHasFocus, aRowIndex, aColumnIndex);

            //its a bit of magic, but if something starts with a <, then italicize it (bold italic if already bold).
            if (value instanceof String && ((String) value).startsWith("<")) { //$NON-NLS-1$
                Font f = c.getFont();
                // Italic is added to the existing style. A bold cell becomes bold italic, and a
                // plain cell becomes italic.
                if (!f.isBold()) {
                    c.setFont(f.deriveFont(Font.ITALIC));
                } else {
                    c.setFont(f.deriveFont(Font.BOLD | Font.ITALIC));
                }
            }
            return c;
        }
    }

    /**
     * Only starts the whos query. This method does not change the table rows itself.
     */
    public void refresh() {
        MatlabWorkspaceListener.startWhosQuery();
    }

    /**
     * Each call builds a new renderer for the value column and repaints the table. The constructor
     * calls it with the default format.
     */
    public void setFormat(FormatIdentifier aFormat) {

        setValueColumnRenderer(new ItTableCellRenderer(aFormat));
    }
}
