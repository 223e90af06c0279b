package com.mathworks.mlwidgets.array.editors;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLArrayEditorServices;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.UpdatableData;
import com.mathworks.mlwidgets.workspace.FetchedValueBuffer;
import com.mathworks.mlwidgets.workspace.StatisticalFunction;
import com.mathworks.mlwidgets.workspace.ValueLookup;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WhosRecordlistModel;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.IOpeningObserver;
import com.mathworks.widgets.recordlist.IRecordEditor;
import com.mathworks.widgets.recordlist.IRecordOpener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A model of the members of one variable (the fields of a structure or the properties of an
 * object), laid out like the Workspace browser: name, value, size, class and bytes. The value
 * column is fetched from the engine as the members' short values. Subclasses fill the model with
 * setWhosInformation and decide which members can be edited.
 */
public abstract class MatlabWorkspaceLikeModel extends WhosRecordlistModel
    implements IRecordOpener, IRecordEditor, UpdatableData, ValueLookup {

    /** The variable whose members this model shows. */
    protected WorkspaceVariable fVariable;

    /**
     * While null, each opened member goes to the Variables editor.
     */
    private ActionListener fOpenActionListener = null;

    /** The fetched values of the calculated columns; VALUE is the only one (slot 0). */
    protected final FetchedValueBuffer[] fBufferedValueLists;

    protected MatlabWorkspaceLikeModel(WorkspaceVariable variable) {
        super();
        fVariable = variable;
        // There is one buffer, for VALUE, in the slot that calculatedFieldToHashIndex always
        // returns.
        fBufferedValueLists = new FetchedValueBuffer[] { new FetchedValueBuffer(this, this, null) };
    }

    /** New members: the fetched values may be out of date. */
    @Override
    protected void setWhosInformation(final WhosInformation whos) {
        super.setWhosInformation(whos);
        // This runs after the new members are in place, so values fetched from now on are for
        // them.
        fBufferedValueLists[0].prepareForNewValues();
    }

    // The VALUE column comes second and SIZE third; CLASS comes fourth and BYTES last, as
    // WorkspaceLikeTable reads the size at column 2 and the class at column 3.
    public int VALUE() { return 1; }

    /**
     * SIZE moves one to the right to make room for VALUE, while CLASS keeps the superclass's
     * index.
     */
    @Override public int SIZE() { return super.SIZE() + 1; }

    @Override public int BYTES() { return super.CLASS() + 1; }

    @Override public int CLASS() { return super.CLASS(); }

    @Override
    public int getFieldCount() {
        // One field more than the superclass: VALUE.
        return super.getFieldCount() + 1;
    }

    @Override
    public Class getFieldClass(int field) {
        return field == VALUE() ? String.class : super.getFieldClass(field);
    }

    @Override
    public String getFieldName(int field) {
        if (field == VALUE()) {
            return WorkspaceResources.getBundle().getString("fieldname.value");
        }
        return super.getFieldName(field);
    }

    /** The engine expression of a member: "s.a" for field a of s. */
    protected String getMemberExpression(int record) {
        return fVariable.getVariableName() + "." + super.getValueAt(record, NAME());
    }

    @Override
    public synchronized Object getValueAt(int record, int field) {
        // Only VALUE goes through the buffer. Every other column comes from the superclass.
        if (field != VALUE()) {
            return super.getValueAt(record, field);
        }
        // The buffer is keyed by member name; the region is the one record asked for.
        return fBufferedValueLists[calculatedFieldToHashIndex(field)].getValueAt(String.valueOf(super.getValueAt(record, NAME())), fVariable.getWorkspaceID(),
                String.valueOf(super.getValueAt(record, CLASS())), field, new int[] { record, record });
    }

    /** The slot of a calculated column's buffer. */
    protected int calculatedFieldToHashIndex(int field) {
        // Always 0, as there is only one buffer.
        return 0;
    }

    /** The engine expressions of the members shown in the given records. */
    protected String[] getFullNamesFromIDs(int[] records) {
        String[] names = new String[records.length];
        for (int i = 0; i < records.length; i++) {
            names[i] = getMemberExpression(records[i]);
        }
        return names;
    }

    /**
     * Tells the editing observer how an assignment of a member's value ended; a failed one takes
     * the value typed back out of the buffer.
     */
    protected class ValueObserver implements CompletionObserver {
        private final IEditingObserver fObserver;
        private final String fName;

        public ValueObserver(IEditingObserver observer, String name) {
            fObserver = observer;
            fName = name;
        }

        public void completed(int status, Object result) {
            // Any nonzero execution status counts as a failure.
            boolean failed = Matlab.getExecutionStatus(status) != 0;
            if (failed) {
                fBufferedValueLists[0].backOutValue(fName);
            }
            // On failure the status is 2, with the result's text as the message. On success it is
            // 0, with no message.
            fObserver.editingCompleted(failed ? 2 : 0, failed && result != null ? result.toString() : null);
        }
    }

    /** Looks up the short values of the named members of the variable. */
    public void lookupValue(String[] memberNames, int workspaceID, StatisticalFunction stat,
                            CompletionObserver observer) {
        String[] expressions = new String[memberNames.length];
        for (int i = 0; i < memberNames.length; i++) {
            // Member names are appended to the variable's name as given: s with a and b gives
            // "s.a" and "s.b".
            expressions[i] = fVariable.getVariableName() + "." + memberNames[i];
        }
        WorkspaceCommands.getVariableShortObjects(expressions, workspaceID, observer);
    }

    /**
     * Renames the variable whose members this model shows.
     */
    public void rename(String name) {
        // Same workspace, new name. The data is then fetched again under it.
        fVariable = new WorkspaceVariable(name, fVariable.getWorkspaceID());
        updateData();
    }

    /**
     * The listener told when members are opened; without one, each member opens in the
     * Variables editor.
     */
    public void setOpenActionListener(ActionListener listener) {
        fOpenActionListener = listener;
    }

    public boolean areRecordsOpenable(int[] records) {
        // Any nonempty set of records can be opened.
        return records.length > 0;
    }

    public void openRecords(int[] records, IOpeningObserver observer) {
        int id = observer.openingStarted(records);
        for (int record : records) {
            String expression = getMemberExpression(record);
            if (fOpenActionListener != null) {
                // The member's expression travels as the action command.
                fOpenActionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, expression));
            } else {
                MLArrayEditorServices.openVariableLater(new WorkspaceVariable(expression, fVariable.getWorkspaceID()));
            }
        }
        // Completion is reported once, after every record has been handed on.
        observer.openingCompleted(id, WorkspaceResources.getBundle().getString("error.open"));
    }

    public abstract boolean areRecordsEditable(int[] records, int field);

    public abstract void setRecordValues(int[] records, int field, Object[] values, IEditingObserver observer);

    public abstract String[] getEditingDescriptions();

    public abstract int[] getEditableFields();
}
