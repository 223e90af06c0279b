package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.action.AbstractOpenAction;
import com.mathworks.widgets.action.AbstractPasteAction;
import com.mathworks.widgets.action.AbstractSaveAction;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistList;
import com.mathworks.widgets.recordlist.RecordlistTableModel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The workspace list holds the list of variables. It handles the right click popup menu and holds
 * several of the actions that can be performed on objects. Many of the actions take no parameters
 * but reference the lists selected items themselves. Other can take arguments.
 *
 */
public class WorkspaceList extends RecordlistList implements IWorkspaceActionProvider, IGraphableInfoProvider {
    protected WorkspaceSelectionPopupMenu fPopup = null;
    protected PlotCatalog            fMorePlotsDlg = null;
    private static final String RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";

    // Additional actions
    private MJAbstractAction fSaveAsAction                = null;
    private MJAbstractAction fImportClipboardAction       = null;
    private MJAbstractAction fImportFileAction            = null;
    private MJAbstractAction fClearWorkspaceAction        = null;
    private MJAbstractAction fSaveWorkspaceAction         = null;
    protected MJAbstractAction[] fGraphingActions         = null;
    protected MJAbstractAction[] fObjectActions           = null;
    protected MJAbstractAction   fMorePlotsAction         = null;
    private DropTargetListener fDropTargetListener        = null;

    // List of the listeners registered on the workspace to be notified of
    // changes to the selected graphable variables.
    private List<ListSelectionListener> fGraphicListener = new Vector<ListSelectionListener>();

    //--------------------------------------------------------------
    /**
     * Creates a WorkspaceList for the given record list model.
     */
    public WorkspaceList(IRecordlistModel model) {
        // Wraps the record model in a table model, then delegates to the main constructor.
        this(new RecordlistTableModel(model));
    }

    /**
     *   Creates a WorkspaceList backed by the given table model.
     */
    public WorkspaceList(RecordlistTableModel model) {
        super(model);

        // Adjust tips and icons of the inherited actions
        changePreexistingActions();

        // Must precede the popup and selection listener setup, since both use the actions built
        // here.
        createWorkspaceActions();

        // Add a popup menu
        fPopup = new WorkspaceSelectionPopupMenu(this);
        fPopup.addSeparator();
        setSelectionPopupMenu(fPopup);

        // Create the drag and drop handler, and register it
        fDropTargetListener = new WorkspaceDnDListener(this, this);
        // Constructing the DropTarget registers it with this component; the reference itself is
        // not kept.
        new DropTarget(this, fDropTargetListener);

        // Add listener that updates the graphing actions on selection changes
        addListSelectionListener(new SelListener());
    }

    //--------------------------------------------------------------
    /**
     * update the pop up menu with the selection specific actions.
     */
    protected void refreshObjectSpecificPopup() {
        // Guards against calls that arrive before the constructor has built the popup.
        if (fPopup == null) {
            return;
        }
        fPopup.reinitialize(this);
        // Assumes the graphing action array is non-null by the time a selection event
        // arrives; fObjectActions is not set in this class and may be null.
        if (fGraphingActions.length > 0) {
            fPopup.addSeparator();
            for (int i = 0; i < fGraphingActions.length; i++) {
                fPopup.add(fGraphingActions[i]);
            }
            fPopup.add(fMorePlotsAction);
        }
        if (fObjectActions != null && fObjectActions.length > 0) {
            fPopup.addSeparator();
            for (int i = 0; i < fObjectActions.length; i++) {
                MJAbstractAction act = fObjectActions[i];
                // An action named "-" acts as a separator marker rather than a menu entry.
                if (act.getName().equals("-")) {
                    fPopup.addSeparator();
                } else {
                    fPopup.add(act);
                }
            }
        }
    }

    //--------------------------------------------------------------
    /*
     * This Action is invoked by the more ... menu item in the popup menu.
     */
    private class MorePlotsAction extends MJAbstractAction {
        MorePlotsAction() {
            ResourceBundle localBundle = WorkspaceResources.getBundle();

            setName(localBundle.getString("menu.morePlots"));
            setTip(localBundle.getString("menu.morePlots"));
        }

        public void actionPerformed(ActionEvent event) {
            // The catalog is fetched once and reused for later clicks.
            if (fMorePlotsDlg == null) {
                fMorePlotsDlg = PlotCatalog.getInstance();
            }
            // Passes the selected names in selection order, not row order.
            fMorePlotsDlg.setPlottedVars(getVariableNames(getSelectedIndicesInChronOrder()));

            fMorePlotsDlg.show();
        }
    }

