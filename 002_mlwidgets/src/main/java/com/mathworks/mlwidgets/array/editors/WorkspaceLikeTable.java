/*
 * Shows the fields of one named variable as a record-list table with workspace-style actions:
 * save-as, import, clear, save, print, page setup, plotting and class-specific popup entries. Each
 * row's primary field is joined to the variable name as "variable.field". Those names, with the
 * values in model columns 2 and 4, go to the graphing and class action factories each time the
 * selection settles. The resulting action arrays rebuild the selection popup, and registered
 * graphable listeners then receive the same selection event. Refresh requests go through
 * updateData to the row source when that source implements UpdatableData, and value cells are
 * drawn by a formatter-backed renderer that setFormat can replace.
 */
package com.mathworks.mlwidgets.array.editors;

import com.mathworks.mlwidgets.array.ArrayPrinter;
import com.mathworks.mlwidgets.array.UpdatableData;
import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mlwidgets.workspace.IWorkspaceActionProvider;
import com.mathworks.mlwidgets.workspace.MatlabClassActionFactory;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceDnDListener;
import com.mathworks.mlwidgets.workspace.WorkspacePrinter;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.mlwidgets.workspace.WorkspaceSelectionPopupMenu;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.util.ArrayUtils;
import com.mathworks.widgets.action.AbstractOpenAction;
import com.mathworks.widgets.action.AbstractPageSetupAction;
import com.mathworks.widgets.action.AbstractPasteAction;
import com.mathworks.widgets.action.AbstractPrintAction;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.recordlist.RecordlistTableModel;
import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IPrintingOpProvider;
import com.mathworks.widgets.spreadsheet.ISaveOpProvider;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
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

/**
 * A table that looks and acts like the workspace browser table,
 * but without the need for a workspace proxy.
 */
