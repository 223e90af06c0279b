/*
 * Presents the properties of one MATLAB object variable as records in a workspace-style list,
 * adding a value column and eight statistics columns to the superclass columns. Rows come from two
 * chained asynchronous evaluations: updateData asks MATLAB for property names and get access, then
 * GetCCProperyNamesCO sends a second request whose reply supplies the property attributes and the
 * whos data. Value and statistics cells are not part of the whos data; they are fetched on demand
 * through one FetchedValueBuffer per calculated column, which calls back into lookupValue.
 * Opening, editing and copying build variable.property names from the row names, and editing and
 * the secondary icons read the attributes from the latest reply.
 */
package com.mathworks.mlwidgets.array.editors;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.array.UpdatableData;
import com.mathworks.mlwidgets.array.mcos.Access;
import com.mathworks.mlwidgets.array.mcos.PropertyAttributes;
import com.mathworks.mlwidgets.workspace.FetchedValueBuffer;
import com.mathworks.mlwidgets.workspace.StatisticalFunction;
import com.mathworks.mlwidgets.workspace.ValueLookup;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WhosRecordlistModel;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.widgets.recordlist.ICopyingObserver;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.IOpeningObserver;
import com.mathworks.widgets.recordlist.IRecordEditor;
import com.mathworks.widgets.recordlist.IRecordFieldCopier;
import com.mathworks.widgets.recordlist.IRecordOpener;
import com.mathworks.widgets.recordlist.IRecordQueryInformant;
import com.mathworks.widgets.recordlist.IRecordSecondaryIconProvider;
import com.mathworks.widgets.recordlist.IRecordlistRefresher;
import com.mathworks.widgets.recordlist.IRestrictedSortRecordlist;

import com.mathworks.mlservices.WorkspaceVariable;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.datatransfer.StringSelection;

import javax.swing.Icon;

