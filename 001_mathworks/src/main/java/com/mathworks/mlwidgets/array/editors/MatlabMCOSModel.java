package com.mathworks.mlwidgets.array.editors;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.array.mcos.PropertyAttributes;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.util.Log;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.IRecordSecondaryIconProvider;
import com.mathworks.widgets.recordlist.IRecordlistRefresher;
import com.mathworks.widgets.spreadsheet.data.ValueSummary;
import com.mathworks.widgets.spreadsheet.data.ValueSummaryFactory;

import javax.swing.Icon;

/**
 * A MATLAB-specific implementation of <tt>RecordListModel</tt> that defines the data
 * model underlying MCOS objects in the MATLAB workspace.
 */
public class MatlabMCOSModel extends MatlabWorkspaceLikeModel  implements IRecordlistRefresher, IRecordSecondaryIconProvider {
    
	private PropertyAttributes fPropertyAttributes;
	
    /**
     * Constructs a new model for the given variable.
     *
     * @param variable The variable to be edited in this model's recordlist.
     */
    public MatlabMCOSModel(WorkspaceVariable variable) {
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
       // The variable's text form is spliced into a MATLAB eval string, and mfilename('class') is
       // evaluated on the MATLAB side to give the calling class context.
       String evalStr = "arrayviewfunc('getCurrentContextPropsAndPerms', " + fVariable + ", mfilename('class'));";
       // Four outputs are requested because GetCCPropertyNamesCO reads names, key/value flags,
       // get-public and set-public flags from indices 0 to 3.
       WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("eval", 
    		      new String[]{evalStr}, 4, new GetCCPropertyNamesCO());
    }
    
    //implement to handle non-default workspace specialization
    private void updateDataNonDefaultWorkspace() {
        // Two outputs are requested because WhosInformationCO reads the whos information from
        // index 0 and the property attributes from index 1.
        WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("arrayviewfunc",
            new Object[]{"mmmUpdateData", fVariable}, 2,
            new WhosInformationCO());
    }

    @Override
	public void refresh() {
        //blindly refresh
       updateData();
	}
    
    @Override
	public int getMaxSecondaryIconHeight() {
		return getMaxIconHeight();
	}

	@Override
	public Icon getRecordSecondaryIcon(int record) {
		// Before the first refresh completes there are no attributes, so no record has a secondary
		// icon.
		if(fPropertyAttributes == null) {
			return null;
		}
		
		// The icon reflects the property's get access for that record.
		return fPropertyAttributes.getGetAccess( record ).getIcon();
	}

	@Override
	public boolean hasRecordSecondaryIcons() {
		if(fPropertyAttributes == null) {
			return false;
		}
		
		return fPropertyAttributes.hasNonPublicGetAccess();
	}

	//TODO - handle thrown exceptions
    //receives the properties of the current caller context and requests their whos information
    private class GetCCPropertyNamesCO implements CompletionObserver {
        public void completed(int i, Object o) {
            // Only status 0 is processed; any other status leaves the model unchanged and no
            // second request is made.
            if (i == 0) {
            	try
                {
                    Object[] statusAndObjOut = (Object[]) o;
                    //the Object[] returned from mcr contains an array of property names, K/V flag,
                    //Get public flag, Set public flag
                	String[] propNames = (String[]) statusAndObjOut[0];
                    boolean[] propVirtual = (boolean[]) statusAndObjOut[1];
                    boolean[] getPublic = (boolean[])statusAndObjOut[2];
                    boolean[] setPublic = (boolean[]) statusAndObjOut[3];
                    //now, build a command to send back to workspace to fill properties of specific value types
                    //format will be: arrayviewfunc('whosInformationForProperties', variable,
                    //                                  {'prop1','prop2','prop3',}, logical([1,0,1,]));
                    StringBuilder cellArrayForPropertyNames = new StringBuilder("{");
                    StringBuilder kvFlags = new StringBuilder("logical([");
                    // Every name and flag is followed by a comma, so two properties give
                    // {'a','b',} and logical([1,0,]); an empty list gives {} and logical([]).
                    // propVirtual must be at least as long as propNames.
                    for (int index = 0; index < propNames.length; index++) {
                        String propName = propNames[index];

                        // Names are quoted without escaping, so a name containing a single quote
                        // would break the generated command.
                        cellArrayForPropertyNames.append('\'').append(propName).append('\'');
                        cellArrayForPropertyNames.append(',');
                        kvFlags.append(propVirtual[index] ? '1' : '0');
                        kvFlags.append(',');
                }
                    //terminate args
                    cellArrayForPropertyNames.append('}');
                    kvFlags.append("])");
                    //and format our set of calls
                    String propertyCommand = "arrayviewfunc('whosInformationForProperties', " + fVariable + ", " + cellArrayForPropertyNames + ", " + kvFlags + ");";

                    //hand the commands to mcr
                    WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("eval",
                        new String[]{propertyCommand}, 2,
                        new WhosInformationCO());
                }
                catch (Exception e) {
                    // Any cast or index failure is only logged, so the view keeps its previous
                    // data.
                    Log.log(e.toString());
                }
            }
        }
    }
    
