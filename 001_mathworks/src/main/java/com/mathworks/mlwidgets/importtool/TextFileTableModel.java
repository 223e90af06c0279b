package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlwidgets.importtool.SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.Log;
import com.mathworks.util.Pair;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

/**
 * A class representing a model for metadata about a text file, and for retrieving data from the
 * file on demand using text scan
 * 
 * <p>In general this class does not actually read data from the file at any time. All data
 * operations are delegated to text scan. This keeps the memory required for a large file extremely
 * low, as only one block of data is every requested from MATLAB at the same time.
 * 
 */
public class TextFileTableModel extends AbstractFileTableModel {

    /**
     * The TextscanTextParser instance containing the MCOS data for the file
     */
    private volatile TextscanTextParser fTextParser;

    /**
     * A utility class to create a dialog to import large file on Windows platform when there's not
     * enough memory to do so
     * 
     */
    private static class LargeFileOptionDialogRunnable implements Runnable {
        private int iResult;
        private Component iAncestor;
        
        LargeFileOptionDialogRunnable(Component ancestor){
            iAncestor = ancestor;
        }

        private boolean isOKToImport() {
            return iResult == JOptionPane.YES_OPTION;
        }

        public void run() {
            iResult = MJOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(iAncestor), 
                    ImportToolUtils.getResourceString("textimport.memory"), 
                    ImportToolUtils.getResourceString("error.title"), 
                    JOptionPane.YES_NO_OPTION);
        }
    };

    /**
     * The original {@link File} object
     */
    private File fFile;

    /**
     * An interface used to determine if the worksheet cache has been updated
     * 
     */
    interface WorksheetCachedDataListener {
        void worksheetCachedDataChanged(EventObject ev);
    }

    /**
     * The default number of rows and columns if the data is being shown in a completely
     * non-windowed manner
     */
    public static final int[] NONWINDOWED_TEXTSIZE = { 2000, 100 };

    /**
     * Sets whether the file is parsed as fixed width and invalidates the cached data.
     * @param b set to true to parse the file as fixed width
     */
    public synchronized void setFixedWidth(boolean b) {
        fTextParser.setFixedWidth(b);
        if (fColumnMetaData != null) {
            fColumnMetaData.setValid(false);
        }
        // The parser change makes every cached block stale, so both caches are dropped and the
        // header metadata is rebuilt.
        fTemporaryBlockCache = null;
        fBlockCache.clear();
        // make sure the table header column metadata is rebuilt if the fixed width setting is
        // changed
        fTableStructureInitialized = false;
    }

    /**
     * Perform memory cleanup
     */
    void cleanup() {
        if (fTextParser != null) {
            fTextParser.cleanup();
        }
        if (fBlockCache != null) {
            fBlockCache.clear();
        }
    }

    /**
     * Rebuild the table. This creates a new swing worker thread which will rebuild the table. The
     * rebuild method is designed to avoid reparsing the entire file in case of a change in the
     * parsing rules.
     * 
     * @param startRow 
     * @param startCol 
     */
    @Override
    protected synchronized void rebuild(final int startRow, final int startCol) {
        // make sure the table header column metadata to be rebuilt if the file delimiter is
        // changed
        fTableStructureInitialized = false;
        if (fColumnMetaData != null) {
            fColumnMetaData.setValid(false);
        }

        MatlabWorker worker = new MatlabWorker<double[]>() {

            @Override
            public double[] runOnMatlabThread() {
                return getSheetDimensions(TextFileTableModel.this.getTextParser());
                
            }

            @Override
            public void runOnAWTEventDispatchThread(double[] sheetDimensions) {
                if (sheetDimensions == null) {
                    return;
                }
                if (sheetDimensions.length != 4) {
                    return;
                }
                // The dimensions come back 1-based as {startRow, rowCount, startCol, colCount}.
                // Ends are start+count-1: start 1 with 250 rows gives a last row of 250. startCell
                // converts to 0-based.
                int[] sheetEndDimensions = new int[] { (int) (sheetDimensions[1] + sheetDimensions[0]) - 1,
                        (int) (sheetDimensions[3] + sheetDimensions[2]) - 1 };
                int[] startCell = new int[] { (int) sheetDimensions[0] - 1, (int) sheetDimensions[2] - 1 };

                // If the shape changed, the dimensions and start cell are zeroed and structure
                // init is cleared. makeCallToMatlab then sees the mismatch and resizes the sheet.
                // If the shape is the same, the current block is kept so matlabCallback can
                // compare against it.
                if (fDimensions[0] != sheetEndDimensions[0] || fDimensions[1] != sheetEndDimensions[1]
                        || fStartCell[0] != startCell[0] || fStartCell[1] != startCell[1]) {
                    fDimensions[0] = 0;
                    fDimensions[1] = 0;
                    fStartCell[0] = 0;
                    fStartCell[1] = 0;
                    fTableStructureInitialized = false;
                    fTemporaryBlockCache = null;
                }
                else{
                    // get the temporary block cache data for later comparison
                    // in matlabCallback()
                    fTemporaryBlockCache = getClosestSpreadsheetDataSection(startRow, startCol);
                }
                // Clearing the current block marker together with the cache forces
                // requestValueFromMatlab to issue a fresh request, even for the same start point.
                fCurrentMatlabBlock = null;
                fBlockCache.clear();
                // Negative start indices are clamped to 0.
                Point newStart = getPointForIndices(startRow < 0 ? 0 : startRow, startCol < 0 ? 0
                        : startCol);
                // The request takes 1-based inclusive bounds, so one block from 0-based newStart
                // spans start+1 to start+blocksize.
                requestValueFromMatlab(newStart.x + 1, newStart.y + 1, newStart.x + fRowblocksize, newStart.y
                        + fColumnblocksize);
            }
        };
        worker.start();
    }

    private Object[][] getSelectedColumnTargetTypes(String[][] columnRanges) {
        if (columnRanges == null || columnRanges.length == 0) {
            return null;
        }

        // Every row is sized by the first row of ranges. Longer later rows would overflow.
        Object[][] excelRanges = new Object[columnRanges.length][columnRanges[0].length];
        for (int i = 0; i < columnRanges.length; i++) {
            for (int j = 0; j < columnRanges[i].length; j++) {
                SpreadsheetColumnTargetType[] targetTypes = getSelectedColumnVectorTargetTypes(columnRanges[i][j]);
                excelRanges[i][j] = targetTypes;
            }
        }
        return excelRanges;
    }

    private SpreadsheetColumnTargetType[] getSelectedColumnVectorTargetTypes(String selectedColumnRange) {
        List<int[]> selectedRange = ImportToolUtils.fromExcelRange(selectedColumnRange);
        if (selectedRange.isEmpty()) {
            return new SpreadsheetColumnTargetType[0];
        }

        int[] firstRange = selectedRange.get(0);
        List<ParseRule> columnVectorParseRules = getColumnParseRules();
        List<SpreadsheetColumnTargetType> targetTypes = new ArrayList<>();
        // Excel ranges are 1-based and inclusive. "B1:D9" gives columns 1..3 here. Columns with no
        // rule map to CELL_ARRAY.
        for (int i = firstRange[1] - 1; i <= firstRange[3] - 1; i++) {
            if (columnVectorParseRules.get(i) == null) {
                targetTypes.add(SpreadsheetColumnTargetType.CELL_ARRAY);
                continue;
            }
            targetTypes.add(columnVectorParseRules.get(i).getColumnTargetType());
        }

        // The result holds one type per column in the range, or an empty array for an unparsable
        // range.
        return targetTypes.toArray(new SpreadsheetColumnTargetType[1]);
    }

    /**
     * Import the data in the file into MATLAB.
     * 
     * @param imports
     *            an array of strings representing the variable names of the arrays holding the
     *            data. This has the same length as the number of columns in the array. When
     *            outputType is a spreadsheet type this variable contains the name of the variable
     *            being imported. When outputType is a MATLAB type, then import can be null.
     * @param ranges
     *            an array of string names representing the range of the columns in Excel format.
     *            For example, "A5:D10" represents the range from column A to D and row 5 to 10 in
     *            the spreadsheet.
     * @param outputType
     *            the type to be imported. If it is a MATLAB type, then each of the strings in
     *            imports must be the name of a MATLAB variable.
     * @param cellCount
     *            the number of cells in the ranges
     *            
     */
    @Override
    Object[] importData(String[] imports, final String[] heading, String outputType, String[][] ranges, int cellCount, Component meAsComponent) throws Exception {
        // make sure there is enough memory to do import
        if (cellCount > LARGECELLCOUNT && PlatformInfo.isWindows()
                && !((boolean[]) Matlab
                        .mtFeval("internal.matlab.importtool.TextFileImporter.MemoryTest",
                                new Object[] { cellCount }, 1))[0]) {
            LargeFileOptionDialogRunnable runnable = new LargeFileOptionDialogRunnable(meAsComponent);
            // On the MATLAB thread the dialog is pushed to the EDT and waited on. Otherwise it
            // runs on the calling thread.
            if (NativeMatlab.nativeIsMatlabThread()) {
                SwingUtilities.invokeAndWait(runnable);
            } else {
                runnable.run();
            }
            if (!runnable.isOKToImport()) {
                // Returning null means the user declined the import.
                return null;
            }
        }
        // The rule list is passed by reference. Its contents are turned into an array at call
        // time.
        final List<WorksheetRule> ruleOverrides = fRules;
        Object[][] targetTypes = getSelectedColumnTargetTypes(ranges);
        return (Object[]) Matlab.mtFeval("ImportData",
                new Object[] { fTextParser.fTextFileImporterMCOS, imports, heading, outputType, ranges,
                        cellCount, getColumnParseRules().toArray(new ParseRule[1]), ruleOverrides.toArray(), targetTypes},
                2);
    }

    /**
     * Generate a MATLAB script for the data in the file.
     * 
     * @param imports
     *            an array of strings representing the variable names of the arrays holding the
     *            data. This has the same length as the number of columns in the array. When
     *            outputType is a spreadsheet type this variable contains the name of the variable
     *            being imported. When outputType is a MATLAB type, then import can be null.
     * @param ranges
     *            an array of string names representing the range of the columns in Excel format.
     *            For example, "A5:D10" represents the range from column A to D and row 5 to 10 in
     *            the spreadsheet.
     * @param outputType
     *            the type to be imported. If it is a MATLAB type, then each of the strings in
     *            imports must be the name of a MATLAB variable.
     * @param rules
     *            The parse rules for the script.
     * @return the script in MATLAB code
     */
    String generateScriptInMatlab(String[] imports, final String[] heading, String outputType, String[][] ranges, ParseRule[] rules)
            throws Exception {
        final List<WorksheetRule> ruleOverrides = fRules;
        Object[][] targetTypes = getSelectedColumnTargetTypes(ranges);
        return (String) Matlab.mtFeval("GenerateScript",
                new Object[] { fTextParser.fTextFileImporterMCOS, imports, outputType, ranges,
                        rules, ruleOverrides.toArray(), targetTypes, heading}, 1);
    }
    
    
    /**
     * Generate a MATLAB function for the data in the file.
     * 
     * @param imports
     *            an array of strings representing the variable names of the arrays holding the
     *            data. This has the same length as the number of columns in the array. When
     *            outputType is a spreadsheet type this variable contains the name of the variable
     *            being imported. When outputType is a MATLAB type, then import can be null.
     * @param ranges
     *            an array of string names representing the range of the columns in Excel format.
     *            For example, "A5:D10" represents the range from column A to D and row 5 to 10 in
     *            the spreadsheet.
     * @param outputType
     *            the type to be imported. If it is a MATLAB type, then each of the strings in
     *            imports must be the name of a MATLAB variable.
     * @param rules
     *            The parse rules for the script.
     * @return the function in MATLAB code
     */
    String generateFunctionInMatlab(String[] imports, final String[] heading, String outputType, String[][] ranges, ParseRule[] rules)
            throws Exception {
        final List<WorksheetRule> ruleOverrides = fRules;
        Object[][] targetTypes = getSelectedColumnTargetTypes(ranges);
        return (String) Matlab.mtFeval("GenerateFunction",
                new Object[] { fTextParser.fTextFileImporterMCOS, imports, outputType, ranges,
                        rules, ruleOverrides.toArray(), targetTypes, heading}, 1);
    }
    
    /**
     * Generate a MATLAB live script for the data in the file.
     * 
     * @param imports
     *            an array of strings representing the variable names of the arrays holding the
     *            data. This has the same length as the number of columns in the array. When
     *            outputType is a spreadsheet type this variable contains the name of the variable
     *            being imported. When outputType is a MATLAB type, then import can be null.
     * @param ranges
     *            an array of string names representing the range of the columns in Excel format.
     *            For example, "A5:D10" represents the range from column A to D and row 5 to 10 in
     *            the spreadsheet.
     * @param outputType
     *            the type to be imported. If it is a MATLAB type, then each of the strings in
     *            imports must be the name of a MATLAB variable.
     * @param rules
     *            The parse rules for the script.
     * @return the live script in MATLAB code
     */
    String generateLiveScriptInMatlab(String[] imports, final String[] heading, String outputType,
            String[][] ranges, ParseRule[] rules) throws Exception {
        final List<WorksheetRule> ruleOverrides = fRules;
        Object[][] targetTypes = getSelectedColumnTargetTypes(ranges);
        return (String) Matlab.mtFeval("GenerateLiveScript",
                new Object[] { fTextParser.fTextFileImporterMCOS, imports, outputType, ranges,
                        rules, ruleOverrides.toArray(), targetTypes, heading}, 1);
    }

    /**
     * Get the set of rules that should be used to generate a new column of data for the outputted
     * text file. If a user has performed various parsing actions on the given column, and then
     * performs a row insertion, then the column parse rules need to be shifted and modified
     * appropriately.
     * 
     * @return The list of column parsing rules that will be applied to the data new column.
     */
    synchronized protected List<ParseRule> getColumnParseRules() {
        if (fColumnMetaData == null) {
            return null;
        }
        List<ParseRule> parseRules = ((TextscanTextParser.ColumnMetaData)fColumnMetaData).getParseRules(fTargetType);
        
        // If a user performs a row insert, any insert columns should have the same parsing rules
        // as the columns that are shifted to the right.
        for (int i = parseRules.size(); i < getColumnCount(); i++) {
            parseRules.add(parseRules.get(parseRules.size() - 1));
        }
        return parseRules;
    }

    /**
     * Get the set of rules that should be used to generate a new column of datetime
     * variables for the outputted text file.
     * 
     * @return The list of column parsing rules that will be applied to the new column of datetime
     *         variables.
     */
    protected synchronized List<DateParsingRule[]> getDateParsingRules() {
        if (fColumnMetaData == null) {
            return null;
        }
        List<DateParsingRule[]> parseRules = ((TextscanTextParser.ColumnMetaData)fColumnMetaData).getDefaultDateParseRules();
        
        // If a user performs a row insert, any insert columns should have the same parsing rules
        // as the columns that are shifted to the right.
        for (int i = parseRules.size(); i < getColumnCount(); i++) {
            parseRules.add(parseRules.get(parseRules.size() - 1));
        }
        return parseRules;
    }

    /**
     * Set the list of parsing rules for the file. This will update the model to reflect the new data
     * @param parseRules
     */
    synchronized void setColumnParseRules(List<ParseRule> parseRules) {
        ((TextscanTextParser.ColumnMetaData)fColumnMetaData).setParseRules(parseRules);
    }

    /**
     * Returns the File that defined and created this model.
     * 
     * @return The File that defined and created this model.
     */
    File getFile() {
        return fFile;
    }

    /**
     * Returns true if the File can be read.
     *
     * @return true if the File can be read.
     */
    public boolean canRead() {
        return fTextParser.canRead();
    }

    /**
     * Returns true if the File is empty.
     *
     * @return true if the file is empty.
     */
    public boolean isEmpty() {
        return fTextParser.isFileEmpty();
    }

    /**
     * Checks if the user cancelled the import because of unsupported encoding
     *
     * @return True if the user cancelled the import because of an unsupported encoding.
     */
    public boolean userCancelledUnsupportedEncoding() {
        return fTextParser.userCancelledUnsupportedEncoding();
    }

    /**
     * 
     * Creates a new instance of the model for file and rule set specified.
     * 
     * @param fileToImport
     *            A File object indicating the file to be imported
     * @param parseRules
     *            A ArrayList of ParseRules objects which will be used to parse the data
     */
    public TextFileTableModel(File fileToImport, List<WorksheetRule> parseRules, final Object dstWorkspace) {
        fFile = fileToImport;
        // The parser is built on the MATLAB thread and the first 1-based block is requested
        // afterwards on the EDT. Until then fTextParser is null, hence the null checks in the
        // getters.
        MatlabWorker worker = new MatlabWorker<TextscanTextParser>() {

            @Override
            public TextscanTextParser runOnMatlabThread() {
                fTextParser = new TextscanTextParser(fFile, true, dstWorkspace);
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(TextscanTextParser e) {
                requestValueFromMatlab(1, 1, fRowblocksize, fColumnblocksize);
            }
        };
        worker.start();

        if (parseRules == null) {
            parseRules = new ArrayList<WorksheetRule>();
        }
        fRules = parseRules;
        // limit the number of data block cache in the memory
        fBlockCache = new LinkedHashMap<Point, SpreadsheetDataSection>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Point, SpreadsheetDataSection> eldest) {
                return size() > 10;
            }
        };
    }

    /**
     * Sets the delimiters and invalidates the cached data.
     * @param delimiters the delimiters to use
     */
    synchronized void setDelimiters(List<String> delimiters) {
        fTextParser.setDelimiters(delimiters);
        if (fColumnMetaData != null) {
            fColumnMetaData.setValid(false);
        }
        fTemporaryBlockCache = null;
        fBlockCache.clear();
        // make sure the table header column metadata to be rebuilt if the file delimiter is
        // changed
        fTableStructureInitialized = false;
    }

    /**
     * @param textToSearch
     *            the text or regular expression of text to find
     * @param matchCase
     *            whether to perform a case-sensitive search
     * @param wholeWord
     *            whether to match only a whole cell value
     * @param searchUp
     *            whether to search from the cell above the start cell going backwards and wrapping
     *            around if no match is found
     * @param startIndices
     *            the row and column indices to start searching from
     * @return the positions found by the text parser, or null if there is no text parser
     */
    public List<double[]> find(String textToSearch, boolean matchCase, boolean wholeWord, boolean searchUp,
            boolean searchAllSheets, int regExp, int sheetIndex, int[] startIndices, int[] rangeIndices,
            boolean useMatlab) {
        if (fTextParser == null) {
            return null;
        }
        return fTextParser.find(textToSearch, matchCase, wholeWord, searchUp,
                searchAllSheets, regExp, sheetIndex, startIndices,
                rangeIndices, useMatlab);
    }

    /**
     * Gets the delimiter characters, a list of one-character strings.
     * @return the delimiter characters, a list of one-character strings
     */
    List<String> getDelimiters() {
        if (fTextParser == null) {
            return null;
        }
        return fTextParser.getDelimiters();
    }

    /**
     * Returns the boolean value indicating whether the file is a fixed width file.
     * @return whether the file is a fixed width file
     */
    boolean isFixedWidth() {
        if (fTextParser == null) {
            return false;
        }
        return fTextParser.isFixedWidth();
    }

    /**
     * Return true if the file contains half-width characters or combining diacritical marks.
     * @return true if the file contains half-width characters or combining diacritical marks.
     */
    boolean hasHalfWidthChars() {
        if (fTextParser == null) {
            return false;
        }
        return fTextParser.hasHalfWidthChars();
    }

    /**
     * Return true if the file contains full-width characters.
     * @return true if the file contains full-width characters.
     */
    boolean hasFullWidthChars() {
        if (fTextParser == null) {
            return false;
        }
        return fTextParser.hasFullWidthChars();
    }

    /**
     * Returns the number of empty lines in the file.
     * @return the number of empty lines in the file
     */
    int getEmptyRowCount() {
        if (fTextParser == null) {
            return 0;
        }
        return fTextParser.getEmptyRowCount();
    }

    /**
     * Returns the default value of file encoding for Fopen in Matlab
     * @return the default value of file encoding for Fopen in Matlab
     */
    String getFileEncodingForFopen() {
        if (fTextParser == null) {
            return null;
        }
        return fTextParser.getFileEncodingForFopen();
    }

    /**
     * Returns the BOM length if there should be a BOM string for the encoding scheme
     * @return the BOM length if there should be a BOM string for the encoding scheme
     */
    int getEncodingBOMLength() {
        if (fTextParser == null) {
            return 0;
        }
        return fTextParser.getEncodingBOMLength();
    }

    /**
     * Returns the type of text in the file
     * @return the type of text file
     */
    String getTextType() {
        if (fTextParser == null) {
            return null;
        }
        return TextscanTextParser.getTextType();
    }

    /**
     * Returns the boolean value indicating whether the multiple delimiters are treated as one.
     * @return whether the multiple delimiters are treated as one
     */
    boolean isMultipleDelimsAsOne() {
        if (fTextParser == null) {
            return false;
        }
        return fTextParser.isMultipleDelimsAsOne();
    }

    /**
     * Returns the current fixed width column positions in the file.
     * @return the current fixed width column positions
     */
    List<Integer> getFixedWidthColumnPositions() {
        if (fTextParser == null) {
            return null;
        }
        return fTextParser.getFixedWidthColumnPositions();
    }

    /**
     * Sets the fixed width column positions.
     * @param fixedWidthColumnPositions the fixed width column positions to set
     */
    void setFixedWidthColumnPositions(List<Integer> fixedWidthColumnPositions) {
        if (fTextParser == null) {
            return;
        }
        fTextParser.setFixedWidthColumnPositions(fixedWidthColumnPositions);
        rebuild(0, 0);
    }

    /**
     * Sets the decimal separator to be used when importing the data from the tableModel to Matlab
     * variable.
     */
    void setDecimalSeparator(final String decimalSeparator){
        MatlabWorker worker = new MatlabWorker<Void>() {

            @Override
            public Void runOnMatlabThread() {
                fTextParser.setDecimalSeparator(decimalSeparator);
                return null;
            }

            // rebuild is synchronized on the model. This method's own lock is on the anonymous
            // worker.
            @Override
            synchronized public void runOnAWTEventDispatchThread(Void e) {
                if (fColumnMetaData != null) {
                    fColumnMetaData.setValid(false);
                }
                rebuild(0, 0);
            }
        };
        worker.start();
    }
    
    /**
     * Rebuild the model with setting the treat multiple delimiters as one option.
     */
    void setMultipleDelimsAsOne(final boolean state) {
        MatlabWorker worker = new MatlabWorker<Void>() {

            @Override
            public Void runOnMatlabThread() {
                fTextParser.setMultipleDelimsAsOne(state);
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Void e) {
                if (fColumnMetaData != null) {
                    fColumnMetaData.setValid(false);
                }
                rebuild(0, 0);
            }
        };
        worker.start();
    }

    /**
     * Default Constructor - for testing
     */
    protected TextFileTableModel() {
        super();
    }

    /**
     * Constructor useful for testing - we can ignore fFile and fParser 
     * @param section
     */
    protected TextFileTableModel(SpreadsheetDataSection section) {
        setDataSection(section);
    }
    
    /**
     * Set the data section in the table model - used with some non-windowed text files only
     * @param section
     */
    protected void setDataSection(SpreadsheetDataSection section) {
        // limit the number of data cache in the memory
        fBlockCache = new LinkedHashMap<Point, SpreadsheetDataSection>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Point, SpreadsheetDataSection> eldest) {
                return size() > 10;
            }
        };
        fBlockCache.put(new Point(0, 0), section);
    }

    /**
     * Sets the TextscanTextParser object. This is called by unit tests
     *
     */
    protected void setTextParser(TextscanTextParser parser){
        fTextParser = parser;
    }

    /**
     * Helper method that just checks with text import to see if the cell type
     * is untreated. Does not make a copy - this method is called frequently and 
     * copying would decrease efficiency.
     * 
     * @param row
     * @param col
     */
    @Override
    synchronized boolean isUntreatedAt(int row, int col) {
        List<? extends WorksheetRule> columnParseRules = (fColumnMetaData == null) ? null : ((TextscanTextParser.ColumnMetaData)fColumnMetaData).getParseRules(fTargetType);

        // Do not show non-parsed cells for data in Cell-array (incl. column vector / string array / table / dataset).
        // but only if the columnParseRules are actually set.
        if (fTargetType.isColumnVectors() || fTargetType.isCellArray() || fTargetType.isStringArray() || fTargetType.isDataSet() || fTargetType.isTable()) {
            // Because of && and || precedence, this returns false when any rule at col is null or
            // categorical, even with metadata present. When the list is null it throws.
            if ((fColumnMetaData != null) && (columnParseRules != null && col >= columnParseRules.size() 
                        || columnParseRules.get(col) == null || (columnParseRules.get(col) instanceof CategoricalParsingRule))) {
                return false;
            }
        } else if (fTargetType.isMatrix() && columnParseRules != null && col < columnParseRules.size() && columnParseRules.get(col) instanceof DateParsingRule){
            // if the target type is matrix and the column is datetime column, then the white background
            // shouldn't be shown
            return true;
        }
        // Treat cell as datetime if and only if the target varaible is not a matrix and is not a datetime array,
        // and should treat cell as datetime except if it's a non-datetime rule
        List<ParseRule> parseRules = getColumnParseRules();
        boolean checkCategoryParseRule = !fTargetType.isMatrix();
        // The bounds check allows columns without a rule. The non-matrix default then applies.
        if (col < parseRules.size() && parseRules.get(col) != null) {
            // each column will have only one rule associated with it, so only the first parse rule is used
            checkCategoryParseRule = parseRules.get(col) instanceof DateParsingRule;
        }
        return super.isUntreatedAt(row, col, checkCategoryParseRule);
    }

    /**
     * @return internal TextscanTextParser
     */
    public TextscanTextParser getTextParser() {
        return fTextParser;
    }

    /**
     * Add a fixed width splitter to the text parser.
     * 
     * @param index The index of the new columns splitter.
     */
    public void addColumnSplitter(int index) {
        // These run straight on the MATLAB thread, unlike setDecimalSeparator, which posts to a
        // worker.
        assert (!Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread());
        fTextParser.addFixedWidthColumnPosition(index);
        rebuild(0, 0);
    }

    /**
     * Remove a fixed width splitter to the text parser.
     * 
     * @param index The index of the new columns splitter.
     */
    public void deleteColumnSplitter(int index) {
        assert (!Matlab.isMatlabAvailable() || NativeMatlab.nativeIsMatlabThread());
        fTextParser.removeFixedWidthColumnPosition(index);
        rebuild(0, 0);
    }
    
    /**
     * Move an existing fixed width splitter to a new position to the text parser.
     * 
     * @param oldIndex The value of the old fixed width splitter - to be removed.
     * @param index The value of the new fixed width splitter - to be added.
     */
    public void moveColumnSplitter(int oldIndex, int index) {
        // Does not rebuild. The caller must refresh the table.
        fTextParser.removeFixedWidthColumnPosition(oldIndex);
        fTextParser.addFixedWidthColumnPosition(index);
    }
    
    /**
     * Check if a column splitter already exists at the index specified.
     * 
     * @param index The index specified.
     * @return Always false.
     */
    public boolean columnSplitterExists(int index) {
        return false;
    }

    /**
     * Returns the column break positions
     *
     * @return int[] - array of column boundries
     */
    public synchronized int[] getCharacterCounts() {
        if (fColumnMetaData == null) {
            return null;
        }
        return ((TextscanTextParser.ColumnMetaData)fColumnMetaData).getColumnCharacterPositions();
    }

    /**
     * @return The parser.
     */
    @Override
    protected Object getParser() {
        return fTextParser;
    }

    /**
     * Determine whether the "fast path" is used (no rules)
     * @param ranges
     * @return whether the "fast path" is used.
     */
    public boolean useFastPath(String[][] ranges) {
        return fTextParser.useFastPath(ranges, getColumnParseRules(), getWorksheetRules());
    }

    /**
     * Get the Matlab textscan format string for this file and set of rules for the corresponding columns
     * @param selectedColumnIndices selected column indices to get textscan format
     *
     * @return
     */
    public String getTextscanFormat(int[] selectedColumnIndices) {
        return fTextParser.getTextscanFormat(selectedColumnIndices, getColumnParseRules());
    }

    public String getSlowPathTextscanFormat(int[] selectedColumnIndices) {
        return fTextParser.getSlowPathTextscanFormat(selectedColumnIndices);
    }

    public String getDecimalSeparator() {
        return fTextParser.getDecimalSeparator();
    }

    private static double[] getSheetDimensions(TextscanTextParser parser) {
        double[] sheetDimensions = new double[4];
        sheetDimensions[0] = 1;
        sheetDimensions[1] = parser.getRowCount();
        sheetDimensions[2] = 1;
        sheetDimensions[3] = parser.getColumnCount();
        return sheetDimensions;
    }

    private boolean isDatetimeColumn(int column) {
        // Treat cell as datetime if and only if the target varaible is not a matrix and is not a datetime array,
        // and should treat cell as datetime except if it's a non-datetime rule
        boolean checkDatetimeParseRule = !fTargetType.isMatrix();
        List<ParseRule> parseRules = getColumnParseRules();
        // No bounds check here: col must be within getColumnParseRules(), which is padded to
        // getColumnCount().
        if (parseRules.get(column) != null) {
            // each column will have only one rule associated with it, so only the first parse rule is used
            checkDatetimeParseRule = parseRules.get(column) instanceof DateParsingRule;
        }
        return checkDatetimeParseRule;
    }

    /**
    *
    * @param row The row of the underlying data section to return the value at.
    * @param column The column of the underlying data section to return the value at.
    * @return The data value with the worksheet rules applied.
    */
    @Override
    Object getParsedValueAt(int row, int column) {
        SpreadsheetDataSection section = getValueDataSection(row, column);
        if (section instanceof TextSpreadsheetDataSection) {
            return ((TextSpreadsheetDataSection)section).getParsedValueAt(row, column, isDatetimeColumn(column));
        }
        return null;
    }

    @Override
    Object getReplacedValueAt(int row, int column) {
        SpreadsheetDataSection section = getValueDataSection(row, column);
        Object rawObject = null;
        if(section != null) {
            rawObject = section.getReplacedValueAt(row, column);
            // Any replaced value in a datetime column is reported as NaT.
            if (rawObject != null && isDatetimeColumn(column)) {
                // The string "NaT" is returned, not null, so the error checks still see a replaced
                // value.
                rawObject = "NaT"; // Return NaT, not null to check error messages.
            }
        }
        return rawObject;
    }
    
    /**
     * @return A list of the default worksheet rule. These are the rules that will hold any time 
     * data is read from a spreadsheet.
     */
    @Override
    protected List<WorksheetRule> getDefaultWorksheetRuleList() {
        List<WorksheetRule> fDefaultRuleList = new ArrayList<WorksheetRule>();
        fDefaultRuleList.add(new NonNumericReplacementRule());
        return fDefaultRuleList;
    }

    /**
     * Making the callback to matlab. This should only be called once Matlab
     * is known to be idle. It determines the dimensions of the new sheet, and performs
     * updating of the new table and the column meta data if required
     *
     * @param rvfmco The update request that will be executed.
     */
    @Override
    protected void makeCallToMatlab(final MatlabUpdateRequest rvfmco) {
            // The busy flag is set first, so requests arriving meanwhile are queued and not issued
            // at the same time. Only the latest queued request survives.
            fMatlabBusy = true;
            setQueuedItem(null);

            if (Matlab.isMatlabAvailable()) {
                Matlab.whenMatlabIdle(new Runnable() {

                    public void run() {
                        double[] sheetDimensions = getSheetDimensions(getTextParser());
                        Pair<Integer, Integer> newColumnInterval = null;

                        // If the dimensions of the old sheet and the new sheet are not equivalent
                        // or if the updateData call failed, then set the "tableStructureInitialized"
                        // to the conservative answer false, so that later on we loop through all columns
                        // and all rows on both screen and off screen.
                        if (sheetDimensions == null || sheetDimensions.length < 4 || ((int)sheetDimensions[1] == 0) || ((int)sheetDimensions[3] == 0)) {
                            setInitialSelection(0, 0, 0, 0);
                            setSheetDimensions(0, 0, 0, 0);
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    matlabCallback(null);
                                }
                            });
                            return;

                            // The logic relies on the fact that columns here will either be added or deleted
                            // because of the column splitter, rather than mixed addition and deletion. 
                        } else if ((int) sheetDimensions[1] != fDimensions[0]) {
                            int[] startCell = fTextParser.getDefaultSelectionStartCell();
                            setInitialSelection(startCell[0], startCell[1], (int) sheetDimensions[1] - 1, (int) sheetDimensions[3] - 1); // reset to the default selected range.
                            setSheetDimensions((int) sheetDimensions[1], (int) sheetDimensions[3], 0, 0);
                            fTableStructureInitialized = false;
                        } else if ((int) sheetDimensions[3] != fDimensions[1]) {
                            if (sheetDimensions[3] > 0) {
                                // The interval runs from the old column count + 1 to the new
                                // count. With 5 columns growing to 8 it is (6, 8). When columns
                                // are removed, start can exceed end.
                                newColumnInterval = new Pair<Integer, Integer>(fDimensions[1] + 1, (int)sheetDimensions[3]);
                            }
                            int[] startCell = fTextParser.getDefaultSelectionStartCell();
                            // Unlike the row branch, the end uses fDimensions[0] and the new
                            // column count directly, with no -1.
                            setInitialSelection(startCell[0], startCell[1], fDimensions[0], (int) sheetDimensions[3]); // reset to the default selected range.
                            setSheetDimensions(fDimensions[0], (int) sheetDimensions[3], 0, 0);
                        }

                        try {
                            // Must run before mtFeval, because it can widen the request to cover
                            // the whole sheet.
                            UpdateBlockSize(rvfmco);
                            ((MatlabTextFileUpdateRequest) rvfmco).setTargetType(fTargetType);
                            final SpreadsheetDataSection data = rvfmco.mtFeval();
                            // The metadata swap is guarded by the model lock, because the setters
                            // and getColumnParseRules read it under the same lock.
                            synchronized (TextFileTableModel.this) {
                                if (fColumnMetaData == null || !fColumnMetaData.isValid()) {
                                    setColumnMetaData(rvfmco.getColumnMetaData());
                                } 
                            }
                            // this has to be final so that it can be used in an embedded class
                            final Pair<Integer, Integer> finalAddedColumnInterval = newColumnInterval;
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    matlabCallback(data, finalAddedColumnInterval);
                                }
                            });
                        } catch (Exception e) {
                            Log.log(e.toString());
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    matlabCallback((SpreadsheetDataSection) null, (Pair<Integer, Integer>) null);
                                }
                            });
                        }
                    }
                });
            }
        }

    /**
     * This for non-windowed text file import, we need change the fRowBlockSize and fColumBlockSize
     * so that there is only one block
     * @param rvfmco
     */
    protected void UpdateBlockSize(MatlabUpdateRequest rvfmco) {
        // Sheets under 2000 rows and 100 columns are read as one block covering the whole sheet,
        // and the block sizes are set to match.
        if (fDimensions[0] < NONWINDOWED_TEXTSIZE[0] && fDimensions[1] < NONWINDOWED_TEXTSIZE[1]) {
            getTextParser().setRowBlockSize(fDimensions[0]);
            double[] sheetDimensions = getSheetDimensions(getTextParser());
            int[] startCell = getTextParser().getDefaultSelectionStartCell();
            setInitialSelection(startCell[0], startCell[1], (int) sheetDimensions[1] - 1, (int) sheetDimensions[3] - 1); // reset to the default selected range.
            setSheetDimensions((int) sheetDimensions[1], (int) sheetDimensions[3], 0, 0);

            rvfmco.iStartRow = 1;
            rvfmco.iStartCol = 1;
            rvfmco.iEndCol = fDimensions[1];
            rvfmco.iEndRow = fDimensions[0];
            fRowblocksize = fDimensions[0];
            fColumnblocksize = fDimensions[1];
        } else if(!fTableStructureInitialized) {
            // Larger sheets go back to 100x64 blocks. Only the first request after a structure
            // reset has its end clamped to the sheet size.
            fRowblocksize = 100; // need to reset it just in case it is changed from previous import
            fColumnblocksize = 64; // need to reset it just in case it is changed from previous import
            rvfmco.iEndRow = Math.min(100, fDimensions[0]);
            rvfmco.iEndCol = Math.min(64, fDimensions[1]);
        } else {
        	// users scrolling down and adding column splitters, should not affect rule *update*.
            fRowblocksize = 100;
            fColumnblocksize = 64;
        }
    }

    /**
     * Used to populate the relevant data into the TextImportUIState. This is called
     * immediately prior to launching the text import tool so that it receives the most
     * up-to-date value for these fields.
     *
     */
    void populateTextImportUIState(TextImportUIState uiState) {
        // Only the parse rules of the selected columns are passed on.
        List<ParseRule> rules1 = getColumnParseRules();
        List<ParseRule> rules2 = new ArrayList<ParseRule>();
        int[] selCols = uiState.getSelectedColumns();
        // selCols are 0-based indices into the padded rule list.
        for(int col : selCols){
            rules2.add(rules1.get(col));
        }
        uiState.setSelectedColumnParseRules(rules2);
        // handle the remaining member variables
        uiState.setFile(fFile);
        uiState.setDimensions(fDimensions);
        uiState.setRules(fRules);
    }



    /**
     * Helper method called to actually makes a callback into Matlab. This method only submits
     * the request to the command queue, and provides a way for a swing worker thread
     * to call back when Matlab is available again.
     *
     * @param startRow
     *            The start row in Excel format.
     * @param startCol
     *            The start column in Excel format.
     * @param endRow
     *            The end row in Excel format.
     * @param endCol
     *            The end column in Excel format.
     */
    @Override
    protected void requestValueFromMatlab(int startRow, int startCol, int endRow, int endCol) {
        Point startPoint = getPointForIndices(startRow, startCol);
        // Only make a new request to matlab if the currentBlock mark isn't the same thing that we're
        // requesting.
        if (!startPoint.equals(fCurrentMatlabBlock)) {
            SpreadsheetDataSection data = fBlockCache.get(startPoint);
            // A cached block with fresh rules needs no request. If its rules are dirty, the block
            // is fetched again.
            if (data != null && !data.isRulesDirty()) { // If we get the block immediately for the block cache.
                return;
            } else {
                // Save the set of points we were just at. Set the fCurrentMatLabBlock and then build the call-back.
                fCurrentMatlabBlock = startPoint;
                MatlabTextFileUpdateRequest rvfmco = new MatlabTextFileUpdateRequest((TextscanTextParser) getParser(),
                        fColumnMetaData, fRules, startRow, endRow, startCol, endCol);

                if (!fMatlabBusy) {
                    makeCallToMatlab(rvfmco);
                } else {
                    // While a call is in flight, only the newest request is kept. Earlier queued
                    // ones are overwritten.
                    setQueuedItem(rvfmco);
                }
            }
        }
    }

    /**
     * Callback method after a call to matlab has occurred. Important that this is called on the 
     * EDT, because the assertions below rely on it.
     * 
     */
    void matlabCallback(SpreadsheetDataSection dataBlock, Pair<Integer, Integer> newColumnInterval) {
        assert (SwingUtilities.isEventDispatchThread());
        
        // Update the cache to insert the new data.
        if (dataBlock != null) {
            updateBlockCache(dataBlock);
        }
                
        // Fire a table structure changed event if one has not fired already.
        if (!fTableStructureInitialized) {
            fireTableStructureChanged();
            // Structure init is marked done only when no request is waiting, so a queued request's
            // data still gets a structure event.
            if (fQueuedUpdateRequest == null) {
                fTableStructureInitialized = true;
            }
        }

        // Fire a table changed event is new columns were added.
        if (newColumnInterval != null) {
            // Tells listeners that rows 0..last changed for the column given by the interval's
            // upper end only.
            TableModelEvent ev = new TableModelEvent(this, 0, getRowCount()-1, newColumnInterval.getSecond());
            fireTableChanged(ev);
        }
        // Empty the "to-ignore" caches.
        fCachedSelectedRowIntervals.clear();
        fCachedSelectedColumnIntervals.clear();
        fireWorksheetCachedDataListeners(new EventObject(this));

        // Runs the queued request next, or clears busy. This keeps at most one request in flight.
        final MatlabUpdateRequest rvfmco = getQueuedUpdateRequest();
        if (rvfmco != null) { // If a request is queued, take it off the queue and run it
            setQueuedItem(null);
            // when using the Matlab ready, the runs are themselves queued up in the order that
            // the call to whenMatlabReady(Runnable) is performed.
            Matlab.whenMatlabReady(new Runnable() {
                
                public void run() {
                    makeCallToMatlab(rvfmco);
                }
            });
        } else { // If there is nothing in the MatlabCallCacheQueue
            fMatlabBusy = false;
        }
    }

    /**
     * This is synchronized, because we need to make sure that the queued request isn't changed out
     * from underneath us by another thread.
     */
    @Override
    protected synchronized void setQueuedItem(MatlabUpdateRequest rvfmco) {
        fQueuedUpdateRequest = rvfmco;
    }

    /**
     * see {@link #setQueuedItem(MatlabUpdateRequest)}.
     */
    synchronized private MatlabUpdateRequest getQueuedUpdateRequest() {
        return fQueuedUpdateRequest;
    }

    /**
     * Resets a column with the given value. This means the text parser needs to reparse the existing file. 
     */
    void reset(final int columnToReset, final ParseRule rule, final Rectangle visibleBounds) {
        // visibleColumnIntersectingBlocks - blocks that are in the cache for this spreadsheet, but will need to be updated.
        // invisibleBlocks - blocks that we don't want to keep in the cache because there are no longer the latest thing
        final List<SpreadsheetDataSection> visibleColumnIntersectingSpreadsheetDataSections = new ArrayList<SpreadsheetDataSection>(); // These guys we have to compute for.
        final List<SpreadsheetDataSection> invisibleBlocks = new ArrayList<SpreadsheetDataSection>(); // These guys will just be removed.
            
        // Only cached blocks overlapping columnToReset are affected. Visible ones are reparsed,
        // and off-screen ones are dropped so they get fetched again later with the new rule.
        for (SpreadsheetDataSection blockToCheck : fBlockCache.values()) {
            // Rectangle takes (x=column, y=row, width, height), matching how visibleBounds is
            // built.
            Rectangle blockToCheckBounds = new Rectangle(blockToCheck.getStartColumn(), blockToCheck.getStartRow(), 
                    blockToCheck.getEndColumn() - blockToCheck.getStartColumn() + 1, 
                    blockToCheck.getEndRow() - blockToCheck.getStartRow() + 1);
            
            // If the block exists in a column range that intersects what is the columnToSearch
            // and it is also within the current visible bounds, then the size of the block
            // can change, so reparse them immediately, so that they are not reparsed during
            // a column scroll
            // otherwise, since the column's metadata changes, any information being stored
            // for those blocks is not valid anymore, so can simply remove them from the cache
            if (blockToCheck.getEndColumn() >= columnToReset && blockToCheck.getStartColumn() <= columnToReset) {
                if (visibleBounds.intersects(blockToCheckBounds)) {
                    visibleColumnIntersectingSpreadsheetDataSections.add(blockToCheck);
                } else {
                    invisibleBlocks.add(blockToCheck);
                }
            }
        }
        // Remove the invisible blocks from the cache right away; the visible ones are
        // reparsed on the worker thread.
        HashMap<Point, SpreadsheetDataSection> fBlockCacheCopy = (HashMap<Point, SpreadsheetDataSection>) fBlockCache.clone();
        for (Point p : fBlockCacheCopy.keySet()) {
            if (invisibleBlocks.contains(fBlockCacheCopy.get(p))) {
                fBlockCache.remove(p);
            }
        }
        
        MatlabWorker worker = new MatlabWorker<List<TextSpreadsheetDataSection>>() {

            @Override
            public List<TextSpreadsheetDataSection> runOnMatlabThread() {
                List<TextSpreadsheetDataSection> newBlocks = new ArrayList<TextSpreadsheetDataSection>();
                for (SpreadsheetDataSection cBlock : visibleColumnIntersectingSpreadsheetDataSections) {
                    TextSpreadsheetDataSection cachedBlock = (TextSpreadsheetDataSection)cBlock;
                    //do the work on the block we do need to work on
                    MatlabTextFileUpdateRequest rvfmco = new MatlabTextFileUpdateRequest(getTextParser(), fColumnMetaData, fRules,
                            cachedBlock.getStartRow() + 1, cachedBlock.getEndRow() + 1, cachedBlock.getStartColumn() + 1,
                            cachedBlock.getEndColumn() + 1);
                    rvfmco.setTargetType(fTargetType);
                    TextSpreadsheetDataSection newBlock = rvfmco.reparse(cachedBlock, columnToReset, rule);
                    newBlocks.add(newBlock);
                }
                return newBlocks;
            }

            @Override
            public void runOnAWTEventDispatchThread(List<TextSpreadsheetDataSection> newBlocks) {
                // first set the column metadata correctly
                List<ParseRule> parseRules = getColumnParseRules();
                // set throws if columnToReset is beyond the rule list.
                parseRules.set(columnToReset, rule);
                setColumnParseRules(parseRules);
                // Now put the blocks in the cache
                for (TextSpreadsheetDataSection newBlock : newBlocks) {
                    updateBlockCache(newBlock);
                }
                fCachedSelectedRowIntervals.clear();
                fCachedSelectedColumnIntervals.clear();
                fireWorksheetCachedDataListeners(new EventObject(TextFileTableModel.this));  
            }
        };
        worker.start();
    }

    /**
     * A request for a block of text file data, which is read with the text parser and parsed
     * with the column parse rules.
     * 
     */
    public static class MatlabTextFileUpdateRequest extends MatlabUpdateRequest {

        /**
        * The iTextParser representing the instance of a Matlab TextscanTextParser.
        * I.e. the metadata for the text file.
        */
        TextscanTextParser iTextParser;

        /**
         * The target data type
         */
        ImportClient.TargetType iTargetType;
        
        /**
         * Constructor.
         *
         * @param par TextParser object
         * @param cd column metadata
         * @param rules worksheet rules
         * @param startRow start row
         * @param endRow end row
         * @param startCol start column
         * @param endCol end column
         */
        public MatlabTextFileUpdateRequest(TextscanTextParser par, AbstractColumnMetaData cd, List<WorksheetRule> rules, int startRow, int endRow,
                int startCol, int endCol) {
            iStartRow = startRow;
            iEndRow = endRow;
            iStartCol = startCol;
            iEndCol = endCol;
            iRules = rules;
            iColumnMetaData = cd;
            iTextParser = par;
        }

        void setTargetType(ImportClient.TargetType targetType) {
            iTargetType = targetType;
        }
        
        /**
         * Applies the parse rule to the given column
         * @param rawTextData the raw text data in with column-major order
         * @param numericData the double data in column-major order
         * @param datetimeData the datetime string in column-major order
         * @param numRows the number of rows in each column
         * @param columnIndex the index of the column to apply the rule to
         * @param rule the parse rule
         */
        public static void parseColumn(Object[] rawTextData, double[] numericData, String[] datetimeData, int numRows, int columnIndex, WorksheetRule rule) {

            // Parse the column
            Object[] rawColumn = Arrays.copyOfRange(rawTextData, columnIndex * numRows, (columnIndex + 1) * numRows);
            Object[] results;
            try {
                // Runs the rule's MATLAB apply function with two outputs: the parsed column and a
                // mask of replaced cells. On any failure the column stays unparsed, with NaN and
                // "" already in place.
                results = (Object[]) Matlab.mtFeval("feval", new Object[] { rule.getStringApplyFcn(), rule, null, rawColumn}, 2);
            } catch (Exception e) {
                return;
            }
            // Replace the data. results[0] is of type double[] or String[]
            double[] parsedColumnDouble = null;
            String[] parsedColumnString = null;
            
            // Only a double[] or String[] result is applied. Any other type leaves the column as
            // it is.
            if (results[0] instanceof double[]) {
                parsedColumnDouble = (double[]) results[0];
            } else if (results[0] instanceof String[]) {
                parsedColumnString = (String[]) results[0];
            } else {
                return;
            }
            // Without a boolean mask nothing is written back, even if parsing succeeded.
            if (results[1] instanceof boolean[]) {
                updateRawDataWithReplaceVals(rawTextData, numericData, datetimeData, numRows, columnIndex, parsedColumnDouble, parsedColumnString, (boolean[])results[1]);
            }
        }

        protected TextSpreadsheetDataSection reparse(TextSpreadsheetDataSection cachedBlock, int columnToSearch, ParseRule rule) {

            int adjustedStartRow = iStartRow - 1;
            int adjustedEndRow = iEndRow - 1;
            int adjustedStartCol = iStartCol - 1;
            int adjustedEndCol = iEndCol - 1;

            int numRows = (adjustedEndRow - adjustedStartRow + 1);
           
            List<List<String>> columnData = iTextParser.read(adjustedStartRow, adjustedEndRow, columnToSearch, columnToSearch);

            // Trims the end row to the rows actually read so the arrays below are no longer than
            // the data. numRows keeps the untrimmed height, and that untrimmed height is the
            // stride used in the copy loop further down.
            adjustedEndRow = (adjustedEndRow > columnData.size() + adjustedStartRow - 1) ? columnData.size() + adjustedStartRow - 1
                    : adjustedEndRow;

            Object[] rawTextData = new Object[adjustedEndRow - adjustedStartRow + 1];
            double[] numericData = new double[adjustedEndRow - adjustedStartRow + 1];
            Arrays.fill(numericData, Double.NaN);
            String[] datetimeData = new String[adjustedEndRow - adjustedStartRow + 1];
            Arrays.fill(datetimeData, "");
            for (int i = adjustedStartRow; i <= adjustedEndRow; i++) {
                List<String> rowStr = columnData.get(i - adjustedStartRow);
                if (!rowStr.isEmpty()) {
                    // important to set the number at the beginning again, because textscan will remove all empty lines, so if we just read them in order
                    // and assume that other columns may have empty values at this location, this will result in a problem when the last row ends up
                    // being an empty line that has been removed, and when we parse the last row
                    rawTextData[i - adjustedStartRow] = rowStr.get(0); // Retrive only the values that actually matter for this
                }
            }

            List<Integer> cellArrayColumnIndices = new ArrayList<Integer>(); // reset and calculate it again no matter what just in case parse rules are changed (that can change the output data type)

            List<Integer> datetimeColumnIndices = new ArrayList<Integer>(); // reset and calculate it again no matter what just in case parse rules are changed (that can change the output data type)

            // set the rule for the given columnToSearch
            for (int i = adjustedStartCol; i <= adjustedEndCol; i++) {
                WorksheetRule columnRule = null;
                if (i == columnToSearch) {
                    columnRule = rule;
                }  else if (i < ((TextscanTextParser.ColumnMetaData)iColumnMetaData).getParseRules(iTargetType).size()) {
                    columnRule = ((TextscanTextParser.ColumnMetaData)iColumnMetaData).getParseRules(iTargetType).get(i);
                }
                if((columnRule == null || columnRule instanceof CategoricalParsingRule) && (iTargetType == ImportClient.TargetType.COLUMNVECTORS || iTargetType == ImportClient.TargetType.CELLARRAY || iTargetType == ImportClient.TargetType.DATASET || iTargetType == ImportClient.TargetType.TABLE || iTargetType == ImportClient.TargetType.STRINGARRAY)) {
                    cellArrayColumnIndices.add(i - adjustedStartCol);
                } else if (columnRule instanceof DateParsingRule){
                    // Datetime indices are absolute column numbers, while cell-array indices are
                    // relative to the block start. mtFeval uses the same mix, so both lists go to
                    // getRuleResults in the form it receives from either path.
                    datetimeColumnIndices.add(i);
                }
            }

            if (rule != null) {
                // It makes more sense to pass in the decimal separator while creating the rules to be applied,
                // but that makes the decimal separator dependent on LC_PREFS.
                rule.setDecimalSeparator(iTextParser.getDecimalSeparator());
                // The reparsed arrays hold just one column, so the rule is applied at column index
                // 0 and not at columnToSearch.
                parseColumn(rawTextData, numericData, datetimeData, numRows, 0, rule);
            }
            
            // Copy the cached block's data arrays (shallow copies).
            Object[] newRawData = Arrays.copyOf(cachedBlock.getUnPostProcessedRawData(), cachedBlock.getUnPostProcessedRawData().length);
            double[] newNumericData = Arrays.copyOf(cachedBlock.getNumericData(), cachedBlock.getNumericData().length);
            String[] newDatetimeData = Arrays.copyOf(cachedBlock.getDatetimeData(), cachedBlock.getDatetimeData().length);
            String[] newDisplayedData = Arrays.copyOf(cachedBlock.getDisplayedData(), cachedBlock.getDisplayedData().length);
            
            for (int i = adjustedStartRow; i <= adjustedEndRow; i++) {
                // Writes the reparsed single column back into copies of the cached block's
                // column-major arrays, using numRows as the stride. The index assumes this request
                // covers the same rows and columns as cachedBlock, which is how reset() builds it.
                newRawData[(i - cachedBlock.getStartRow()) + numRows * (columnToSearch - cachedBlock.getStartColumn())] = rawTextData[i - adjustedStartRow];
                newNumericData[(i - cachedBlock.getStartRow()) + numRows * (columnToSearch - cachedBlock.getStartColumn())] = numericData[i - adjustedStartRow];
                newDatetimeData[(i - cachedBlock.getStartRow()) + numRows * (columnToSearch - cachedBlock.getStartColumn())] = datetimeData[i - adjustedStartRow];
            }

            Pair<Class[], Object[]> results = AbstractFileTableModel.getRuleResults(newRawData, newNumericData, newDatetimeData, iRules, iEndRow-iStartRow + 1, cellArrayColumnIndices, datetimeColumnIndices);
            Class[] classes = results.getFirst();
            Object[] processedData = results.getSecond();
            return new TextSpreadsheetDataSection(iStartRow - 1, iStartCol - 1, iEndRow - 1, iEndCol - 1, newDisplayedData, newRawData,
                    newNumericData, newDatetimeData, classes, processedData);
        }

        /**
         * Reads the requested block through the text parser, builds the column metadata if it is
         * missing or invalid, and applies the column parse rules to the block.
         *
         * @return The parsed data section for the requested block
         */
        @Override
        protected SpreadsheetDataSection mtFeval(){

            int startCol = iStartCol - 1;
            int endCol = iEndCol - 1;
            int startRow = iStartRow - 1;
            int endRow = iEndRow - 1;
            int numRows = (endRow - startRow + 1);
            
            Object[] rawTextData = new Object[(endRow - startRow + 1) * (endCol - startCol + 1)];
            double[] numericData = new double[(endRow - startRow + 1) * (endCol - startCol + 1)];
            Arrays.fill(numericData, Double.NaN);
            String[] datetimeData = new String[(endRow - startRow + 1) * (endCol - startCol + 1)];
            Arrays.fill(datetimeData, "");
            String[] displayedData = new String[(endRow - startRow + 1) * (endCol - startCol + 1)];
            
            List<List<String>> columnData = iTextParser.read(startRow, endRow, startCol, endCol);

            // Caps the row loop at the rows the parser returned: with startRow 0, endRow 99 and 40
            // rows read, i stops at 39, and the missing rows stay null in rawTextData and
            // displayedData, NaN in numericData and "" in datetimeData.
            for (int i = startRow; i <= ( (endRow>columnData.size() + startRow -1) ? columnData.size() + startRow-1 :  endRow); i++) {
                List<String> rowStr = columnData.get(i - startRow);
                // Caps the column loop at the cells in this row, because a short row returns fewer
                // strings than the requested span. With startCol 2, endCol 9 and 3 strings, j runs
                // 2..4.
                int maxColLen = (endCol <= startCol+rowStr.size()-1) ? endCol : startCol+rowStr.size()-1;
                for (int j = startCol; j <= maxColLen; j++) {
                    // The flat arrays are column-major: the cell (i, j) sits at numRows * (j -
                    // startCol) + (i - startRow). For 100 rows, cell (5, 3) of a block starting at
                    // (0, 0) is index 305.
                    rawTextData[numRows * (j - startCol) + i - startRow] = rowStr.get(j - startCol); // Retrive only the values that actually matter for this
                    displayedData[numRows * (j - startCol) + i - startRow] = rowStr.get(j - startCol); // Retrive only the values that actually matter for this
                }
            }

            // A new or rebuilt metadata object is kept only on this request. makeCallToMatlab
            // copies it into the model when the model's copy is missing or invalid.
            if (iColumnMetaData == null) {
                /*
                 * This case is executed the first time the text file is read in.
                 */
                iColumnMetaData = new TextscanTextParser.ColumnMetaData(iTextParser, iTargetType);
            } else if (!iColumnMetaData.isValid()) {
                /*
                 * The column metadata is no longer valid, so it is rebuilt keeping the current
                 * header row.
                 */
                int index = iColumnMetaData.getHeaderRow();
                iColumnMetaData = new TextscanTextParser.ColumnMetaData(iTextParser, index, iTargetType);
            }

            List<Integer> cellArrayColumnIndices = new ArrayList<Integer>();
            List<Integer> datetimeColumnIndices = new ArrayList<Integer>();
            
            /**
             * Retrieve the parse rules from the column metadata during textscan. Explicitly make a "reference"
             * to the element for clarity.
             */
            List<? extends WorksheetRule> parseRules = ((TextscanTextParser.ColumnMetaData)iColumnMetaData).getParseRules(iTargetType);
            // iColumnMetaData.getParseRules() doesn't return correct number of parseRules in the cell and table types, so we need to 
            // hold onto last parseRule and put that parseRule in the columns for which we don't have parseRules.
            
            for (int i = startCol; i <= endCol; i++) {
                WorksheetRule pr;
                if(i < parseRules.size()){
                    pr = parseRules.get(i);
                }else{
                    // Columns past the end of the rule list reuse the last rule. This throws if
                    // the list is empty.
                    pr = parseRules.get(parseRules.size() - 1);
                }
                if (pr == null || (pr instanceof CategoricalParsingRule)) {
                    // Unparsed or categorical columns are left as raw text for these target types.
                    // For other types, such as a matrix, they are neither parsed nor marked as
                    // cell columns.
                    if(iTargetType == ImportClient.TargetType.COLUMNVECTORS || iTargetType == ImportClient.TargetType.CELLARRAY || iTargetType == ImportClient.TargetType.DATASET || iTargetType == ImportClient.TargetType.TABLE || iTargetType == ImportClient.TargetType.STRINGARRAY)
                        cellArrayColumnIndices.add(i - startCol);
                } else {
                    if (pr instanceof ParseRule) {
                        ((ParseRule) pr).setDecimalSeparator(iTextParser.getDecimalSeparator());
                    }
                    if (pr instanceof DateParsingRule) {
                        datetimeColumnIndices.add(i);
                    }
                    parseColumn(rawTextData, numericData, datetimeData, numRows, i - startCol, pr);
                }
            }

            Pair<Class[], Object[]> results = AbstractFileTableModel.getRuleResults(rawTextData, numericData, datetimeData, iRules, iEndRow-iStartRow + 1, cellArrayColumnIndices, datetimeColumnIndices);
            Class[] classes = results.getFirst();
            Object[] processedData = results.getSecond();
            return new TextSpreadsheetDataSection(iStartRow - 1, iStartCol - 1, iEndRow - 1, iEndCol - 1, displayedData, rawTextData,
                    numericData, datetimeData, classes, processedData);
        }
    }

    private static void updateRawDataWithReplaceVals(Object[] rawTextData, double[] numericData, String[] datetimeData, int numRows, int columnIndex, 
            double[] parsedColumnDouble, String[] parsedColumnString, boolean[] replaceMask) {
        // Only masked cells are overwritten. A double result goes to both raw and numeric data,
        // and a string result to both raw and datetime data. The length check stops a mask longer
        // than the block from writing past the end of the arrays.
        for (int i = 0; i < replaceMask.length; i++) {
            int index = numRows * columnIndex + i;
            // index grows with i, so once it passes rawTextData.length every later masked cell is
            // skipped too.
            if (replaceMask[i] && index < rawTextData.length) {
                if (parsedColumnDouble != null) {
                    rawTextData[index] = parsedColumnDouble[i];
                    numericData[index] = parsedColumnDouble[i];
                } else if (parsedColumnString != null){
                    rawTextData[index] = parsedColumnString[i];
                    datetimeData[index] = parsedColumnString[i];
                }
            }
        }
    }
}
