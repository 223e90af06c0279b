package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.IBlockValueSetter;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.event.TableModelEvent;

/**
 * Table model for a MATLAB array variable.
 */

public class MatlabArrayTableModel extends AbstractMatlabTableModel implements IBlockValueSetter
{
    /**
     * Supplies the MATLAB data type of the variable.
     */
    private MatlabDataTypeSupplier fMDTS = null;
    
    /**
     * The original increment size.  It is set to 1 while the variable is a
     * char array and restored when the variable stops being one.
     */
    private int fOrigIncrement;
    
    /**
     * The original buffer zone size.  It is set to 0 while the variable is a
     * char array and restored when the variable stops being one.
     */
    private int fOrigBuffer;
    
    /**
    * Pasted right-hand sides of block assignments, keyed by hash value.
    */
    private static Map<Integer,String> sAssignmentHash = new Hashtable<Integer,String>();
    
    /**
    * Next key used in sAssignmentHash.
    */
    private static int sNextHashValue = 0;
    
    /**
     * The most recently pasted block, as a MATLAB literal.
     */
    private String fPastedString = null;
    
    /**
     * Constructor with variable name
     */
    public MatlabArrayTableModel(String aVariableName)
    {
        this(aVariableName, true);
    }
    
    /**
     * Constructor with variable name
     */
    public MatlabArrayTableModel(String aVariableName, boolean aCache)
    {
        super(new ValueTableModel(aVariableName), aCache);
        setVariableName(aVariableName);
        fMDTS = new MatlabDataTypeSupplier(aVariableName);
        
        // The superclass values are captured here so tableChanged can restore them when the
        // variable stops being a char array.
        fOrigIncrement = fIncrementSize;
        fOrigBuffer = fBufferZoneSize;
    }

    /**
     * Releases the data type supplier.
     */
    public void cleanup()
    {
        if (fMDTS != null)
        {
            fMDTS.cleanup();
            fMDTS = null;
        }
        super.cleanup();
    }
    
    /**
     * Pads a cell array with empty cells when the edited index lies outside
     * its current data.
     */
    public void setValueAtPreMethod(int aRow, int aColumn)
    {
        super.setValueAtPreMethod(aRow, aColumn);

        // data type 1 is a cell array
        boolean tExpandCells = getMatlabDataType() == 1;
        
        if (tExpandCells)
        {
            if (aRow <= this.getLastDataRow() && aColumn <= this.getLastDataColumn())
            {
                tExpandCells = false;
            }
            // Growing a one-row cell array by exactly one column needs no padding. For example,
            // with last data (0,4), editing (0,5) pads nothing.
            if (aRow == 0 && this.getLastDataRow() == 0 && 
                aColumn == this.getLastDataColumn() + 1)
            {
                // add case for when we are adding to the first row
                tExpandCells = false;
            }
            // The same applies to a one-column cell array grown by exactly one row.
            if (aColumn == 0 && this.getLastDataColumn() == 0 && 
                aRow == this.getLastDataRow() + 1)
            {
                // add case for when we are adding to the first column
                tExpandCells = false;
            }
        }

        if (tExpandCells)
        {
            // pad both rows and columns so the edited index
            // can be assigned.
            StringBuilder tRC = new StringBuilder("");
            if (aRow > this.getLastDataRow())
            {
                tRC = constructIndexingExpression(-100, aRow + 1, 1, -17);
                tRC.append(" = {''};");
            }
            
            StringBuilder tCC = new StringBuilder("");
            if (aColumn > this.getLastDataColumn())
            {
                tCC = constructIndexingExpression(1, -17, -100, aColumn + 1);
                tCC.append(" = {''};");
            }
            
            // Since the index lies outside the data, at least one of the two statements is
            // non-empty.
            String tExpressionToEval = tRC.append(tCC).toString();

            if (ArrayUtils.isLogging())
            {
                ArrayUtils.log(this.getClass(), 1, tExpressionToEval);
            }
            fMatlab.evalNoOutput(tExpressionToEval);
        }
    }

    /**
     * Gets the data type.
     */
    int getMatlabDataType()
    {
        return fMDTS.getDataType();
    }

    /**
     * Some types of empties need different values in newly-created empties.
     * For example, inserting a column to an empty 0x0 double should yield
     * zeros, not spaces.  But inserting a row to a 0x0 char array should
     * yield spaces.
     */
    protected String getEmptyValueConstructor()
    {
        String tNewcomer = "0";
         
        if (getMatlabDataType() == 1)
        {
            // Cell arrays get an empty-string cell, char arrays an empty string, and everything
            // else 0.
            tNewcomer = "{''}";
        }
        else if (fIsChar)
        {
            tNewcomer = "''";
        }
        
        return tNewcomer;
    }

