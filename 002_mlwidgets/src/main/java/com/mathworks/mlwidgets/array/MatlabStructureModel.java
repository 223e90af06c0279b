package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.recordlist.ICopyingObserver;
import com.mathworks.widgets.recordlist.ICreationObserver;
import com.mathworks.widgets.recordlist.IDeletionObserver;
import com.mathworks.widgets.recordlist.IDuplicationObserver;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.IGenericNameSupplier;
import com.mathworks.widgets.recordlist.IOpeningObserver;
import com.mathworks.widgets.recordlist.IRecordCopier;
import com.mathworks.widgets.recordlist.IRecordCreator;
import com.mathworks.widgets.recordlist.IRecordDeleter;
import com.mathworks.widgets.recordlist.IRecordDuplicator;
import com.mathworks.widgets.recordlist.IRecordEditor;
import com.mathworks.widgets.recordlist.IRecordOpener;
import com.mathworks.widgets.recordlist.IRecordQueryInformant;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A Matlab implementation of a recordlist based Matlab structure model.
 * This model gathers the various calls out to Matlab into 2
 * memory structures.
 *   1. a names list
 *   2. a values list
 * As calls are made out to Matlab, all other calculations are also
 * made - like determining viewing regions for download, enabling any of the value
 * editing operations, etc. 
 */
