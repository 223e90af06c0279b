/*
 * Shows one sheet of a spreadsheet workbook as a lazily loaded table model and drives import and
 * code generation through MATLAB functions called by name. Cell data arrives in rectangular
 * blocks: requestValueFromMatlab checks a small block cache, makeCallToMatlab runs a
 * MatlabWorksheetUpdateRequest when MATLAB is idle, and the resulting SpreadsheetDataSection is
 * handed to matlabCallback on the Swing thread. Sheet dimensions, the initial selection, date
 * formats and ColumnMetaData are fetched on the MATLAB thread and shared with the Swing thread, so
 * several members are synchronized or volatile. ColumnMetaData holds each column's chosen type and
 * remaps it for the selected import target.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlwidgets.importtool.ImportClient.TargetType;
import com.mathworks.mlwidgets.importtool.SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.Log;
import com.mathworks.util.Pair;

import java.awt.Component;
import java.awt.Point;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class WorksheetTableModel extends AbstractFileTableModel {
	private String fSheetName;
	private String fWorkbookName;
	/**
	 * Sentinel header row meaning "detect it"; the three-argument ColumnMetaData constructor
	 * passes it so the header row is fetched from MATLAB.
	 */
	static final int UNINITIALIZED_CLASS = -1;
	/**
	 * Volatile because it is read inside runnables that execute on the MATLAB thread.
	 */
	private volatile Object fSpreadsheet;
	/**
	 * Per-column date formats, overwritten on the MATLAB thread after each block read and later
	 * copied into the UI state.
	 */
	private List<String> fDateFormats = null;
	public static int DEFAULT_TEST_ROW_COUNT = 20;
	public static int DEFAULT_TEST_COLUMN_COUNT = 1000;

	protected Object getParser() {
		return fSpreadsheet;
	}

	/* this is what initiates a rebuild */
	protected synchronized void rebuild(final int topRow, final int leftColumn) {
		// Marking the metadata invalid makes the next block read rebuild ColumnMetaData, keeping
		// the current header row.
		if (fColumnMetaData != null)
			(fColumnMetaData).setValid(false);

		MatlabWorker<double[]> worker = new MatlabWorker<double[]>() {

			public double[] runOnMatlabThread() {

				try {
					// Asks MATLAB for the sheet bounds; any failure becomes a null result, which
					// the Swing-thread half ignores.
					return (double[]) Matlab
							.mtFeval(
									"GetSheetDimensions",
									new Object[] { fSpreadsheet,
											fSheetName }, 1);

				} catch (Exception x) {

				}
				return null;

			}

			public void runOnAWTEventDispatchThread(double[] dims) {

				if (dims == null)
					return;
				if (dims.length != 4)
					return; // fail, something went wrong

				// dims holds 1-based {firstRow, rowCount, firstCol, colCount}; e.g. {3,10,2,5}
				// gives dimensions {10,5} and zero-based start cell {2,1}.
				final int[] dimensions = new int[] { (int) dims[1], (int) dims[3] };
				final int[] startCell = new int[] { (int) dims[0] - 1,
						(int) dims[2] - 1 };
				if (!(fDimensions[0] == dimensions[0]
						&& fDimensions[1] == dimensions[1]
						&& fStartCell[0] == startCell[0] && fStartCell[1] == startCell[1])) {

					// Zeroed dimensions are the signal makeCallToMatlab checks to refetch the
					// sheet bounds and initial selection before reading data.
					fDimensions[0] = 0;
					fDimensions[1] = 0;
					fStartCell[0] = 0;
					fStartCell[1] = 0;
					fTableStructureInitialized = false; // let it recalculate col widths
					// the sheet changed, so drop the cached data and the initial selection
					fTemporaryBlockCache = null;
					fInitialSelection = null;
				} else {
					// we'll still have to hit matlab, but we can get a cached
					// copy of the initial selected range for speedy rendering now
					fTemporaryBlockCache = getClosestSpreadsheetDataSection(
							topRow, leftColumn); // store this instead
				}
				// Clearing the in-flight marker and the cache stops requestValueFromMatlab from
				// returning early, so the block below is always read again.
				fCurrentMatlabBlock = null;
				fBlockCache.clear();
				
				// Negative indices are clamped to zero; the point's x and y serve as the
				// zero-based row and column base of the block, converted to the 1-based inclusive
				// range MATLAB reads, e.g. base (100,64) with 100x64 blocks reads rows 101..200
				// and columns 65..128.
				Point p = getPointForIndices(topRow < 0 ? 0 : topRow, leftColumn < 0 ? 0 : leftColumn);
				requestValueFromMatlab(p.x + 1, p.y + 1,
						p.x + fRowblocksize, p.y + fColumnblocksize);

			}

		};

		worker.start(); // always calls runOnMatlabThread, then
						// runOnAWTEventDispatchThread
		// when complete.
	}

	/**
	 * Returns the column's type as remapped for the current target, or null until the first block
	 * read has supplied metadata.
	 */
	synchronized SpreadsheetColumnTargetType getColumnTargetType(int col) {
		if(fColumnMetaData == null)
			return null;
		
		return ((WorksheetTableModel.ColumnMetaData) fColumnMetaData)
				.getColumnTargetTypes(fTargetType).get(col);
	}
    
    SpreadsheetColumnTargetType[] getSelectedColumnVectorTargetTypes(
            int[] cols) {
    	List<SpreadsheetColumnTargetType> types = new ArrayList<SpreadsheetColumnTargetType>();
    	
		for (int i = 0; i < cols.length; i++) {
			types.add( getColumnTargetType(cols[i]));
			
		}
        
        // One type per given column index, in the order the indices are given.
        return types.toArray(new SpreadsheetColumnTargetType[1]); 
    }
    
    private SpreadsheetColumnTargetType[] getSelectedColumnVectorTargetTypes(
            String range) {
        // Only the first rectangle of the range is used; its entries 1 and 3 are the first and
        // last 1-based column, so B2:D9 yields the types of columns at indices 1 to 3.
        List<int[]> rangeList = ImportToolUtils.fromExcelRange(range);
        if (rangeList.isEmpty())
            return new SpreadsheetColumnTargetType[0];
        int[] rangeBounds = rangeList.get(0);
    	List<SpreadsheetColumnTargetType> types = new ArrayList<SpreadsheetColumnTargetType>();
        for (int i = rangeBounds[1] - 1; i <= rangeBounds[3] - 1; i++) {
            types.add(getColumnTargetType(i));
        }

        return types.toArray(new SpreadsheetColumnTargetType[1]); 
    }
	
	/**
	 * Builds a grid matching selectedRanges where each cell holds the column type vector for that
	 * range string, or returns null when there are no ranges; the grid is passed to the MATLAB
	 * import and code generation functions.
	 */
	private Object[][] getSelectedColumnTargetTypes(String[][] selectedRanges) {
		if (selectedRanges == null || selectedRanges.length == 0 ) {
			return null;
		}
		
		Object[][] arrayBefore = new Object[selectedRanges.length][selectedRanges[0].length];
		for (int i = 0; i < selectedRanges.length; i++) {
			for (int j = 0; j < selectedRanges[i].length; j++) {
				SpreadsheetColumnTargetType[] columnvector = getSelectedColumnVectorTargetTypes(selectedRanges[i][j]);
				arrayBefore[i][j] = columnvector;
			}	
		}

		return arrayBefore;
	}
	
	/**
	 * Unlike getColumnTargetType this has no null check, so it needs the metadata from a completed
	 * block read.
	 */
	public List<SpreadsheetColumnTargetType> getDefaultColumnTargetTypes() {
		return ((ColumnMetaData) fColumnMetaData)
				.getColumnTargetTypes(fTargetType);
	}

	/**
	 * Does nothing before metadata exists; otherwise calls the inherited reset and then stores the
	 * user's choice in the unmapped per-column list.
	 */
	public synchronized void setColumnTargetType(int col,
			SpreadsheetColumnTargetType type) {
		if (fColumnMetaData == null)
			return;
		reset();
		((ColumnMetaData) fColumnMetaData).setColumnTargetType(col, type);
	}

	/**
	 * Text, cell and categorical columns are never flagged as untreated; for other columns the
	 * superclass is told whether the column holds datetimes, which only counts when the target is
	 * not a matrix.
	 */
	synchronized boolean isUntreatedAt(int row, int col) {
		if(fColumnMetaData == null)
			return super.isUntreatedAt(row, col);
		
		SpreadsheetColumnTargetType type = ((ColumnMetaData) fColumnMetaData)
				.getColumnTargetTypes(fTargetType).get(col);
		if (  type.isCellArrayColumn() || type.isTextArray() || type.isCategoricalArray()) {
			return false;
		} else
			return super.isUntreatedAt(row, col, 
					!fTargetType.isMatrix() && type.isDatetimeArray());
	}

	/**
	 * The third and fourth arguments act as 1-based inclusive end row and end column, matching the
	 * order the update request constructor expects.
	 */
	protected synchronized void requestValueFromMatlab(int startRow,
			int startCol, int rowBlockSize, int columnBlockSize) {
		Point p = getPointForIndices(startRow, startCol);
		// The same block is already requested or current, so no second MATLAB call is made.
		if (p.equals(fCurrentMatlabBlock))
			return; // already got it

		// check the cache for it
		SpreadsheetDataSection cachedBlock = fBlockCache.get(p);
		// A cached block is reused unless the rules changed since it was read; in that case it is
		// read again.
		if ((cachedBlock == null || cachedBlock.isRulesDirty())) {
			fCurrentMatlabBlock = p; // store this for concurrency checks
			// go out to matlab and ask for it, convert the result to a
			// spreadsheetblock and pass that on to matlabCallBack
			MatlabUpdateRequest request = new MatlabWorksheetUpdateRequest(
					fSpreadsheet, fTargetType, fColumnMetaData, fSheetName,
					fRules, startRow, rowBlockSize, startCol, columnBlockSize);

			this.makeCallToMatlab(request);

		}

	}

	/**
	 * Creates a model for a sheet of the given spreadsheet and requests the
	 * first block of data if MATLAB is available.
	 */	
	public  WorksheetTableModel(Object spreadsheet, String workbookFile, String sheetName, List<WorksheetRule> rules) {
		super();
		
		fSpreadsheet = spreadsheet;
		fSheetName = sheetName;
		fRules = rules;
		fWorkbookName = workbookFile;
		
		// Insertion-ordered map that drops its oldest entry once an eleventh block is added, so at
		// most ten blocks stay cached.
		fBlockCache = new LinkedHashMap<Point, SpreadsheetDataSection>() {
			protected boolean removeEldestEntry(Map.Entry eldest) {
				return size() > 10;
			}
		};
		
		// Without MATLAB no data is requested and the table stays empty until rebuild or a later
		// request.
		if (Matlab.isMatlabAvailable())
			requestValueFromMatlab(1, 1, fRowblocksize, fColumnblocksize);
	}

	/**
	 * Builds a model around a block already read, stored under point (0,0); no spreadsheet object
	 * is kept and MATLAB is not called.
	 */
	WorksheetTableModel(SpreadsheetDataSection initialBlock, String workbookFile, String sheetName) {
		super();
		fSheetName = sheetName;
		fBlockCache = new LinkedHashMap<Point, SpreadsheetDataSection>() {
			protected boolean removeEldestEntry(Map.Entry eldest) {
				return size() > 10;
			}
		};
		
		fBlockCache.put(new Point(0,0), initialBlock);
		fWorkbookName = workbookFile; 
		
	}

	/**
	 * @return name of the workbook file
	 */
	 String getWorkbookName() {
		return fWorkbookName;
	}
	
	/**
	 * @param workbookName name of the workbook file
	 */
	 void setWorkbookName(String workbookName) {
		fWorkbookName = workbookName;
	}

	/**
	 * Copies this sheet's file, dimensions, rules, date formats and column types into the UI
	 * state; the range counts as the default selection only when it equals the sheet's initial
	 * selection.
	 */
	void populateSpreadsheetImportUIState(SpreadsheetImportUIState state, String range, int[] selectedColumns) {
		List<SpreadsheetColumnTargetType> columnTargetTypes = new ArrayList<SpreadsheetColumnTargetType>();
    	
		for (int i : selectedColumns)
			columnTargetTypes.add(getColumnTargetType(i));
		
		state.setSelectedColumnTargetTypes(columnTargetTypes);
		state.setFile(new File(fWorkbookName));
		state.setDimensions(this.fDimensions);
		state.setRules(this.fRules);
		state.setDateFormats(this.fDateFormats);
		state.setSheetName(this.fSheetName);
		state.setIsRangeDefaultSelection(this.isRangeDefaultSelection(range));
	}
	
	/**
	 * The default rule set holds one rule, which replaces non-numeric values.
	 */
	protected List<WorksheetRule> getDefaultWorksheetRuleList() {
		
		List<WorksheetRule> rules = new ArrayList<WorksheetRule>();
		
		rules.add(new NonNumericReplacementRule());
		
		return rules;
	}

	/**
	 * Imports through the MATLAB ImportData function and returns its two outputs, or null when the
	 * user cancels the large-import prompt.
	 */
	Object[] importData(String[] file, final String[] arguments,
			final String helpFile, final String[][] selectedRanges,
			final int cellCount, Component parent) throws Exception {
		List<WorksheetRule> rules = fRules;
		// Only imports above LARGECELLCOUNT cells that use date-aware rules prompt the user: Yes
		// removes every rule whose generated code uses dates, No keeps all rules, and Cancel
		// aborts.
		if (cellCount > LARGECELLCOUNT) {
			boolean rulesNeedDates = false;
			for (WorksheetRule rule : fRules) {
				if (rule.codeGenUsesDates()) {
					rulesNeedDates = true;
					break;
				}
			}
			if (rulesNeedDates) {
				int status = MJOptionPane.showConfirmDialog(null, ImportToolUtils.getResourceString("messages.largeimport"), "Import Tool", MJOptionPane.YES_NO_CANCEL_OPTION, MJOptionPane.QUESTION_MESSAGE);
				if (status == MJOptionPane.CANCEL_OPTION)
					return null;
				else if (status == MJOptionPane.YES_OPTION) {
					rules = new ArrayList<WorksheetRule>();
					for (WorksheetRule rule : fRules) {
						if (!rule.codeGenUsesDates())
							rules.add(rule);
					}
				}

			}
		}
		Object[][] arrayBefore = getSelectedColumnTargetTypes(selectedRanges);

		Object[] result = (Object[]) Matlab.mtFeval("ImportData", new Object[] {
				fSpreadsheet, file,  helpFile,
				 fSheetName, selectedRanges, rules.toArray(), arrayBefore, arguments }, 2);
		return result;
	}

	/**
	 * Generates a script in MATLAB from the same arguments as importData, always using every rule;
	 * cellCount and parent are not used here.
	 */
	String generateScriptInMatlab(final String[] file,
			final String[] arguments, final String helpFile,
			final String[][] selectedRanges, final int cellCount, Component parent) throws Exception {
	    List<WorksheetRule> rules = fRules;
        Object[] columnTargetTypes = getSelectedColumnTargetTypes(selectedRanges);
		Object result = Matlab.mtFeval("GenerateScript", new Object[] {
				fSpreadsheet, file, 
				helpFile,  fSheetName, selectedRanges, rules.toArray(), columnTargetTypes, arguments }, 1);
		return (String) result;
	}
	
	/**
	 * Same inputs as generateScriptInMatlab but calls GenerateFunction, so the result is the text
	 * of a MATLAB function.
	 */
	String generateFunctionInMatlab(final String[] file,
			final String[] arguments, final String helpFile,
			final String[][] selectedRanges, final int cellCount, Component parent) throws Exception {
	    List<WorksheetRule> rules = fRules;
        Object[] columnTargetTypes = getSelectedColumnTargetTypes(selectedRanges);
		Object result = Matlab.mtFeval("GenerateFunction", new Object[] {
				fSpreadsheet, file, 
				helpFile,  fSheetName, selectedRanges, rules.toArray(), columnTargetTypes, arguments }, 1);
		return (String) result;
	}

	/**
	 * Same inputs as generateScriptInMatlab but calls GenerateLiveScript and returns its text.
	 */
	String generateLiveScriptInMatlab(final String[] file,
			final String[] arguments, final String helpFile,
			final String[][] selectedRanges, final int cellCount, Component parent) throws Exception {
		List<WorksheetRule> rules = fRules;
        Object[] columnTargetTypes = getSelectedColumnTargetTypes(selectedRanges);
		Object result = Matlab.mtFeval("GenerateLiveScript", new Object[] {
				fSpreadsheet, file, 
				helpFile,  fSheetName, selectedRanges, rules.toArray(), columnTargetTypes, arguments }, 1);
		return (String) result;
	}

	// Method to determine if a range string is equivalent to the default
	// selection
	private boolean isRangeDefaultSelection(String range) {
		if (range == null) {
			return false;
		} else {
			// fromExcelRange gives 1-based bounds while fInitialSelection is zero-based, hence the
			// +1 on each side; e.g. A1:C10 matches a stored selection of {0,0,9,2}.
			List<int[]> rangeList = ImportToolUtils.fromExcelRange(range);
			if (rangeList.size() == 1) {
				int[] initSelection = rangeList.get(0);
				if (initSelection != null &&
						fInitialSelection != null &&
						initSelection.length == 4 &&
						fInitialSelection.length == 4 &&
						initSelection[0] == (fInitialSelection[0] + 1) &&
						initSelection[1] == (fInitialSelection[1] + 1) &&
						initSelection[2] == (fInitialSelection[2] + 1) &&
						initSelection[3] == (fInitialSelection[3] + 1)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Writes the help text of a generated function as MATLAB % comment lines: three call forms,
	 * one summary line per rule, an example call, and a timestamp; nothing is written when there
	 * are no selected ranges.
	 */
	void generateMatlabFunctionCommentHeader(final String[][] selectedRanges, final String[] arguments, final String helpFile, GeneratedCode code) {
		if (selectedRanges == null || selectedRanges.length < 1 || selectedRanges[0].length < 1)
			return;
		code
				.addCode("\n");
		code.addCode("%   DATA = ");
		code.addCode(helpFile.toUpperCase());
		code.addCode("(FILE) ");
		code.addCode(ImportToolUtils.getResourceString("codeGen.functionhelpfilearg"));
		code.addCode("\n%\n");
		code.addCode("%   DATA = ");
		code.addCode(helpFile.toUpperCase());
		code.addCode("(FILE,SHEET) ");
		code.addCode(ImportToolUtils.getResourceString("codeGen.functionhelpfilesheetarg"));
		code.addCode("\n%\n");
		code.addCode("%   DATA = ");
		code.addCode(helpFile.toUpperCase());
		code.addCode("(FILE,SHEET,RANGE) ");
		code.addCode(ImportToolUtils.getResourceString("codeGen.functionhelpfilesheetrangearg"));

		if (fRules!=null && !fRules.isEmpty()) {
			code.addCode("\n%\n");
			for (int i = 0; i < fRules.size(); i++) {
				// Rule summary lines alternate between a tab and three-space indent after the
				// percent sign.
				if (i % 2 == 0)
					code.addCode("%\t");
				else
					code.addCode("%   ");
				code
						.addCode(fRules.get(i).getSummaryComment());
				code.addCode("\n");
			}
		}
		
		// With two or more outputs and either more than one range or column-exclude rules, the
		// example shows a bare call with no assignment.
		boolean singleOutput = false;
		if ( (selectedRanges.length > 1 || selectedRanges[0].length > 1) && 
				arguments.length >= 2) {
			singleOutput = true;
		} else if (arguments.length >= 2 && isColumnExcludeRules())
			singleOutput = true;
		code.addCode("%\n% ");
		code.addCode(ImportToolUtils.getResourceString("codeGen.example"));
		code.addCode("\r");
		
		if (singleOutput == false) {
			if (arguments.length > 1)
		    	code.addCode("%   data = ");
			else {
		    	code.addCode("%   ");
				code.addCode(arguments[0]);
				code.addCode(" = ");
			}
		}
		else 
			code.addCode("%   ");
		code.addCode(helpFile);
		code.addCode("('");
		//export only the name of the workbook not the entire path
		String sFile=fWorkbookName;
		// Only the file name after the last separator appears in the example, and single quotes
		// are doubled so it stays a valid MATLAB char literal, e.g. it's.xlsx becomes it''s.xlsx.
		int separatorIndex=fWorkbookName.lastIndexOf(File.separator);  
		if(separatorIndex>=0) sFile=sFile.substring(separatorIndex+1);
		code.addCode(sFile.replaceAll("'", "''"));
		code.addCode("','");
		code.addCode(fSheetName);
		code.addCode("','");
		// The example call always shows the first selected range.
		code.addCode(selectedRanges[0][0]);
		code.addCode("');\n");
		if (arguments.length > 1 && singleOutput == false) {
			// Lists at most seven outputs as columns of data; with nine arguments the first seven
			// lines are written followed by an ellipsis line.
			int count = (arguments.length > 7 ? 7 : arguments.length);
			for ( int i = 0; i < count; i++ ) {
				if (i % 2 == 0)
					code.addCode("%\t");
				else
					code.addCode("%   ");
				code.addCode(arguments[i]);
				code.addCode(" = data(:,");
				code.addCode(Integer.toString(i+1));
				code.addCode(");\n");
			}
			if ( count < arguments.length ) {
				code.addCode("%    ...\n");
			}
		}
		code.addCode("%\n%   ");
		code.addCode(ImportToolUtils.getResourceString("codeGen.seealso"));

		code.addCode("\n");
		code.addCode(getTimeStampComment());
		code.addCode("\n");
		
	}

	/**
	 * Timestamp line in local time, e.g. 2000/01/31 13:05:09 after the localized label.
	 */
	private static String getTimeStampComment() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("\n");
		buffer.append(ImportToolUtils.getResourceString("codeGen.timestamp"));
		buffer.append(" ");
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		buffer.append(dateFormat.format(date));
		buffer.append("\n");
		return buffer.toString();
	}
	
	/* make the matlab call, if its blocked, set the call as pending */
	protected void makeCallToMatlab(MatlabUpdateRequest req) {
		final MatlabWorksheetUpdateRequest worksheetRequest = (MatlabWorksheetUpdateRequest) req;
		if (fMatlabBusy) {
			setQueuedItem(worksheetRequest); // do it later
		} else {
			// matlabBusy is used as a lock
			fMatlabBusy = true;
			setQueuedItem(null);

			Matlab.whenMatlabIdle(new Runnable() {
				public void run() {

					try {
						// update selection and data row counts
						if ( fDimensions[0] == 0 && fDimensions[1] == 0) {
							double[] bounds = (double[]) Matlab.mtFeval("GetSheetDimensions",
							        new Object[] { worksheetRequest.iSpreadsheetObject,
									worksheetRequest.iSheetName }, 1);
							if ( bounds!=null && bounds.length >= 4 ) {
								double[] initselection = (double[]) Matlab.mtFeval(
										"GetInitialSelection", new Object[] {
												worksheetRequest.iSpreadsheetObject,
												worksheetRequest.iSheetName }, 1);
								if (initselection != null && initselection.length == 4)
									setInitialSelection(
										(int)initselection[0] - 1, //adjust for 0 base
										(int)initselection[1] - 1, //adjust for 0 base
										(int)initselection[2] - 1, //adjust for 0 base
										(int)initselection[3] - 1); //adjust for 0 base

								setSheetDimensions(
										(int)bounds[1],//rowcount
										(int)bounds[3],//colcount
										(int)bounds[0] - 1,//adjust for 0 base
										(int)bounds[2] - 1);//adjust for 0 base
							}
							//bail if we did not set the sheetsize
							if (fDimensions[0] == 0 || fDimensions[1] == 0) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										matlabCallback(null);
								    }
								});
								return;
							}
						}
						
						// Must run before the read, since for small sheets it widens the request
						// to the whole sheet.
						UpdateBlockSize(worksheetRequest);
						final SpreadsheetDataSection spreadsheetDataSection = worksheetRequest
								.mtFeval();
						// Metadata is replaced under the model lock only if none exists or it was
						// invalidated, so a user's column type choices survive ordinary block
						// reads.
						synchronized (WorksheetTableModel.this) {
							if (fColumnMetaData == null || fColumnMetaData.isValid() == false)
								setColumnMetaData(worksheetRequest.getColumnMetaData());
						}
						
						String[] dateFormats = (String[]) Matlab.mtFeval("GetColumnDateFormats",
						        new Object[] { worksheetRequest.iSpreadsheetObject,
									worksheetRequest.iSheetName }, 1);
						if (dateFormats != null)
							fDateFormats = Arrays.asList(dateFormats);

						// The section is handed back on the Swing thread; an exception in this
						// runnable is only logged and no callback is posted.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								matlabCallback(spreadsheetDataSection);
						    }
						});
					} catch (Exception x) {
						Log.log(x.toString());
					}
				}
			});
		}
	}	
		
    /**
     * Modifies the request block size based on table size
     * 
     */
    protected void UpdateBlockSize(MatlabUpdateRequest request) {
    	// Read the data in one block if the spreadsheet is not too big.
    	// Otherwise read it in smaller blocks
		if ( fDimensions[0] < NONWINDOWED_SHEETSIZE[0] && fDimensions[1] < NONWINDOWED_SHEETSIZE[1] ) {
			// A sheet under NONWINDOWED_SHEETSIZE in both directions is read in one request
			// covering every cell, e.g. a 50x10 sheet reads rows 1..50 and columns 1..10, and
			// later blocks use the same size.
			request.iStartRow = 1;
			request.iStartCol = 1;
			request.iEndCol = fDimensions[1];
			request.iEndRow = fDimensions[0];
			fRowblocksize = fDimensions[0];
			fColumnblocksize = fDimensions[1];
		} else {
			// Larger sheets are read in windows of 100 rows by 64 columns; the new sizes apply to
			// later requests, not to the one passed in.
			fRowblocksize = 100;
			fColumnblocksize = 64;
		} 
    	
    	
    }

	/**
	 * A runnable to handle call on Matlab
	 */
	static class MatlabRunnable implements Runnable {
		private MatlabUpdateRequest iQueuedUpdateRequest;
		private WorksheetTableModel iReqester;

		MatlabRunnable(WorksheetTableModel requester,
				MatlabUpdateRequest queuedRequest) {
			iReqester = requester;
			iQueuedUpdateRequest = queuedRequest;
		}

		// reads the data through MATLAB and hands the result to the
		// requester on the event dispatch thread
		public void run() {
			try {
				final SpreadsheetDataSection spreadsheetDataSection = iQueuedUpdateRequest
						.mtFeval();
				SwingUtilities.invokeLater(new Runnable() {
				    public void run() {
						iReqester.matlabCallback(spreadsheetDataSection);
				    }
				});
			} catch (Exception x) {
				Log.log(x.toString());
			}

		}
	}

	/**
	 * Holds one rectangular read request with 1-based inclusive bounds, plus the spreadsheet
	 * object, sheet name, rules, metadata and target needed to turn MATLAB's output into a
	 * SpreadsheetDataSection.
	 */
	static class MatlabWorksheetUpdateRequest extends MatlabUpdateRequest {

		private Object iSpreadsheetObject;
		private String iSheetName;
		private TargetType iTarget;

		MatlabWorksheetUpdateRequest(Object spreadsheetObject,
				TargetType target, AbstractColumnMetaData metaData,
				String sheetName, List<WorksheetRule> rules, int startRow,
				int endRow, int startCol, int endCol) {
			super();
			iSpreadsheetObject = spreadsheetObject;
			iSheetName = sheetName;
			iStartRow = startRow;
			iEndRow = endRow;
			iStartCol = startCol;
			iEndCol = endCol;
			iRules = rules;
			iColumnMetaData = metaData;
			iTarget = target;
		}

		// call MATLAB and build the spreadsheet data section,
		// then return it
		protected SpreadsheetDataSection mtFeval() {
			Object[] result;
			try {
				// Read returns three outputs: numeric values, the non-numeric cell contents, and
				// per-cell date formats; any failure makes this method return null.
				result = (Object[]) Matlab.mtFeval("Read", new Object[] {
						iSpreadsheetObject,
						iSheetName,
						ImportToolUtils
								.toExcelRange(iStartRow, iEndRow, iStartCol,
										iEndCol) }, 3);
			} catch (Exception x) {
				return null;
			}

			// With no metadata a default one is built, detecting the header row; with invalid
			// metadata it is rebuilt with the same header row.
			if (iColumnMetaData == null) {
				// make default metadata
				iColumnMetaData = new WorksheetTableModel.ColumnMetaData(
						iSpreadsheetObject, iSheetName, iTarget);
			} else if (iColumnMetaData.isValid() == false) {
				int row = iColumnMetaData.getHeaderRow(); // save it
				iColumnMetaData = new WorksheetTableModel.ColumnMetaData(
						iSpreadsheetObject, iSheetName, row, iTarget);
			}

			double[] doubleData = (double[]) result[0];
			Object[] arrayData;
			// Copying into a true Object[] allows elements of other types to be stored later
			// without the ArrayStoreException a String[] viewed as Object[] would throw.
			if (result[1] instanceof String[]) {
				String[] tempstrings = (String[]) result[1];
				int length = tempstrings.length;
				arrayData = new Object[length];
				
				System.arraycopy(tempstrings, 0, arrayData, 0, length);
			} else {
				arrayData = (Object[]) result[1];
			}
			String[] dateFormatData = (String[]) result[2];

			DateCell.addDateCells(arrayData, dateFormatData);

			List<Integer> textArrayColumns = new ArrayList<Integer>();
			List<Integer> datetimeColumns = new ArrayList<Integer>();
			// Absolute zero-based column numbers are turned into offsets within this block, e.g.
			// column 70 with iStartCol 65 gives offset 6.
			if (iColumnMetaData != null) {
				List<SpreadsheetColumnTargetType> targetTypes = ((WorksheetTableModel.ColumnMetaData) iColumnMetaData)
						.getColumnTargetTypes(iTarget);
				for (int col = 0; col < targetTypes.size(); col++) {
					SpreadsheetColumnTargetType targetType = targetTypes.get(col);
					if (targetType.isCellArrayColumn() || targetType.isTextArray() || targetType.isCategoricalArray()) {
						textArrayColumns.add(Integer.valueOf(col - iStartCol + 1));
					}
					if (targetType.isDatetimeArray() ) {
						datetimeColumns.add(Integer.valueOf(col - iStartCol + 1));

					}
				}
			}
				
			// Rules see only the block's rows, iEndRow - iStartRow + 1 of them, and return a class
			// and replacement value per cell.
			Pair<Class[], Object[]> ruleresults = getRuleResults(arrayData, doubleData, dateFormatData, 
					iRules, iEndRow - iStartRow + 1, textArrayColumns, datetimeColumns);
			
			Class[] classes = ruleresults.getFirst();
			Object[] replacedData = ruleresults.getSecond();

			// inline creation
			return new SpreadsheetDataSection(
			        iStartRow - 1,    // offset by 1 for zero-based indices
			        iStartCol - 1,    // offset by 1 for zero-based indices
			        iEndRow - 1,    // offset by 1 for zero-based indices
			        iEndCol - 1, // offset by 1 for zero-based indices
			        arrayData, doubleData, dateFormatData, classes, replacedData);
		}

	}

	/**
	 * True only for datetime or time columns when the target is not a matrix; such cells are
	 * parsed as dates and replaced with NaT.
	 */
	private boolean isDatetimeOrTimeSeriesColumn(int column) {
		SpreadsheetColumnTargetType type = this.getColumnTargetType(column);
		return !fTargetType.isMatrix() && ( type == SpreadsheetColumnTargetType.DATETIME_ARRAY || type == SpreadsheetColumnTargetType.TIME_ARRAY);
	}
	
	/**
	 * Returns null when the block holding the cell has not been read yet.
	 */
	Object getParsedValueAt(int row, int column) {
		
		SpreadsheetDataSection db = getValueDataSection(row, column);
		if (db != null)
			return db.getParsedValueAt(row, column, isDatetimeOrTimeSeriesColumn(column));
		else
			return null;
	}

	Object getReplacedValueAt(int row, int column) {
		
		SpreadsheetDataSection db = getValueDataSection(row, column);
		if (db != null){
			if (isDatetimeOrTimeSeriesColumn(column) )
				return "NaT";
			else
				return db.getReplacedValueAt(row, column);
		}
		else
			return null;
	}
	

	/**
	 * Stores each column's default and current target type and the default variable names for the
	 * sheet; it is built on the MATLAB thread from several MATLAB queries about the sheet's
	 * columns.
	 */
	public static class ColumnMetaData extends
			AbstractColumnMetaData {

		private String iSheetName;
		private volatile SpreadsheetColumnTargetType[] iDefaultColumnTargetTypes;
		/**
		 * The user-editable types, one per column, which getColumnTargetTypes copies and remaps
		 * per target.
		 */
		protected volatile java.util.List<SpreadsheetColumnTargetType> iColumnTargetTypes = new java.util.ArrayList<SpreadsheetColumnTargetType>();

		public ColumnMetaData() {

		}

		public ColumnMetaData(Object spreadsheetObject, String sheetName, TargetType targetType) {
			this(spreadsheetObject, sheetName, UNINITIALIZED_CLASS, targetType);
		}


		public ColumnMetaData(Object spreadsheetObject, String sheetName,
				int headerRow, TargetType target) {

			// Must be constructed on the MATLAB thread when MATLAB is running, since every query
			// here is a direct call.
			assert (!Matlab.isMatlabAvailable() ||  NativeMatlab.nativeIsMatlabThread()) ;
			
			iSheetName = sheetName;

			try {
				// get default column meta data from spreadsheet object
				boolean[] hasNumericDataFlags = (boolean[]) Matlab.mtFeval(
						"GetNumericContainerColumns", new Object[] {
								spreadsheetObject, sheetName }, 1);
				boolean[] hasMixedDataFlags = (boolean[]) Matlab.mtFeval(
						"GetMixedContainerColumns", new Object[] {
								spreadsheetObject, sheetName }, 1);
				boolean[] hasCategoricalDataFlags = (boolean[]) Matlab.mtFeval(
						"GetCategoricalContainerColumns", new Object[] {
								spreadsheetObject, sheetName }, 1);
				String[] dateFormatData = (String[]) Matlab.mtFeval(
						"GetColumnDateFormats", new Object[] {
								spreadsheetObject, sheetName }, 1);

				// The column count comes from the numeric flags; the other flag arrays are indexed
				// with the same range.
				iDefaultColumnTargetTypes = new SpreadsheetColumnTargetType[hasNumericDataFlags.length];

				// Type priority: mixed data becomes a cell column only for cell array targets,
				// then numeric, then a non-empty date format gives datetime, then categorical, and
				// anything else is text.
				for (int i = 0; i < iDefaultColumnTargetTypes.length; i++) {
					if (hasMixedDataFlags[i] && target.isCellArray())
						iDefaultColumnTargetTypes[i] = SpreadsheetColumnTargetType.CELL_ARRAY;
					else if (hasNumericDataFlags[i] )
						iDefaultColumnTargetTypes[i] = SpreadsheetColumnTargetType.NUMERIC_ARRAY;
					else if (i < dateFormatData.length
							&& dateFormatData[i] != null
							&& !dateFormatData[i].isEmpty())
						iDefaultColumnTargetTypes[i] = SpreadsheetColumnTargetType.DATETIME_ARRAY;
					else if (hasCategoricalDataFlags[i])
						iDefaultColumnTargetTypes[i] = SpreadsheetColumnTargetType.CATEGORICAL_ARRAY;
					else
						iDefaultColumnTargetTypes[i] = SpreadsheetColumnTargetType.TEXT_ARRAY;

				}

				iColumnTargetTypes = new ArrayList<SpreadsheetColumnTargetType>(
						Arrays.asList(iDefaultColumnTargetTypes));

				// MATLAB reports the header row 1-based; it is stored zero-based, and row 0 is
				// used when the answer is missing or malformed.
				if (headerRow < 0) {
					double dblHeaderRow[] = (double[]) Matlab.mtFeval(
							"GetDefaultHeaderRow", new Object[] {
									spreadsheetObject, sheetName }, 1);

					if (dblHeaderRow != null && dblHeaderRow.length == 1)
						headerRow = (int) dblHeaderRow[0] - 1;
					else
						headerRow = 0;
				}

				updateDefaultColumnVariableNames(spreadsheetObject, headerRow,
						target);
			}

			catch (Exception x) {
				// Any failure is printed and the metadata is still marked valid, so it is not
				// rebuilt on the next read.
				System.out.println(x.toString());

			}
			setValid(true);
		}

		protected Object feval(String function, Object[] inputs, int noResults)
				throws Exception {
			return Matlab.mtFeval(function, inputs, noResults);
		}

		public SpreadsheetColumnTargetType[] getDefaultColumnTargetTypes() {
			return iDefaultColumnTargetTypes;
		}

		/**
		 * A non-negative header row asks MATLAB for names from that row, 1-based, with null on
		 * failure; a negative one generates VarName0, VarName1 and so on.
		 */
		public String[] updateDefaultColumnVariableNames(
				Object spreadsheetObject, int headerRow, TargetType target) {

			setHeaderRow(headerRow);
			if (headerRow >= 0) {
				try {
					fDefaultColumnVariableNames = (String[]) feval(
							"getDefaultColumnNames", new Object[] {
									spreadsheetObject, iSheetName,
									Integer.valueOf(getHeaderRow() + 1),
									target.getAvoidShadowLevel()}, 1);
				} catch (Exception x) {
					fDefaultColumnVariableNames = null;

				}
			} else {
				fDefaultColumnVariableNames = new String[iDefaultColumnTargetTypes.length];
				for (int i = 0; i < fDefaultColumnVariableNames.length; i++)
					fDefaultColumnVariableNames[i] = "VarName"
							+ Integer.toString(i);
			}

			return fDefaultColumnVariableNames;
		}

		/**
		 * Returns a remapped copy, so the stored choices are untouched; e.g. a TIME_ARRAY column
		 * becomes NUMERIC_ARRAY for tables, while for time series every non-time column becomes
		 * numeric.
		 */
		public List<SpreadsheetColumnTargetType> getColumnTargetTypes(TargetType target) {
			List<SpreadsheetColumnTargetType> newTypes = new ArrayList<SpreadsheetColumnTargetType>( iColumnTargetTypes);
			for (int i = 0; i < iColumnTargetTypes.size(); i++) {
				switch (target) {
					case TIMESERIES : {
						if (newTypes.get(i) != SpreadsheetColumnTargetType.TIME_ARRAY) 
							newTypes.set(i, SpreadsheetColumnTargetType.NUMERIC_ARRAY);
					} break;
					case MATRIX : {
						newTypes.set(i, SpreadsheetColumnTargetType.NUMERIC_ARRAY);
						
					} break;
					case CELLARRAY : {
						newTypes.set(i, SpreadsheetColumnTargetType.CELL_ARRAY);
						
					} break;
					case COLUMNVECTORS: {
						if (newTypes.get(i) == SpreadsheetColumnTargetType.TIME_ARRAY)
							newTypes.set(i, SpreadsheetColumnTargetType.NUMERIC_ARRAY);
					} break;
					case DATASET: 
					case TABLE: {
						if (newTypes.get(i) == SpreadsheetColumnTargetType.TIME_ARRAY)
							newTypes.set(i, SpreadsheetColumnTargetType.NUMERIC_ARRAY);
					} break;
					case STRINGARRAY: {
							newTypes.set(i, SpreadsheetColumnTargetType.TEXT_ARRAY);
					} break;
					default:
						break;
				}
				
			}
			
			return newTypes;
		}

		public void setColumnTargetType(int offset,
				SpreadsheetColumnTargetType type) {
			iColumnTargetTypes.set(offset, type);
		}
	}

	interface WorksheetCachedDataListener {
		void worksheetCachedDataChanged(EventObject e);
	}
	
	/**
	 * Drops all cached blocks; the map itself stays usable for later requests.
	 */
	public void cleanup(){
		
		if( fBlockCache != null) { 
			fBlockCache.clear();
		}
	}
}
