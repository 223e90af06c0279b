/*
 * Presents the variables of a MATLAB workspace as a record list. Each variable has a name, a
 * value, the inherited size, bytes and class fields, and eight statistics. Create, delete,
 * duplicate, open, rename and assign requests are carried out by passing variable names to
 * WorkspaceCommands. Workspace updates arrive through an inner observer that replaces the whos
 * data and resets the per-column value buffers, and preference changes start a fresh whos query.
 * Value and statistic cells are not taken from the whos data: getValueAt hands them to one
 * FetchedValueBuffer per calculated column. lookupValue, which serves the ValueLookup interface,
 * asks MATLAB for either plain values or a statistic, and rename and assign report back to the
 * caller's observer through completion callbacks.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.recordlist.ICreationObserver;
import com.mathworks.widgets.recordlist.IDeletionObserver;
import com.mathworks.widgets.recordlist.IDuplicationObserver;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.IOpeningObserver;
import com.mathworks.widgets.recordlist.IRecordCreator;
import com.mathworks.widgets.recordlist.IRecordDeleter;
import com.mathworks.widgets.recordlist.IRecordDuplicator;
import com.mathworks.widgets.recordlist.IRecordEditor;
import com.mathworks.widgets.recordlist.IRecordFieldCopier;
import com.mathworks.widgets.recordlist.IRecordOpener;
import com.mathworks.widgets.recordlist.IRecordQueryInformant;
import com.mathworks.widgets.recordlist.IRecordlistRefresher;
import com.mathworks.widgets.recordlist.IRestrictedSortRecordlist;

import java.text.MessageFormat;

public class MatlabWorkspaceModel extends WhosRecordlistModel
                                               implements IRecordFieldCopier,
                                               IRecordCreator,
                                               IRecordDeleter,
                                               IRecordDuplicator,
                                               IRecordOpener,
                                               IRecordEditor,
                                               IRestrictedSortRecordlist,
                                               IRecordlistRefresher,
                                               ValueLookup
    {
    
    //  The fields currently available in MatlabWorkspaceModel are, in order:
    //    NAME
    //    VALUE
    //    SIZE
    //    BYTES
    //    CLASS
    //    MIN, MAX, RANGE, MEAN, MEDIAN, MODE, VAR, STD
    
    // VALUE is inserted right after NAME, so the inherited indices
    // from SIZE onwards are shifted by one.
    public int VALUE() { return 1; }
    @Override
    public int SIZE()  { return super.SIZE() + 1; }
    @Override
    public int BYTES()  { return super.BYTES() + 1; }
    @Override
    public int CLASS()  { return super.CLASS() + 1; }
    
    /**
     * Each statistic sits a fixed offset after CLASS(), so MIN() is CLASS()+1 and STD() is
     * CLASS()+8. calculatedFieldToHashIndex relies on this, subtracting CLASS() to get buffer
     * slots 1 to 8.
     */
    public int MIN()  { return CLASS() + 1; }
    public int MAX()  { return CLASS() + 2; }
    public int RANGE()  { return CLASS() + 3; }
    public int MEAN()  { return CLASS() + 4; }
    public int MEDIAN()  { return CLASS() + 5; }
    public int MODE()  { return CLASS() + 6; }
    public int VAR()  { return CLASS() + 7; }
    public int STD()  { return CLASS() + 8; }
    
    // Update it when new fields are added
    private int LAST_COLUMN_INDEX = STD();
    
    /**
     * One object serves as both the workspace observer and the preference listener. fPrefListener
     * is the same instance cast to PrefListener, so registering and unregistering always handle
     * the pair together.
     */
    protected WorkspaceObserver fWSObserver;
    protected PrefListener fPrefListener;
    
    // The fetched-value buffers for each column to be cached
    private FetchedValueBuffer[] fBufferedValueLists;
    /**
     * Supplies the block of rows passed with each buffered lookup. It starts as an RQI and can be
     * replaced through setRecordQueryInformant.
     */
    private IRecordQueryInformant fQueryInformant = null;
    
    // Error dialog strings: only set up from resources once
    private static String sRenameErrorTitle = null;
    private static String sRenameErrorMain = null;
    private static String sRenameErrorAddendum = null;
    
    /**
     * Guards registerInterests and unregisterInterests so each listener is added at most once and
     * removed only after it was added.
     */
    private boolean fListening = false;
    
    public MatlabWorkspaceModel()
        {
        super();
        // Set up the query informant
        fQueryInformant = new RQI();
        // MatlabWorkspaceModel gets (and uses) preference change events:
        fWSObserver = new MWMCompletionObserver();
        // The cast holds because MWMCompletionObserver implements both WorkspaceObserver and
        // PrefListener.
        fPrefListener = (PrefListener) fWSObserver;
        
        // Buffers are created before listening starts, because setWhosInformation, reached from a
        // workspace update, calls into every calculated-field buffer.
        initializeBufferedValueLists();
        registerInterests();
        }
    
    private void initializeBufferedValueLists()
        {
        // The held values don't just correspond with the statistical fields;
        //  getStatFunctionFromField turns the VALUE() index into null so the
        //  buffer looks up the plain values instead.
        fBufferedValueLists = new FetchedValueBuffer[LAST_COLUMN_INDEX+1];
        // The array has LAST_COLUMN_INDEX+1 slots, but only the nine calculated fields fill slots,
        // at index 0 for VALUE and 1 to 8 for MIN to STD. Any remaining slots stay null.
        for(int i=0; i<=LAST_COLUMN_INDEX; i++)
            {
            if(isCalculatedField(i))
                {
                StatisticalFunction stat = getStatFunctionFromField(i);
                fBufferedValueLists[calculatedFieldToHashIndex(i)] =
                    new FetchedValueBuffer(this, this, stat);
                }
            }
        }
    
    /**
     * True for VALUE() and the eight statistics. These are the nine columns read from buffers
     * rather than from the whos data, and the same nine that getUnsortableFields lists.
     */
    private boolean isCalculatedField(int index)
        {
        return ((index == VALUE()) || isStatisticalField(index));
        }
    
    private boolean isStatisticalField(int index)
        {
        return ((index == MIN()) || (index == MAX()) || (index == RANGE()) ||
            (index == MEAN()) || (index == MEDIAN()) || (index == MODE()) ||
            (index == VAR()) || (index == STD()));
        }
    
    /**
     * Replacing the informant changes only the row regions that later getValueAt calls pass to the
     * buffers.
     */
    public void setRecordQueryInformant(IRecordQueryInformant rqi)
        {
        fQueryInformant = rqi;
        }
    
    /**
     * The constructor calls this, so a new model is already listening, and a second call before
     * unregisterInterests does nothing. It listens for workspace changes, the GeneralNumFormat2
     * preference and the two statistics preferences, and all of them reach MWMCompletionObserver.
     */
    public void registerInterests()
        {
        if(!fListening)
            {
            fListening = true;
            MatlabWorkspaceListener.addWorkspaceChangeObserver(fWSObserver);
            Prefs.addListener(fPrefListener, "GeneralNumFormat2");
            WorkspacePrefs.addUseNaNsForStatCalculationsListener(fPrefListener);
            WorkspacePrefs.addStatCalculationsNumelLimitListener(fPrefListener);
            }
        }
    
    /**
     * Removes exactly the listeners registerInterests added, and only while they are registered,
     * so a repeated call does nothing.
     */
    public void unregisterInterests()
        {
        if(fListening)
            {
            fListening = false;
            MatlabWorkspaceListener.removeWorkspaceChangeObserver(fWSObserver);
            Prefs.removeListener(fPrefListener, "GeneralNumFormat2");
            WorkspacePrefs.removeUseNaNsForStatCalculationsListener(fPrefListener);
            WorkspacePrefs.removeStatCalculationsNumelLimitListener(fPrefListener);
            }
        }
    
    /**
     * VALUE() is always reported as String; every other index, the statistics included, is
     * answered by the superclass.
     */
    public Class getFieldClass(final int column)
        {
        Class fieldClass = String.class;
        if(column != VALUE())
            {
            fieldClass = super.getFieldClass(column);
            }
        return(fieldClass);
        }
    
    /**
     * One more than the last index, STD(). For example, with CLASS() at 4, STD() is 12 and the
     * count is 13.
     */
    public int getFieldCount()
        {
        return(LAST_COLUMN_INDEX + 1);
        }
    
    /**
     * VALUE() takes its title from the resource bundle and each statistic from its
     * StatisticalFunction description. Any other index, including the shifted SIZE, BYTES and
     * CLASS indices, goes to the superclass.
     */
    public String getFieldName(final int field)
        {
        if(field == VALUE())
            {
            return(WorkspaceResources.getBundle().getString("fieldname.value"));
            }
        else if(isStatisticalField(field))
            {
            return(getStatFunctionFromField(field).getDescription());
            }
        return(super.getFieldName(field));
        }
    
    // Just pass other fields to the superclass and lookup the current
    //  ones in the cache.
    public synchronized Object getValueAt(final int recordId, final int field)
        {
        Object value;
        // Name, size, bytes and class come straight from the whos data held by the superclass.
        if(!isCalculatedField(field))
            {
            value = super.getValueAt(recordId, field);
            }
        else
            {
            // These two reads recurse into this method but take the superclass branch, because
            // NAME() and CLASS() are not calculated fields. The name and class are then passed to
            // the buffer together with the field.
            String name = getValueAt(recordId, NAME()).toString();
            String clazz = getValueAt(recordId, CLASS()).toString();
            // With the default RQI, record 70 gives the region 64 to 95, the 32-row block that
            // contains it.
            int [] regionBounds = fQueryInformant.getForthcomingRequestRegion(recordId);
            value = fBufferedValueLists[calculatedFieldToHashIndex(field)].getValueAt(name, clazz, field, regionBounds);
            }
        return(value);
        }
    
    /**
     * A null function asks for the plain values; otherwise the given statistic is computed for
     * each named variable. In both cases the results go to obs.
     */
    public void lookupValue(String[] names, StatisticalFunction function, CompletionObserver obs)
        {
        // Null-valued StatisticalFunction will grab the associated MATLAB value
        if(function == null)
            {
            lookupValueInMatlab(names, obs);
            }
        else
            {
            lookupStatInMatlab(names, function, obs);
            }
        }
    
    // Looks up the values of the named variables in Matlab; the results
    // are passed to the observer.
    private static void lookupValueInMatlab(final Object[] nameObjectArr,
                                            final CompletionObserver observer)
        {
        // The parameter is typed Object[], so each element is cast to String into a new array
        // before WorkspaceCommands is called. A non-String element throws ClassCastException.
        String[] names = new String[nameObjectArr.length];
        for(int i=0; i<nameObjectArr.length; i++)
            {
            names[i] = (String) nameObjectArr[i];
            }
        WorkspaceCommands.getVariableShortObjects(names, observer);
        }
    
    private static void lookupStatInMatlab(final Object[] nameObjectArr,
            final StatisticalFunction fcn, final CompletionObserver observer)
        {
        String[] names = new String[nameObjectArr.length];
        for(int i=0; i<nameObjectArr.length; i++)
            {
            names[i] = (String) nameObjectArr[i];
            }
        WorkspaceCommands.getVariableStatObjects(names, fcn, observer);
        }
    
    /**
     * Maps each statistic column to its function. VALUE() and every non-statistic index fall
     * through to null, which lookupValue treats as a request for plain values.
     */
    private StatisticalFunction getStatFunctionFromField(final int field)
        {
        if(field == MIN())
            {
            return(StatisticalFunction.MIN);
            }
        if(field == MAX())
            {
            return(StatisticalFunction.MAX);
            }
        if(field == RANGE())
            {
            return(StatisticalFunction.RANGE);
            }
        if(field == MEAN())
            {
            return(StatisticalFunction.MEAN);
            }
        if(field == MEDIAN())
            {
            return(StatisticalFunction.MEDIAN);
            }
        if(field == MODE())
            {
            return(StatisticalFunction.MODE);
            }
        if(field == VAR())
            {
            return(StatisticalFunction.VAR);
            }
        if(field == STD())
            {
            return(StatisticalFunction.STD);
            }
        
        return(null);
        }
    
    public boolean areRecordsDeletable(final int[] recordIds)
        {
        return recordIds.length > 0;
        }
    
    public void deleteRecords(final int[] recordIds,
                              final IDeletionObserver observer)
        {
        // Start the deletion; call the observer to approve:
        int response = observer.deletionStarted(recordIds);
        // Only a zero response from deletionStarted clears the variables. The response is passed
        // to deletionCompleted in either case, together with the delete error text.
        if(response == 0)
            {
            WorkspaceCommands.clearVariables(getVariableNamesFromIDs(recordIds),
                                                               false, null);
            }
        // Report completion to the observer:
        observer.deletionCompleted(response, WorkspaceResources.getBundle().getString("error.delete"));
        }

    public boolean areRecordsCreatable()
        {
        return true;
        }

    public void createRecord(final ICreationObserver observer)
        {
        // The response from creationStarted is handed unchanged to creationCompleted.
        int response = observer.creationStarted();
        
        // Delegate to the Matlab helper class.
        WorkspaceCommands.createVariable();
    
        observer.creationCompleted(response, WorkspaceResources.getBundle().getString("error.create"));
        }

    public boolean areRecordsDuplicatable(final int[] recordIds)
        {
        return recordIds.length > 0;
        }

    public void duplicateRecords(final int[] recordIds,
            final IDuplicationObserver observer)
        {
        // Start the duplication; call the observer to approve:
        int response = observer.duplicationStarted(recordIds);
        
        // Delegate to the Matlab helper class:
        WorkspaceCommands.duplicateVariables(getVariableNamesFromIDs(recordIds));
        
        // Report completion to the observer:
        observer.duplicationCompleted(response, WorkspaceResources.getBundle().getString("error.duplicate"));
        }

    public boolean areRecordsOpenable(final int[] recordIds)
        {
        return recordIds.length > 0;
        }
    
    public void openRecords(final int[] recordIds, final IOpeningObserver observer)
        {
        // Start the action; call the observer to approve:
        int response = observer.openingStarted(recordIds);
        
        // Delegate to the Matlab helper class:
        WorkspaceCommands.openVariables(getVariableNamesFromIDs(recordIds));
        
        // Report completion to the observer:
        observer.openingCompleted(response, WorkspaceResources.getBundle().getString("error.open"));
        }
    
    // Only the name (0) and value (1) fields are editable.
    public boolean areRecordsEditable(int[] recordIds, int field)
        {
        // The literals 0 and 1 match getEditableFields, in the order of getEditingDescriptions:
        // rename, then edit.
        return (recordIds.length > 0) && (field == 0 || field == 1);
        }
    
    public void setRecordValues(int[] recordIds, int field, Object[] values,
                    IEditingObserver observer)
        {
        // Start the editing; call the observer to approve:
        observer.editingStarted(recordIds);
        // Only names[0] is used below, so with several records selected only the first variable is
        // renamed or assigned.
        String[] names = getVariableNamesFromIDs(recordIds);
        
        // Rename the first selected variable.
        if(field == NAME())
            {
            // The three dialog strings are static and are loaded on the first rename; later
            // renames reuse them.
            if(sRenameErrorTitle == null)
                {
                sRenameErrorTitle = WorkspaceResources.getBundle().getString("dialog.badname.title");
                sRenameErrorMain = WorkspaceResources.getBundle().getString("dialog.badname.pre.message");
                sRenameErrorAddendum = WorkspaceResources.getBundle().getString("dialog.badname.message.addendum");
                }
            // Prepare the message reported if the rename fails:
            final String newName = (String) values[0];
            // The new name fills the {0} placeholder of the main message, and the addendum is
            // appended after it. For example, a main text "Bad name {0}." with the name x1 gives
            // "Bad name x1." followed by the addendum.
            Object[] formatArgs = { newName };
            
            String dialogMessage = MessageFormat.format(sRenameErrorMain, formatArgs) +
                                            sRenameErrorAddendum;
            // The message is built before the rename runs so that RenameObserver can pass it on
            // when MATLAB completes.
            RenameObserver l = new RenameObserver(observer, dialogMessage);
            
            WorkspaceCommands.renameVariable(names[0], newName, l);
            }
        
        // This is the field to assign to: assign a new value to the variable.
        if(field == VALUE())
            {
            // Put the new value in the buffer before the assignment returns;
            // it is backed out again if the assignment fails.
            String variable = names[0];
            String newResult = (String) values[0];
            // A null or all-whitespace entry is not written into the buffer, but it is still
            // passed to assignVariable.
            if((newResult != null) && (newResult.trim().length() != 0))
                {
                // Writes to slot 0, the VALUE() buffer, so the buffer holds the new text while the
                // assignment runs. ValueObserver backs it out if MATLAB reports a failure.
                fBufferedValueLists[calculatedFieldToHashIndex(field)].putValueForSet(variable, newResult);
                }
            
            // ValueObserver keeps the variable name so that a failure backs out the buffered value
            // for that variable alone.
            WorkspaceCommands.assignVariable(variable, newResult,
                    new ValueObserver(observer, variable));
            }
        }

    /**
     * An inner, non-static class, because on failure it reaches the enclosing model's VALUE()
     * buffer.
     */
    private class ValueObserver implements CompletionObserver
        {
        private IEditingObserver fObserver;
        private String fVarName;
        
        ValueObserver(IEditingObserver observer, String varName)
            {
            fObserver = observer;
            fVarName = varName;
            }
        
        public void completed(int result, Object info)
            {
            // Execution status 0 counts as success. Status 1 selects the syntax message, status 2
            // the evaluation message, and any other status the unknown-error message.
            final int status = Matlab.getExecutionStatus(result);
            
            int editingResult = 0;
            String exceptionResult = null;
            
            switch (status)
                {
            case 0:
                editingResult = 0;
                break;
            case 1:
                exceptionResult = WorkspaceResources.getBundle().getString("error.reassign.syntax");
                break;
            case 2:
                exceptionResult = WorkspaceResources.getBundle().getString("error.reassign.evaluation");
                break;
            default:
                exceptionResult = WorkspaceResources.getBundle().getString("error.reassign.unknown");
                break;
                }
            
            // Any message means failure: the editing result becomes 2 and the value that
            // setRecordValues put in the buffer is removed. On success the result stays 0 and the
            // message is null.
            if(exceptionResult != null)
                {
                editingResult = 2;
                // And back out the value for this one
                fBufferedValueLists[calculatedFieldToHashIndex(VALUE())].backOutValue(fVarName);
                }
            
            fObserver.editingCompleted(editingResult, exceptionResult);
            }
        }
    
    /**
     * Static, since it needs nothing from the model; it only turns MATLAB's status into an editing
     * result.
     */
    private static class RenameObserver implements CompletionObserver
        {
        private String fMessage;
        private IEditingObserver fObserver;
        
        RenameObserver(IEditingObserver observer, String message)
            {
            fObserver = observer;
            fMessage = message;
            }
        
        public void completed(int result, Object info)
            {
            int editingResult = 0;
            // Any nonzero status is a failure with result 2, and zero leaves the result at 0. The
            // prepared message is passed in both cases.
            if(Matlab.getExecutionStatus(result) != 0)
                {
                editingResult = 2;
                }
            
            fObserver.editingCompleted(editingResult, fMessage);
            }
        }

    public String[] getEditingDescriptions()
        {
        return(new String[] { WorkspaceResources.getBundle().getString("operation.rename"),
                WorkspaceResources.getBundle().getString("operation.edit")});
        }

    /**
     * The same indices that areRecordsEditable accepts, in the order of getEditingDescriptions:
     * rename, then edit.
     */
    public int[] getEditableFields()
        {
        int[] arr = {0, 1};
        return(arr);
        }
    
    // Convenience method: saves time & elegance in several places.
    private String[] getVariableNamesFromIDs(final int[] recordIds)
        {
        // Each name comes from getValueAt with NAME(), which the superclass answers from the whos
        // data. The cast assumes the name cell holds a String.
        String[] names = new String[recordIds.length];
        for(int i=0; i<recordIds.length; i++)
            {
            names[i] = (String) getValueAt(recordIds[i], NAME());
            }
        return(names);
        }
    
    // Adds invalidating the caches to the inherited version of setWhosInformation
    protected void setWhosInformation(WhosInformation newInformation)
        {
        // The whos data is replaced first, so getRecordCount reflects the new workspace before the
        // buffers are reset.
        super.setWhosInformation(newInformation);
        // An empty workspace drops every buffered value; otherwise each of the nine buffers is
        // only prepared for new values. The loop reaches each buffer once, because it visits each
        // calculated index once.
        if(getRecordCount() == 0)
            {
            for(int i=0; i<=LAST_COLUMN_INDEX; i++)
                {
                if(isCalculatedField(i))
                    {
                    fBufferedValueLists[calculatedFieldToHashIndex(i)].cleanAllValues();
                    }
                }
            }
        else
            {
            for(int i=0; i<=LAST_COLUMN_INDEX; i++)
                {
                if(isCalculatedField(i))
                    {
                    fBufferedValueLists[calculatedFieldToHashIndex(i)].prepareForNewValues();
                    }
                }
            }
        }
    
    /**
     * Runs setWhosInformation on every workspace update and refresh on every preference change it
     * is registered for. Number format and statistics settings change what the value and statistic
     * columns show.
     */
    private class MWMCompletionObserver implements WorkspaceObserver, PrefListener
        {
        public void workspaceUpdate(WorkspaceChange wc, WhosInformation structs)
            {
            setWhosInformation(structs);
            }
        
        public void prefChanged(PrefEvent pe)
            {
            // the statistical functions might return different values
            refresh();
            }
        }
    
    // IRecordQueryInformant to guide which elements of the record list to pull
    // in order to fill in the view window.
    private static class RQI implements IRecordQueryInformant
        {
        /**
         * Rows are grouped into fixed blocks of 32 for each request region.
         */
        private static final int BUFFER_SIZE = 32;
        public int[] getForthcomingRequestRegion(int requestedRowIndex)
            {
            int[] result = new int[2];
            // Integer division rounds down to the block start: row 31 gives 0 to 31, and row 32
            // gives 32 to 63.
            result[0] = (requestedRowIndex / BUFFER_SIZE) * BUFFER_SIZE;
            result[1] = result[0] + BUFFER_SIZE - 1;
            return(result);
            }
        }
    
    /**
     * The nine calculated columns, whose contents come from the buffers rather than the whos data.
     */
    public int[] getUnsortableFields()
        {
        return new int[] {VALUE(), MIN(), MAX(), RANGE(), MEAN(), MEDIAN(),
                MODE(), VAR(), STD()};
        }

    /**
     * Starts a new whos query instead of touching the buffers directly.
     */
    public void refresh()
        {
        // pretty much everything could have changed.
        MatlabWorkspaceListener.startWhosQuery();
        }
    
    /**
     * Gives each calculated field its buffer slot: VALUE() is 0 and each statistic is its offset
     * from CLASS(), so MIN() is 1 and STD() is 8. Every other field yields -1, which callers avoid
     * by checking isCalculatedField first.
     */
    private int calculatedFieldToHashIndex(int field)
        {
        if(field == VALUE())
            {
            return(0);
            }
        else if(isStatisticalField(field))
            {
            return(field - CLASS());
            }
        else // not a calculated field
            {
            return(-1);
            }
        }
    }
