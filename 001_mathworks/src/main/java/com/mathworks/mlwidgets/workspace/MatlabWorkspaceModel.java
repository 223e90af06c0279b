package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.idlebusy.MatlabIdleBusyStatusEvent;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mvm.MvmSession;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mwswing.MJUtilities;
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
import com.mathworks.widgets.recordlist.StringClassUtils;

import java.text.MessageFormat;

public class MatlabWorkspaceModel
        extends WhosRecordlistModel
        implements IRecordFieldCopier,
        IRecordCreator,
        IRecordDeleter,
        IRecordDuplicator,
        IRecordOpener,
        IRecordEditor,
        IRestrictedSortRecordlist,
        IRecordlistRefresher,
        ValueLookup {
    private int fWorkspaceID;
    public static final int MAX_VARNAME_LENGTH = 63;

    /**
     * Get the column at which the Value field appears.
     * @return 1
     */
    public int VALUE() {
        return 1;
    }

    @Override
    /**
     * Get the column at which the Size field appears; shifted one column
     * to the right of the base model's position.
     */
    public int SIZE() {
        // The superclass positions are shifted by one to make room for the VALUE column at index
        // 1.
        return super.SIZE() + 1;
    }

    @Override
    /**
     * Get the column at which the Bytes field appears; shifted one column
     * to the right of the base model's position.
     */
    public int BYTES() {
        return super.BYTES() + 1;
    }
    
    /**
     * Get the column at which the Class field appears; shifted one column
     * to the right of the base model's position.
     */
    @Override
    public int CLASS() {
        return super.CLASS() + 1;
    }

    // The statistical columns follow the Class column.

    /**
     * The field holding the minimum of a variable.
     * @return MIN
     */
    public int MIN() { return CLASS() + 1; }


    /**
     * The field holding the maximum of a variable.
     * @return MAX
     */
    public int MAX() { return CLASS() + 2; }
    
    /**
     * The field holding the range of a variable.
     * @return RANGE
     */
    public int RANGE() { return CLASS() + 3; }

    /**
     * The field holding the mean of a variable.
     * @return MEAN
     */
    public int MEAN() { return CLASS() + 4; }
    
    /**
     * The field holding the median of a variable.
     * @return MEDIAN
     */
    public int MEDIAN() { return CLASS() + 5; }

    /**
     * The field holding the mode of a variable.
     * @return MODE
     */
    public int MODE() { return CLASS() + 6; }
    
    /**
     * The field holding the variance of a variable.
     * @return VAR
     */
    public int VAR() { return CLASS() + 7; }

    /**
     * The field holding the standard deviation of a variable.
     * @return STD
     */
    public int STD() { return CLASS() + 8; }

    /**
     * This is set by a field initializer that calls the overridable STD(), so it runs after the
     * superclass constructor and uses this class's column layout. The buffer array, getFieldCount
     * and the clearing loops all depend on STD being the last column.
     */
    private int LAST_COLUMN_INDEX = STD();

    //observer of workspace changes
    protected WorkspaceObserver fWSObserver;

    //pref listener
    protected PrefListener fPrefListener;

    private FetchedValueBuffer[] fBufferedValueLists;

    //query informant
    private IRecordQueryInformant fQueryInformant = null;

    //static stuff for renaming variables
    private static String sRenameErrorTitle = null;
    private static String sRenameErrorMain = null;
    private static String sRenameErrorAddendum = null;

    /**
     * Default constructor of this model.
     * Uses workspace 0.
     */
    public MatlabWorkspaceModel() {
      this(0);
    }

    /**
     * Constructor of this model.  This constructor allows you to specify
     * the workspace level id to query for.
     * @param workspaceLevelIndex - the stack level from which to get the data
     */
    public MatlabWorkspaceModel(int workspaceLevelIndex) {
      super();

      fWorkspaceID = workspaceLevelIndex;

      fQueryInformant = new RQI();

      fWSObserver = new MWMCompletionObserver();

      // The same MWMCompletionObserver object serves as both the workspace observer and the
      // preference listener.
      fPrefListener = (PrefListener) fWSObserver;

      initializeBufferedValueLists();

      //listen for changes to things we are interested in
      registerInterests();

      if (Matlab.isMatlabAvailable()) {
          // This listener removes itself on the first idle/busy event, so initprefs is requested
          // only once, after MATLAB first reports its state.
          MvmListener listener = new MvmListener<MatlabIdleBusyStatusEvent>() {
              public void mvmChanged(MatlabIdleBusyStatusEvent event)
              {
                  MvmSession.getEventMgr().removeMvmListener(this, MatlabIdleBusyStatusEvent.class);
                  new InitPrefsMatlabWorker().start();
              }
          };

          MvmSession.getEventMgr().addMvmListener(listener, MatlabIdleBusyStatusEvent.class);
      }
    }

    private static class InitPrefsMatlabWorker extends MatlabWorker<Object> {

        public Object runOnMatlabThread() throws Exception {
            // This is called with no arguments and asks for zero outputs. The result is unused,
            // and the dispatch-thread step does nothing.
            feval("initprefs", new Object[]{}, 0);
            return null;
        }

        public void runOnAWTEventDispatchThread(Object o) {}
    }

    private void initializeBufferedValueLists() {
        // The array is sized by column count, not by the number of calculated fields. It only
        // needs the slots that calculatedFieldToHashIndex produces, which are 0 through 8. Slots
        // for non-calculated columns stay null.
        fBufferedValueLists = new FetchedValueBuffer[LAST_COLUMN_INDEX + 1];
        for (int i = 0; i <= LAST_COLUMN_INDEX; i++) {
            if (isCalculatedField(i)) {
                StatisticalFunction f = getStatFunctionFromField(i);
                FetchedValueBuffer secondBuffer = new FetchedValueBuffer(this, this, f);
                fBufferedValueLists[calculatedFieldToHashIndex(i)] = secondBuffer;
            }
        }
    }

    private boolean isCalculatedField(int i) {
        return i == VALUE() ||
                isStatisticalField(i);
    }

    private boolean isStatisticalField(int i) {
        return i == MIN() ||
                i == MAX() ||
                i == RANGE() ||
                i == MEAN() ||
                i == MEDIAN() ||
                i == MODE() ||
                i == VAR() ||
                i == STD();
    }

    public void setRecordQueryInformant(IRecordQueryInformant ri) {
        fQueryInformant = ri;
    }

    private boolean fListening = false;

    public void registerInterests() {
        // Registration is idempotent, and it does nothing when MATLAB is unavailable. fListening
        // keeps the observer and pref listeners from being added twice.
        if (!(Matlab.isMatlabAvailable()) || fListening) {
            return;
        }

        fListening = true;

        //listen for changes to workspace
        MatlabWorkspaceListener.addWorkspaceChangeObserver(fWSObserver);

        //listen for changes to pref
        Prefs.addListener(fPrefListener,
                "GeneralNumFormat2");//NON-NLS
        WorkspacePrefs.addUseNaNsForStatCalculationsListener(fPrefListener);
        WorkspacePrefs.addStatCalculationsNumelLimitListener(fPrefListener);
    }

    public void unregisterInterests() {
        // This only removes what registerInterests added, so calling it twice, or calling it
        // before registering, is harmless.
        if (!fListening) return;

        fListening = false;

        MatlabWorkspaceListener.removeWorkspaceChangeObserver(fWSObserver);

        Prefs.removeListener(fPrefListener, "GeneralNumFormat2");//NON-NLS
        WorkspacePrefs.removeUseNaNsForStatCalculationsListener(fPrefListener);
        WorkspacePrefs.removeStatCalculationsNumelLimitListener(fPrefListener);
    }


    /**
     * getFieldClass
     *
     * @param column int
     * @return Class
     **/
    public Class getFieldClass(int column) {
        Class returnClass = String.class;
        // The VALUE column always reports String. Every other column uses the superclass type.
        if (column != VALUE()) {
            returnClass = super.getFieldClass(column);
        }
        return returnClass;
    }


    //
    // AbstractRecordlistModel methods
    //


    /**
     * Gets the number of fields (columns) in this model.
     */
    public int getFieldCount() {
        return LAST_COLUMN_INDEX + 1;
    }


    /**
     * Gets the name of the field at the given index, for use in the Recordlist's column headers.
     *
     * @see Recordlist
     */
    public String getFieldName(int index) {
        if (index == VALUE()) {
            return WorkspaceResources.getBundle().getString("fieldname.value");
        }
        if (isStatisticalField(index)) {
            StatisticalFunction f = getStatFunctionFromField(index);
            return f.getDescription();
        }
        return super.getFieldName(index);
    }


    /**
     * Gets the field for the given row; calculated fields come from the value buffers.
     */
    public synchronized Object getValueAt(int row, int col) {
        Object valueAt;
        if (!isCalculatedField(col)) {
            valueAt = super.getValueAt(row, col);
        } else {

            // Calculated columns are filled from the buffer for that column. The variable's name
            // and class are read through this same method, which goes straight to the superclass
            // because NAME and CLASS are not calculated columns.
            FetchedValueBuffer valueBuffer = fBufferedValueLists[calculatedFieldToHashIndex(col)];

            valueAt = valueBuffer.getValueAt(getValueAt(row, NAME()).toString(),
                    fWorkspaceID, getValueAt(row, CLASS()).toString(), col, fQueryInformant.getForthcomingRequestRegion(row));
        }
        return valueAt;
    }

    //ValueLookup implementation
    public void lookupValue(String[] recordIDsWanted, int index, StatisticalFunction stat, CompletionObserver observer) {
        // A null stat asks for the variables' own values. Any other stat asks for that statistic.
        if (stat == null) {
            lookupValueInMatlab(recordIDsWanted, index, observer);
        } else {
            lookupStatInMatlab(recordIDsWanted, index, stat, observer);
        }
    }

    /**
     * Calls matlab to fetch values from the given workspace.
     *
     * @param recordIDsWanted String[] containing variable names
     * @param observer        then observer that should be notified when the value is returned.
     */
    private static void lookupValueInMatlab(Object[] recordIDsWanted, int workspaceLevelIndex, CompletionObserver observer) {

        // Prepare the request
        String[] stringRecordIDs = new String[recordIDsWanted.length];
        // Each ID must be a String, or the cast throws ClassCastException. An empty array still
        // sends a request.
        for (int i = 0; i < recordIDsWanted.length; i++) {
            stringRecordIDs[i] = (String) recordIDsWanted[i];

        }

        WorkspaceCommands.getVariableShortObjects(stringRecordIDs, workspaceLevelIndex, observer);
    }

    private static void lookupStatInMatlab(Object[] recordIDsWanted, int workspaceLevelIndex,
                                           StatisticalFunction stat,
                                           CompletionObserver observer) {
        // Prepare the request
        String[] stringRecordIDs = new String[recordIDsWanted.length];
        for (int i = 0; i < recordIDsWanted.length; i++) {
            stringRecordIDs[i] = (String) recordIDsWanted[i];
        }

        WorkspaceCommands.getVariableStatObjects(stringRecordIDs, workspaceLevelIndex, stat, observer);
    }

    private StatisticalFunction getStatFunctionFromField(int field) {
        if (field == MIN()) {
            return StatisticalFunction.MIN;
        } else if (field == MAX()) {
            return StatisticalFunction.MAX;
        } else if (field == RANGE()) {
            return StatisticalFunction.RANGE;
        } else if (field == MEAN()) {
            return StatisticalFunction.MEAN;
        } else if (field == MEDIAN()) {
            return StatisticalFunction.MEDIAN;
        } else if (field == MODE()) {
            return StatisticalFunction.MODE;
        } else if (field == VAR()) {
            return StatisticalFunction.VAR;
        } else if (field == STD()) {
            return StatisticalFunction.STD;
        } else {
            return null;
        }
    }


    //
    //IRecordDeleter methods
    //

    /**
     * Determines if the records with the given IDs are able to be deleted, primarily for enabling/disabling menu items.
     */
    public boolean areRecordsDeletable(int[] recordIDs) {
        // Deleting, duplicating and opening are allowed whenever at least one record is selected.
        // No other check is made.
        return recordIDs.length > 0;
    }


    /**
     * Deletes the records with the given IDs.  The given observer will be notified when the deletion is complete.
     */
    public void deleteRecords(int[] recordIDs, IDeletionObserver observer) {
        // Signal the start - if we got greenlight (0), go forth and proceed, otherwise
        //   assume we are already in the process of clearing variables, so don't worry about them.
        int jobID = observer.deletionStarted(recordIDs);
        // A job ID of 0 is the go-ahead. Any other ID means a clear is already under way, so no
        // second clear command is queued. Completion is reported either way.
        if (jobID == 0) {
            // Queue the command to clear the given variable(s)
            WorkspaceCommands.clearVariables(
                    getVariableNamesFromIDs(recordIDs),
                    false,
                    null
            );
        }

        // Signal the conclusion (either now or to be later).
        observer.deletionCompleted(jobID,
                WorkspaceResources.getBundle().getString("error.delete"));
    }

    //
    // IRecordCreator methods
    //

    /**
     * Determines if new records are able to be created.
     */
    public boolean areRecordsCreatable() {
        return true;
    }

    /**
     * Creates a new record.  The given observer will be notified when the creation is complete.
     */
    public void createRecord(ICreationObserver observer) {
        // Signal the start and get back a jobID
        int jobID = observer.creationStarted();
        // Queue the command to create a new variable.
        WorkspaceCommands.createVariable();

        // Signal the conclusion (either now or to be later).
        observer.creationCompleted(jobID,
                WorkspaceResources.getBundle().getString("error.create"));
    }


    //
    // IRecordDuplicator methods
    //

    /**
     * Determines if the records with the given IDs are able to be duplicated.
     */
    public boolean areRecordsDuplicatable(int[] recordIDs) {
        return recordIDs.length > 0;
    }


    /**
     * Duplicates the records with the given IDs.  The given observer will be notified when the duplication is complete.
     */
    public void duplicateRecords(int[] recordIDs, IDuplicationObserver observer) {
        // Signal the start and get back a jobID
        int jobID = observer.duplicationStarted(recordIDs);

        WorkspaceCommands.duplicateVariables(
                getVariableNamesFromIDs(recordIDs));

        // Signal the conclusion (either now or to be later).
        observer.duplicationCompleted(jobID,
                WorkspaceResources.getBundle().getString("error.duplicate"));
    }


    //
    // IRecordOpener methods
    //

    /**
     * Determines if the records with the given IDs are able to be opened.
     */
    public boolean areRecordsOpenable(int[] recordIDs) {
        return recordIDs.length > 0;
    }


    /**
     * Opens the records with the given IDs.  The given observer will be notified when the opening is complete.
     */
    public void openRecords(int[] recordIDs, IOpeningObserver observer) {
        // Signal the start and get back a jobID
        int jobID = observer.openingStarted(recordIDs);

        String varNames[] = new String[recordIDs.length];
        for (int i = 0; i < recordIDs.length; i++) {
            varNames[i] = (String) getValueAt(recordIDs[i], NAME());
        }

        // Queue the command to open the variables.
        WorkspaceCommands.openVariables(varNames);

        observer.openingCompleted(jobID,
                WorkspaceResources.getBundle().getString("error.open"));
    }


    //
    // IRecordEditor methods
    //

    /**
     * Determines if the field of the records with the given IDs is able to be edited.
     */
    public boolean areRecordsEditable(int[] recordIDs, int fieldNum) {
        // Fields 0 and 1 are the editable ones, matching getEditableFields and the two entries
        // from getEditingDescriptions.
        return recordIDs.length > 0 && (fieldNum == 0 || fieldNum == 1);  // WORKSPACE FIELDNUM HARDCODE
    }

    /**
     * The message parts are loaded once and cached in static fields. The variable name fills the
     * {0} placeholder of the main message, and the addendum is appended after it.
     */
    public static String createVariableRenameErrorMessage(String variableName) {
        // Prepare for friendly error dialogs.
        if (sRenameErrorMain == null) {
            sRenameErrorMain = WorkspaceResources.getBundle().getString("dialog.badname.pre.message");
        }
        if (sRenameErrorAddendum == null) {
            sRenameErrorAddendum = WorkspaceResources.getBundle().getString("dialog.badname.message.addendum");
        }

        return MessageFormat.format(sRenameErrorMain, new String[]{variableName}) +
                sRenameErrorAddendum;
    }

    /**
     * Sets the field of the records with the given IDs to their respective values.
     * The given observer will be notified when the editing is complete.
     */
    public void setRecordValues(int[] recordIDs, int fieldNum, Object[] newValues, IEditingObserver observer) {
        // Signal the start
        observer.editingStarted(recordIDs);

        // We can only do one row at a time.
        String[] varNames = getVariableNamesFromIDs(recordIDs);

        // Perform the rename/edit
        if (fieldNum == NAME()) {  // WORKSPACE FIELDNUM HARDCODE

            // Prepare for friendly rename error dialogs.
            if (sRenameErrorTitle == null) {
                sRenameErrorTitle = WorkspaceResources.getBundle().getString("dialog.badname.title");
                sRenameErrorMain = WorkspaceResources.getBundle().getString("dialog.badname.pre.message");
                sRenameErrorAddendum = WorkspaceResources.getBundle().getString("dialog.badname.message.addendum");
            }
            // Only the first row and first value are used, both here and in the value edit below.
            String newName = (String)newValues[0];
            // Prepare common parts of the dialog.
            String renameErrorMessage = createVariableRenameErrorMessage(newName);
            // if variable name length is greater than 63 chars,then don't
            // allow the rename to go through.
            if (newName.length() > MAX_VARNAME_LENGTH) {
                observer.editingCompleted(2, renameErrorMessage);
            }
            // name length not above limit, go ahead and rename
            else {
                RenameObserver rObserver = new RenameObserver(observer, renameErrorMessage);
                WorkspaceCommands.renameVariable(
                        varNames[0],
                        newName,
                        rObserver
                );
            }
        }

        if (fieldNum == VALUE()) {
            String varName = varNames[0];            // One row, one variable at a column.
            String newValue =(String) newValues[0];  // One row, one value at a time.
            // A leading double quote marks string input. If it matches the current string, either
            // in editor-escaped form or with newlines turned into spaces, the edit counts as
            // unchanged and nothing is assigned.
            if (newValue.startsWith("\"")) {           // If this is a string var.
                boolean youAreMyBrother = false;         // Assume it isn't.
                Object oldValue = getValueAt(recordIDs[0], fieldNum);  // What it was.
                if (oldValue instanceof String) {      // If it started as a string.

                    String oldValueString = (String) oldValue;   // As a string.
                    String tableValue = StringClassUtils.updateStringEscapesForEditor(oldValueString);   // As table would have it.

                    // Table cells with newlines can differ from the editor form only by
                    // newlines; such an edit is treated as unchanged.
                    if (tableValue.equals(newValue) || oldValueString.replaceAll("\n", " ").equals(newValue)) {
                        youAreMyBrother = true;            // Then we are.
                    }

                    if (youAreMyBrother) {                 // Should we leave?
                        observer.editingCompleted(0, null);
                        return;                              // Yes.
                    }
                }
            }
            applyValue(fieldNum, observer, varName, newValue);
        }
    }

    /**
     * Applies the value to the variable with the specified name.
     * @param fieldNum - fieldnumber
     * @param observer - observable object
     * @param varName - name of variable
     * @param newValue - new value of variable
     */
    protected void applyValue(int fieldNum, IEditingObserver observer, String varName, String newValue) {
        // The buffered value is set before the assignment and backed out if the assignment fails.
        if(newValue != null && !newValue.trim().isEmpty()) {
            fBufferedValueLists[calculatedFieldToHashIndex(fieldNum)].putValueForSet(varName, newValue); // A little tricky..
        }
        WorkspaceCommands.assignVariable(
                new WorkspaceVariable(varName, fWorkspaceID),
                newValue,                        // Same as newValues.
                new ValueObserver(observer, varName)  // "This operation is over".
        );
    }


    /**
     * Observer of Matlab assignments to workspace variables; reports the
     * result and backs out the buffered value on failure.
     */
    private class ValueObserver implements CompletionObserver {
        private IEditingObserver fObserver;
        private String fVarName;

        /**
         * constructs a value observer object that will be associated with the application
         * of a particular a value operation to a particular variable.
         * @param theObserver - the observer on which we will fire updates if things happen
         *                      with this long running operation.
         * @param varName - the name of the variable we are trying to value
         */
        ValueObserver(IEditingObserver theObserver, String varName) {
            fObserver = theObserver;
            fVarName = varName;
        }

        public void completed(int flags, Object result) {
            // Assume success.
            int returnValue = 0;

            int failReason = Matlab.getExecutionStatus(flags);
            String errorMessage = null;

            // Execution status 0 means success. Statuses 1 and 2 choose the syntax and evaluation
            // messages, and any other status gets the generic message. Every non-zero status is
            // reported with code 2.
            switch (failReason) {
                case 0:
                    errorMessage = null;
                    returnValue = 0;
                    break;
                case 1:
                    errorMessage = WorkspaceResources.getBundle().getString("error.reassign.syntax");
                    break;
                case 2:
                    errorMessage = WorkspaceResources.getBundle().getString("error.reassign.evaluation");
                    break;
                default:
                    errorMessage = WorkspaceResources.getBundle().getString("error.reassign.unknown");
                    break;
            }
            if (errorMessage != null) {
                returnValue = 2;
                // we should backout what we tried to set
                fBufferedValueLists[calculatedFieldToHashIndex(VALUE())].
                        backOutValue(fVarName);
            }

            fObserver.editingCompleted(returnValue, errorMessage);
        }
    }

    private static class RenameObserver implements CompletionObserver {

        private IEditingObserver fObserver;
        private String fMessage;

        RenameObserver(IEditingObserver observer, String message) {
            fObserver = observer;
            fMessage = message;
        }

        public void completed(int flags, Object result) {
            int returnValue = 0;
            // Any non-zero execution status is reported with code 2. The prepared message is
            // passed even on success.
            if (Matlab.getExecutionStatus(flags) != 0) {
                returnValue = 2;
            }

            fObserver.editingCompleted(returnValue, fMessage);
        }
    }

    /**
     * Gets a list of friendly names for the editing operations which can be performed
     * on any of the editable fields.
     */
    public String[] getEditingDescriptions() {
        return new String[]{
                WorkspaceResources.getBundle().getString("operation.rename"),
                WorkspaceResources.getBundle().getString("operation.edit")
        };
    }

    /**
     * Gets a list of integers describing the fields that
     * can be edited.
     */
    public int[] getEditableFields() { // WORKSPACE FIELDNUM HARDCODE
        return new int[]{
                0, 1
        };
    }

    //
    // Utility methods
    //

    /**
     * Gets a list of Matlab variable names where the variable represented in the n'th
     * position is the one that appears at the nth record in the table.
     */
    private String[] getVariableNamesFromIDs(int recordIDs[]) {
        String recordNames[] = new String[recordIDs.length];
        for (int i = 0; i < recordIDs.length; i++) {
            recordNames[i] = (String) getValueAt(recordIDs[i], NAME());  // WORKSPACE FIELDNUM HARDCODE
        }
        return recordNames;
    }


    /**
     * Gives the anonymous Runnable below access to super.setWhosInformation().
     */
    private void setSuperWhosInformation(final WhosInformation whos) {
        super.setWhosInformation(whos);
    }

    protected void setWhosInformation(final WhosInformation whos) {
        // The new whos data and the buffer reset both run on the event dispatch thread, so table
        // reads never see a half-updated model.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                setSuperWhosInformation(whos);
                // With no variables left, every cached value is thrown away. Otherwise the buffers
                // are only told that new values may follow.
                if (getRecordCount() == 0) {
                    //we want to get rid of any previous stuff we know
                    //about these variables, since there are none
                    for (int i = 0; i <= LAST_COLUMN_INDEX; i++) {
                        if (isCalculatedField(i)) {
                            fBufferedValueLists[calculatedFieldToHashIndex(i)].cleanAllValues();
                        }
                    }
                } else {
                    for (int i = 0; i <= LAST_COLUMN_INDEX; i++) {
                        if (isCalculatedField(i)) {
                            fBufferedValueLists[calculatedFieldToHashIndex(i)].prepareForNewValues();
                        }
                    }
                }
            }
        });
    }

    private class MWMCompletionObserver implements WorkspaceObserver, PrefListener {
        public void workspaceUpdate(WorkspaceChange ignored, WhosInformation whos) {
            setWhosInformation(whos);
        }

        //we are PrefListener
        public void prefChanged(PrefEvent e) {
            //we need to force the value row to be redrawn -- this is currently done w/ a full
            //refresh
            refresh();
        }


    }

    private static class RQI implements IRecordQueryInformant {
        private static final int BUFFER_SIZE = 32;

        public int[] getForthcomingRequestRegion(int row) {
            // Rounds the row down to the start of its block of 32, so values are requested a block
            // at a time. For example, row 70 gives the region 64 to 95, and row 0 gives 0 to 31.
            int bufferStart = (row / BUFFER_SIZE) * BUFFER_SIZE;
            return new int[]{bufferStart, bufferStart + BUFFER_SIZE - 1};
        }
    }

    /**
     * @return an array of indexes representing columns for Workspace browser
     * which cannot be sorted currently
     * WORKSPACE FIELDNUM HARDCODE
     */
    public int[] getUnsortableFields() {
        // None of the calculated columns can be sorted. That is the value column plus all eight
        // statistics.
        return new int[]{
                VALUE(),
                MIN(),
                MAX(),
                RANGE(),
                MEAN(),
                MEDIAN(),
                MODE(),
                VAR(),
                STD()
        };
    }

    /**
     * Refreshes the list.
     */
    public void refresh()
    {
        // This reports a workspace change. The change comes back through workspaceUpdate, which
        // reloads the whos data and resets the buffers.
        MatlabWorkspaceListener.reportWSChange();
    }

    /**
     * Maps a calculated column to its slot in fBufferedValueLists. VALUE always uses slot 0. The
     * statistics use their offset past CLASS, so MIN gets 1 and STD gets 8. For example, if
     * CLASS() is 4, then MIN is 5 and maps to 1, and STD is 12 and maps to 8. Any other column
     * gives -1, so callers must check isCalculatedField first or the array access fails.
     */
    private int calculatedFieldToHashIndex(int column) {
        if (column == VALUE()) {
            return 0;
        } else if (isStatisticalField(column)) {
            return column - CLASS();
        }
        return -1;
    }
}