public class MatlabStructureModel extends StructureModel 
                       implements IRecordOpener, 
                                  IRecordEditor, 
                                  IRecordDeleter,
                                  IGenericNameSupplier,
                                  IRecordDuplicator,
                                  IRecordCreator,
                                  IRecordCopier
{
    // the name of this structure
    protected String fStructureName = null;
    
    // a list of fields for this structure (names)
    protected String[] fFieldNames;
    
    // an array of values for the fieldnames
    protected String[] fFieldValues;
    
    // Matlab
    protected static Matlab sMatlab = new Matlab();
    
    // pointer into Matlab
    protected MLArrayRef fRef = null;
    
    // a query informant that tells the model which records are about to be requested
    private IRecordQueryInformant fQueryInformant = null;
    
    // a map of textual values from before the last field list refresh
    private Hashtable fOldValues = null;

    // a map of textual values for the newly queried records
    private Hashtable fNewValues = null;
    
    // the field (column) indices of the model
    private static final int NAME = 0;
    private static final int VALUE = 1;
    
    // resources
    private static String sRenameErrorTitle;
    private static String sRenameErrorMain;
    private static String sRenameErrorAddendum;
    
    public MatlabStructureModel (String structureName)
    {
        // The default informant reports a one-record region, so only the requested row and its
        // spread neighbours are fetched until a view installs its own informant.
        fQueryInformant = new RQI();
        
        // Values are kept in two maps keyed by field name: the new map fills as rows are queried,
        // the old map holds text from before the last field list refresh and is shown while new
        // text is pending.
        fOldValues = new Hashtable();
        fNewValues = new Hashtable();
        
        // save off the name of the structure
        fStructureName = structureName;
        
        // set up these pieces of the model
        fFieldNames = new String[0];
        fFieldValues = new String[0];
        
        // update the ref to the actual live java handle to the matlab structure
        refetchReference();
    }
    
    private void refetchReference ()
    {
        // ask Matlab for a reference to the structure
        String[] sd45Call = { "system_dependent(45, " + fStructureName + ");" };
        // The result arrives later in SD45IntCO, so fRef and the field list are not ready when the
        // constructor returns and the model starts with zero records.
        sMatlab.feval("eval", sd45Call, 1, new SD45IntCO());
    }
    
    public void updateData()
    {
        refetchReference();
    }
    
    /**
     * This constructor leaves fStructureName null, so every command that builds a "name.field"
     * expression from it gets the text "null" as the structure name.
     */
    public MatlabStructureModel (MLArrayRef ref)
    {
        fQueryInformant = new RQI();
        fOldValues = new Hashtable();
        fNewValues = new Hashtable();
        fFieldNames = new String[0];
        fFieldValues = new String[0];
        fRef = ref;
        refreshFieldList();
    }
    
    public Object getSemaphore ()
    {
        return "MatlabStructureModel";
    }
    
    // tell the gui that fields are presorted by their name
    public int getPresortFieldOrder ()
    {
        return 1;
    }
    
    // tell the gui that presorting is based on the first field
    public int getPresortFieldIndex ()
    {
        return 0;
    }
    
    // the primary field is always the first
    public int getPrimaryFieldIndex()
    {
        return 0;
    }
    
    // called many times during a paint 
    //    - needs to be smart right here on a potentially costly call given flat model
    public Object getValueAt (int recordIndex, int fieldIndex)
    {
       // An unknown field index falls through the switch and yields an empty string.
       Object retval = "";
    
       switch(fieldIndex)
       {
          case NAME:
             retval = fFieldNames[recordIndex];
             break;
          case VALUE:
             // check to see if this value exists in the table already.
             Object foo = getValueAt(recordIndex, NAME);
             // The repaint path calls this often, so a value already in either map is returned at
             // once; only a miss in the new map starts a Matlab query.
             if (fNewValues.containsKey(foo))
             {
                retval = fNewValues.get(foo);
             }
             else
             {
                if (fOldValues.containsKey(foo))
                {
                    retval = fOldValues.get(foo);
                }
                // figure out the desired download region based on the repaint region from the query informant
                int[] reg = fQueryInformant.getForthcomingRequestRegion(recordIndex);
                reg = getDesiredRegion(reg);
                
                // determine size of this region of interest
                int size = reg[1] - reg[0] + 1;

                // fetch the indexes and names of the variables that need to be fetched
                String[] fieldnames = new String[size];
                int[] modelIndices = new int[size];
                
                int index = 0;
                for (int i = reg[0]; i<=reg[1]; i++)
                {
                    Object field = getValueAt(i, NAME);
                    
                    // if there isn't an entry for this already, add a placeholder value so it won't be re-queried on the next repaint
                    if (!fNewValues.containsKey(field))
                    {
                        // take the value in the old list if it's there... otherwise an empty string
                        if (fOldValues.containsKey(field))
                            fNewValues.put(field, fOldValues.get(field));
                        else fNewValues.put(field, "");
                    }
                    
                    fieldnames[index] = (String)field;
                    modelIndices[index] = i;
                    index ++;
                }
                // Every record in the region is queried again, including ones whose values are
                // already in the new map.
                lookupValueInMatlab(fieldnames, modelIndices);
             }
             break;
       }
       return retval;
    }
    
	private void lookupValueInMatlab (Object[] fieldnames, int[] modelIndices)
    {
        // format the strings into an array to call getVariableShortStringReps()
        String[] fields = new String[fieldnames.length];
        String[] variables = new String[fieldnames.length];
        for (int i = 0; i<fieldnames.length; i++)
        {
           fields[i] = (String)fieldnames[i];
           // Each field is addressed as a Matlab expression "structure.field", for example "s.a".
           variables[i] = fStructureName + "." + fields[i];
        }
        // Results come back in QVCO in the same order as the names, and the indices let that
        // observer repaint exactly these rows.
        WorkspaceCommands.getVariableShortStringReps(variables, new QVCO(fields, modelIndices));
	}

    /**
     * Returns an inclusive region around the requested one, padded on each side by the requested
     * region's own size and clamped to the records. For example, a request of 10 to 12 among 100
     * records gives 7 to 15.
     */
    private int[] getDesiredRegion (int[] requested)
    {
    	int ur = requested[0];
    	int lr = requested[1];

    	// order the bounds and clamp them to the record range
    	int upper = ur > lr ? lr : ur;
    	int lower = ur > lr ? ur : lr;
    	if (upper < 0)
    		upper = 0;
    	if (lower > this.fFieldNames.length - 1)
    		lower = this.fFieldNames.length - 1;
    	
    	// fix
    	if (lower < upper)
    		lower = upper;
    	
        // determine the value we should "spread" the region by
    	// should be the total size of the region
    	int nf = lower - upper + 1;
    	
    	int siderunner = nf;
    	
        int nwLower = upper - siderunner;
        int nwUpper = lower + siderunner;
        
        // clamp the spread region to the record range
        if (nwLower < 0)
        	nwLower = 0;
        if (nwUpper > this.fFieldNames.length - 1)
        	nwUpper = this.fFieldNames.length - 1;
        
        // fix
        if (nwUpper < nwLower)
        	nwUpper = nwLower;
            
        int[] retval = new int[2];
        retval[0] = nwLower;
        retval[1] = nwUpper;
        
        return retval;
    }
	
    public int getRecordCount ()
    {
		return fFieldNames.length;
    }
    
    public int getFieldCount()
    {
		return 2;
    }
    
    public String getFieldName (int i)
    {
        return i == NAME ? ArrayUtils.getResource("fieldname.field")
                         : ArrayUtils.getResource("fieldname.value");
    }
    
    public Class getFieldClass (int i)
    {
        // The String class is looked up once and cached for every column.
        return (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass;
    }
    
    public void refreshFieldList()
    {
    	 // this could be costly!
    	 Object[] params = new Object[1];
    	 params[0] = fRef;
         // The field names arrive asynchronously in SMCO, which replaces fFieldNames and fires
         // model events.
         sMatlab.feval("fields", params, new SMCO());
    }
    
    public boolean areRecordsOpenable(int[] indeces) 
    {
        return isValidSelection(indeces);
    }    
    
    public void openRecords (int[] indices, IOpeningObserver observer)
    {
      String fieldname;
      int fieldIndex;
      String field = null;
      
      for (int i=0; i<indices.length; i++)
      {
         fieldIndex = indices[i];
         // The index equal to the record count is the extra "new record" row, which has no field
         // to open.
         if (fieldIndex == fFieldNames.length)
         {
            // this is a create record in create record mode... so skip ;)
         }
         else
         {
            fieldname = "" + getValueAt(fieldIndex, 0);
            field = fStructureName + "." + fieldname;
            sMatlab.eval("openvar('" + field + "'," + field + ");", new OpenCO(fStructureName, observer));
         }   
      }
    }   

    public boolean areRecordsCopyable (int[] indices)
    {
    	return isValidSelection(indices);
    }

    public void copyRecords (int[] indices, ICopyingObserver observer)
    {
		StringBuffer foo = new StringBuffer("");
		for (int i=0; i<indices.length; i++)
		{
			int fieldIndex = indices[i];
			if (fieldIndex == fFieldNames.length)
			{
				// this is a create record in create record mode... so skip ;)
			} 
			else
			{
               Object field = getValueAt(fieldIndex, 0);
               foo.append(fStructureName + "." + field);
               // The comma depends on the position in indices, not on what was appended, so
               // skipping the create row can leave a trailing comma.
               if (i < indices.length - 1)
               {
                  foo.append(",");
               }
			}
		}
        String sel = foo.toString();
        // copy to X
		if (PlatformInfo.isXWindows())
		{
			MJClipboard.getMJClipboard().setXSelectionContents(sel);
		}
        MJClipboard.getMJClipboard().setContents(sel, null);
    }
    
    public boolean areRecordsEditable(int[] indices, int fieldIndex) 
    {
      // Column 0 edits rename the field and column 1 edits its value, for any non-empty selection.
      return indices.length > 0 && (fieldIndex == 0 || fieldIndex == 1); 
    }

    public void setRecordValues (int[] indices, 
                                 int fieldIndex,
                                 Object[] values, 
                                 IEditingObserver observer)
    {
        // Only indices[0] and values[0] are used; other selected records are ignored.
        observer.editingStarted(indices);
    
        // only the first of the given records is edited
        String oldName = indices[0] != this.fFieldNames.length ? (String) getValueAt(indices[0], NAME) : null;
        
        if (fieldIndex == 0)
        {
        	// Renaming the "new record" row creates a field with that name and the initial value
        	// 0.
        	if (indices[0] != this.fFieldNames.length)
        	{
	            // All three strings are loaded together, so a null title means none of them has
	            // been read yet.
	            if (sRenameErrorTitle == null)
	            {
	                // lazily load the error strings...
	                sRenameErrorTitle = ArrayUtils.getResource("struct.dialog.badname.title");         
	                sRenameErrorMain = ArrayUtils.getResource("struct.dialog.badname.pre.message");
	                sRenameErrorAddendum = ArrayUtils.getResource("struct.dialog.badname.message.addendum");
	            }
	            
	            // the error message details the bad name on saving and does some formatting
	            String badName = (String) values[0];
	            Object[] args2 = { badName };
	            // The entered name is put into the message that the observer reports if the rename
	            // fails.
	            String customValidatorMessage = MessageFormat.format(sRenameErrorMain, args2);
	            customValidatorMessage = customValidatorMessage + sRenameErrorAddendum;
	
	            WorkspaceCommands.renameField(fStructureName, 
	                                          oldName, 
	                                          (String)values[0], 
	                                          new EditingCO(observer, customValidatorMessage));
        	}
        	else
        	{
        		WorkspaceCommands.assignVariable(fStructureName + "." + (String)values[0], "0", 
        				new EditingCO(observer, ArrayUtils.getResource("struct.dialog.create.message")));
        	}
        	
        }
        
        if (fieldIndex == 1)
        {
        	if (indices[0] != this.fFieldNames.length)
        	{
	            // re-assign the variable with the new value into the provided field
	            WorkspaceCommands.assignVariable(fStructureName + "." + oldName, (String)values[0], 
	                    new EditingCO(observer, ArrayUtils.getResource("struct.dialog.edit.message")));
        	}
        	else
        	{
        		// Setting a value on the "new record" row creates a field with a unique generated
        		// name that holds this value.
        		WorkspaceCommands.createUniqueField(fStructureName, (String)values[0],
    				new EditingCO(observer, ArrayUtils.getResource("struct.dialog.create.message")));
        	}
        }
    }
    
    public String[] getEditingDescriptions ()
    {
        String[] retval = { ArrayUtils.getResource("operation.rename"), 
                            ArrayUtils.getResource("operation.edit") };
        return retval;
    }
    
    public int[] getEditableFields ()
    {
        int[] retval = {0, 1};
        return retval;
    }
    
    public boolean areRecordsDeletable (int[] indices)
    {
        return isValidSelection(indices);
    }
    
    public void deleteRecords (int[] indices, IDeletionObserver observer)
    {
        // Any status other than 0 from the observer cancels the whole deletion.
        int status = observer.deletionStarted(indices);
        // a status of 0 lets the deletion go ahead
        if (status == 0)
        {
           // for each record, erase via the gateway
           for (int i=0; i<indices.length; i++)
           {
              if (indices[i] == this.fFieldNames.length)
              {
              }
              else
              {
                  Object name = getValueAt(indices[i], NAME);
                  WorkspaceCommands.rmField(fStructureName, (String)name, new DeletingCO(observer, ArrayUtils.getResource("struct.dialog.remove.message")));
              }
           }
        }     
    }
    
    public boolean areRecordsDuplicatable (int [] indices)
    {       
        return isValidSelection(indices);
    }
    
    public void duplicateRecords (int[] indices, IDuplicationObserver observer)
    {
        observer.duplicationStarted(indices);
        for (int i=0; i<indices.length; i++)
        {
           if (indices[i] == this.fFieldNames.length)
           {
           }
           else
           {
              Object name = getValueAt(indices[i], NAME);
              WorkspaceCommands.duplicateField(fStructureName, (String)name, new DuplicatingCO(observer, ArrayUtils.getResource("struct.dialog.duplicate.message")));
           }
        }
    }   
    
    public void createRecord (ICreationObserver observer)
    {
        observer.creationStarted();
        // let the workspace pick a unique name for the new field
        WorkspaceCommands.createUniqueField(fStructureName, null);
        observer.creationCompleted(0, "");
    }
        
    public String getGenericNameSingular ()
    {
        return ArrayUtils.getResource("field.singular");
    } 

    public String getGenericNamePlural ()
    {
        return ArrayUtils.getResource("field.plural");
    }

    /**
     * This accepts any selection, including an empty one.
     */
    private boolean isValidSelection(int[] indeces)
    {
      return true;
    }
    
    /**
     * Completion Observer.
     */
    class SD45IntCO implements CompletionObserver
    {
       public void completed (int id, Object ref)
       {
            // set the reference
            MLArrayRef theRef = (MLArrayRef) ref;
            // The previous reference is disposed before it is replaced, so each model holds only
            // one live handle.
            if (fRef != null)
            {
                fRef.dispose();
            }
            fRef = theRef;
            
            // type 2 is a structure
            if (fRef == null || fRef.getType() == 2)
            {
                // now that we have the data, get all the parts of this structure loaded into memory
                refreshFieldList();
            }
       }
    }
    
    /**
     * Completion Observer.
     */
    class SMCO implements CompletionObserver
    {
       public void completed (int id, Object args)
       {
           if (args != null)
           {
              // The field names and value arrays are replaced only when Matlab returns a result; a
              // null result keeps the previous list.
              fFieldNames = (String[]) args;
              fFieldValues = new String[fFieldNames.length];
              
              fireRecordlistModelEvent(new RecordlistModelEvent());
              
              if (getRecordCount() == 0)
              {
              	// clear out old data
              	fOldValues.clear();
              	fNewValues.clear();
              }
              else
              {
                  // shuffle around the data tables
                  fOldValues = fNewValues;
                  fNewValues = new Hashtable();
              
                  // fire and re-update what you're looking at
                  fireRecordlistModelEvent(new RecordlistModelEvent(fQueryInformant.getForthcomingRequestRegion(0),
                                                              1));   
              }
           }
       }
    }
    
    /**
     * Completion Observer.
     */
    class OpenCO implements CompletionObserver
    {
       public OpenCO(String structureName, IOpeningObserver observer)
       {
       }
    
       public void completed (int id, Object args)
       {
       }
    } 

    /**
     * Completion Observer.
     */
    class EditingCO implements CompletionObserver
    {
       private IEditingObserver fObserver;
       private String fMessage;
       
       public EditingCO(IEditingObserver observer, String message)
       {
          fObserver = observer;
          fMessage = message;
       }
    
       public void completed (int id, Object args)
       {
           // An execution status of 0 is success and is reported as 0; any failure is reported as
           // 2 with the same message.
           if ( Matlab.getExecutionStatus(id) == 0 )
           {
               fObserver.editingCompleted(0, fMessage);
           }
           else
           {
              fObserver.editingCompleted(2, fMessage);
           }
       }
    } 
    
    /**
     * Completion Observer.
     */
    class DeletingCO implements CompletionObserver
    {
       private IDeletionObserver fObserver;
       private String fMessage;
       
       public DeletingCO(IDeletionObserver observer, String message)
       {
          fObserver = observer;
          fMessage = message;
       }
    
       public void completed (int id, Object args)
       {
           if ( Matlab.getExecutionStatus(id) == 0 )
           {
              fObserver.deletionCompleted(0, fMessage);
           }
           else
           {
               fObserver.deletionCompleted(2, fMessage);
           }
       }
    } 
    
    /**
     * Completion Observer.
     */
    class DuplicatingCO implements CompletionObserver
    {
       private IDuplicationObserver fObserver;
       private String fMessage;
       
       public DuplicatingCO(IDuplicationObserver observer, String message)
       {
          fObserver = observer;
          fMessage = message;
       }
    
       public void completed (int id, Object args)
       {
           int status = 0;
           if ( Matlab.getExecutionStatus(id) != 0 )
           {
        	   status = 2;
           }
           fObserver.duplicationCompleted(status, fMessage);
       }
    } 
    
    class QVCO implements CompletionObserver
    {
	    String[] fNames;
	    int[] fIndices;
	    public QVCO(String[] names, int[] indices)
	    {
	       fNames = names;
	       fIndices = indices;
	    }
	    /**
	     * The reply starts with a delimiter character followed by one token per name, in the same
	     * order as fNames.
	     */
	    public void completed (int executionStatus, Object ret)
	    {
	       int invalidate = 0;
	       String tanString = (String) ret;
	       // An empty reply leaves the placeholder values in place and fires no event.
	       if (tanString.length() == 0)
	          return;

	       char delim = tanString.charAt(0);
           // substring to peel off the character at the front
	       StringTokenizer query = new StringTokenizer(tanString.substring(1), "" + delim);
	       for (int i = 0; i<fNames.length; i++)
	       { 
	          // each token carries one trailing character that is dropped
	          String tan = "";
	          // If the reply has fewer tokens than names, nextToken throws NoSuchElementException.
	          String or = query.nextToken();
	          // A one-character token stands for an empty value.
	          if (or.length() == 1)
	          {
	          	 // nada
	          }
	          else tan = or.substring(0, or.length() -1);
	    
	          fNewValues.put(fNames[i], tan);
	          // we'll need to fire an update only if there was a 
	          // change from opposing tables, (old and new)
	          if (invalidate == 0)
	          {
	            invalidate = fOldValues.containsKey(fNames[i]) ? 0 : 1;
	            if (invalidate == 0)
	                invalidate = tan.equals(fOldValues.get(fNames[i])) ? 0 : 1;
	          }
	       }
	       if (invalidate == 1)
	       {
	          fireRecordlistModelEvent(new RecordlistModelEvent(fIndices, 1));   
	       }
	    }
    }

    public void setRecordQueryInformant (IRecordQueryInformant qi)
    {
        fQueryInformant = qi;
    }
    
    class RQI implements IRecordQueryInformant
    {
        public int[] getForthcomingRequestRegion(int recordIndex)
        {
            int[] retval = new int[2];
            retval[0] = recordIndex;
            retval[1] = recordIndex;
            return retval;
        }
    }
    
    public String getStructureName ()
    {
        return fStructureName;
    }
    
    // raw java
    static Class stringClass;
 
    static Class classForName (String name)
    {
        try
        {
            return(Class.forName(name));
        } 
        catch (ClassNotFoundException e)
        {
            // A missing class is rethrown as an Error, so callers do not need to catch a checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