public class MatlabMCOSModel extends WhosRecordlistModel
    implements IRecordFieldCopier, IRecordOpener, IRecordEditor, IRestrictedSortRecordlist,
               ValueLookup, UpdatableData,
               IRecordlistRefresher, IRecordSecondaryIconProvider {
    
    // Column indices are methods so that each one is placed relative to the superclass columns
    public int VALUE() { return 1; }
    /**
     * SIZE, BYTES and CLASS each sit one place to the right of their superclass index, which
     * leaves index 1 free for VALUE.
     */
    @Override public int SIZE() { return super.SIZE() + 1; }
    @Override public int BYTES() { return super.BYTES() + 1; }
    @Override public int CLASS() { return super.CLASS() + 1; }
    /**
     * The eight statistics columns follow CLASS in this fixed order. calculatedFieldToHashIndex
     * relies on their offset from CLASS, so MIN maps to buffer slot 1 and STD maps to slot 8.
     */
    public int MIN() { return CLASS() + 1; }
    public int MAX() { return CLASS() + 2; }
    public int RANGE() { return CLASS() + 3; }
    public int MEAN() { return CLASS() + 4; }
    public int MEDIAN() { return CLASS() + 5; }
    public int MODE() { return CLASS() + 6; }
    public int VAR() { return CLASS() + 7; }
    public int STD() { return CLASS() + 8; }
    /**
     * Evaluated once during field initialisation, using the overrides above. It sizes the buffer
     * array and bounds every loop over fields.
     */
    private int LAST_COLUMN_INDEX = STD();

    protected WorkspaceObserver fWSObserver;
    protected PrefListener fPrefListener;

    /**
     * Holds the buffers for the calculated columns, indexed by calculatedFieldToHashIndex: slot 0
     * holds property values and slots 1 to 8 hold the statistics.
     */
    private FetchedValueBuffer[] fBufferedValueLists;

    /**
     * Supplies the row range to prefetch with each cell request. The constructor installs RQI, and
     * setRecordQueryInformant can replace it.
     */
    private IRecordQueryInformant fQueryInformant = null;

    /**
     * Inserted verbatim into every MATLAB command and into every full property name built here.
     */
    private String fVariable;
    private Matlab fMatlab = new Matlab();
    
    /**
     * Per-row access data from the latest reply. It is null until the first reply arrives and is
     * read by the editing, opening and icon methods.
     */
    private PropertyAttributes fPropertyAttributes;

    public MatlabMCOSModel(WorkspaceVariable variable) {
        // Only the name is kept, not the WorkspaceVariable object.
        this(variable.getVariableName());
    }

    /** Shows the properties of the variable under its new name. */
    public void rename(String name) {
        fVariable = name;
        // The fetch is asynchronous, so the rows keep showing the old data until both replies
        // arrive.
        updateData();
    }

    private ActionListener fOpenActionListener = null;

    /** The listener told of opened properties; without one they open in the Variables editor. */
    public void setOpenActionListener(ActionListener listener) {
        fOpenActionListener = listener;
    }

    public MatlabMCOSModel(String name) {
        fVariable = name;
        fQueryInformant = new RQI();
        fWSObserver = new MWMCompletionObserver();
        // The cast works because MWMCompletionObserver implements both interfaces; its preference
        // handler does nothing.
        fPrefListener = (PrefListener) fWSObserver;
        // The buffers must exist before updateData, because its reply ends in setWhosInformation,
        // which walks every buffer.
        initializeBufferedValueLists();
        updateData();
    }

    private void initializeBufferedValueLists() {
        fBufferedValueLists = new FetchedValueBuffer[LAST_COLUMN_INDEX + 1];
        // Only VALUE and the statistics columns get a buffer. For VALUE, getStatFunctionFromField
        // returns null, the same null that makes lookupValue fetch plain values.
        for (int field = 0; field <= LAST_COLUMN_INDEX; field++) {
            if (isCalculatedField(field)) {
                StatisticalFunction function = getStatFunctionFromField(field);
                fBufferedValueLists[calculatedFieldToHashIndex(field)] =
                    new FetchedValueBuffer(this, this, function);
            }
        }
    }

    public void updateData() {
        String[] cmd = new String[1];
        // Evaluates arrayviewfunc with two outputs, the property names and their get-access flags,
        // passing mfilename('class') as context. The reply goes to GetCCProperyNamesCO.
        cmd[0] = "arrayviewfunc('getCurrentContextPropsAndPerms', " + 
            fVariable + ", mfilename('class'));";
        fMatlab.feval("eval", cmd, 2, new GetCCProperyNamesCO());
    }

    public void refresh() {
        updateData();
    }

    /**
     * Turns the first reply into the second request by building three MATLAB literals in step. For
     * variable x with properties a and b and access true, false they read {x.a,x.b,}, {'a','b',}
     * and logical([1,0,]). The trailing commas come from appending a comma after every element.
     */
    private class GetCCProperyNamesCO implements CompletionObserver {
        public void completed(int success, Object result) {
            Object[] resultArray = (Object[])result;
            String[] props = (String[])resultArray[0];
            boolean[] getAccess = (boolean[])resultArray[1];
            StringBuilder sb = new StringBuilder("{");
            StringBuilder statSb = new StringBuilder("{");
            StringBuilder getVisibility = new StringBuilder("logical([");
            for (int i = 0; i < props.length; i++) {
                String prop = props[i];
                sb.append(fVariable).append('.').append(prop).append(',');
                statSb.append('\'').append(prop).append('\'').append(',');
                getVisibility.append(getAccess[i] ? '1' : '0').append(',');
            }
            sb.append('}');
            statSb.append('}');
            getVisibility.append("])");
            String[] cmd = new String[1];
            cmd[0] = "arrayviewfunc('whosInformationForProperties', " + fVariable + ", " + sb.toString() +
                ", " + statSb.toString() + ", "  + getVisibility.toString() + ");";
            // Two outputs again: WhosInformationCO reads the whos data from the first and the
            // attributes from the second.
            fMatlab.feval("eval", cmd, 2, new WhosInformationCO());
        }
    }

    private class WhosInformationCO implements CompletionObserver {
        public void completed(int success, Object result) {
            Object[] objects = (Object[])result;
            // The attributes are stored before the whos data, so the rows that setWhosInformation
            // shows already have their attributes.
            setPropertyAttributes((PropertyAttributes)objects[1]);
            setWhosInformation((WhosInformation)objects[0]);
        }
    }

    /**
     * These columns are computed on request rather than read from the whos data.
     */
    private boolean isCalculatedField(int field) {
        return field == VALUE() || isStatisticalField(field);
    }

    private boolean isStatisticalField(int field) {
        return (field == MIN() ||
                field == MAX() ||
                field == RANGE() ||
                field == MEAN() ||
                field == MEDIAN() ||
                field == MODE() ||
                field == VAR() ||
                field == STD());
    }

    public void setRecordQueryInformant(IRecordQueryInformant informant) {
        fQueryInformant = informant;
    }

    /**
     * VALUE cells are shown as text, so that column reports String; every other column keeps the
     * superclass class.
     */
    public Class getFieldClass(int field){
        Class c = String.class;
        if (field != VALUE()) {
            c = super.getFieldClass(field);
        }
        return c;
    }

    public int getFieldCount() {
        return LAST_COLUMN_INDEX + 1;
    }

    public String getFieldName(int field) {
        // NAME is relabelled as the property column; other non-calculated columns keep the
        // superclass labels.
        if (field == NAME()) {
            return ArrayUtils.getResource("fieldname.property");
        } else if (field == VALUE()) {
            return WorkspaceResources.getBundle().getString("fieldname.value");
        } else if (isStatisticalField(field)){
            StatisticalFunction function = getStatFunctionFromField(field);
            return function.getDescription();
        }

        return super.getFieldName(field);
    }

    /**
     * Calculated cells are served by the column's buffer. The buffer is keyed by the row's
     * property name and class, which are read through this same method for non-calculated columns,
     * so the recursion stops after one level. The 0 is a fixed workspace id, and the region tells
     * the buffer which rows to fetch together.
     */
    public synchronized Object getValueAt(int index, int field) {
        Object obj;
        if (!isCalculatedField(field)) {
            obj = super.getValueAt(index, field);
        } else {
            obj = fBufferedValueLists[calculatedFieldToHashIndex(field)].getValueAt(
                getValueAt(index, NAME()).toString(), 0,
                getValueAt(index, CLASS()).toString(), 
                field, fQueryInformant.getForthcomingRequestRegion(index));
        }
        return obj;
    }

    public void lookupValue(String[] names, int workspaceID, StatisticalFunction function,
                            CompletionObserver observer) {
        // The workspace id is dropped; every lookup is relative to fVariable.
        lookupValue(names, function, observer);
    }

    public void lookupValue(String[] names, StatisticalFunction function, 
                            CompletionObserver observer) {
        // A null function means a plain value fetch; a non-null one selects a statistic.
        if (function == null) {
            lookupValueInMatlab(names, observer);
        } else {
            lookupStatInMatlab(names, function, observer);
        }
    }

    private void lookupValueInMatlab(String[] names, CompletionObserver observer) {
        // Each name is prefixed with the variable, so property a of s is fetched as s.a.
        String[] fullNames = new String[names.length];
        for (int cnt = 0; cnt < names.length; cnt++) {
            fullNames[cnt] = fVariable + '.' + names[cnt];
        }
        WorkspaceCommands.getVariableShortObjects(fullNames, observer);
    }

    private void lookupStatInMatlab(String[] names, StatisticalFunction function, 
                                   CompletionObserver observer) {
        // Uses the same prefixing as lookupValueInMatlab.
        String[] fullNames = new String[names.length];
        for (int cnt = 0; cnt < names.length; cnt++) {
            fullNames[cnt] = fVariable + '.' + names[cnt];
        }
        WorkspaceCommands.getVariableStatObjects(fullNames, function, observer);
    }

    /**
     * Returns null for any column that is not a statistic, including VALUE.
     */
    private StatisticalFunction getStatFunctionFromField(int field) {
        StatisticalFunction function = null;
        if (field == MIN()) {
            function = StatisticalFunction.MIN;
        } else if (field == MAX()) {
            function = StatisticalFunction.MAX;
        } else if (field == RANGE()) {
            function = StatisticalFunction.RANGE;
        } else if (field == MEAN()) {
            function = StatisticalFunction.MEAN;
        } else if (field == MEDIAN()) {
            function = StatisticalFunction.MEDIAN;
        } else if (field == MODE()) {
            function = StatisticalFunction.MODE;
        } else if (field == VAR()) {
            function = StatisticalFunction.VAR;
        } else if (field == STD()) {
            function = StatisticalFunction.STD;
        }
        return function;
    }

    public boolean areRecordsOpenable(int[] indices){
        // Any non-empty selection counts as openable; access is not checked here.
        return (indices.length > 0);
    }

    public void openRecords(int[] ids,  IOpeningObserver observer) {
        int opID = observer.openingStarted(ids);
        boolean[] publicSetAccess = new boolean[ids.length];
        for (int i = 0; i < publicSetAccess.length; i++) {
            publicSetAccess[i] = (fPropertyAttributes.getSetAccess(ids[i]) == Access.PUBLIC);
        }
        // With a listener installed, each full name is sent as the command string of its own
        // ACTION_PERFORMED event. Otherwise all names open in one WorkspaceCommands call.
        if (fOpenActionListener != null) {
            for (String name : getFullNamesFromIDs(ids)) {
                fOpenActionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name));
            }
        } else {
            WorkspaceCommands.openVariables(getFullNamesFromIDs(ids));
        }
        // Completion is reported right after the requests are issued, with the open error resource
        // passed along.
        observer.openingCompleted(opID, WorkspaceResources.getBundle().getString("error.open"));
    }

    public boolean areRecordsEditable(int[] ids, int field) {
        // Editing needs a non-empty selection, the VALUE column, and every selected row writable
        // according to the property attributes.
        return ids.length > 0 &&
            field == VALUE() &&
            areRecordsEditable(ids);
    }

    public void setRecordValues(int[] ids, int field, Object[] newValues, 
                                IEditingObserver observer) {
        observer.editingStarted(ids);
        String[] names = getFullNamesFromIDs(ids);

        // Only the VALUE column is handled, and only the first selected row and the first new
        // value are used.
        if (field == VALUE()) {
            String name = names[0];
            String value = (String)newValues[0];
            // A non-blank value goes into the buffer before the assignment so the cell shows it at
            // once; ValueObserver backs it out if MATLAB reports an error. Blank values skip the
            // buffer but are still sent to assignVariable.
            if (value != null && value.trim().length() != 0) {
                fBufferedValueLists[calculatedFieldToHashIndex(field)].putValueForSet(name, value);
            }
            WorkspaceCommands.assignVariable(name, value, new ValueObserver(observer, name));
        }
    }

    /**
     * Maps the assignment status for the editing observer: 0 is success, 1 a syntax error, 2 an
     * evaluation error and anything else unknown. Every failure reports error code 2.
     */
    private class ValueObserver implements CompletionObserver {
        private IEditingObserver fObserver;
        private String fVarName;

        ValueObserver(IEditingObserver observer, String name) {
            fObserver = observer;
            fVarName = name;
        }

        public void completed(int status, Object result) {
            int resultCode = Matlab.getExecutionStatus(status);
            int errorCode = 0;
            String errorMessage = null;
            switch (resultCode) {
            case 0:
                errorCode = 0;
                break;
            case 1:
                errorMessage = WorkspaceResources.getBundle().getString("error.reassign.syntax");
                break;
            case 2:
                errorMessage = WorkspaceResources.getBundle().getString("error.reassign.evaluation");
                break;
            default:
                errorMessage = WorkspaceResources.getBundle().getString("error.reassign.unknown");
            }
            if (errorMessage != null) {
                errorCode = 2;
                fBufferedValueLists[calculatedFieldToHashIndex(VALUE())].backOutValue(fVarName);
            }
            fObserver.editingCompleted(errorCode, errorMessage);
        }
    }

    public String[] getEditingDescriptions() {
        return new String[] {
            WorkspaceResources.getBundle().getString("operation.edit")
        };
    }

    /**
     * VALUE is the only editable column, which matches areRecordsEditable and setRecordValues.
     */
    public int[] getEditableFields() {
        int[] fields = new int[] {
            VALUE()
        };
        return fields;
    }

    /**
     * Builds variable.property names; for example, rows named a and b of s give s.a and s.b.
     */
    private String[] getFullNamesFromIDs(int[] ids) {
        String[] variableNames = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            variableNames[i] = fVariable + '.' + getValueAt(ids[i], NAME());
        }
        return variableNames;
    }

    protected void setWhosInformation(WhosInformation newInfo) {
        super.setWhosInformation(newInfo);
        // An empty record list drops all buffered values; otherwise each buffer is only prepared
        // for new values.
        if (getRecordCount() == 0) {
            for (int field = 0; field <= LAST_COLUMN_INDEX; field++) {
                if (isCalculatedField(field)) {
                    fBufferedValueLists[calculatedFieldToHashIndex(field)].cleanAllValues();
                }
            }
        } else {
            for (int field = 0; field <= LAST_COLUMN_INDEX; field++) {
                if (isCalculatedField(field)) {
                    fBufferedValueLists[calculatedFieldToHashIndex(field)].prepareForNewValues();
                }
            }
        }
    }
    
    protected void setPropertyAttributes(PropertyAttributes pa) {
        fPropertyAttributes = pa;
    }

    /**
     * Forwards workspace updates straight to setWhosInformation and leaves the property attributes
     * as they are.
     */
    private class MWMCompletionObserver implements WorkspaceObserver, PrefListener {
        public void workspaceUpdate(WorkspaceChange change, WhosInformation newInfo) {
            setWhosInformation(newInfo);
        }

        public void prefChanged(PrefEvent evt) {
        }
    }

    private static class RQI implements IRecordQueryInformant {
        private static final int BUFFER_SIZE = 32;

        /**
         * Rounds the index down to a multiple of 32 and spans 32 rows: index 70 gives [64, 95],
         * and index 31 gives [0, 31].
         */
        public int[] getForthcomingRequestRegion(int reqIndex) {
            int[] region = new int[2];
            region[0] = (reqIndex / BUFFER_SIZE) * BUFFER_SIZE;
            region[1] = region[0] + BUFFER_SIZE - 1;
            return region;
        }
    }
    
    @Override
    public int[] getUnsortableFields() {
        // The calculated columns cannot be sorted because their values are not in the whos data.
        int[] unsortableFields = new int[] {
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
        return unsortableFields;
    }
    
    /**
     * Maps VALUE to 0 and each statistics column to its offset from CLASS, from 1 for MIN to 8 for
     * STD. Any other column gives -1; every caller checks isCalculatedField or VALUE first, so -1
     * is never used as an index.
     */
    private int calculatedFieldToHashIndex(int calculatedField) {
        if (calculatedField == VALUE()) {
            return 0;
        } else if (isStatisticalField(calculatedField)) {
            return calculatedField - CLASS();
        }
        return -1;
    }
    
    private boolean isWritable(int index) {
        return fPropertyAttributes.isWritable(index);
    }
    
    private boolean areRecordsEditable(int[] indices) {
        // Stops at the first row that is not writable. An empty array gives true, which the public
        // overload rules out by checking the length first.
        boolean isEditable = true;
        int indexCount = 0;
        while (isEditable && indexCount < indices.length) {
            isEditable = isWritable(indices[indexCount]);
            indexCount++;
        }
        return isEditable;
    }
    
    public void copyRecords(int[] indices, int fieldIndex, ICopyingObserver observer) {
        int id = observer.copyingStarted(indices);
        StringBuilder sb = new StringBuilder();
        // Copying the NAME column gives full names such as s.a; other columns copy only the
        // formatted cell text.
        String prefix = (fieldIndex == NAME()) ? (fVariable + '.') : "";
        String[] valuesToCopy = new String[indices.length];
        for (int i = 0; i < indices.length; i++) {
            Object valueToCopy = getValueAt(indices[i], fieldIndex);
            String formattedValue = sEditingFormatter.format(valueToCopy);
            // A null format result leaves just the prefix, so the entry still keeps its place in
            // the list.
            if (formattedValue != null) {
                valuesToCopy[i] = (prefix + formattedValue.toString());
            } else {
                valuesToCopy[i] = prefix;
            }
        }
        // Entries are joined with a comma and a space, so names a and b of s copy as s.a, s.b.
        for (int i = 0; i < valuesToCopy.length; i++) {
            sb.append(valuesToCopy[i]);
            if (i + 1 < valuesToCopy.length) {
                sb.append(", ");
            }
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
        observer.copyingCompleted(id, WorkspaceResources.getBundle().getString("error.copy"));
    }
    
    public Icon getRecordSecondaryIcon(int row) {
        // Needs property attributes, which are stored with the first rows of the asynchronous
        // reply; before that, fPropertyAttributes is null.
        return fPropertyAttributes.getGetAccess(row).getIcon();
    }
    
    /**
     * Reuses the superclass limit for primary icons.
     */
    public int getMaxSecondaryIconHeight() {
        return super.getMaxIconHeight();
    }
    
    public boolean hasRecordSecondaryIcons() {
        // Icons are shown only when at least one property has non-public get access.
        return fPropertyAttributes.hasNonPublicGetAccess();
    }
}
