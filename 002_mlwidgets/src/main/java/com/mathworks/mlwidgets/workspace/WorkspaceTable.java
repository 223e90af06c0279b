/*
 * Shows workspace variables in a Swing table built on a recordlist table, and adds workspace
 * commands (save, import, clear, print), a formatted value column, drag-and-drop and
 * selection-driven popup menus. The constructors wrap the model, restyle the inherited actions,
 * create the workspace actions, and install the renderer, the popup and drop handling. Each
 * selection change rebuilds the graphing and class-specific actions from the name, size and class
 * columns of the selected rows. It then rebuilds the popup and forwards the event to the
 * registered graphable listeners. Callers reach the commands by integer id through getAction, and
 * the superclass is asked first.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.util.ArrayUtils;
import com.mathworks.widgets.action.AbstractOpenAction;
import com.mathworks.widgets.action.AbstractPageSetupAction;
import com.mathworks.widgets.action.AbstractPasteAction;
import com.mathworks.widgets.action.AbstractPrintAction;
import com.mathworks.widgets.action.AbstractSaveAction;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.recordlist.RecordlistTableModel;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class WorkspaceTable extends RecordlistTable implements IWorkspaceActionProvider, 
                                                               IGraphableInfoProvider {
    /**
     * Prefix that is joined with image file names and resolved as a class resource through
     * getImageURL.
     */
    private static final String RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";
    
    /**
     * Format used for the value column until setFormat installs a renderer for another identifier.
     */
    private static final FormatIdentifier DEFAULT_FORMAT_ID = 
        FormatIdentifier.getDefaultInstance();
         
    /**
     * Plot catalog dialog, obtained the first time More Plots runs and reused after that.
     */
    protected PlotCatalog fMorePlotsDlg = null;
    
    private MJAbstractAction fSaveAsAction = null;
    private MJAbstractAction fImportClipboardAction = null;
    private MJAbstractAction fImportFileAction = null;
    private MJAbstractAction fClearWorkspaceAction = null;
    private MJAbstractAction fSaveWorkspaceAction = null;
    private MJAbstractAction fPageSetupAction = null;
    private MJAbstractAction fPrintAction = null;
    
    /**
     * Reassigned by valueChanged on every selection change; refreshObjectSpecificPopup reads their
     * lengths, so both stay null until the first selection event.
     */
    protected MJAbstractAction[] fGraphingActions = null;
    protected MJAbstractAction[] fObjectActions = null;
    protected MJAbstractAction fMorePlotsAction = null;
    
    private DropTargetListener fDropTargetListener = null;
    
    /**
     * Listeners told about each selection change after the popup has been rebuilt; the Vector
     * synchronizes add and remove.
     */
    private List<ListSelectionListener> fGraphicListener = new Vector<ListSelectionListener>();
    
    /**
     * Printer obtained on first use and shared by printCustom and pageSetup.
     */
    private WorkspacePrinter fPrinter;
    
    public WorkspaceTable(final IRecordlistModel recordlistModel) {
        this(new RecordlistTableModel(recordlistModel));
    }

    public WorkspaceTable(final IRecordlistModel recordlistModel, final String useName) {
        this(new RecordlistTableModel(recordlistModel), useName);
    }
    
    public WorkspaceTable(final RecordlistTableModel recordlistModel) {
        this(recordlistModel, null);
    }
    
    /**
     * The order matters: changePreexistingActions restyles actions that the superclass constructor
     * created, and getAction can return workspace actions only after createWorkspaceActions has
     * filled the fields.
     */
    public WorkspaceTable(final RecordlistTableModel recordlistModel, final String useName) {
        super(recordlistModel, useName);
        changePreexistingActions();
        createWorkspaceActions();

        // Swaps the value column renderer for one that formats through the default format
        // identifier.
        setValueColumnRenderer(new ItTableCellRenderer(DEFAULT_FORMAT_ID));
        
        // The popup gets this table as its action provider.
        final WorkspaceSelectionPopupMenu pMenu = new WorkspaceSelectionPopupMenu(this);
        pMenu.addSeparator(); // just clean edges
        this.setSelectionPopupMenu(pMenu);

        // Enable to drag and drop between tables
        fDropTargetListener = new WorkspaceDnDListener(this, this);
        // The listener returned by getDropTargetListener and the one bound to this table's
        // DropTarget are separate instances.
        final WorkspaceDnDListener listener = new WorkspaceDnDListener(this, this);
        // The DropTarget constructor registers itself on this component, so the table holds it and
        // the local is not read again.
        final DropTarget dropTarget = new DropTarget(this, listener);

        enableDragHandling(true);
    }
    
    /**
     * Finds the column by its localized header text, and getColumn throws when no column has that
     * header. The catch absorbs that and keeps the old renderer. The repaint makes cells already
     * drawn pick up the new format.
     */
    private void setValueColumnRenderer(final ItTableCellRenderer renderer) {
    	try {
    		final ResourceBundle bundle = WorkspaceResources.getBundle();
    		getColumn(bundle.getString("fieldname.value")).setCellRenderer(renderer);
    		repaint();
    	} catch (Exception ex) {
    		// value column not available; keep the current renderer
    	}
    }
    
    /**
     * Rebuilds the tail of the selection popup. reinitialize resets it, then the graphing actions
     * and More Plots go in, then the class actions, with a separator before each non-empty group.
     * Returns without change when there is no popup or it is of another type.
     */
    protected void refreshObjectSpecificPopup() {
        final MJPopupMenu pMenu = getSelectionPopupMenu();
        if (pMenu == null || !(pMenu instanceof WorkspaceSelectionPopupMenu)) {
            return;
        }
        
        final WorkspaceSelectionPopupMenu menu = (WorkspaceSelectionPopupMenu) pMenu;
        menu.reinitialize(this); // get rid of graph entry listeners
        // Dereferences the action arrays, so valueChanged must have assigned them before this
        // runs.
        if (fGraphingActions.length > 0) {
        	menu.addSeparator();
            for (int i = 0; i < fGraphingActions.length; ++i)
                menu.add(fGraphingActions[i]);
            
            menu.add(fMorePlotsAction);
        }
        if (fObjectActions.length > 0) {
            menu.addSeparator();
            for (int i = 0; i < fObjectActions.length; ++i) {
                final MJAbstractAction action = fObjectActions[i];
                // A class action named "-" stands for a separator, so the actions [a, "-", b] give
                // a, a separator, then b.
                if(!action.getName().equals("-")) {
                    menu.add(action);
                }
                else {
                    menu.addSeparator();
                }
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.widgets.recordlist.RecordlistTable#setDefaultAction(com.mathworks.mwswing.MJAbstractAction)
     */
    public void setDefaultAction(final MJAbstractAction action) {
        // Installs a fresh popup after the default action changes; the graph and class entries
        // return on the next selection change.
        super.setDefaultAction(action);
        final WorkspaceSelectionPopupMenu pMenu = new WorkspaceSelectionPopupMenu(this);
        pMenu.addSeparator(); // just clean edges
        this.setSelectionPopupMenu(pMenu);
    }
    
    /**
     * Responds to selections by updating the graphing and class-specific method installation.
     * @param e details about the selection(s)
     */
    public void valueChanged(final ListSelectionEvent e) {
        // make sure the selection is right
        super.valueChanged(e);
        
        // initialize the actions
        final int[] rows = getSelectedRowsChron();
        // Rows come in the order they were selected, so the first variable picked leads every
        // array passed to both factories.
        fGraphingActions = GraphingActionFactory.getGraphingActions(getVariableNames(rows),
            getVariableDims(rows), getVariableClasses(rows), false);
        fObjectActions = MatlabClassActionFactory.getClassActions(getVariableNames(rows),
            getVariableClasses(rows));
        refreshObjectSpecificPopup();
        // Forwarded only after the actions and popup are current, so listeners that query
        // getGraphableNames see the new selection.
        if (fGraphicListener != null) {
            for (int i = 0; i < fGraphicListener.size(); ++i) {
                (fGraphicListener.get(i)).valueChanged(e);
            }
        }
    }
    
    
    /**
     * Opens the plot catalog for the variables selected at the time the action runs.
     */
    private class MorePlotsAction extends MJAbstractAction {
        MorePlotsAction() {
            final ResourceBundle xlator = WorkspaceResources.getBundle();
            setName(xlator.getString("menu.morePlots"));
            setTip(xlator.getString("tip.morePlots"));
        }
        
        public void actionPerformed(final ActionEvent e) {
            if (fMorePlotsDlg == null) {
                fMorePlotsDlg = PlotCatalog.getInstance();
            }
            
            // Sets the plotted variables on each run, so the reused dialog always reflects the
            // current selection.
            fMorePlotsDlg.setPlottedVars(getVariableNames(getSelectedRowsChron()));
            fMorePlotsDlg.show();
        }
    }
    
    
    /**
     * Superclass ids win: the workspace ids are checked only when the superclass returns null. For
     * example, an unclaimed id of 140 gives the print action, and an id outside the listed ones
     * returns null.
     */
    public MJAbstractAction getAction(final int id) {
        MJAbstractAction action = super.getAction(id);
        if (action == null) {
            switch (id) {
            case 100:
                action = fSaveAsAction;
                break;
            case 110:
                action = fImportFileAction;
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
            case 200:
                action = fImportClipboardAction;
                break;
            case 210:
                action = fClearWorkspaceAction;
                break;
            default:
            }
        }
        return action;
    }
    
    public DropTargetListener getDropTargetListener() {
        return fDropTargetListener;
    }
    
    /**
     * Passes the selected names in selection order. The frame may be null when the table is not
     * inside a Frame.
     */
    void saveAsSelection() {
        WorkspaceCommands.saveVariables(getVariableNames(getSelectedRowsChron()),
                           getContainingFrame());
    }
    
    /**
     * Only the first selected variable is opened, and nothing happens when the selection is empty.
     */
    private void openTSToolSelection() {
        final String[] selection = getVariableNames(getSelectedRowsChron());
        if (selection.length > 0) {
            WorkspaceCommands.openVariableInTSTool(selection[0], getContainingFrame());
        }
    }
    
    /**
     * Reads the primary field column of each row. When the first name is null, the shared empty
     * array is returned instead of a partial one, so rows [3] whose name cell is null give a
     * length of 0.
     */
    public String[] getVariableNames(final int[] rows) {
        final String[] names = new String[rows.length];
        for (int i = 0; i < rows.length; ++i) {
            names[i] = (String) (String) getModel().getValueAt(rows[i],
                getPrimaryFieldIndex());
        }
        
        // get around the weird Recordlist bug where an empty row is always returned
        if (names.length > 0 && names[0] == null) return ArrayUtils.EmptyObjects.STRING;
        return names;
    }
    
    /**
     * Restyles only the inherited actions that exist, each checked for null; the tip and icons
     * come from this package's resources.
     */
    private void changePreexistingActions() {
        final ResourceBundle xlator = WorkspaceResources.getBundle();
        if (fCreationAction != null) {
            fCreationAction.setTip(xlator.getString("tip.newVariable"));
            fCreationAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR
                + "variable_new.png")));
        }
        if (fOpeningAction != null) {
            fOpeningAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR
                + "array_editor_16.png")));
        }
        if (fDeletionAction != null) {
            fDeletionAction
                .setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_delete.png")));
        }
        
    }
    
    /**
     * Offers the time-series opener only when exactly one variable is selected and its class is a
     * timeseries type. Otherwise it returns an empty array, never null.
     */
    MJAbstractAction[] getAdditionalOpeningActions() {
        final String[] classtypes = getGraphableClasses();
        MJAbstractAction[] toReturn;
        if (classtypes.length == 1 && WorkspaceCommands.isTimeseriesType(classtypes[0])) {
            toReturn = new MJAbstractAction[] { new OpenTsToolAction() };
        } else {
            toReturn = new MJAbstractAction[0];
        }
        
        return toReturn;
    }

    /**
     * Resolves absolute resource paths against this class's loader.
     */
    private static URL getImageURL(final String resourceName) {
        return WorkspaceTable.class.getResource(resourceName);
    }
    
    /**
     * Print and page setup are anonymous subclasses that delegate to printCustom and pageSetup,
     * which subclasses may override.
     */
    private void createWorkspaceActions() {
        fSaveAsAction = new SaveAsAction();
        fImportClipboardAction = new ImportClipboardAction();
        fImportFileAction = new ImportFileAction();
        fClearWorkspaceAction = new ClearWorkspaceAction();
        fSaveWorkspaceAction = new SaveWorkspaceAction();
        fPrintAction = new AbstractPrintAction() {
            public void actionPerformed(final ActionEvent e) {
                printCustom();
            }
        };
        fPrintAction.setEnabled(true);
        fPageSetupAction = new AbstractPageSetupAction() {
            public void actionPerformed(final ActionEvent e) {
                pageSetup();
            }
        };

        
        fSaveWorkspaceAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR
            + "variable_save.png")));
        fImportFileAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR
            + "variable_import.png")));
        
        registerWithInputAndActionMaps(fClearWorkspaceAction);
        registerWithInputAndActionMaps(fImportClipboardAction);
        // The clipboard import is registered a second time so that Shift+Insert also triggers it,
        // on top of its default binding.
        registerWithInputAndActionMaps(fImportClipboardAction,
                                       KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.SHIFT_MASK));
        registerWithInputAndActionMaps(fImportFileAction);
        registerWithInputAndActionMaps(fSaveAsAction);
        registerWithInputAndActionMaps(fSaveWorkspaceAction);
        registerWithInputAndActionMaps(fPrintAction);
        
        
        // Built after the other actions; refreshObjectSpecificPopup and getMorePlotsAction both
        // hand this instance out.
        fMorePlotsAction = new MorePlotsAction();
    }
    
    
