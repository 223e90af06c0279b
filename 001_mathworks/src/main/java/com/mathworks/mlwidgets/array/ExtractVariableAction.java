/*
 * Turns the spreadsheet selection of a MATLAB variable into statements that copy parts of it into
 * new workspace variables, and passes each statement to a VariableCreatorInterface.
 * actionPerformed derives a root name and an indexing expression from the current identifier. It
 * then clips the selected rows and columns to the table's valid region and hands their intervals
 * to a MatlabWorker. On the MATLAB thread, createVariablesOnMatlabThread builds one statement per
 * column, one per row, or one for the whole selection. It names each new variable through
 * getUniqueVarNameSuffix and writes one-based ranges through getRange. The split button that fired
 * the action stays disabled until the worker's AWT callback, or an early exit, re-enables it.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.array.INewVariableProvider.CreationParams;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.spreadsheet.AbstractSpreadsheetTable;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Action that extracts the selected cells of an array into new variables.
 */
public class ExtractVariableAction extends ArrayUtils.ExtractAction implements ListSelectionListener {

    /**
     * Selects the branch taken in createVariablesOnMatlabThread; only COLUMNS, ROWS, ALL and
     * CATEGORICAL_ARRAY produce statements, and any other value creates nothing.
     */
    private final CreationParams fCreationType;
    protected final VariableCreatorInterface fVarCreator;
    private final VariableIdentifierProvider fIdentifierProvider;
    private final AbstractSpreadsheetTable fTable;
    /**
     * Longest name accepted for a new variable; longer candidates are replaced by "unnamed" plus a
     * suffix.
     */
    private static final int MAX_VAR_NAME_LENGTH = 63;
    /**
     * In the ROWS and COLUMNS modes, only the first five new variables get an openvar command.
     */
    private static final int MAX_OPEN_VARS = 5;
    /**
     * Last split button that fired the action; it is kept after the action ends so that
     * enableSplitButton can re-enable it once the work finishes.
     */
    private TSSplitButton fSplitButton = null;

    public ExtractVariableAction(VariableIdentifierProvider identifierProvider, String label,
                                 CreationParams creationId, final AbstractSpreadsheetTable table,
                                 VariableCreatorInterface variableCreator) {
        super(new ArrayUtils.CreateVariableActionProvider() {
            @Override
            public VariableIdentifier getVariableIdentifier() {
                // Resolved on every call, so the superclass sees the identifier for the current
                // selection.
                return identifierProvider.getVariableIdentifier();
            }

            // Not interested in using an accelerator
            @Override
            public void registerWithInputAndActionMaps(MJAbstractAction action) {}
        });

        setName(label);

        fCreationType = creationId;
        fIdentifierProvider = identifierProvider;
        fTable = table;
        fVarCreator = variableCreator;
        // The provider must already return a non-null identifier here, because updateEnabled
        // dereferences it without a check.
        updateEnabled(identifierProvider);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events fired while the selection is still being dragged are ignored; the enabled state
        // is recomputed once the selection settles.
        if (!e.getValueIsAdjusting()) {
            updateEnabled(fIdentifierProvider);
        }
    }

    public void addVariableIdentifierListener() {
        // Removing first keeps repeated calls from stacking registrations of this action.
        removeVariableIdentifierListener();
        fIdentifierProvider.addVariableIdentifierListener(this);
    }

    public void removeVariableIdentifierListener() {
        fIdentifierProvider.removeVariableIdentifierListener(this);
    }

    private void updateEnabled(VariableIdentifierProvider identifierProvider) {
        VariableIdentifier identifier = identifierProvider.getVariableIdentifier();
        String variableName = identifier.getVariable();
        if (variableName==null) {
            variableName = identifier.getExpression();
        }
        // The action is enabled when the identifier names a variable or at least an expression;
        // when both are null it is disabled.
        setEnabled(variableName!=null);
    }

    // creates the actual variables
    @Override
    public void actionPerformed(ActionEvent e) {
        VariableIdentifier identifier = fIdentifierProvider.getVariableIdentifier();
        if (identifier != null) {
            // Only a TSSplitButton source is disabled and remembered; for any other source,
            // fSplitButton keeps whatever it held before.
            if (e.getSource() instanceof TSSplitButton) {
                fSplitButton = (TSSplitButton) e.getSource();
                fSplitButton.setEnabled(false);
            }
            String currVarName = getCurrentVariableName(identifier);
            String currVarRoot = currVarName;
            // Example: getCurrentVariableName turns c{2}(3) into c{2}, so the root becomes c while
            // c{2} stays the indexing expression. A brace at position 0 is not stripped.
            if (currVarName != null && currVarName.indexOf('{')>0){
                // current selection is a cell, strip off the cell index
                currVarRoot = currVarName.substring(0,currVarName.indexOf('{'));
            }
            boolean variablesCreated = false;
            if (currVarRoot!=null) {
                // Selected indices are clipped to the table's valid data region (axis 0 for rows,
                // 1 for columns) before being grouped into zero-based [start, end] intervals.
                int[] rows = fTable.restrictRowColumnSpecToValidRegion(fTable.getSelectedRows(), 0);
                int[] cols = fTable.restrictRowColumnSpecToValidRegion(fTable.getSelectedColumns(), 1);
                if (rows.length > 0 && cols.length > 0) {
                    createVariables(currVarRoot, currVarName,
                            SpreadsheetUtils.getSelectionIntervals(rows), SpreadsheetUtils.getSelectionIntervals(cols));
                    variablesCreated = true;
                }
            }
            // When no worker was started, the button is re-enabled here, since no worker callback
            // will do it.
            if (!variablesCreated) {
                enableSplitButton();
            }
        }
    }

