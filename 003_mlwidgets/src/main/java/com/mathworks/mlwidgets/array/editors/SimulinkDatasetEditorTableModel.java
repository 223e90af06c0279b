package com.mathworks.mlwidgets.array.editors;

import com.jidesoft.grid.CellSpanTable;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.widgets.recordlist.AbstractRecordlistModel;
import com.mathworks.widgets.recordlist.ICopyingObserver;
import com.mathworks.widgets.recordlist.IOpeningObserver;
import com.mathworks.widgets.recordlist.IRecordCopier;
import com.mathworks.widgets.recordlist.IRecordFieldCopier;
import com.mathworks.widgets.recordlist.IRecordIconProvider;
import com.mathworks.widgets.recordlist.IRecordOpener;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Table Model for the Simulink Dataset table values
 */
public class SimulinkDatasetEditorTableModel extends AbstractRecordlistModel implements ListSelectionListener,
    IRecordOpener, IRecordCopier, IRecordFieldCopier, IRecordIconProvider
{

    /**
     * Five fixed columns. The accessor methods below give the column indexes, and fColumnClasses
     * must match them.
     */
    protected Matlab                       fMatlab = new Matlab();
    protected CellSpanTable                fDataTable;
    protected WorkspaceVariable            fVariable = null;
    protected ActionListener               fOpenActionListener;

    protected final int                    nColumns = 5;
    protected static final Formatter    sEditingFormatter = FormatIdentifier.getDefaultInstance().getEditorIdentifier().getFormatter();

    /**
     * The index column holds an Integer at runtime, but the class reported for it is int.
     */
    protected Class<?> fColumnClasses[] = { int.class, String.class, String.class, String.class, String.class };

    // Column name offsets
    public int INDEX() {return 0;}
    public int VALUE() {return 1;}
    public int NAME() {return 2;}
    public int BLOCKPATH() {return 3;}
    public int CLASS() {return 4;}

    protected Object        fSemaphore = new Object();

    /**
     * The names must follow the same order as INDEX to CLASS.
     */
    protected String fColumnNames[] = {
        ArrayUtils.getResource("simulinkDataset.index"),
        ArrayUtils.getResource("simulinkDataset.values"),
        ArrayUtils.getResource("simulinkDataset.name"),
        ArrayUtils.getResource("simulinkDataset.blockPath"),
        ArrayUtils.getResource("simulinkDataset.class")
    };

    protected Object[][] fData;

    public SimulinkDatasetEditorTableModel(WorkspaceVariable myVar)
    {
        fVariable = myVar;
    }

    public void setTableParent(CellSpanTable tbl)
    {
        fDataTable = tbl;
    }
    
    public CellSpanTable getTableParent()
    {
    	return fDataTable;
    }

    /**
     * Both methods require setTableParent to have been called first, or they throw a
     * NullPointerException.
     */
    void removeSelectionListeners()
    {
        fDataTable.getSelectionModel().removeListSelectionListener( this);
    }

    void addSelectionListeners()
    {
        fDataTable.getSelectionModel().addListSelectionListener( this);
    }

    public String getColumnName(int column)
    {
        return fColumnNames[column];
    }

    public Object getValueAt(int row, int column)
    {
        // Throws if refresh has not run yet, because fData is still null then.
        return fData[row][column];
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Doing nothing - but change this if we want to allow some cells to be edited
    }

    public int getRowCount()
    {
        if (fData != null)
        {
            return fData.length;
        }
        else
        {
            return 0;
        }
    }

    /**
     *
     * @return the number of fields in each record.
     */
    public int getFieldCount(){
        return nColumns;
    }

    /**
     *
     * @param fieldIndex a field index
     * @return the field name or column name.
     */
    public String getFieldName(int fieldIndex){
        return getColumnName(fieldIndex);
    }

    /**
     * Return the fieldIndex of the "primary" field.  When displaying only
     * a list of record names, this is the field considered to be the "record name".
     */
    public int getPrimaryFieldIndex(){
        // The record name is the 1-based index, which the open, copy and graph code puts inside
        // braces.
        return INDEX();
    }

    /**
     * Return the fieldIndex to sort on when the sorted field is first set.
     */
    public int getPresortFieldIndex(){
        return INDEX();
    }

    /**
     * Return the order to use when the sorted field is first set.
     */
    public int getPresortFieldOrder(){
        return 0;
    }

    /**
     * @return the semaphore for this data model.
     */
    public Object getSemaphore(){
        return fSemaphore;
    }

    public String getVariableName()
    {
        return fVariable.toString();
    }

    public Class<?> getColumnClass(int column)
    {
        return fColumnClasses[column];
    }

    /**
     * Rebuilds the table data from the given rows; the first column holds the 1-based row index.
     */
    public void refresh(Object[] vars){
        //First Get rid of the old table data
        int nRows = vars.length;

        fData = new Object[nRows][nColumns];

        for (int i=0; i<nRows; i++)
        {
            // Build the content of the table
            fData[i][0] = i+1;
            System.arraycopy(vars[i], 1, fData[i], 1, nColumns - 1);
        }
        // An empty vars gives zero rows, and the event is still sent.
        fireRecordlistModelEvent(new RecordlistModelEvent());
    }

    private String[] customGetFullNamesFromIDs(int[] ids){
        String[] rv = new String[ids.length];
        for(int i=0; i<ids.length; i++){
            rv[i] = fVariable.getVariableName() + "{" + getValueAt(ids[i], INDEX()) + '}';
        }
        return rv;
    }

    public boolean areRecordsOpenable(int[] ids){
        return ids.length > 0;
    }
    //-------------------------------------------------------------------------
    public int getRecordCount(){
        return getRowCount();
    }

    public Class getFieldClass(int fieldIndex){
        return getColumnClass(fieldIndex);
    }

    public void openRecords(int[] indices, IOpeningObserver observer)
    {
        String[] canonicalNames = customGetFullNamesFromIDs(indices);

        // Handles an empty selection.
        if(canonicalNames.length == 0) return;  // Don't need to handle - parent handles zero rows.

        if (fOpenActionListener == null)
        {
            // Do the normal thing if the action listener isn't set (e.g. variable editor)
            int handle = observer.openingStarted(indices);
            WorkspaceVariable [] wsVariable = new WorkspaceVariable[indices.length];
            
            // Each record opens as its own variable, such as ds{3}, in the same workspace as the
            // dataset.
            for (int i = 0; i<indices.length; i++) wsVariable[i] = new WorkspaceVariable(canonicalNames[i], fVariable.getWorkspaceID());
            
            WorkspaceCommands.openVariables(wsVariable);
            
            observer.openingCompleted(handle, WorkspaceResources.getBundle().getString("error.open"));
        }
         else
        {
            // Otherwise - call the open action listener
            // only single cell should get action performed
            assert canonicalNames.length == 1;
            fOpenActionListener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,canonicalNames[0]));
        }
    }

    public void setOpenActionListener( ActionListener actionListener)
    {
        fOpenActionListener = actionListener;
    }

    public Icon getRecordIcon(int recordIndex){
    	// The class column must hold a String, or the cast throws.
    	return WorkspaceIcon.getIcon((String)getValueAt(recordIndex,CLASS()));
         
    }

    public int getMaxIconHeight() {
        return WorkspaceIcon.getMaxIconHeight();
    }
    /**
     * Returns whether the records can be copied or not.
     * @return true if the records can be copied
     */
    public boolean areRecordsCopyable(int[] indices)
    {
        return (indices.length > 0);
    }

    public void copyRecords(int[] indices, int fieldIndex, ICopyingObserver  observer)
    {
        int handle = observer.copyingStarted(indices);
        
        StringBuilder copyString = new StringBuilder();
        // Only the index column is wrapped as name{i}. Other fields are copied as their formatted
        // values.
        String prefix = (fieldIndex == INDEX()) ? fVariable.getVariableName()+"{" : "";
        String suffix = (fieldIndex == INDEX()) ? "}" : "";
        String copyItems[] = new String[indices.length];
        
        //Loop through all rows, fetch values for column, and create an array with each string value
        for (int i = 0; i<indices.length; i++){
            String rhsValue = sEditingFormatter.format(getValueAt(indices[i],fieldIndex));
            // A null from the formatter leaves an empty item, but its ", " separator is still
            // written.
            if (rhsValue!=null)
            {
                copyItems[i] = prefix + rhsValue.toString() + suffix;
            }
            else 
                copyItems[i] = "";
        }
        
        //Combine array of values into comma delimited string
        for (int i=0; i<copyItems.length; i++)
        {
            copyString.append(copyItems[i]);
            if(i+1<copyItems.length)
                copyString.append(", ");
        }
        
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new StringSelection(copyString.toString()), null);
        
        // complete
        observer.copyingCompleted(handle, WorkspaceResources.getBundle().getString("error.copy"));
    }

    /**
     * @param indices
     * @param observer
     */
    public void copyRecords(int[] indices, ICopyingObserver observer)
    {
        copyRecords(indices,INDEX(),observer);
    }
}