//  strangely enough this isn't provided by JTable
    private Frame getContainingFrame() {
        // Returns the top-level ancestor only when it is a Frame, so a table inside a JDialog, or
        // not yet added to a window, gives null as the dialog parent.
        final Container ancestor = getTopLevelAncestor();
        if (ancestor instanceof Frame) {
            return (Frame) ancestor;
        } else {
            return null;
        }
    }
    
    
    /**
     * Enabled only while at least one row is selected. The constructor subscribes to the selection
     * model and calls valueChanged(null) to set the initial state, and the event argument is never
     * read.
     */
    private class SaveAsAction extends MJAbstractAction implements ListSelectionListener {
        SaveAsAction() {
            super(WorkspaceResources.getBundle().getString("menu.saveAs"));
            setTip(WorkspaceResources.getBundle().getString("tip.saveAs"));
            setComponentName("WorkspaceSaveAs");
            WorkspaceTable.this.getSelectionModel().addListSelectionListener(this);
            valueChanged(null);
        }
        
        public void actionPerformed(final ActionEvent e) {
            saveAsSelection();
        }
        
        public void valueChanged(final ListSelectionEvent e) {
            setEnabled(WorkspaceTable.this.getSelectionModel().getMinSelectionIndex() != -1);
        }
        
    }
    
    
    /**
     * Static because it uses no table state; the import goes through WorkspaceCommands.
     */
    private static class ImportClipboardAction extends AbstractPasteAction {
        ImportClipboardAction() {
            setComponentName("WorkspaceImportClipboard");
            setEnabled(true);
        }
        
        public void actionPerformed(final ActionEvent e) {
            WorkspaceCommands.importDataFromClipboard();
        }
    }
    
    
    /**
     * clearKeyBinding runs before naming, so the inherited open shortcut is dropped and this
     * action gets no keystroke of its own from the superclass.
     */
    private class ImportFileAction extends AbstractOpenAction {
        ImportFileAction() {
            final ResourceBundle xlator = WorkspaceResources.getBundle();
            
            clearKeyBinding();
            setComponentName("WorkspaceImportFile");
            setName(xlator.getString("menu.loadDataFile"));
            setTip(xlator.getString("tip.loadDataFile"));
        }
        
        public void actionPerformed(final ActionEvent e) {
            WorkspaceCommands.importDataWithDialog(getContainingFrame());
        }
    }
    
    
    /**
     * Enabled from construction; the command receives the containing frame as its dialog parent.
     */
    private class ClearWorkspaceAction extends MJAbstractAction {
        ClearWorkspaceAction() {
            super(WorkspaceResources.getBundle().getString("menu.clearWorkspace"),
                new ImageIcon("/com/mathworks/mlwidgets/workspace/resources/variable_delete.png"));
            setTip(WorkspaceResources.getBundle().getString("tip.clearWorkspace"));
            setComponentName("WorkspaceClearWorkspace");
            setEnabled(true);
        }
        
        public void actionPerformed(final ActionEvent e) {
            WorkspaceCommands.clearAllVariables(true, getContainingFrame());
        }
        
        public void valueChanged(final ListSelectionEvent e) {
            setEnabled(getRowCount() != 0);
        }
    }
    
    
    /**
     * Enabled while the table has any rows. It is rechecked on each selection change and once at
     * construction through valueChanged(null).
     */
    private class SaveWorkspaceAction extends AbstractSaveAction implements ListSelectionListener {
        SaveWorkspaceAction() {
            setComponentName("WorkspaceSaveWorkspace");
            WorkspaceTable.this.getSelectionModel().addListSelectionListener(this);
            valueChanged(null);
        }
        
        public void actionPerformed(final ActionEvent e) {
            WorkspaceCommands.saveAllVariables(getContainingFrame());
        }
        
        public void valueChanged(final ListSelectionEvent e) {
            setEnabled(getRowCount() != 0);
        }
        
    }
    
    
    /**
     * Listed by getAdditionalOpeningActions only for a single selected timeseries variable, and
     * opens the first selected name.
     */
    private class OpenTsToolAction extends MJAbstractAction {
        OpenTsToolAction() {
            super(WorkspaceResources.getBundle().getString("menu.OpenTSTool"));
            setTip(WorkspaceResources.getBundle().getString("tip.OpenTSTool"));
            setComponentName("WorkspaceOpenTSTool");
        }
        
        public void actionPerformed(final ActionEvent e) {
            openTSToolSelection();
        }
    }

    /**
     * Reads model column 2 for each row; these strings feed the graphing factory as sizes.
     */
    public String[] getVariableDims(final int[] rows) {
        final String[] dims = new String[rows.length];
        for (int i = 0; i < rows.length; ++i) {
            dims[i] = (String) (String) getModel().getValueAt(rows[i],
                2);
        }
        return dims;
    }
    
    /**
     * Reads model column 4 for each row; these strings select both graphing and class actions.
     */
    public String[] getVariableClasses(final int[] rows) {
        final String[] classes = new String[rows.length];
        for (int i = 0; i < rows.length; ++i) {
            classes[i] = (String) (String) getModel().getValueAt(rows[i],
                4);
        }
        return classes;
    }

    /**
     * Each graphable query reads the current selection in selection order, so the names, sizes and
     * classes line up index by index.
     */
    public String[] getGraphableNames() {
        return getVariableNames(getSelectedRowsChron());
    }

    public String[] getGraphableSizes() {
        return getVariableDims(getSelectedRowsChron());
    }

    public String[] getGraphableClasses() {
        return getVariableClasses(getSelectedRowsChron());
    }

    public Action getMorePlotsAction() {
        return fMorePlotsAction;
    }
    
    /**
     * Listeners added here are called from valueChanged, after the popup has been refreshed.
     */
    public void addGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.add(listener);
    }
    
    public void removeGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.remove(listener);
    }
    
    /**
     * Formats the raw value, then delegates to the table's default Object renderer, so the
     * component returned is that renderer's and not this instance.
     */
    private class ItTableCellRenderer extends DefaultTableCellRenderer {
    	
    	private Formatter lFormatter;
		
		ItTableCellRenderer(final FormatIdentifier id) {
			super();
			lFormatter = id.getFormatter();
		}
		
		/**
		 * Formats the value and renders it with the table's default renderer.
		 */
		public Component getTableCellRendererComponent(final JTable table, final Object aValue, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			final String toSet = lFormatter.format(aValue);
			final Component toReturn = WorkspaceTable.this.getDefaultRenderer(Object.class).getTableCellRendererComponent(table, toSet, isSelected, hasFocus, row, column);
			
			// if it's a string representation of a suppressed value, change it's font to italic. We do this everywhere so when the
			// user selects a row it doesn't change.
			if(toSet instanceof String && ((String)toSet).startsWith("<")) {
				
				final Font deflt = toReturn.getFont();
				
				if(!deflt.isBold()) {
					toReturn.setFont(deflt.deriveFont(Font.ITALIC));
				} else {
					toReturn.setFont(deflt.deriveFont(Font.BOLD|Font.ITALIC));
				}
			}
			
			return toReturn;
		}
	}
    
    /**
     * Fetches the printer on first use, then prints this table.
     */
    protected void printCustom() {
        if(fPrinter==null) {
            fPrinter = WorkspacePrinter.getInstance();
        }
        fPrinter.print(this);
    }

    /**
     * Shares the printer obtained on first use with printCustom.
     */
    protected void pageSetup() {
        if(fPrinter==null) {
            fPrinter = WorkspacePrinter.getInstance();
        }
        fPrinter.pageSetup();
    }

	/**
	 * Starts a new whos query so the workspace contents are refreshed.
	 */
	public void refresh() {
		// Only starts the query through a static call; the table is not changed here.
		MatlabWorkspaceListener.startWhosQuery();
	}
	
    /**
     * Builds a renderer for the given identifier; it has no effect when the value column cannot be
     * found by its header.
     */
    public void setFormat(final FormatIdentifier id) {
		setValueColumnRenderer(new ItTableCellRenderer(id));
	}
}
