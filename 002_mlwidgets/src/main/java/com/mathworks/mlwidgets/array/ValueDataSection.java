/*
 * Represents one rectangular section of a MATLAB variable's value for the array editor, holding
 * exactly one kind of payload chosen by its constructor. getValueAt and format read that payload.
 * Pending edits are kept in a table of temporary string values that overrides the payload at their
 * positions. setValuesAt turns a block of edited values into a MATLAB assignment command and runs
 * it through an undoable doer/undoer pair. A failed MATLAB evaluation discards every pending
 * temporary value.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.array.WorkspaceUndoManager.UndoKey;
import com.mathworks.mlwidgets.array.data.CellArrayValue;
import com.mathworks.mlwidgets.array.data.FunctionHandleValue;
import com.mathworks.mlwidgets.array.data.ReadOnlyValue;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.spreadsheet.data.ComplexArray;
import com.mathworks.widgets.spreadsheet.data.ComplexArrayDouble;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;
import com.mathworks.widgets.spreadsheet.format.Formattable;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.util.Hashtable;
import java.util.Map;

public class ValueDataSection implements Formattable {
	/**
	 * Section bounds are inclusive on both ends, since hasRealDataAt compares with <= against the
	 * end row and end column.
	 */
	private int fStartRow;
    private int fStartColumn;
    private int fEndRow;
    private int fEndColumn;

    /**
     * Shared by the doer and undoer inner classes to evaluate their generated commands in MATLAB.
     */
    private Matlab fMatlab = new Matlab();

    /**
     * Each public constructor fills one of these payload slots and leaves the rest null; isEmpty
     * is true when none is set, including when the constructor was given null.
     */
    private String[][] fStrings = null;
    private boolean[][] fBooleans = null;
    private String fString = null;
    private ReadOnlyValue fROValue = null;
    private FunctionHandleValue fFHValue = null;
    private ComplexArray fComplexArray = null;
    private ComplexScalar fComplexScalar = null;
    private CellArrayValue fCellArrayValue = null;

    private String fVarName;

    /**
     * Pending edits keyed by column and then row, in absolute (not section-relative) coordinates.
     * Hashtable forbids null keys and values. RefreshOnErrorCO replaces the whole table with an
     * empty one when a command fails.
     */
    private Map<Integer, Map<Integer, String>> fTempColumns = new Hashtable<Integer, Map<Integer, String>>();

    private void setPositions(int startRow, int startColumn, int endRow, int endColumn) {
        fStartRow = startRow;
        fStartColumn = startColumn;
        fEndRow = endRow;
        fEndColumn = endColumn;
    }

    public ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn, ComplexArray array) {
        this(varName, startRow, startColumn, endRow, endColumn);
        fComplexArray = array;
    }

    public ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn, ComplexScalar array) {
        this(varName, startRow, startColumn, endRow, endColumn);
        fComplexScalar = array;
    }

    public ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn, String[][] array) {
        this(varName, startRow, startColumn, endRow, endColumn);
        fStrings = array;
    }
    
    public ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn, boolean[][] array) {
        this(varName, startRow, startColumn, endRow, endColumn);
        fBooleans = array;
    }
    
    public ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn, String array) {
        this(varName, startRow, startColumn, endRow, endColumn);
        fString = array;
    }
    
    public ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn, CellArrayValue array) {
        this(varName, startRow, startColumn, endRow, endColumn);
        fCellArrayValue = array;
    }

    public ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn, ReadOnlyValue readonly) {
        this( varName, startRow, startColumn, endRow, endColumn );
        fROValue = readonly;
    }
    
    public ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn, FunctionHandleValue fh) {
        this( varName, startRow, startColumn, endRow, endColumn );
        fFHValue = fh;
    }
    
    /**
     * Shared by every public constructor to record the variable name and bounds before the payload
     * slot is set.
     */
    private ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn) {
        fVarName = varName;
        setPositions(startRow, startColumn,endRow, endColumn);
    }

    public boolean isEmpty() {
        return fComplexArray == null &&
               fComplexScalar == null &&
               fStrings == null && fString == null && fROValue == null && fFHValue == null &&
               fBooleans == null &&
               fCellArrayValue == null;
    }
    
    boolean isComplexScalar() {
        return fComplexScalar != null;
    }

    boolean isComplexArray() {
        return fComplexArray != null;
    }

    public String[][] getStrings() {
        return fStrings;
    }
    
    String getReadOnlyDescription() {
    	return fROValue == null ? null : fROValue.toString();
    }

    public String getString() {
        return fString;
    }

    public int getStartRow() {
        return fStartRow;
    }
    
    public int getStartColumn() {
        return fStartColumn;
    }
    public int getEndRow() {
        return fEndRow;
    }

    public int getEndColumn() {
        return fEndColumn;
    }
    
    /**
     * Shifts the coordinates by the section's start before running both the bounds check and the
     * temporary-value check.
     */
    public boolean hasDataAt(int row, int column) {
    	// adjust input for normalized (ie, [0x0]), vds objects
    	row -= getStartRow();
    	column -= getStartColumn();
    	return hasRealDataAt(row,column) || hasTempDataAt(row,column);
    }
    
    /**
     * Pure bounds test against the inclusive start and end fields; it does not look at which
     * payload, if any, is set.
     */
    private boolean hasRealDataAt(int row, int column) {
        return (row >= getStartRow() && column >= getStartColumn() && row <= getEndRow() && column <= getEndColumn());
    }

    /**
     * True only if an edit has been stored at exactly this column and row by setTempValueAt.
     */
    private boolean hasTempDataAt(int row, int column) {
    	Integer y = row;
    	Integer x = column;
    	if ( fTempColumns.containsKey(x) ) {
    		Map temp = (Map)fTempColumns.get(x);
			if ( temp.containsKey(y) ) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Returns the unquoted value at the given position.
     */
    public Object getValueAt(int row, int column) {
    	return getValueAt(row, column, false);
    }
    
    /**
     *  Returns the value at the given position; a pending temporary value
     *  takes precedence over the section's own data.
     * 
     *  The boolean parameter lets the caller specify whether or not the string value to be
     *  returned should be quoted or not.
     */
    Object getValueAt(int row, int column, boolean quoted) {
    	// adjust input for normalized (ie, [0x0]), vds objects
    	int relativeRow = row - getStartRow();
    	int relativeColumn = column - getStartColumn();
    	// A pending edit wins over the real payload. Temp keys are absolute, so the absolute row
    	// and column are checked here and getTempValueAt converts back.
    	if ( hasTempDataAt(row,column) ) {
    		return getTempValueAt(relativeRow,relativeColumn);
    	}
        // Example: with bounds (10,2)-(19,5), asking for (12,3) gives relative (2,1), so a string
        // payload returns fStrings[2][1].
        if ( hasRealDataAt(row,column) ) {
        	return getRealValueAt(relativeRow,relativeColumn, quoted);
        }
        // Positions outside both the bounds and the temp table yield the empty real double rather
        // than null.
        return ComplexArrayDouble.getEmptyRealInstance();
    }
    
    private Object getTempValueAt(int row, int column) {
    	// Adds the start back so the relative arguments map onto the absolute keys that
    	// setTempValueAt stored.
    	Integer y = row + getStartRow();
    	Integer x = column + getStartColumn();

    	if ( fTempColumns.containsKey(x) ) {
    		Map temp = fTempColumns.get(x);
			if ( temp.containsKey(y) ) {
				String tempValue = (String)temp.get(y);
    			return tempValue;
    		}
    	}
    	return null;

    }
    
    private Object getRealValueAt(int row, int column, boolean quoted) {
        // An empty section reports the empty real double for every in-bounds cell.
        if ( isEmpty() ) {
            return ComplexArrayDouble.getEmptyRealInstance();
        }

        // Array-shaped payloads are indexed with the relative row and column and must cover them,
        // or the array access throws.
        if ( fComplexArray != null ) {
            return fComplexArray.getValueAt(row, column);
        }

        if ( fComplexScalar != null ) {
            return fComplexScalar;
        }

        if ( fBooleans != null ) {
            return fBooleans[row][column] ? Boolean.TRUE : Boolean.FALSE;
        }
        
        if ( fStrings != null ) {
        	return quotify(fStrings[row][column], quoted);
        }
        
        // -----------------------------------------------------------
        
        if ( fString != null && row == 0 && column == 0 ) {
            return quotify(fString, quoted);
        }
        if ( fCellArrayValue != null ) {
        	return fCellArrayValue.getValueAt( row, column);
        }

        if ( fROValue != null && row == 0 && column == 0 ) {
            return fROValue.toString();
        }
        if ( fFHValue != null && row == 0 && column == 0 ) {
            return fFHValue.toString();
        }
        return null;
    }

    /**
     * When quoted is true, the result is wrapped in single quotes with embedded quotes escaped by
     * StringUtils.quoteSingleQuotes, so it can be pasted into a MATLAB expression.
     */
    private static String quotify(String str, boolean quoted) {
    	if ( quoted ) {
    		return '\'' + StringUtils.quoteSingleQuotes(str) + '\'';
    	} else {
    		return str;
    	}
    }
    
    /**
     * Builds a MATLAB assignment from a rectangular block of edited values and runs it with undo
     * support. Each value must be non-null, since its toString is used.
     */
    void setValuesAt(Object[][] values, int startRow, int startColumn, int endRow, int endColumn, 
    					Object[] indexValues, WorkspaceUndoManager manager, CompletionObserver o) {
    	
    	// A char payload is assigned as a whole, so no subscript is appended and every value is
    	// emitted as a quoted string.
    	boolean isStringMode = fString != null;
    	
    	StringBuilder lhs = new StringBuilder(fVarName);
    	StringBuilder assignment = new StringBuilder("[");
    	
    	// Only the two-dimensional case is handled; when indexValues is non-null no command is
    	// built or run.
    	if ( indexValues == null ) { // 2D indexing
    		
    		// Converts zero-based arguments to MATLAB's one-based ranges; startRow=0,
    		// startColumn=1, endRow=2, endColumn=3 on variable x gives x(1:2,3:4).
    		if ( !isStringMode ) {
    			lhs.append('(')
	    			.append(startRow+1).append(':').append(startColumn+1)
	    			.append(',')
	    			.append(endRow+1).append(':').append(endColumn+1)
	    			.append(')');
    		}
    		
    		// dataSize holds the block's row count and column count.
    		int[] dataSize = com.mathworks.util.ArrayUtils.getLengths(values);
    		int datasetRows = dataSize[0];
    		int datasetColumns = dataSize[1];
    		
    		// Builds a MATLAB matrix literal with commas between columns and semicolons between
    		// rows; {{1,2},{3,4}} becomes [1,2;3,4], and in string mode {{ab}} becomes ['ab'].
    		for ( int row = 0; row < datasetRows; row++ ) {
    			for ( int column = 0; column < datasetColumns; column++ ) {
    				if ( !isStringMode ) {
    					assignment.append( values[row][column].toString() );
    				} else {
    					assignment.append('\'')
	    					.append( StringUtils.quoteSingleQuotes( values[row][column].toString() ) )
	    					.append('\'');
    				}
    				
    				if ( column < datasetColumns-1 ) {
    					assignment.append(',');
    				}
    				
    				// Each edited value is also recorded as a pending temporary value, so
    				// getValueAt can show it before MATLAB finishes the assignment.
    				setTempValueAt(values[row][column], 
    						row-getStartRow()+startRow,
    						column-getStartColumn()+endRow);
    			}
    			if ( row < datasetRows-1 ) {
    				assignment.append(';');
    			}
    		}
    		assignment.append(']');
    		
    		// A fresh undo key ties this assignment to its later undo; the doer runs immediately
    		// on the calling thread.
    		UndoKey key = WorkspaceUndoManager.getNewKey(manager);
    		SVADoer doer = new SVADoer(fVarName, lhs.toString(), assignment.toString(), manager, key, o);
    		doer.run();
    	}
    }
    
    /**
     * Carries the variable name, left-hand side, right-hand side, undo key, manager and observer
     * shared by a doer and its inverse, so each can rebuild the other.
     */
    private abstract static class SVACommandRunnable implements InvertableRunnable {
    	protected String lVarName;
    	protected String lLHS;
    	protected String lRHS;
    	
    	protected CompletionObserver lObserver;
    	protected UndoKey lKey;
    	protected WorkspaceUndoManager lUndoManager;
    	
    	SVACommandRunnable(String var, String lhs, String rhs, 
    					   WorkspaceUndoManager undoManager, UndoKey key, 
    					   CompletionObserver observer) {
    		lVarName = var;
    		lLHS = lhs;
    		lRHS = rhs;
    		lObserver = observer;
    		lKey = key;
    		lUndoManager = undoManager;
    	}
    }
    
    private class SVADoer extends SVACommandRunnable {
    	
    	SVADoer(String var, String lhs, String rhs, 
    			WorkspaceUndoManager undoManager, UndoKey key, 
    			CompletionObserver observer) {
    		super(var,lhs,rhs,undoManager,key,observer);
    	}
    	
		public void run() {
			if ( ArrayUtils.isLogging() ) {
				ArrayUtils.log(getClass(), 1, 	lLHS
						+ ", " + lRHS+ ", " + lKey);
			}
			
			// The manager is told before evaluation so the edit that follows is captured as one
			// undoable step; a null manager skips this.
			if ( lUndoManager != null ) {
				lUndoManager.receiveNextUndoableEdit();
        	}
			// Example: lhs x(1:2,3:4), variable x, rhs [1,2;3,4] produce x(1:2,3:4) =
			// arrayviewfunc('doVDSAssignment', x, [1,2;3,4], K); where K is the translated key.
			String cmd = lLHS + " = arrayviewfunc('" + "doVDSAssignment" + "', " + lVarName + ", " + lRHS + ", " + UndoKey.translateKeyForMatlab(lKey) + ");";
		
			// On completion the error-dialog observer runs first. It wraps RefreshOnErrorCO, which
			// drops temp values on failure and then notifies the DoerCompletionObserver.
			fMatlab.eval(cmd, ArrayDialog.getErrorDialogCompletionObserver(new RefreshOnErrorCO(new DoerCompletionObserver(this, lUndoManager))));
		}

		/**
		 * The inverse reuses the same key, so undo can locate the state saved for this assignment.
		 */
		public InvertableRunnable getInverse() {
			return new SVAUndoer(lVarName, lLHS, lRHS, lUndoManager, lKey, lObserver);
		}
    	
    }
    
    private class SVAUndoer extends SVACommandRunnable {
    	SVAUndoer(String var, String lhs, String rhs, 
    			WorkspaceUndoManager undoManager, UndoKey key, 
    			CompletionObserver observer) {
    		super(var,lhs,rhs,undoManager,key,observer);
    	}
    	
		public void run() {
		 	if ( lUndoManager != null ) {
		 		lUndoManager.receiveNextUndoableEdit();
		 	}
			// Undo reassigns the whole variable from the state stored under the key, so only the
			// key is needed, not the left-hand or right-hand side.
			String cmd = lVarName + " = arrayviewfunc('" + "undoVDSAssignment" + "', " + UndoKey.translateKeyForMatlab(lKey) + ");";
			fMatlab.eval(cmd, new UndoerCompletionObserver(lUndoManager));
		}
		
		/**
		 * Redo builds a new doer with identical data, re-running the same assignment under the
		 * same key.
		 */
		public InvertableRunnable getInverse() {
			return new SVADoer(lVarName, lLHS, lRHS, lUndoManager, lKey, lObserver);
		}
    }
    
	/**
	 * Inner (non-static) so it can reset the enclosing section's temporary table.
	 */
	private class RefreshOnErrorCO implements CompletionObserver {
    	private CompletionObserver lSupplied;
    	private CompletionObserver lDoer = null;
    	RefreshOnErrorCO(CompletionObserver co) {
    		lSupplied = co;
    	}
    	
    	RefreshOnErrorCO(CompletionObserver co, CompletionObserver doer) {
    		lSupplied = co;
    		lDoer = doer;
    	}
    	
		public void completed(int executionId, Object payload) {
        	// A non-zero execution status marks a failed evaluation. Replacing the table drops
        	// every pending edit, so getValueAt falls back to the section's real data.
        	if ( Matlab.getExecutionStatus(executionId) != 0 ) {
	    		fTempColumns = new Hashtable<Integer, Map<Integer, String>>(); // throw temp values out
	    	}
        	// The supplied observer is notified before the optional second one, and both run
        	// whether or not the command failed.
        	lSupplied.completed(executionId, payload);
        	
        	
        	if ( lDoer != null ) {
        		lDoer.completed(executionId, payload);
        	}
    	}
    }
    
    /**
     * Stores the string form of the value as a temporary value at the given position.
     */
    private void setTempValueAt(Object value, int row, int column) {
    	// Boxes the coordinates so they can serve as Hashtable keys.
    	Integer y = row;
    	Integer x = column;
    	Map column_table;

    	if ( fTempColumns.containsKey(x) ) {
    		column_table = fTempColumns.get(x);
    	} else {
    		column_table = new Hashtable<Integer, String>();
    		fTempColumns.put(x, column_table);
    	}
    	// A later edit at the same position overwrites the earlier string.
    	column_table.put(y, value.toString());
    }

    /**
     * Picks the representation from whichever payload is set, using the formatter when one is
     * given. A cell-array payload, or none at all, reaches the final fallback.
     */
    public String format(Formatter f, boolean lineBreak) {
        if( fComplexScalar != null ) {
            if( f != null ) {
                return f.format( fComplexScalar );
            } else {
                return fComplexScalar.toString();
            }
        }
        
        if( fComplexArray != null ) {
            // Without line breaks, an empty numeric array renders as an empty string instead of
            // its formatted form.
            if( !lineBreak && fComplexArray.isEmpty() ) {
                return "";
            }

            if( f != null ) {
                return f.format( fComplexArray );
            } else {
                return fComplexArray.toString();
            }
        }
        
        if( fBooleans != null ) {
            if(f != null)
                return f.format( fBooleans );
            return fBooleans.toString();
        }        

        // A char payload is always shown quoted, regardless of the formatter.
        if( fString != null ) {
            return '\'' + StringUtils.quoteSingleQuotes(fString) + '\'';
        }
        
        if( fROValue != null ) {
            return fROValue.toString();
        }

        if( fFHValue != null ) {
            return fFHValue.toString();
        }

        if( fStrings != null ) {
            // Cell-of-strings payloads show only their size: 3 rows of 4 give <3x4 cell>, and no
            // rows or a null first row give <0x0 cell>.
            if( fStrings.length == 0 || fStrings[0] == null ) {
                return "<0x0 cell>";
            }
            return "<" + fStrings.length + 'x' + fStrings[0].length + " cell>";
        }
        
        // super.toString() is Object's, so this does not recurse into the toString below.
        return super.toString();
    }
    
    public String format(Formatter f) {
        return format( f, true );
    }

    /**
     * Formats with no formatter and with line breaks allowed.
     */
    public String toString() {
        return format( null , true);
    }
}
