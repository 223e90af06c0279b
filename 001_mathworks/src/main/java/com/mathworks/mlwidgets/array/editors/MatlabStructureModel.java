package com.mathworks.mlwidgets.array.editors;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceDialogs;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.widgets.recordlist.ICreationObserver;
import com.mathworks.widgets.recordlist.IDeletionObserver;
import com.mathworks.widgets.recordlist.IDuplicationObserver;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.IRecordCreator;
import com.mathworks.widgets.recordlist.IRecordDeleter;
import com.mathworks.widgets.recordlist.IRecordDuplicator;

import java.text.MessageFormat;

/**
 * A MATLAB-specific implementation of <tt>RecordListModel</tt> that defines the data
 * model underlying structure objects in the MATLAB workspace.
 */
public class MatlabStructureModel extends MatlabWorkspaceLikeModel
    implements IRecordDeleter, IRecordDuplicator, IRecordCreator {
    
    private static String sRenameErrorMain =
        WorkspaceResources.getBundle().getString("dialog.badname.pre.message");

    private static String sRenameErrorAddendum =
        WorkspaceResources.getBundle().getString("dialog.badname.message.addendum");


    

    // used for creation of the new field
    private String fInsertBeforeField = null;


    /**
     * Constructs a new model for the given variable.
     *
     * @param variable The variable to be edited in this model's recordlist.
     */
    public MatlabStructureModel(WorkspaceVariable variable) {
        super(variable);
    }

    
    /**
     * Initiates a refresh of the model's data from MATLAB.
     */
    public void updateData() {
        if (Matlab.isMatlabAvailable()) {
            if (fVariable.isDefaultWorkspace()) {
                //special instances for default workspace
                updateDataDefaultWorkspace();
            } else {
                updateDataNonDefaultWorkspace();
            }
        }
    }

    //implement to handle default workspace specialization
    private void updateDataDefaultWorkspace() {
        String cmd = "arrayviewfunc('structToWhosInformation', " + fVariable + ");";
        // One output is requested because WhosInformationCO casts the whole result to
        // WhosInformation.
        WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("eval", new String[]{cmd}, 1, new WhosInformationCO());
    }

    //implement to handle non-default workspace specialization
    private void updateDataNonDefaultWorkspace() {
        WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("arrayviewfunc",
            new Object[]{"updateDataForStruct", fVariable}, 1,
            new WhosInformationCO());
    }

    //TODO - handle thrown exceptions
    private class WhosInformationCO implements CompletionObserver {
        public void completed(int i, Object o) {
           // The result is cast directly, with no null or status check, so any other result type
           // throws here.
           setWhosInformation((WhosInformation) o);
        }
    }
    
    //***************************************************************************
    //***************************** RecordListModel *****************************
    //***************************************************************************
    
    /**
     * Returns the display name for the specified field.  Subclasses should override
     * this method if new fields are added so that they can be internationalized
     * correctly.
     *
     * @param field the field to name
     *
     * @return the field name, or <code>null</code> if no name is defined
     */
    public String getFieldName(int field) {
        String str;
        if(field == NAME())
        {
        	str = ArrayUtils.getResource( "fieldname.field" );
        }
        else
        {
        	str = super.getFieldName(field);
        }
        
        return str;
    }

    //***************************************************************************
    //***************************** IDeletableRecords ***************************
    //***************************************************************************

    public boolean areRecordsDeletable(int[] rows) {
        return rows.length > 0;
    }

    void setDeletionObserver(WorkspaceLikeTable table) {
        // check for struct array
        if (fVariable.getVariableName().matches(".*\\({1}[0-9\\s]+[,0-9\\s]*\\){1}$")) {
            // Struct array elements get a different deletion message, because removing a field
            // affects every element.
            table.setDeletionObserver(WorkspaceDialogs.getDefaultDeletionObserver(this,
              table, ArrayUtils.getResource("delete.FieldArray")) );

        }else {
             table.setDeletionObserver(WorkspaceDialogs.getDefaultDeletionObserver(this,
              table));
        }
    }
        
    public void deleteRecords(int[] rows, IDeletionObserver observer) {
        String[] sName = getPropertyNamesFromIDs(rows);

        // inform observer that deletion is starting...
        int deletionID = observer.deletionStarted(rows);

        WorkspaceVariable workspaceVariable = fVariable; 

        // check for struct array
        if (fVariable.getVariableName().matches(".*\\({1}[0-9\\s]+[,0-9\\s]*\\){1}$")) {
            // The trailing index is stripped, so s(2) becomes s, since rmField works on the whole
            // struct array.
            workspaceVariable = new WorkspaceVariable ( 
                    fVariable.getVariableName().replaceAll("\\({1}[0-9\\s]+[,0-9\\s]*\\){1}$", ""), 
                    fVariable.getWorkspaceID()); 
            
        }

         // Fields are removed only when the observer returns 0; completion is reported in either
         // case.
         if (deletionID == 0) {
                for (int i = 0; i < rows.length; i++) {
                    WorkspaceCommands.rmField(workspaceVariable, sName[i]);
                }
            }

        // inform observer that deletion is complete
        observer.deletionCompleted(deletionID,
            WorkspaceResources.getBundle().getString("error.delete"));
    }

    //***************************************************************************
    //***************************** ICreatableRecords ***************************
    //***************************************************************************

    public boolean areRecordsCreatable() {
        return true;
    }
    
    public void createRecord(ICreationObserver observer) {
        // inform observer that creation is starting...
        int creationID = observer.creationStarted();

        // A null insert point is passed when none has been set.
        WorkspaceCommands.createUniqueField(fVariable, fInsertBeforeField);

        observer.creationCompleted(creationID, WorkspaceResources.getBundle().getString("error.create"));
        
        // reset the insertion point for the next creation
        fInsertBeforeField = null;
        
    }
 
    // sets the field above which the next created field is inserted
    public void setFieldToInsertAbove(String fieldName) {
        fInsertBeforeField = fieldName;    
    }

    
    //***************************************************************************
    //**************************** IDuplicatableRecords *************************
    //***************************************************************************

    public boolean areRecordsDuplicatable(int[] rows) {
        return rows.length > 0;
    }

    public void duplicateRecords(int[] rows, IDuplicationObserver observer) {
        String[] sName = getPropertyNamesFromIDs(rows);

        int duplicationID = observer.duplicationStarted(rows);
        // As with deletion, duplicates are made only when the observer returns 0.
        if (duplicationID == 0) {
            for (int i = 0; i < rows.length; i++) {
                WorkspaceCommands.duplicateField(fVariable, sName[i], null);
            }
        }
        observer.duplicationCompleted(duplicationID,
            WorkspaceResources.getBundle().getString("error.duplicate"));
    }

    //***************************************************************************
    //**************************** IEditableRecords *****************************
    //***************************************************************************
    public boolean areRecordsEditable(int[] rows, int field) {
        return rows.length > 0 && (field == VALUE() || field == NAME());
    }
    
    public void setRecordValues(int[] rows, int field, Object[] values, IEditingObserver observer) {
        // inform observer that editing is starting
        observer.editingStarted(rows);

        String[] sName = getFullNamesFromIDs(rows);
        
        if (field == NAME()) {
            
            String nameValue = (String)values[0];
            Object[] testArgs = { nameValue };
            // The bad-name message is built in advance with the new name, since the rename result
            // only gives a status.
            String errorMessage = MessageFormat.format(sRenameErrorMain, testArgs) +
                                      sRenameErrorAddendum;
            CompletionObserver finalCo = new RenameObserver(observer, errorMessage);

            WorkspaceVariable workspaceVariable = fVariable; 

            // check for struct array
            if (fVariable.getVariableName().matches(".*\\({1}[0-9\\s]+[,0-9\\s]*\\){1}$")) {
                // Renaming a field also targets the whole struct array, so the trailing index is
                // removed as in deleteRecords.
                workspaceVariable = new WorkspaceVariable ( 
                        fVariable.getVariableName().replaceAll("\\({1}[0-9\\s]+[,0-9\\s]*\\){1}$", ""),
                        fVariable.getWorkspaceID());
                
            }
            
            // now send the new name out to the field
            String[] fieldName = getPropertyNamesFromIDs(new int[]{rows[0]});
            WorkspaceCommands.renameField(workspaceVariable, fieldName[0], nameValue, finalCo);

        }
        if (field == VALUE()) {
            String var = sName[0];
            String value = (String)values[0];

            // Only non-empty values are buffered.
            if (value != null && value.trim().length() != 0) {
                // The buffered value is keyed by full name so it can be shown while the assignment
                // is pending.
                fBufferedValueLists[calculatedFieldToHashIndex(field)].putValueForSet(var, value);
            }

            WorkspaceCommands.assignVariable(new WorkspaceVariable(var, fVariable.getWorkspaceID()), value,
                    new ValueObserver(observer, var));
        }
    }

    private static class RenameObserver implements CompletionObserver {
        private IEditingObserver fObserver;
        private String fMessage;
        RenameObserver(IEditingObserver observer, String message) {
            fObserver = observer;
            fMessage = message;
        }

        public void completed(int executionID, Object returnValue) {
            int status = 0;
            // A nonzero MATLAB execution status is reported to the observer as status 2, together
            // with the bad-name message.
            if (Matlab.getExecutionStatus(executionID) != 0) {
                status = 2;
            }
            fObserver.editingCompleted(status, fMessage);
        }
    }

    /**
     * Returns an array containing performed edit descriptions
     * @return an array containing descriptions for performed edits.
     */
    public String[] getEditingDescriptions() {
        // The order must match getEditableFields: rename goes with NAME, edit with VALUE.
        return new String[] {
            WorkspaceResources.getBundle().getString("operation.rename"),
            WorkspaceResources.getBundle().getString("operation.edit") };
    }

    /**
     * Returns an array of <code>int</code> values that indicate the editable fields
     * for this model.
     * 
     * @return an array containing the editable fields
     */
    public int[] getEditableFields() {
        return new int[] { NAME(), VALUE() };
    }

    //***************************************************************************
    //**************************** Internal Utilities ***************************
    //***************************************************************************
    private String[] getPropertyNamesFromIDs(int[] indices) {
        String[] names = new String[indices.length];
        for (int i = 0; i < indices.length; i++) {
            // Names are read from the displayed NAME column, so they follow the current row order.
            names[i] = (String) getValueAt(indices[i], NAME());
        }
        return names;
    }
}