public class WorkspaceLikeTable extends RecordlistTable implements IWorkspaceActionProvider,
                                                                   IGraphableInfoProvider,
                                                                   UpdatableData,
                                                                   ISaveOpProvider,
                                                                   IPrintingOpProvider,
                                                                   IClipboardOpProvider 
  {
    /**
     * Prefix for icons loaded by getImageURL; the leading slash makes Class.getResource resolve it
     * from the classpath root rather than from this class's package.
     */
    private static final String RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";
    
    private MJAbstractAction fSaveAsAction;
    private MJAbstractAction fImportClipboardAction;
    private MJAbstractAction fImportFileAction;
    private MJAbstractAction fClearWorkspaceAction;
    private MJAbstractAction fSaveAction;
    private MJAbstractAction fPageSetupAction;
    private MJAbstractAction fPrintAction;
    protected MJAbstractAction fMorePlotsAction;
    /**
     * Both arrays stay null until valueChanged first assigns them after a settled selection;
     * refreshObjectSpecificPopup reads their lengths, and here it is only called right after that
     * assignment.
     */
    protected MJAbstractAction fGraphingActions[];
    protected MJAbstractAction fObjectActions[];
    /**
     * Handed out by getDropTargetListener.
     */
    private DropTargetListener fDropTargetListener;
    /**
     * Variable name prefixed to every field name, passed to the save action and shown in the print
     * header.
     */
    private String fVariable;
    /**
     * Listeners added through addGraphableSelectionListener; each settled selection change is
     * forwarded to them after the popup is rebuilt.
     */
    private List<ListSelectionListener> fGraphicListener;
    /**
     * Fetched lazily from PlotCatalog.getInstance the first time More Plots runs.
     */
    protected PlotCatalog fMorePlotsDlg = null; 
    /**
     * Set only by the IRecordlistModel constructors, and only when that model implements
     * UpdatableData; while null, updateData does nothing.
     */
    private UpdatableData fUpdatableData = null;
    
    /**
     * Format used for the value column until setFormat installs another.
     */
    private static final FormatIdentifier DEFAULT_FORMAT_ID = FormatIdentifier.getDefaultInstance();

    public WorkspaceLikeTable(IRecordlistModel aModel,
                              String aVariable)
      {
        // The chained constructor calls updateData while fUpdatableData is still null, so nothing
        // happens there; the field is set only after it returns, so the second updateData call
        // below is the one that reaches the model.
        this(new RecordlistTableModel(aModel), aVariable);
        if(aModel instanceof UpdatableData)
           fUpdatableData = (UpdatableData)aModel;
        updateData();
      }

    public WorkspaceLikeTable(IRecordlistModel aModel,
            					String aVariable,
            					String aClassName)
	  {
	    this(new RecordlistTableModel(aModel), aVariable, aClassName);
	    if(aModel instanceof UpdatableData)
	       fUpdatableData = (UpdatableData)aModel;
	    updateData();
	  }

    public WorkspaceLikeTable(RecordlistTableModel aModel,
                              String aVariable)
    {
    	// A null class name is passed on to the superclass constructor.
    	this(aModel, aVariable, null);
    }
    
    public WorkspaceLikeTable(RecordlistTableModel aModel,
            				  String aVariable,
            				  String aClassName)
    {
        super(aModel, aClassName);
        fMorePlotsAction = null;
        fMorePlotsDlg = null;
        fSaveAsAction = null;
        fImportClipboardAction = null;
        fImportFileAction = null;
        fClearWorkspaceAction = null;
        fSaveAction = null;
        fPageSetupAction = null;
        fPrintAction = null;
        fDropTargetListener = null;
        fVariable = aVariable;
        fGraphingActions = null;
        fObjectActions = null;
        fGraphicListener = new Vector<ListSelectionListener>();
        // Works on action fields that are not declared in this class, so it runs after the
        // superclass constructor; any of them that is null is skipped.
        changePreexistingActions();
        // Needs fVariable already set, because the save action is built from it; SaveAsAction also
        // registers itself on the selection model here.
        createWorkspaceActions();
        ItTableCellRenderer strCellRenderer = new ItTableCellRenderer(DEFAULT_FORMAT_ID);
        setValueColumnRenderer(strCellRenderer);
        // Starts the popup with a separator only; refreshObjectSpecificPopup adds
        // selection-specific entries later.
        WorkspaceSelectionPopupMenu selectionPopupMenu = new WorkspaceSelectionPopupMenu(this);
        selectionPopupMenu.addSeparator();
        setSelectionPopupMenu(selectionPopupMenu);
        
        fDropTargetListener = new WorkspaceDnDListener(this, (IGraphableInfoProvider) this);
        // A DropTarget built with a component installs itself on that component, so the reference
        // is not stored.
        new DropTarget(this, new WorkspaceDnDListener(this, (IGraphableInfoProvider) this));
        
        enableDragHandling(true);
        // fUpdatableData is still null at this point, so the base updateData does nothing; the
        // IRecordlistModel constructors repeat the call once the field is set.
        updateData();
    }
    
    /**
     * Finds the value column by its localized header text. If the bundle key or the column is
     * missing, the exception is swallowed and the column keeps its previous renderer.
     */
    private void setValueColumnRenderer(ItTableCellRenderer strCellRenderer)
    {
    	try {
    		final String valColName = WorkspaceResources.getBundle().getString("fieldname.value");
    		getColumn(valColName).setCellRenderer(strCellRenderer);
    		this.repaint();
    	} catch (Exception ex) {
    		//do nothing
    	}
    }
    
    /**
     * Returns early when the popup has been replaced by a menu that is not a
     * WorkspaceSelectionPopupMenu, so such a menu is never modified.
     */
    protected void refreshObjectSpecificPopup()
    {
        final MJPopupMenu selectionPopupMenu = getSelectionPopupMenu();
        if (selectionPopupMenu == null || !(selectionPopupMenu instanceof WorkspaceSelectionPopupMenu))
            return;
        WorkspaceSelectionPopupMenu wsPopup = (WorkspaceSelectionPopupMenu)selectionPopupMenu;
        
        // Called before any append, so the graphing and object entries below follow whatever
        // reinitialize sets up.
        wsPopup.reinitialize(this);
        
        if (fGraphingActions.length > 0) {
            wsPopup.addSeparator();
            MJAbstractAction graphingActions[] = fGraphingActions;
            for (int j = 0; j < graphingActions.length; j++) {
                MJAbstractAction a = graphingActions[j];
                wsPopup.add(a);
            }
            // More Plots is added only when at least one graphing action exists for the selection.
            wsPopup.add(fMorePlotsAction);
            
        }
        
        if(fObjectActions.length > 0) 
        {
        	wsPopup.addSeparator();
            MJAbstractAction objectActions[] = fObjectActions;
            for (int i = 0; i < objectActions.length; i++) {
                MJAbstractAction a = objectActions[i];
                // An object action named "-" marks a separator position; it becomes a separator
                // and never a menu item.
                if (a.getName().equals("-"))
                    wsPopup.addSeparator();
                else
                    wsPopup.add(a);
            }
        }
    }

    /**
     * Installs a fresh popup, which drops the selection-specific entries until the next settled
     * selection change rebuilds them.
     */
    public void setDefaultAction(MJAbstractAction aNewDefaultAction)
    {
        super.setDefaultAction(aNewDefaultAction);
        WorkspaceSelectionPopupMenu wsPopup = new WorkspaceSelectionPopupMenu(this);
        
        wsPopup.addSeparator();
        setSelectionPopupMenu(wsPopup);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        super.valueChanged(e);
        // Runs only once the selection stops adjusting, so a mouse drag rebuilds the actions once
        // instead of at every step.
        if (!e.getValueIsAdjusting())
        {
            // The same row array feeds names, dims and classes, so index i refers to the same row
            // in all three arrays.
            int selectedRows[] = getSelectedRowsChron();
            fGraphingActions = GraphingActionFactory.getGraphingActions(getVariableNames(selectedRows), getVariableDims(selectedRows), getVariableClasses(selectedRows), false);
            fObjectActions = MatlabClassActionFactory.getClassActions(getVariableNames(selectedRows), getVariableClasses(selectedRows));
            refreshObjectSpecificPopup();
            
            if (fGraphicListener != null) 
            {
                // Listeners are called after the action arrays and popup are updated, so calls
                // they make back into getGraphable* see the new selection.
                for (int i = 0; i < fGraphicListener.size(); i++) 
                {
                    ListSelectionListener listener = fGraphicListener.get(i);
                    listener.valueChanged(e);
                }
            }
        }
    }

    private class MorePlotsAction extends MJAbstractAction
    {

        MorePlotsAction()
        {
            ResourceBundle bundle = WorkspaceResources.getBundle();
            setName(bundle.getString("menu.morePlots"));
            setTip(bundle.getString("tip.morePlots"));
        }

        public void actionPerformed(ActionEvent aActionEvent)
        {
            // The catalog is obtained on first use and reused afterwards; its plotted variables
            // are reset from the current selection on every run.
            if (fMorePlotsDlg == null)
                fMorePlotsDlg = PlotCatalog.getInstance();
            fMorePlotsDlg.setPlottedVars(getVariableNames(getSelectedRowsChron()));
            fMorePlotsDlg.show();
        }
    }

    /**
     * Own actions are consulted only when the superclass returns null for the code. For example,
     * code 140 yields fPrintAction in that case, and an unlisted code yields null.
     */
    public MJAbstractAction getAction(int aCmd)
    {
        MJAbstractAction result = super.getAction(aCmd);
        if(result == null) switch(aCmd)
        {
        default:
            break;

        case 100:
            result = fSaveAsAction;
            break;

        case 200:
            result = fImportClipboardAction;
            break;

        case 110:
            result = fImportFileAction;
            break;

        case 210:
            result = fClearWorkspaceAction;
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
        }
        return result;
    }

    public DropTargetListener getDropTargetListener()
    {
        return fDropTargetListener;
    }

    void saveAsSelection()
    {
        String vars[] = getVariableNames(getSelectedRowsChron());
        WorkspaceCommands.saveVariables(vars, getContainingFrame());
    }

    private void openTSToolSelection()
    {
        String vars[] = getVariableNames(getSelectedRowsChron());
        // Only the first selected variable is opened; an empty selection does nothing.
        if (vars.length > 0)
            WorkspaceCommands.openVariableInTSTool(vars[0], getContainingFrame());
    }

    /**
     * Builds qualified names from the primary field of each given model row. For example, with
     * fVariable "s" and rows holding "x" and "y", the result is {"s.x", "s.y"}; an empty row array
     * gives an empty result.
     */
    public String[] getVariableNames(int aSelectedRows[])
    {
    	String[] varnames = new String[aSelectedRows.length];
        for (int i = 0; i < aSelectedRows.length; i++)
        {
        	// String.valueOf turns a null cell into the text "null" rather than throwing.
        	final String name = String.valueOf(getModel().getValueAt(aSelectedRows[i], getPrimaryFieldIndex()));
        	varnames[i] = fVariable + '.' + name;
        }

        
        if (varnames.length > 0 && varnames[0] == null)
        {
            return ArrayUtils.EmptyObjects.STRING;
        }
        else
        {
            return varnames;
        }
    }

    /**
     * Replaces tips and button icons on the inherited create, open and delete actions.
     */
    private void changePreexistingActions()
    {
        if (fCreationAction != null)
        {
            ResourceBundle bundle = WorkspaceResources.getBundle();
            fCreationAction.setTip(bundle.getString("tip.newVariable"));
            fCreationAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_new.png")));
        }
        if (fOpeningAction != null)
            fOpeningAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "array_editor_16.png")));
        if (fDeletionAction != null)
            fDeletionAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_delete.png")));
    }


    /**
     * Offers the TS tool entry only when exactly one row is selected and its class is a timeseries
     * type; two selected rows or any other class give an empty array.
     */
    public MJAbstractAction[] getAdditionalOpeningActions()
    {
        String clazzes[] = getGraphableClasses();
        MJAbstractAction result[];
        if (clazzes.length == 1 && (WorkspaceCommands.isTimeseriesType(clazzes[0])))
            result = (new MJAbstractAction[]{
                new OpenTsToolAction(), 
            });
        else
            result = new MJAbstractAction[0];
        return result;
    }

    /**
     * Class.getResource returns null when the resource is not on the classpath.
     */
    private static URL getImageURL(String aResourceName)
    {
        return WorkspaceLikeTable.class.getResource(aResourceName);
    }

    private void createWorkspaceActions()
    {
        fSaveAsAction = new SaveAsAction();
        fImportClipboardAction = new ImportClipboardAction();
        fImportFileAction = new ImportFileAction();
        fClearWorkspaceAction = new ClearWorkspaceAction();       
        // Written with its full name because the imported ArrayUtils is a different class from
        // com.mathworks.util.
        fSaveAction = com.mathworks.mlwidgets.array.ArrayUtils.getSaveAction(fVariable, this);
        fPrintAction = new AbstractPrintAction()
        {
            public void actionPerformed(ActionEvent aActionEvent)
            {
                printCustom();
            }
        };
        // Print is enabled right away, since it does not depend on the selection.
        fPrintAction.setEnabled(true);

        fPageSetupAction = new AbstractPageSetupAction()
        {
            public void actionPerformed(ActionEvent aActionEvent)
            {
                pageSetup();
            }
        };
        fSaveAction.setButtonOnlyIcon(WorkspaceResources.getSaveIcon());
        fImportFileAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_import.png")));
        registerWithInputAndActionMaps(fClearWorkspaceAction);
        registerWithInputAndActionMaps(fImportClipboardAction);
        // The clipboard import is registered twice: once under its own binding and once under an
        // extra keystroke.
        registerWithInputAndActionMaps(fImportClipboardAction, KeyStroke.getKeyStroke('\233', 1));
        registerWithInputAndActionMaps(fImportFileAction);
        registerWithInputAndActionMaps(fSaveAsAction);
        registerWithInputAndActionMaps(fSaveAction);
        registerWithInputAndActionMaps(fPrintAction);
        // Created last; refreshObjectSpecificPopup appends it after the graphing actions.
        fMorePlotsAction = new MorePlotsAction();
    }

    /**
     * Returns null when the top-level ancestor is not a Frame, for example before the table is
     * placed in a window; the WorkspaceCommands calls receive that value as their parent.
     */
    private Frame getContainingFrame()
    {
        Container container = getTopLevelAncestor();
        return (container instanceof Frame ? (Frame)container : null);
    }

    public Action getSaveAction()
    {
        return fSaveAction;
    }

    private class ImportFileAction extends AbstractOpenAction
    {

        public void actionPerformed(ActionEvent event)
        {
            WorkspaceCommands.importDataWithDialog(getContainingFrame());
        }

        ImportFileAction()
        {
            super();
            // Removes the key binding that AbstractOpenAction supplies, so this action does not
            // take the open shortcut.
            this.clearKeyBinding();
            setComponentName("WorkspaceImportFile");
            ResourceBundle wr = WorkspaceResources.getBundle();
            setName(wr.getString("menu.loadDataFile"));
            setTip(wr.getString("tip.loadDataFile"));
        }
    }

    /**
     * Enabled only while at least one row is selected; a minimum selection index of -1 means the
     * selection is empty.
     */
    private class SaveAsAction extends MJAbstractAction
            implements ListSelectionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            saveAsSelection();
        }

        public void valueChanged(ListSelectionEvent event)
        {
            setEnabled(getSelectionModel().getMinSelectionIndex() != -1);
        }

        SaveAsAction()
        {
            super(WorkspaceResources.getBundle().getString("menu.saveAs"));
            ResourceBundle bundle = WorkspaceResources.getBundle();
            setTip(bundle.getString("tip.saveAs"));
            setComponentName("WorkspaceSaveAs");
            getSelectionModel().addListSelectionListener(this);
            // Sets the initial enabled state; the event argument is never read, so null is
            // accepted.
            valueChanged(null);
        }
    }

    private class ClearWorkspaceAction extends MJAbstractAction
    {
        ClearWorkspaceAction()
        {
            super(WorkspaceResources.getBundle().getString("menu.clearWorkspace"), new ImageIcon(("/com/mathworks/mlwidgets/workspace/resources/variable_delete.png")));
            ResourceBundle bundle = WorkspaceResources.getBundle();
            setTip(bundle.getString("tip.clearWorkspace"));
            setComponentName("WorkspaceClearWorkspace");
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent event)
        {
            WorkspaceCommands.clearAllVariables(true, getContainingFrame());
        }

        public void valueChanged(ListSelectionEvent event)
        {
            setEnabled(getRowCount() != 0);
        }
    }

    private class OpenTsToolAction extends MJAbstractAction
    {
        public void actionPerformed(ActionEvent event)
        {
            openTSToolSelection();
        }

        OpenTsToolAction()
        {
            super(WorkspaceResources.getBundle().getString("menu.OpenTSTool"));
            ResourceBundle bundle = WorkspaceResources.getBundle();
            setTip(bundle.getString("tip.OpenTSTool"));
            setComponentName("WorkspaceOpenTSTool");
        }
    }

    /**
     * Static because it uses no table state; the import goes straight to WorkspaceCommands.
     */
    private static class ImportClipboardAction extends AbstractPasteAction
    {
        public void actionPerformed(ActionEvent event)
        {
            WorkspaceCommands.importDataFromClipboard();
        }

        ImportClipboardAction()
        {
            super();
            setComponentName("WorkspaceImportClipboard");
            setEnabled(true);
        }
    }

    /**
     * Reads model column 2 by fixed index and casts it to String, so a cell of another type throws
     * ClassCastException; the result is aligned index for index with aSelectedRows.
     */
    public String[] getVariableDims(int aSelectedRows[])
    {
        String dims[] = new String[aSelectedRows.length];
        for (int i = 0; i < aSelectedRows.length; i++)
            dims[i] = (String) (String) getModel().getValueAt(aSelectedRows[i], 2);

        return dims;
    }

    /**
     * Same pattern as getVariableDims, reading model column 4.
     */
    public String[] getVariableClasses(int aSelectedRows[])
    {
        String clazzes[] = new String[aSelectedRows.length];
        for (int i = 0; i < aSelectedRows.length; i++)
            clazzes[i] = (String) (String) getModel().getValueAt(aSelectedRows[i], 4);

        return clazzes;
    }

    /**
     * The three graphable getters always describe the current selection, in the same row order as
     * valueChanged uses.
     */
    public String[] getGraphableNames()
    {
        return getVariableNames(getSelectedRowsChron());
    }

    public String[] getGraphableSizes()
    {
        return getVariableDims(getSelectedRowsChron());
    }

    public String[] getGraphableClasses()
    {
        return getVariableClasses(getSelectedRowsChron());
    }

    public Action getMorePlotsAction()
    {
        return fMorePlotsAction;
    }

    /**
     * Vector allows duplicates, so a listener added twice is notified twice, and one remove call
     * drops only its first occurrence.
     */
    public void addGraphableSelectionListener(ListSelectionListener aSelectionListener)
    {
        fGraphicListener.add(aSelectionListener);

    }

    public void removeGraphableSelectionListener(ListSelectionListener aSelectionListener)
    {
        fGraphicListener.remove(aSelectionListener);
    }
    
    /**
     * Formats the cell value, then lets the table's default Object renderer draw the formatted
     * result, so this renderer's own label is never shown.
     */
    private class ItTableCellRenderer extends DefaultTableCellRenderer
    {
		private Formatter lFormatter;
	    
		ItTableCellRenderer(FormatIdentifier aFormatIdentifier)
		{
			lFormatter = aFormatIdentifier.getFormatter();
		}
	    
	    public Component getTableCellRendererComponent(JTable aTable,
	    											   Object aValue,
	    											   boolean aIsSelected,
	    											   boolean aHasFocus,
	    											   int aRow,
	    											   int aColumn)
	    {
	    	final Object formattedValue = lFormatter.format(aValue);
	    	Component rndrComp = null;
	    	
	    	// getDefaultRenderer belongs to the enclosing table, not to this renderer.
	    	rndrComp = getDefaultRenderer(Object.class).getTableCellRendererComponent(aTable, formattedValue, aIsSelected, aHasFocus, aRow, aColumn);
	    	
	    	// Formatted text that starts with "<" is shown in italics. deriveFont with ITALIC
	    	// alone would remove bold, so bold cells get BOLD | ITALIC to keep their weight.
	    	if ((formattedValue instanceof String) && ((String)formattedValue).startsWith("<"))
			{
				Font font = rndrComp.getFont();
				
				if(!font.isBold()) {
					rndrComp.setFont(font.deriveFont(Font.ITALIC));
				} else {
					rndrComp.setFont(font.deriveFont(Font.BOLD | Font.ITALIC));
				}
			}
	    	
	    	return rndrComp;
	    }
	}

    /**
     * The left print header is built from the variable name.
     */
    protected void printCustom() 
    {
    	WorkspacePrinter.print(this, ArrayPrinter.getLeftHeaderComponent(fVariable), ArrayPrinter.getRightHeaderComponent());
    }

    protected void pageSetup()
    {
    	ArrayPrinter.pageSetup();
    }
    
    /**
     * Forwards only when a model implementing UpdatableData was supplied; otherwise this call does
     * nothing.
     */
    public void updateData()
    {
    	if (fUpdatableData != null)
    		fUpdatableData.updateData();
    }

	/**
	 * A column that cannot be found leaves the current renderer in place without error.
	 */
	public void setFormat(FormatIdentifier aFormat) {
		ItTableCellRenderer strCellRenderer = new ItTableCellRenderer(aFormat);
		setValueColumnRenderer(strCellRenderer);
	}

	public Action getPrintAction() {
		return fPrintAction;
	}

	/**
	 * No print-selection action is offered; callers receive null.
	 */
	public Action getPrintSelectionAction() {
		return null;
	}

	public Action getPageSetupAction() {
		return fPageSetupAction;
	}

	/**
	 * Copy uses the inherited copying action, while cut and paste below return null.
	 */
	public Action getCopyAction() {
		return fCopyingAction;
	}

	public Action getCutAction() {
		return null;
	}

	public Action getPasteAction() {
		return null;
	}
}