    /**
     * Prefers the variable name and falls back to the expression. It cuts at the last '(' when a
     * '(' appears after the first character. For example, s.data(1,2) gives s.data, and a(1).b(2)
     * gives a(1).b. A null identifier, or one whose names are both null, gives null.
     */
    private static String getCurrentVariableName(VariableIdentifier identifier){
        if (identifier == null){
            return null;
        }
        String currVarName = identifier.getVariable();
        if (currVarName==null) {
            currVarName = identifier.getExpression();
        }
        String currVarNameLookup = null;
        if (currVarName != null) {
            if (currVarName.indexOf('(') > 0) {
                // current selection is array element or field,
                // strip off the rightmost array index
                currVarNameLookup = currVarName.substring(0,currVarName.lastIndexOf('('));
            } else {
                currVarNameLookup = currVarName;
            }
        }
        return currVarNameLookup;
    }

    protected void createVariables(final String currVarName, final String currVarNameExpression,
                                   final List<int[]> rowIntervalList, final List<int[]> columnIntervalList) {
        // Runs on the MATLAB thread because naming calls Matlab.mtEval; the AWT callback then
        // re-enables the split button.
        final MatlabWorker matlabWorker = new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                createVariablesOnMatlabThread(currVarName, currVarNameExpression,
                        rowIntervalList, columnIntervalList);
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                enableSplitButton();
            }
        };
        matlabWorker.start();
    }

    private void enableSplitButton() {
        if (fSplitButton != null) {
            fSplitButton.setEnabled(true);
        }
    }

    protected void createVariablesOnMatlabThread(String currVarName, String currVarNameExpression,
                                                 List<int[]> rowIntervalList, List<int[]> columnIntervalList) {
        // Holds the names produced in this call; getUniqueVarNameSuffix checks it so later names
        // in the batch don't clash with earlier ones that may not be in the workspace yet.
        List<String> newVarNames =  new Vector<>();
        // For a field path, only the last part names the new variables; for example, s.data yields
        // data.
        String newVarRoot = getFieldName(currVarName);
        // only the first MAX_OPEN_VARS new variables are opened in the editor
        boolean openVar = true;
        // Example: with root x already in the workspace and x1 free, rows [[0,2]] and columns
        // [[1,1]] give x1 = x([1:3],2);openvar x1.
        if (fCreationType == CreationParams.COLUMNS) {
            // for each variable ...
            String rowRange = getRange(rowIntervalList);
            int varCounter =0;
            for (int[] i:columnIntervalList) {
                for (int col=i[0]; col<=i[1];col++) {
                    // make a new variable name...
                    String newName = newVarRoot + getUniqueVarNameSuffix(newVarRoot, newVarNames);
                    // A root longer than 63 characters makes getUniqueVarNameSuffix return -1, so
                    // the name overflows and is replaced by unnamed, unnamed1 and so on.
                    if (newName.length()>MAX_VAR_NAME_LENGTH) {
                        newName = "unnamed" + getUniqueVarNameSuffix("unnamed", newVarNames);
                    }
                    // and write it to the MATLAB workspace
                    fVarCreator.createVariable(newName + " = " + currVarNameExpression +
                            "(" + rowRange + "," + (col+1) + ");" + getOpenVarStr(openVar,newName));
                    // Recorded so that the next column's name picks a higher suffix.
                    newVarNames.add(newName);
                    varCounter++;
                    // After the fifth statement openVar becomes false, so the sixth and later
                    // statements carry no openvar command.
                    if (varCounter==MAX_OPEN_VARS){
                        openVar=false;
                    }
                }
            }
        } else if (fCreationType == CreationParams.ROWS) {
            // for each variable ...
            String colRange = getRange(columnIntervalList);
            int varCounter =0;
            // Mirrors the COLUMNS branch with rows: each selected row becomes one variable holding
            // that row across the selected column range.
            for (int[] i:rowIntervalList) {
                for (int row=i[0]; row<=i[1];row++) {
                    // make a new variable name...
                    String newName = newVarRoot + getUniqueVarNameSuffix(newVarRoot, newVarNames);
                    if (newName.length()>MAX_VAR_NAME_LENGTH) {
                        newName = "unnamed" + getUniqueVarNameSuffix("unnamed", newVarNames);
                    }
                    // and write it to the MATLAB workspace
                    fVarCreator.createVariable(newName + " = " + currVarNameExpression +
                            "(" + (row+1) + "," + colRange + ");" + getOpenVarStr(openVar,newName));
                    newVarNames.add(newName);
                    varCounter++;
                    if (varCounter==MAX_OPEN_VARS){
                        openVar=false;
                    }
                }
            }
        } else if (fCreationType == CreationParams.ALL) {
            // One variable holds the whole selection and is always opened. Example: for expression
            // s.data with root data free, rows [[0,0],[3,4]] and columns [[2,2]] give data =
            // s.data([1:1,4:5],3);openvar data.
            String newName = newVarRoot + getUniqueVarNameSuffix(newVarRoot, newVarNames);
            if (newName.length()>MAX_VAR_NAME_LENGTH) {
                newName = "unnamed" + getUniqueVarNameSuffix("unnamed", newVarNames);
            }
            fVarCreator.createVariable(newName + " = " + currVarNameExpression + "(" +
                    getRange(rowIntervalList) + "," + getRange(columnIntervalList) + ");openvar " + newName);
        } else if (fCreationType == CreationParams.CATEGORICAL_ARRAY) {
            // Takes the same selection as ALL but wraps it in categorical(...), so the new
            // variable is a categorical array.
            String newName = newVarRoot + getUniqueVarNameSuffix(newVarRoot, newVarNames);
            if (newName.length()>MAX_VAR_NAME_LENGTH) {
                newName = "unnamed" + getUniqueVarNameSuffix("unnamed", newVarNames);
            }
            fVarCreator.createVariable(newName + " = categorical(" + currVarNameExpression + "(" +
                    getRange(rowIntervalList) + "," + getRange(columnIntervalList) + "));openvar " + newName);
        }
    }

    private static String getOpenVarStr(boolean openVar, String varName){
        // An empty string leaves the statement ending at its semicolon.
        return (openVar?("openvar "+varName):"");
    }

    // returns the field name if a field, otherwise the given name is returned.
    public static String getFieldName(String name) {
        // field name is the last part, e.g. c for a.b.c
        if (name!=null && name.indexOf('.')>0){
            // Only a dot after the first character counts; null and dot-free names come back
            // unchanged.
            return name.substring(name.lastIndexOf('.')+1);
        } else {
            return name;
        }
    }

    // returns a suffix to an array name that makes it unique
    public static String getUniqueVarNameSuffix(String newVarRoot, List<String> newVarNames) {
        // Starting with match true forces one pass. Candidates are tried in the order root, root1,
        // root2 and so on, until one is neither in newVarNames nor a workspace variable.
        boolean match = true;
        String varSuffix="";
        try {
            int i = 0;
            while (match) {
                match = false;
                String newVarName = newVarRoot + varSuffix;
                // Returns the sentinel -1 instead of a suffix once a candidate grows past 63
                // characters.
                if (newVarName.length() > MAX_VAR_NAME_LENGTH) {
                    return "-1";
                }
                if (newVarNames.contains(newVarName)) {
                    match = true;
                } else {
                    // builtin invokes MATLAB's own exist even if another exist function shadows
                    // it; with 'var' it yields 1 for an existing workspace variable and 0
                    // otherwise.
                    Object returnVal = Matlab.mtEval("builtin('exist','" + newVarName + "','var')", 1);
                    if (returnVal instanceof double[]) {
                        // The result arrives as a one-element double array, so the value 1 is
                        // tested within a tolerance band rather than by exact equality.
                        if (((double[]) returnVal).length == 1 && ((double[]) returnVal)[0] > 0.9 && ((double[]) returnVal)[0] < 1.1) {
                            match = true;
                        }
                    }
                }
                if (match) {
                    i++;
                    varSuffix = Integer.toString(i);
                }
            }
        } catch (Exception e) {
            // fall back to the suffix found so far
        }
        // If mtEval throws, the suffix reached so far is returned without having been checked.
        return varSuffix;
    }

    // converts zero-based index intervals into a MATLAB index range
    private static String getRange(List<int[]> intervalsList) {
        // A single interval holding one index gives a bare number; for example, [[4,4]] gives 5.
        // Otherwise each zero-based [start, end] becomes a one-based start:end inside brackets;
        // for example, [[0,2],[5,5]] gives [1:3,6:6].
        if (intervalsList.size()==1 && (intervalsList.get(0)[0] == intervalsList.get(0)[1])) {
            return Integer.toString(intervalsList.get(0)[0]+1);
        } else {
            StringBuilder sb = new StringBuilder("[");
            for (int[] i:intervalsList) {
                sb.append(i[0]+1);
                sb.append(":");
                sb.append(i[1]+1);
                sb.append(",");
            }
            // remove the last comma, close off the bracket
            sb.deleteCharAt(sb.length()-1);
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Receives one complete MATLAB statement per new variable, possibly followed by an openvar
     * command.
     */
    public interface VariableCreatorInterface {
        public void createVariable(String str);
    }

}