    /**
     * The String passed by the paste is put into a HashTable, and its key
     * is passed to commands and then to undos.
     */
    public void setValuesAt(Object[][] aData, int aRow, int aCol)
    {
        // data type 4 is a char array
        boolean tIsChar = getMatlabDataType() == 4;
        
        // A null or zero-row paste does nothing.
        if (aData != null && aData.length > 0)
        {
            String tLeft = "[";
            String tRight = "]";
            
            if (getMatlabDataType() == 1)
            {
                tLeft = "{";
                tRight = "}";                
            }
            
            StringBuilder tRC  = new StringBuilder(tLeft);
            final int tRowCount = aData.length;
            for (int i = 0; i < tRowCount; i++)
            {
                final Object[] tCol = aData[i];

                final int tColumnCount = tCol.length;
                for (int j = 0; j < tColumnCount; j++)
                {
                    if (tIsChar)
                    {
                        tRC.append('\'');
                        // Single quotes are doubled so they survive inside a MATLAB char literal.
                        // For example, it's becomes 'it''s'.
                        tRC.append(String.valueOf(tCol[j]).replace("'", "''"));
                        tRC.append('\'');
                    }
                    else
                    {
                        tRC.append(tCol[j]);
                    }

                    if (j < tColumnCount - 1)
                    {
                        tRC.append(", ");
                    }
                    else if (i < tRowCount - 1)
                    {
                        // Commas separate columns and a semicolon ends each row except the last.
                        // For example, {{1,2},{3,4}} becomes [1, 2;3, 4], or {1, 2;3, 4} for a
                        // cell array.
                        tRC.append(';');
                    }
                }
            }

            tRC.append(tRight);
            
            fPastedString = tRC.toString();            
            // The literal is stored under a fresh static key. MATLAB fetches it by class name
            // through getHashedAssignmentRHS, which needs no instance, and that read removes the
            // entry, so each key works once.
            int tHashValue = putStringIntoHashTable(fPastedString);

            // MATLAB indices are 1-based and inclusive. Pasting a 2x3 block at aRow=2, aCol=0
            // gives v(3:4,1:3). For a char array both parts are empty, so the whole variable is
            // assigned.
            String tXStart = tIsChar ? "" : '(' + Integer.toString(aRow + 1) + ':' + Integer.toString(aRow + aData.length)
                    + ',';        
    
            String tYStart = tIsChar ? "" : Integer.toString(aCol + 1) + ':' + Integer.toString(aCol + aData[0].length) + ')';
            
            String tVarie = getVariableName();

            String tLHS = tVarie + tXStart + tYStart;
            
            if (ArrayUtils.isLogging())
            {
                // log the tHashvalue=number and the LHS of the command--the hash keys are evident
                // by the numbers that are part of this log line.
                ArrayUtils.log(this.getClass(), 2, tLHS + ", " + tHashValue);

                ArrayUtils.log(this.getClass(), 3, tLHS + 
                        " = eval(com.mathworks.mlwidgets.array.MatlabArrayTableModel.getHashedAssignmentRHS(" + 
                        tHashValue + ").toString);");
            }

            WorkspaceUndoManager.UndoKey tKey = WorkspaceUndoManager.getNewKey(fUndoManager);

	        final InvertableRunnable doer = new SVsADoer(tVarie, tLHS, Integer.toString(tHashValue), tKey);
	        doer.run();
        }
    }

    private abstract static class SVsACommandRunnable implements InvertableRunnable
    {
    	protected String    lVarName;    	
    	protected String    lLHS;
    	protected String    lHashValue;
    	protected WorkspaceUndoManager.UndoKey   lKey;
    	protected String    lPastedString;

		SVsACommandRunnable(String aVN, String aLHS, String aHV, WorkspaceUndoManager.UndoKey aKey)
		{
			lVarName = aVN;
			lLHS = aLHS;
			lHashValue = aHV;
			lKey = aKey;
		}	
   }
    
    private class SVsADoer extends SVsACommandRunnable
    {
    	SVsADoer(String aVN, String aLHS, String aHV, WorkspaceUndoManager.UndoKey aKey)
        {
    		super(aVN, aLHS, aHV, aKey);
    		lPastedString = fPastedString;
        }