    //--------------------------------------------------------------
    /**
     * Retrieve an Action.
     *
     * @param id the Action ID
     * @return the Action with the input ID.
     */
    public MJAbstractAction getAction(int id) {
        MJAbstractAction action = super.getAction(id);

        // Only ids that the superclass doesn't resolve fall through to the workspace-specific
        // actions below.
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
            case 200:
                action = fImportClipboardAction;
                break;
            case 210:
                // Has no break and falls into default, which also just breaks, so the result is
                // unchanged.
                action = fClearWorkspaceAction;
            default:
                break;
            }
        }

        return action;
    }

    //--------------------------------------------------------------
    /**
     * Retrieve the DropTargetListenter
     *
     * @return the DropTargetListener
     */
    public DropTargetListener getDropTargetListener () {
        return fDropTargetListener;
    }

    //--------------------------------------------------------------
    /**
     * Save the current variable selection out to file.
     */
    void saveAsSelection() {
        int[] indices = getSelectedIndicesInChronOrder();
        String[] selectedVarNames = getVariableNames(indices);

        WorkspaceCommands.saveVariables(selectedVarNames, getContainingFrame());
    }

    //--------------------------------------------------------------
    /**
     * Returns an array of the actual names for the selected indices,
     * this type of array is needed for several of the interfaces methods.
     *
     * @param int[] indices Selected rows
     * @return array of names for the selected indices
     */
    public String[] getVariableNames(int[] indices) {
        ListModel lm = getModel();
        // The returned array has the same length and order as indices.
        String[] varNames = new String[indices.length];

        for (int i = 0; i < indices.length; i++) {
            // Each list element is expected to be the variable name String; any other type throws
            // ClassCastException.
            varNames[i] =  (String) lm.getElementAt(indices[i]);
        }
        return varNames;
    }

    //--------------------------------------------------------------
    /**
     * Set the tip and icons of the inherited toolbar actions
     */
    private void changePreexistingActions() {
        ResourceBundle localBundle = WorkspaceResources.getBundle();

        fCreationAction.setTip(localBundle.getString("tip.newVariable"));

        fCreationAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_new.png")));
        fOpeningAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "array_editor_16.png")));
        fDeletionAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_delete.png")));
    }

    //--------------------------------------------------------------
    /**
     * Returns a specified URL
     *
     * @param path resource path to find
     * @return URL of the resource
     */
    private static URL getImageURL(String path) {
        // Resolves the absolute resource path against the class loader of WorkspaceTable.
        return WorkspaceTable.class.getResource(path);
    }

    //--------------------------------------------------------------
    /**
     * Creates the workspace specific actions and registers their shortcuts
     */
    private void createWorkspaceActions() {

        // Save as Action; this operates on selected variable IDs
        fSaveAsAction = new SaveAsAction();

        // Import from Clipboard Action
        fImportClipboardAction = new ImportClipboardAction();

        // Import from File Action
        fImportFileAction = new ImportFileAction();

        // Clear Workspace
        fClearWorkspaceAction = new ClearWorkspaceAction();

        // Save Workspace Action
        fSaveWorkspaceAction = new SaveWorkspaceAction();
        // Give icons to the workspace actions.
        fSaveWorkspaceAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_save.png")));
        fImportFileAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_import.png")));

        // Each registration binds the action's own key stroke in this list's input and action
        // maps.
        registerWithInputAndActionMaps(fClearWorkspaceAction);
        registerWithInputAndActionMaps(fImportClipboardAction);
        // Additional shortcut for Paste (Shift+Insert).
        registerWithInputAndActionMaps(fImportClipboardAction, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK));

        registerWithInputAndActionMaps(fImportFileAction);
        registerWithInputAndActionMaps(fSaveAsAction);
        registerWithInputAndActionMaps(fSaveWorkspaceAction);

        // More Plots dialog box
        fMorePlotsAction = new MorePlotsAction();
    }

    //--------------------------------------------------------------
    /**
     * Retrieve a Frame
     *
     * @return Frame
     */
    private Frame getContainingFrame() {
        Container container = getTopLevelAncestor();

        // Returns null if the list is not inside a Frame, e.g. while detached or inside a dialog.
        return (container instanceof Frame) ? (Frame) container : null;
    }

    //--------------------------------------------------------------
    /**
     * The Workspace Save As Action responsible for exporting data to a file
     */
    private class SaveAsAction extends MJAbstractAction implements ListSelectionListener {

        SaveAsAction() {
            super(WorkspaceResources.getBundle().getString("menu.saveAs"));
            setTip(WorkspaceResources.getBundle().getString("tip.saveAs"));
            setComponentName("WorkspaceSaveAs");

            // Registering with the outer list keeps the enabled state in step with the selection.
            WorkspaceList.this.addListSelectionListener(this);
            // Sets the initial enabled state, with no selection, before any event arrives; the
            // null event is never read.
            valueChanged(null);
        }

        public void actionPerformed(ActionEvent e) {
            saveAsSelection();
        }

        public void valueChanged(ListSelectionEvent e) {
            // Enabled only while at least one row is selected.
            setEnabled(WorkspaceList.this. getMinSelectionIndex() != -1);
        }
    }

    //--------------------------------------------------------------
    /**
     * The WorkspaceList Import Action is responsible for importing the OS Cut Buffer to a Table
     * Variable
     */
    private static class ImportClipboardAction extends AbstractPasteAction {

        ImportClipboardAction() {
            setComponentName("WorkspaceImportClipboard");
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.importDataFromClipboard();
        }
    }

    //--------------------------------------------------------------
    /**
     * The WorkspaceList Import File Action.
     */
    private static class ImportFileAction extends AbstractOpenAction {

        ImportFileAction() {
            super();
            // Removes the inherited open shortcut so it does not clash with other bindings.
            clearKeyBinding();
            setComponentName("WorkspaceImportFile");

            ResourceBundle localBundle = WorkspaceResources.getBundle();
            setName(localBundle.getString("menu.loadDataFile"));
            setTip(localBundle.getString("tip.loadDataFile"));
        }

        public void actionPerformed(ActionEvent e) {
            // Asks for a data file and imports it.
            WorkspaceCommands.importDataWithDialog();
        }
    }

    //--------------------------------------------------------------
    /**
     * The WorkspaceList Clear Workspace Action is responsible for clearing
     * all entries from the workspace.
     */
    private class ClearWorkspaceAction extends MJAbstractAction {

        ClearWorkspaceAction() {
            // This icon is loaded by file path, not as a class resource like the other icons here.
            super(WorkspaceResources.getBundle().getString("menu.clearWorkspace"),
                    new ImageIcon(RESDIR + "variable_delete.png"));

            setTip(WorkspaceResources.getBundle().getString("tip.clearWorkspace"));
            setComponentName("WorkspaceClearWorkspace");
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.clearAllVariables(true, getContainingFrame());
        }

        /**
         * Not a ListSelectionListener and never registered, so it is never called and the action
         * stays enabled.
         */
        public void valueChanged(ListSelectionEvent e) {
            setEnabled(getRowCount() != 0);
        }
    }

    //--------------------------------------------------------------
    /**
     * The WorkspaceList Saves Workspace Action is responsible for saving
     * the current contents of the workspace to a file
     */
    private class SaveWorkspaceAction extends AbstractSaveAction implements ListSelectionListener {

        SaveWorkspaceAction() {
            super();

            setComponentName("WorkspaceSaveWorkspace");

            WorkspaceList.this.addListSelectionListener(this);
            // Sets the initial enabled state from the current row count.
            valueChanged(null);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.saveAllVariables(getContainingFrame());
        }

        public void valueChanged(ListSelectionEvent e) {
            // Follows the row count rather than the selection, so it works with nothing selected.
            setEnabled(getRowCount() != 0);
        }
    }

    /**
     * Returns the sizes of the variables at the given indices.
     */
    private String[] getVariableDims(int[] indices) {
        String[] varSizes = new String[indices.length];

        for (int i = 0; i < indices.length; i++) {
            // Column 2 of the table model is read as the size string.
            varSizes[i] = (String) fRLTM.getValueAt(indices[i], 2) ;
        }
        return varSizes;
    }

    /**
     * Returns the classes of the variables at the given indices.
     */
    private String[] getVariableClasses(int[] indices) {
        String[] varClasses = new String[indices.length];

        for (int i = 0; i < indices.length; i++) {
            // Column 4 of the table model is read as the class string.
            varClasses[i] = (String) fRLTM.getValueAt(indices[i], 4);
        }
        return varClasses;
    }

    /**
     * Returns the selected names that can be graphed.
     */
    public String[] getGraphableNames() {
        return getVariableNames(getSelectedIndicesInChronOrder());
    }

    /**
     * Returns the selected sizes that can be graphed.
     */
    public String[]  getGraphableSizes() {
        return getVariableDims(getSelectedIndicesInChronOrder());
    }

    /**
     * Returns the selected classes that can be graphed.
     */
    public String[] getGraphableClasses() {
        return getVariableClasses(getSelectedIndicesInChronOrder());
    }
    /**
     *
     * This returns the basic more plots action that is based on the
     * selected indices.
     */
    public Action getMorePlotsAction() {
        return fMorePlotsAction;
    }
    /*
     * Adds a listener to the list that is notified each time a change to
     * selection occurs.
     */
    public void addGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.add(listener);
    }

    /*
     * Removes a listener to the list that is notified each time a change to
     * selection occurs.
     */
    public void removeGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.remove(listener);
    }

    // Rebuilds the graphing actions for the current selection and forwards the event.
    private class SelListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Skips intermediate events while a drag selection is still changing, so the actions
            // are rebuilt once per final selection.
            if (!e.getValueIsAdjusting()) {
                int[] indices = getSelectedIndicesInChronOrder();
                // Rebuilt on every completed selection change; the popup is then refilled from
                // these.
                fGraphingActions = GraphingActionFactory.getGraphingActions(getVariableNames(indices),
                        getVariableDims(indices), getVariableClasses(indices), false);
                refreshObjectSpecificPopup();
                // Forward the event.
                if (fGraphicListener != null) {
                    // Forwarded only after the actions are rebuilt, so listeners see the updated
                    // state.
                    for (int i = 0; i < fGraphicListener.size(); i++) {
                        fGraphicListener.get(i).valueChanged(e);
                    }
                }
            }
        }
    }
}