    //handler for MCR responses to feval
    private class WhosInformationCO implements CompletionObserver {
        /**
         * Handles the result of the refresh call.
         *
         * @param i Completion status
         * @param o Out arguments from the call
         */
        public void completed(int i, Object o) {
            // The status argument is ignored; a null result leaves the model unchanged.
            if (o != null) {
                try {
                    Object[] statusAndObjOut = (Object[]) o;
                    // Whos information is set before the attributes, so for a moment the rows may
                    // not match the old attributes.
                    setWhosInformation((WhosInformation) statusAndObjOut[0]);
                    setPropertyAttributes((PropertyAttributes) statusAndObjOut[1]);
                }
                catch (Exception e) {
                    Log.log(e.toString());
                }
            }
        }
    }
    
    //***************************************************************************
    //***************************** RecordListModel *****************************
    //***************************************************************************
    
    public String getFieldName(int field) {
        String str;
        if(field == NAME())
        {
        	str = ArrayUtils.getResource( "fieldname.property" );
        }
        else
        {
        	str = super.getFieldName(field);
        }
        
        return str;
    }

    
    @Override
    public synchronized Object getValueAt(int record, int field) {
    	
    	// With no attributes yet, every cell shows empty rather than possibly mismatched data.
    	if(fPropertyAttributes == null) {
    		return "";
    	}
    	
    	// Virtual properties are not fetched as values; a summary is built from class, dimensions,
    	// sparsity and complexity instead.
    	if(field==VALUE() && fPropertyAttributes.isVirtual(record)) {
    		
    		//Create a value summary, setting the class, dimensions, sparse attribute and complexity
    		ValueSummary summary = ValueSummaryFactory.getInstance(
    				(String)(super.getValueAt(record,CLASS())), getDimensions(record));
    		summary.setIsSparse(isSparse(record));
    		summary.setIsReal(!isComplex(record));
    		return summary.toString();
    		
    	} else if (isCalculatedField(field) && fPropertyAttributes.isVirtual(record)) {
    		return "";
    	} else {
    		return super.getValueAt(record, field);
    	}
    }
    
    protected void setPropertyAttributes(PropertyAttributes propertyAttributes) {
    	fPropertyAttributes = propertyAttributes;
    }
    
    protected boolean isWritable(int record) {
    	// A record is writable only when attributes are loaded, the property is writable and it is
    	// not dependent.
    	return fPropertyAttributes != null &&
    			fPropertyAttributes.isWritable(record) &&
    			 !fPropertyAttributes.isDependent(record);
    }
    
    //***************************************************************************
    //**************************** IEditableRecords *****************************
    //***************************************************************************

    public boolean areRecordsEditable(int[] rows, int field) {
        // Only the value column can be edited, and every selected row must be writable.
        return rows.length > 0 && (field == VALUE()) && 
        areRecordsEditable(rows);
    }
    
    public void setRecordValues(int[] rows, int field, Object[] values, IEditingObserver observer) {
        // inform observer that editing is starting
        observer.editingStarted(rows);

        String[] sName = getFullNamesFromIDs(rows);

        if (field == VALUE()) {
            // Only the first selected row and first value are used; the other rows are ignored.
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
    
    /**
     * Returns an array containing performed edit descriptions, with index zero
     * indicating the description of the <code>VALUE</code> field.
     *
     * @return an array containing descriptions for performed edits.
     */
    public String[] getEditingDescriptions() {
        return new String[] { WorkspaceResources.getBundle().getString("operation.edit") };
    }
    
    /**
     * Returns an array of <code>int</code> values that indicate the editable fields
     * for this model.
     * 
     * @return an array containing the editable fields
     */
    public int[] getEditableFields() {
        return new int[] { VALUE() };
    }
    
    //***************************************************************************
    //**************************** Internal Utilities ***************************
    //***************************************************************************
    private boolean areRecordsEditable(int[] rows) {
        boolean isTrue = true;

        int i = 0;
        // Stops at the first non-writable row; an empty array yields true, which is why the public
        // overload checks length first.
        while (isTrue && i < rows.length) {
        	isTrue = isWritable(rows[i]);
            i++;
        }
        return isTrue;
    }
    
    @Override
    public boolean blockCalculation( int field )
    {
    	// The argument is passed to isVirtual as a record index although it is named field.
    	if(fPropertyAttributes == null || fPropertyAttributes.isVirtual(field) ) {
    		return true;
    	} else {
    		return super.blockCalculation(field);
    	}
    }
}
