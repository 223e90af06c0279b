/*
 * Backs the import wizard's variable table, where each row holds a checkbox, name, size, byte
 * count and class. setData resets every row to checked and every name to itself. setRecordValues
 * then toggles checkboxes or renames rows, keeping renames in a map from original name to current
 * name. getApprovedVariables and getApprovedNewVariables read the checked rows back as parallel
 * arrays of original and new names.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mlwidgets.workspace.VariableRecordlistModel;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.IRecordEditor;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ImportVariableListModel extends VariableRecordlistModel implements IRecordEditor {

    protected String fNames[];
    protected String fSizes[];
    protected Long fBytes[];
    protected String fClasses[];
    protected Boolean fChecked[];
    /**
     * Maps each original variable name to the name currently shown for it. Values stay distinct
     * because setRecordValues rejects a new name that is already a value.
     */
    protected Hashtable fRenamedVariables = new Hashtable();

    /**
     * The checkbox column takes index 0, so NAME, SIZE, BYTES and CLASS each return the parent
     * model's index plus one to make room for it.
     */
    protected int CHECKED() {
        return 0;
    }

    public int NAME() {
        return super.NAME() + 1;
    }

    public int SIZE() {
        return super.SIZE() + 1;
    }

    public int BYTES() {
        return super.BYTES() + 1;
    }

    public int CLASS() {
        return super.CLASS() + 1;
    }

    // ***** Constructors *****

    public ImportVariableListModel() {
        this(new String[]{},
             new String[]{},
             new long[]{},
             new String[]{});
    }

    public ImportVariableListModel(String[] aNames,
                                   String[] aSizes,
                                   long[] aBytes,
                                   String[] aClasses) {
        setData(aNames, aSizes, aBytes, aClasses);
    }


    // ***** Mutator *****

    public void setData(String[] aNames,
                        String[] aSizes,
                        long[] aBytes,
                        String[] aClasses) {
        // Boxes each primitive byte count so that both overloads store a Long array; for example,
        // {8, 16} becomes {Long 8, Long 16}.
        Long newBytes[] = new Long[aBytes.length];
        for (int i = 0; i < aBytes.length; i++) newBytes[i] = new Long(aBytes[i]);
        setData(aNames, aSizes, newBytes, aClasses);
    }


    public void setData(String[] aNames,
                        String[] aSizes,
                        Long[] aBytes,
                        String[] aClasses) {
        // The caller's arrays are kept by reference and indexed by row, so aSizes, aBytes and
        // aClasses need at least as many entries as aNames, whose length sets the row count.
        fNames = aNames;
        fSizes = aSizes;
        fBytes = aBytes;
        fClasses = aClasses;

        // Earlier renames are discarded, so new data always starts with every row checked and
        // shown under its own name.
        fRenamedVariables.clear();
        Boolean newChecks[] = new Boolean[fNames.length];
        for (int i = 0; i < newChecks.length; i++) {
            newChecks[i] = Boolean.TRUE;
            // Entries from earlier data were cleared above. Each name starts out mapping to
            // itself.
            fRenamedVariables.put(fNames[i], fNames[i]);
        }

        fChecked = newChecks;

        refreshUIs();
    }


    // ***** Record list model *****

    public Object getValueAt(int aRow, int aCol) {
        // Each column reads straight from its parallel array, except the name column, which shows
        // the current name from the rename map. An unknown column yields an empty string.
        if (aCol == CHECKED()) return fChecked[aRow];
        else if (aCol == NAME()) return fRenamedVariables.get(fNames[aRow]);
        else if (aCol == SIZE()) return fSizes[aRow];
        else if (aCol == BYTES()) return fBytes[aRow];
        else if (aCol == CLASS()) return fClasses[aRow];
        else return "";
    }

    public int getRecordCount() {
        if (fNames != null) return fNames.length;
        else return 0;
    }

    public int getFieldCount() {
        return 5;
    }

    public String getFieldName(int aColumn) {
        if (aColumn == 0) return ImportUtils.getResource("ivlm.importField");
        else return super.getFieldName(aColumn);
    }

    public Class getFieldClass(int aColumn) {
        if (aColumn == CHECKED()) return Boolean.class;
        else return super.getFieldClass(aColumn);
    }

    // ***** IRecordEditor *****

    public String[] getEditingDescriptions() {
        return new String[]{ImportUtils.getResource("ivlm.importDescription"), ImportUtils.getResource("ivlm.renameDescription")};
    }

    public int[] getEditableFields() {
        return new int[]{CHECKED(), NAME()};
    }

    public boolean areRecordsEditable(int[] aRows, int aField) {
        return (aRows.length == 1) &&
                ((aField == CHECKED()) || (aField == NAME()));
    }


    public void setRecordValues(int[] aRows, int aField, Object[] aValues, IEditingObserver aObserver) {
        if (aField == CHECKED()) {
            // Each value applies to the row at the same position, so aValues must be at least as
            // long as aRows and must hold Booleans.
            for (int i = 0; i < aRows.length; i++) {
                fChecked[aRows[i]] = (Boolean) aValues[i];
            }
        }

        // Renames are handled only for a single row and a single value. The original name stays
        // the key; only its mapped value changes.
        if (aField == NAME() && aRows.length == 1 && aValues.length == 1) {
            Object oNewName = aValues[0];
            String newName;

            // An unchanged name returns before refreshUIs, so no model event fires.
            if (oNewName.equals(getValueAt(aRows[0], NAME()))) {
                // If the name didn't change, then just accept it
                return;
            }

            if (!WorkspaceCommands.isValidVariableName((String) oNewName)) {
                String template = WorkspaceResources.getBundle().getString("dialog.badname.pre.message");
                String temp = WorkspaceResources.getBundle().getString("dialog.badname.message.addendum");
                Object args[] = new Object[]{oNewName};
                // An invalid name is rejected by passing 2 and the workspace's bad-name message to
                // the observer, which leaves the map untouched.
                aObserver.editingCompleted(2,
                                           MessageFormat.format(template, args) + temp);
                return;
            }

            Object oldName = getValueAt(aRows[0], aField);
            newName = (String) oNewName;

            // If the new name is already in the list, then disallow it
            if (fRenamedVariables.containsValue(newName)) {
                // The check covers the current names of all rows, so swapping names between two
                // rows needs an intermediate name.
                aObserver.editingCompleted(2,
                                           MessageFormat.format(ImportUtils.getResource("ivlm.renameConflict"), newName));
                return;
            }

            // If the old name was previously renamed to something else,
            // then pick up where the rename left off.
            if (fRenamedVariables.containsValue(oldName)) {
                // Example: original x is shown as y (x→y). Renaming that row to z finds key x,
                // whose value is y, and sets x→z. The key therefore stays the original name
                // however many renames occur.
                Enumeration e = fRenamedVariables.keys();
                Object key;
                while (e.hasMoreElements()) {
                    key = e.nextElement();
                    if (fRenamedVariables.get(key).equals(oldName)) fRenamedVariables.put(key, newName);
                }
            }
            // Otherwise, add the new name onto the hash
            else {
                fRenamedVariables.put(oldName, newName);
            }
        }

        refreshUIs();
    }

    private void refreshUIs() {
        fireRecordlistModelEvent(new RecordlistModelEvent());
    }


    // ***** Misc methods *****

    /**
     * Returns an array of strings describing all the approved variables
     */
    String[] getApprovedVariables() {
        // Collects the original, not renamed, names of the checked rows, in row order.
        Vector names = new Vector();
        for (int i = 0; i < fChecked.length; i++) {
            if (fChecked[i].booleanValue()) names.add(fNames[i]);
        }
        String variables[] = new String[names.size()];
        for (int i = 0; i < variables.length; i++) {
            variables[i] = (String) names.elementAt(i);
        }
        return variables;
    }

    /**
     * Returns an array of strings describing all the approved and renamed variables
     */
    String[] getApprovedNewVariables() {
        // Each new name sits at the same index as its original in getApprovedVariables, so the two
        // arrays pair up position by position.
        String old[] = getApprovedVariables();
        String newNames[] = new String[old.length];
        for (int i = 0; i < newNames.length; i++) {
            newNames[i] = (String) fRenamedVariables.get(old[i]);
        }
        return newNames;
    }

    /**
     * Reverse lookup from a shown name to its original. A name that is not among the map's values
     * is returned unchanged. If several keys match, the last one enumerated wins.
     */
    String getTrueName(String aNewName) {
        String trueName = aNewName;
        if (fRenamedVariables.containsValue(aNewName)) {
            // find true name
            Enumeration e = fRenamedVariables.keys();
            Object key;
            while (e.hasMoreElements()) {
                key = e.nextElement();
                if (fRenamedVariables.get(key).equals(aNewName)) {
                    trueName = (String) key;
                }
            }
        }
        return trueName;
    }

    public int getPresortFieldIndex() {
        return -1;
    }

    public int getPresortFieldOrder() {
        return 0;
    }

}
