/*
 * Edits a MATLAB variable by building MATLAB command strings and running them through fMatlab. For
 * a paste, setValuesAt turns the values into a matrix or cell literal and stores it in a static
 * map under a fresh integer key. It then runs an SVsADoer, whose MATLAB command calls back into
 * getHashedAssignmentRHS, which consumes that entry. SVsADoer and SVsAUndoer return each other as
 * inverses for undo and redo. tableChanged switches the table's growth settings when the variable
 * becomes, or stops being, a char array (type 4).
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.IBlockValueSetter;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.event.TableModelEvent;

public class MatlabArrayTableModel extends AbstractMatlabTableModel
                                implements
                                        IBlockValueSetter
{
    /**
     * Assigned only by the two-argument public constructor, after the chained private constructor
     * returns; getMatlabDataType reads the type code from it.
     */
    private MatlabDataTypeSupplier fMDTS = null;
    /**
     * Growth settings saved on entering char mode and restored on leaving it.
     */
    private int                    fOrigIncrement;
    private int                    fOrigBuffer;

    // Pasted right-hand sides, keyed by the value handed to MATLAB, which fetches them via getHashedAssignmentRHS.
    private static Map<Integer,String>   sAssignmentHash = new Hashtable<Integer,String>();
    /**
     * Source of map keys: each stored string takes the next value, counting up from 0 and shared
     * by all instances.
     */
    private static int                   sNextHashValue = 0;
    /**
     * The most recently built paste literal; SVsADoer copies it into iRHS when constructed, so it
     * must be set before the doer is created.
     */
    private  String                      fPastedString = null;

    public MatlabArrayTableModel(String variableName)
    {
        this(variableName, true);
    }

    public MatlabArrayTableModel(String variableName, boolean haveUndoManager)
    {
        this(new ValueTableModel(variableName), variableName, haveUndoManager);
        fMDTS  = new MatlabDataTypeSupplier(variableName);
    }

    private MatlabArrayTableModel(ValueTableModel spreadsheetModel, String variableName, boolean haveUndoManager)
    {
        super(spreadsheetModel, haveUndoManager);
        setVariableName(variableName);
        // Records the superclass's initial growth settings so tableChanged can restore them.
        fOrigIncrement = fIncrementSize;
        fOrigBuffer    = fBufferZoneSize;
    }


    //Clean up anything that might hold a reference to us.
    public void cleanup()
    {
        if (fMDTS != null)
        {
            fMDTS.cleanup();
            fMDTS = null;
        }
        super.cleanup();
    }

    /*
     * For cell arrays, assigning outside the current data grows the array; the new
     * rows and columns are first filled with {''} so they hold cells.
     */
    public void setValueAtPreMethod( int row, int col )
    {
        super.setValueAtPreMethod( row, col );

        // type 1 is a cell array
        boolean change = (getMatlabDataType() == 1);
        if (change)
        {
            change = false;
            //In these cases assignment will change the size of a non-empty array.
            if (row > getLastDataRow() || col > getLastDataColumn())
            {
                change = true;
            }

            // Appending one column to a one-row array, or one row to a one-column array, skips
            // padding; e.g. a 1x3 cell (last row 0, last column 2) written at row 0, column 3
            // gives change = false.
            if (row == 0 && getLastDataRow() == 0 && col == getLastDataColumn() + 1)
                change = false;
            if (col == 0 && getLastDataColumn() == 0 && row == getLastDataRow() + 1)
                change = false;
        }

        if (change)
        {
            String initRow = "";
            if (row > getLastDataRow())
            {
                // row + 1 converts the zero-based table row into MATLAB's one-based index.
                StringBuilder initRowBuilder = constructIndexingExpression(-100, row + 1, 1, -17);
                initRow = initRowBuilder.append(" = {''};").toString();
            }

            String initCol = "";
            if (col > getLastDataColumn())
            {
                StringBuilder initColBuilder = constructIndexingExpression(1, -17, -100, col + 1);
                initCol = initColBuilder.append(" = {''};").toString();
            }

            // Row and column padding are joined into one command so a single evalNoOutput grows
            // both dimensions.
            String mlToExec = initRow + initCol;
            if (ArrayUtils.isLogging()) ArrayUtils.log(this.getClass(), 1, mlToExec);
            fMatlab.evalNoOutput(mlToExec);
        }
    }

    int getMatlabDataType()
    {
        return fMDTS.getDataType();
    }

    protected String getEmptyValueConstructor()
    {
        int type = getMatlabDataType();
        // Cell arrays get {''}, char arrays '', and every other type 0.
        if (type == 1)
            return "{''}";
        if (fIsChar)
            return "''";
        return "0";
    }


    /**
     * Builds a MATLAB matrix (or cell array) literal from the pasted values, stores it in the
     * assignment hash and runs an undoable assignment that evaluates it.
     */
    public void setValuesAt(Object[][] values, int row, int col)
    {

        // A null or zero-row paste does nothing and stores nothing in the map.
        if (values == null || values.length <= 0)
        {
            // nothing to paste
            return;
        }

        int type = getMatlabDataType();
        // type 4 is a char array
        boolean isString = (type == 4);
        boolean isNumeric = isTypeNumeric(type);

        // Create fPastedString
        String openBraket = "[";
        String closeBraket = "]";


        if (type == 1)
        {
            openBraket = "{";
            closeBraket = "}";
        }
        StringBuilder rhsBuilder = new StringBuilder(openBraket);

        int rows = values.length;
        for (int i = 0; i < rows; i++)
        {
            Object[] inputRow = values[i];
            int cols = inputRow.length;
            for (int j = 0; j < cols; j++)
            {
                // Char values are quoted and embedded quotes are doubled, so it's becomes 'it''s'.
                if (isString)
                    rhsBuilder.append('\'');

                Object value = inputRow[j];
                // A null cell becomes the literal text null.
                String strValue = value == null ? "null" : value.toString();
                if (isString)
                    strValue = strValue.replace("'", "''");
                // For numeric types an empty string is written as 0, so the literal has no gap.
                if (!isNumeric || strValue.length() > 0)
                    rhsBuilder.append(strValue);
                else
                    rhsBuilder.append("0");

                if (isString)
                    rhsBuilder.append('\'');

                // Columns are separated by ", " and rows by ';', with no separator after the last
                // value; values {{1,2},{3,""}} of a numeric type give [1, 2;3, 0].
                if (j < cols - 1)
                {
                    rhsBuilder.append(", ");
                }
                else if (i < rows - 1)
                {
                    rhsBuilder.append(';');
                }
            }
        }

        rhsBuilder.append(closeBraket);
        fPastedString = rhsBuilder.toString();
        int hashValue = putStringIntoHashTable(fPastedString);

        // A char paste has no index, so it assigns the whole variable. Otherwise rows run from
        // row+1 to row+values.length. The column range uses the first row's width; a 2x2 paste at
        // row 2, column 0 gives (3:4,1:2).
        String rowsConstruct = (isString) ? "" : "(" + Integer.toString(row + 1) + ":" + Integer.toString(row + values.length) + ",";
        String colsConstruct = (isString) ? "" : Integer.toString(col + 1) + ":" + Integer.toString(col + values[0].length) + ")";

        String indexExpression = getVariableName() + rowsConstruct + colsConstruct;

        if (ArrayUtils.isLogging()) ArrayUtils.log(this.getClass(), 2, indexExpression + ", " + hashValue);
        if (ArrayUtils.isLogging()) ArrayUtils.log(this.getClass(), 3, indexExpression + " = eval(com.mathworks.mlwidgets.array.MatlabArrayTableModel.getHashedAssignmentRHS(" + hashValue + ").toString);");

        // The doer runs at once. The undo key links this assignment to the state that
        // arrayviewfunc restores on undo.
        WorkspaceUndoManager.UndoKey undoKey = WorkspaceUndoManager.getNewKey(fUndoManager);
        InvertableRunnable oneTimeOperation = new SVsADoer(this.getVariableName(), indexExpression, Integer.toString(hashValue), undoKey);
        oneTimeOperation.run();
    }

    private static boolean isTypeNumeric(int type)
    {
        // data type codes 6 through 15 are the numeric types
        return (type == 6 || type == 7 || type == 8 || type == 9 || type == 10 || type == 11 || type == 12 || type == 13 || type == 14 || type == 15);
    }

    /**
     * State shared by doer and undoer: the target variable, the indexed left-hand side, the map
     * key as text, the undo key, and the literal kept for re-storing on redo.
     */
    private abstract static class SVsACommandRunnable implements InvertableRunnable
    {
        protected String iVarName;
        protected String iLHS;
        protected String iHashValue;
        protected WorkspaceUndoManager.UndoKey iKey;
        protected String iRHS;

        SVsACommandRunnable(String iVarName, String iLHS, String iHashValue, WorkspaceUndoManager.UndoKey iKey)
        {
            super();
            this.iVarName = iVarName;
            this.iLHS = iLHS;
            this.iHashValue = iHashValue;
            this.iKey = iKey;
        }
    }

    private class SVsADoer extends SVsACommandRunnable
    {
        SVsADoer(String varName, String lhs, String hashValue, WorkspaceUndoManager.UndoKey key)
        {
            super(varName, lhs, hashValue, key);
            iRHS = fPastedString;
        }

        public void run()
        {
            // a redo has no stored value yet, so store this paste's string again
            if (iHashValue == null)
            {
                iHashValue = Integer.toString(putStringIntoHashTable(iRHS));
            }
            if (ArrayUtils.isLogging()) ArrayUtils.log(this.getClass(), 1, iLHS + ", " + iHashValue + ", " + iKey);

            // The undo manager is notified before the evaluation starts.
            if (fUndoManager != null)
                fUndoManager.receiveNextUndoableEdit();

            String passedKey = WorkspaceUndoManager.UndoKey.translateKeyForMatlab(iKey);
            // arrayviewfunc receives the current variable, the literal fetched back from Java, and
            // the undo key, and assigns the result to the indexed left-hand side. A failure shows
            // the paste-incompatibility alert through the refresh error observer.
            fMatlab.eval(iLHS + " = arrayviewfunc('doHashedAssignment', " + iVarName + ", " + "eval(com.mathworks.mlwidgets.array.MatlabArrayTableModel.getHashedAssignmentRHS(" + iHashValue + ").toString), " + passedKey + ");",
                    getRefreshErrorDialogCO(ArrayUtils.getResource("alert.PasteGeneralIncompatability"), new DoerCompletionObserver( this, fUndoManager )));
        }


        public InvertableRunnable getInverse()
        {
            // The undoer keeps the same undo key, so it restores the state saved by this
            // assignment.
            SVsAUndoer undoer = new SVsAUndoer(iVarName, iLHS, iHashValue, iKey);
            undoer.iRHS = iRHS;
            return undoer;
        }
    }

    private class SVsAUndoer extends SVsACommandRunnable
    {
        SVsAUndoer(String varName, String lhs, String hashValue, WorkspaceUndoManager.UndoKey key)
        {
            super(varName, lhs, hashValue, key);
        }

        public void run()
        {
            if (fUndoManager != null)
                fUndoManager.receiveNextUndoableEdit();

            // Restore the variable's state.
            String passedKey = WorkspaceUndoManager.UndoKey.translateKeyForMatlab(iKey);
            // Undo assigns the whole variable from the state that arrayviewfunc stored under the
            // key; no map entry is needed.
            fMatlab.eval(iVarName + " = arrayviewfunc('undoHashedAssignment', " + passedKey + ");",
                    getRefreshErrorDialogCO(ArrayUtils.getResource("alert.PasteGeneralIncompatability"), new UndoerCompletionObserver(fUndoManager)));
        }

        public InvertableRunnable getInverse()
        {
            // The null key makes the redoer's run store iRHS again before evaluating.
            SVsADoer redoer = new SVsADoer(iVarName, iLHS, null, iKey);
            redoer.iRHS = iRHS;
            return redoer;
        }
    }

    private static int putStringIntoHashTable(String passedValue)
    {
        // Hashtable is synchronized, so concurrent puts and removes on the shared map do not
        // corrupt it.
        int hashKey = sNextHashValue++;
        sAssignmentHash.put(hashKey, passedValue);
        return hashKey;
    }

    /**
     * Returns the stored right-hand side for the given key and removes it from the hash.
     */
    public static String getHashedAssignmentRHS(int hashValueKey )
    {
        // Retrieval is one-shot: a second call with the same key, or an unknown key, returns null.
        String returnVal = sAssignmentHash.get(hashValueKey);
        sAssignmentHash.remove( hashValueKey );
        return returnVal;
    }

    /**
     * While the variable is a char array the table grows one row/column at a time with no
     * buffer zone; when it stops being one the original sizes are restored.
     */
    public void tableChanged(TableModelEvent e)
    {
        // A null event never reaches super.tableChanged.
        boolean callSuper = (e != null);
        if (!fIsChar)
        {
            // On entering char mode the table grows one row or column at a time with no buffer
            // zone and resizes to the model's own size. A structure change replaces the normal
            // super handling.
            if (getMatlabDataType() == 4)
            {
                fIsChar = true;
                fOrigIncrement = fIncrementSize;
                fOrigBuffer = fBufferZoneSize;
                fIncrementSize = 1;
                fBufferZoneSize = 0;
                fCurrentTableHeight = fModel.getRowCount();
                fCurrentTableWidth = fModel.getColumnCount();
                fireTableStructureChanged();
                callSuper = false;
            }
        }
        else
        {
            if (getMatlabDataType() != 4)
            {
                fIsChar = false;
                fIncrementSize = fOrigIncrement;
                fBufferZoneSize = fOrigBuffer;
                // On leaving char mode the saved growth settings return and the table size resets
                // to 48 by 48.
                fCurrentTableHeight = 48;
                fCurrentTableWidth = 48;
                fireTableStructureChanged();
                callSuper = false;
            }
        }

        if (callSuper)
            super.tableChanged(e);
    }

    /**
     * Element indexing for this model uses parentheses.
     */
    protected String getIndexingOpenToken()
    {
        return "(";
    }

    protected String getIndexingCloseToken()
    {
        return ")";
    }
}