    	public void run()
        {
            if (lHashValue == null)
            {
                // A redo puts the pasted string into the hash table again, since
                // the earlier entry was removed when it was read.
                lHashValue = Integer.toString(putStringIntoHashTable(lPastedString));
            }

            if (ArrayUtils.isLogging())
            {
                ArrayUtils.log(this.getClass(), 1, lLHS + ", " + lHashValue + ", " + lKey);
            }

            if (fUndoManager != null)
            {
                fUndoManager.receiveNextUndoableEdit();
            }

            String tKeyExpr = WorkspaceUndoManager.UndoKey.translateKeyForMatlab(lKey);
            
            // Example command: v(3:4,1:3) = arrayviewfunc('doHashedAssignment', v,
            // eval(...getHashedAssignmentRHS(7).toString), key);
            String tCmd = lLHS + " = arrayviewfunc('doHashedAssignment', " + lVarName + ", " + "eval(com.mathworks.mlwidgets.array.MatlabArrayTableModel.getHashedAssignmentRHS(" + lHashValue + ").toString), " + tKeyExpr + ");";
            fMatlab.eval(tCmd, getRefreshErrorDialogCO(ArrayUtils.getResource("alert.PasteGeneralIncompatability"), 
                                                    new DoerCompletionObserver(this, fUndoManager)));
        }
        
    	public InvertableRunnable getInverse()
    	{
    		SVsAUndoer tUndoer = new SVsAUndoer(lVarName, lLHS, lHashValue, lKey);
    		tUndoer.lPastedString = lPastedString;
    		return( tUndoer );
    	}
    }
    
    private class SVsAUndoer extends SVsACommandRunnable
    {    	
    	SVsAUndoer(String aVN, String aLHS, String aHV, WorkspaceUndoManager.UndoKey aKey)
        {
        	super(aVN, aLHS, aHV, aKey);
        }
        
        public void run()
        {
            if (fUndoManager != null)
            {
                fUndoManager.receiveNextUndoableEdit();
            }

            String tKeyExpr = WorkspaceUndoManager.UndoKey.translateKeyForMatlab(lKey);
            
            // Undo reassigns the whole variable from the saved state identified by the key; the
            // LHS and hash key are not used here.
            String tCmd = lVarName + " = arrayviewfunc('undoHashedAssignment', " + tKeyExpr + ");";
            
            fMatlab.eval(tCmd, getRefreshErrorDialogCO(ArrayUtils.getResource("alert.PasteGeneralIncompatability"), 
                    new UndoerCompletionObserver(fUndoManager)));
        }

    	public InvertableRunnable getInverse()
    	{
    		// Passing null makes the redo store this paste's string again, since the first read removed
    		// it from the table.
    		SVsADoer tDoer = new SVsADoer(lVarName, lLHS, null, lKey);
    		tDoer.lPastedString = lPastedString;
    		return( tDoer );
    	}
    }
    
    private static int putStringIntoHashTable(String aS)
    {
        // Keys count up from 0 and are shared by all instances, so keys from different models
        // never collide.
        final int tKey = sNextHashValue;
        sNextHashValue ++;
        sAssignmentHash.put(tKey, aS);
        return tKey;
    }    
    
    /**
     * Intended to be used by setValueAt for indirect assignments.
     */
    public static String getHashedAssignmentRHS(int aHashValue)
    {
        //  Give the Java Object of the hash table int keys, not plain ints, so they will be removed (in next line)
        final Integer tKey = aHashValue;
        // This returns null for a key that was never stored or has already been read.
        String tResult = sAssignmentHash.get(tKey);
        sAssignmentHash.remove(tKey);

        return tResult;
    }
    
    /**
    * If the variable switches to or from a char array, fire a structure changed--otherwise, delegate to parent
    */
    public void tableChanged(TableModelEvent aEvent)
    {
        // A null event is never forwarded to the superclass.
        boolean tForward = (aEvent != null) ? true : false;
        // Changing from a char to another array type or from any type other than char to 
        // a char type requires the structureChanged event to be triggered, so that all column 
        // information is refreshed.
        
        if (!fIsChar)
        {
            if (getMatlabDataType() == 4)
            {
                fIsChar = true;

                // The current sizes are saved before switching to char mode. In that mode the
                // table grows one at a time with no buffer and sizes itself to the model exactly.
                fOrigIncrement = fIncrementSize;
                fOrigBuffer = fBufferZoneSize;
                fIncrementSize = 1;
                fBufferZoneSize = 0;
                fCurrentTableHeight = fModel.getRowCount();
                fCurrentTableWidth = fModel.getColumnCount();

                // A structure change replaces the normal event, so column information is rebuilt.
                fireTableStructureChanged();
                
                tForward = false;
            }
        }
        else
        {
            if (getMatlabDataType() != 4)
            {
                // type is no longer a char array
                fIsChar = false;               

                // The sizes saved on entering char mode are restored.
                fIncrementSize = fOrigIncrement;
                fBufferZoneSize = fOrigBuffer;
                fCurrentTableHeight = 48;
                fCurrentTableWidth = 48;

                fireTableStructureChanged();
                
                tForward = false;
            }
        }

        if (tForward)
        {
            super.tableChanged(aEvent);
        }
    }
    
    protected String getIndexingOpenToken()
    {
        return ("(");
    }

    protected String getIndexingCloseToken()
    {
        return (")");
    }

}
