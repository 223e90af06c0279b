/*
 * Turns the spreadsheet import UI state into MATLAB source text, either as a script or as a
 * function, and appends every piece to a shared GeneratedCode buffer. Both entry points run the
 * same pipeline: a header, the xlsread calls, cleanup that splits the raw cell data into numeric,
 * text and date parts, the code of each active worksheet rule, conversion of the raw cells to a
 * numeric matrix, and finally allocation into the chosen output variables. The steps share state
 * through GeneratedCode names (intermediate matrix, raw cell array, cell vectors, date array,
 * exclusion indices) and through static column positions on WorksheetRule. Later steps read what
 * earlier ones set, so the call order matters.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.mlwidgets.importtool.SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType;
import com.mathworks.widgets.text.matlab.comment.CommentWrappingPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Generates code for the Spreadsheet Import Tool.
 */
public class SpreadsheetCodeFactory extends ImportCodeFactory {
    
    /**
     * Generates the MATLAB code in script format. All code is added to the GeneratedCode object passed into this method.
     * @param code The GeneratedCode object to house the generated code.
     * @param cs SpreadsheetImportUIState storing all necessary information for generating the code.
     */
    public static void generateScript(GeneratedCode code, SpreadsheetImportUIState cs) {
        // The header is written first. The intermediate matrix name is chosen next, because
        // generateMatlabContentCode and the allocation step both read it back from code.
        generateMatlabScriptCommentHeader(code, cs);
        String tempName = null;
        
        // For matrix, cell and string outputs, the intermediate is the output variable itself. The
        // allocation step then sees equal names and skips a self-assignment.
        if(cs.isMatrix() || cs.isCellArray() || cs.isStringArray()) {  // Matrix, cell array and string array
            tempName = cs.getGlobalVariableName();
        } else if(cs.isDataset() || cs.isTable()) { 
            // A dataset or table is built column by column afterwards. The intermediate therefore
            // gets its own name: the single column's name, or the base "data", passed to
            // generateUnequalVarNames together with the output name.
            String[] selectedColumnNames = cs.getSelectedColumnNames();
            if(selectedColumnNames.length == 1) {
                tempName = code.generateUnequalVarNames(selectedColumnNames[0], new String[]{cs.getGlobalVariableName()});
            } else { 
                tempName = code.generateUnequalVarNames("data", new String[]{cs.getGlobalVariableName()});
            }
        } else if(cs.isColumnVectors()) {
            String[] selectedColumnNames = cs.getSelectedColumnNames();
            // With one column vector, the intermediate takes that column's name.
            // generateColumnVariableAllocation checks for exactly this equality, together with a
            // single numeric column, and then emits no allocation code.
            if ( selectedColumnNames.length == 1 ) {
                tempName = selectedColumnNames[0];
            } else { 
                if (cs.isColumnVectors()) { // Multiple column vector variable
                    tempName = code.generateUnequalVarNames("data", selectedColumnNames);
                } else {
                    tempName = code.generateUnequalVarNames("data", new String[]{cs.getGlobalVariableName()});
                }

            } 
        }
        // This must run before generateMatlabContentCode, which uses the intermediate name as the
        // direct-read target or as the raw cell array name.
        code.setIntermediateImportDataMatrix(tempName);
        
        // Passing true lets script-only features take effect in the content code: row-exclusion
        // NaN handling, chained column exclusions and whole-sheet range checks.
        generateMatlabContentCode(code, cs, true);
        code.addCode("\n");
        generateScriptAllocation(code, cs);
        
        // The clear block is emitted only when GeneratedCode reports temporaries, and it goes
        // after every other piece of code so those temporaries are still available while the
        // outputs are built.
        if (code.hasVariablesToClear()) {
            code.addCode("%% ");
            code.addCode(ImportToolUtils.getResourceString("codeGen.clearvars"));
            code.addCode("\n");
            code.addClearCode();
        }
    } 
        
    /**
     * Generates the MATLAB code in function format. All code is added to the GeneratedCode object passed into this method.
     * @param code The GeneratedCode object to house the generated code.
     * @param cs SpreadsheetImportUIState storing all necessary information for generating the code.
     * @param functionName Name of the generated function.
     */
    public static void generateFunction(GeneratedCode code, SpreadsheetImportUIState cs, String functionName) {
        // The function variant writes a signature and help text, default-argument handling and the
        // read/cleanup code, then the output assignment. Its output names are fixed ("datasetout",
        // "tableout") and must match the names written by generateMatlabFunctionHeader.
        generateMatlabFunctionHeader(code, cs, functionName);
        generateMatlabFunctionInputHandler(code, cs);
        generateMatlabContentCode(code, cs, false);
        code.addCode("\n");
        
        // Column vectors use the validated names here, the same list the header uses for the
        // output argument list, so each assignment targets a declared output.
        if (cs.isColumnVectors()) {
            generateColumnVariableAllocation(cs.getValidatedSelectedColumnNames(), cs, code, false);
        } else if (cs.isDataset()) {
            generateDatasetVariableAllocation("datasetout", cs.getSelectedColumnNames(), cs, code, false);
        } else if (cs.isTable()) {
            generateTableVariableAllocation("tableout", cs.getSelectedColumnNames(), cs, code, false);
        } else if (cs.isStringArray()) {
            // The string conversion turns missing cells into <missing>. The second statement
            // replaces those with empty strings, so blank cells become "" instead of missing
            // values.
            code.addCode(String.format("%1$s = string(%1$s);%n", code.getRawCellArray()));
            code.addCode(String.format("%1$s(ismissing(%1$s)) = '';%n", code.getRawCellArray()));
        } else if (cs.isCellArray() && !cs.isTextTypeChar()) {
            // When text is not char, each char cell is replaced by a string scalar. UniformOutput
            // false keeps the result a cell array, so mixed numeric and text cells can live side
            // by side.
            code.addCode(String.format("idx = cellfun(@ischar, %1$s);%n", code.getRawCellArray()));
            code.addNewVariableName("idx");
            code.addCode(String.format("%1$s(idx) = cellfun(@(x) string(x), %1$s(idx), 'UniformOutput', false);%n%n", code.getRawCellArray())); 
        } 
    }
    
    /**
     * Generates the script code that takes the intermediate matrix data and allocate them to variables depending on
     * the output type.
     * @param code GeneratedCode object.
     * @param cs SpreadsheetImportUIState containing the import information.
     */
    public static void generateScriptAllocation(GeneratedCode code, SpreadsheetImportUIState cs) {
        // This is the script counterpart of the allocation in generateFunction. It writes into the
        // user's chosen global variable name instead of fixed function output names.
        String globalVarName = cs.getGlobalVariableName();
        
        if( cs.isCellArray() ) {
            // idx is registered through addNewVariableName before it is used. It marks char cells
            // only, so numeric cells in the same cell array are left untouched.
            if(!cs.isTextTypeChar()){
                code.addCode(String.format("idx = cellfun(@ischar, %1$s);%n", globalVarName));
                code.addNewVariableName("idx");
                code.addCode(String.format("%1$s(idx) = cellfun(@(x) string(x), %1$s(idx), 'UniformOutput', false);%n%n", globalVarName));
            }
            code.addOutputVariableName(globalVarName);
            // For cell arrays and matrices generateScript made the intermediate equal to the
            // global name, so normally no copy is emitted. The copy is written only when the two
            // names differ.
            if (!globalVarName.equals(code.getIntermediateImportDataMatrix())) {                
                code.addCode(String.format("%1$s = %2$s;%n%n", globalVarName, code.getIntermediateImportDataMatrix()));                
            }   
        } else if (cs.isMatrix()){ //Matrix
            code.addOutputVariableName(globalVarName);
            if (!globalVarName.equals(code.getIntermediateImportDataMatrix())) {                
                code.addCode(String.format("%1$s = %2$s;%n%n", globalVarName, code.getIntermediateImportDataMatrix()));               
            }
        } else if (cs.isColumnVectors()){ 
            // Scripts pass the raw selected names, while the function path passes the validated
            // names.
            generateColumnVariableAllocation(cs.getSelectedColumnNames(),cs, code, true);
        } else if (cs.isDataset()) { //dataset
            generateDatasetVariableAllocation(cs.getGlobalVariableName(), cs.getSelectedColumnNames(), cs, code, true);
        } else if (cs.isTable()) { //table
            generateTableVariableAllocation(cs.getGlobalVariableName(), cs.getSelectedColumnNames(), cs, code, true);
        } else if (cs.isStringArray()) { //string
            code.addOutputVariableName(globalVarName);
            // The string array was read under the global name, because generateScript set it as
            // the intermediate and the content code used that as the raw name. The conversion can
            // therefore work in place.
            code.addCode(String.format("%1$s = string(%1$s);%n", globalVarName));
            code.addCode(String.format("%1$s(ismissing(%1$s)) = '';%n", globalVarName));
            
        }
    } 
    
    /**
     * Returns the column indices for all the columns with a given target type.
     * 
     * @return the element is -1 if the column does not have the corresponding target type. The column
     *         indices for a corresponding target type is non-negative; Numeric, Cell, Datetime
     */
    private static List<Integer>[] getSpreadsheetColumnTargetLists(SpreadsheetImportUIState cs) {
        // Builds three parallel lists, one slot per selected column. Each slot holds that column's
        // 0-based rank among columns of the same kind, or -1. Any type other than NUMERIC_ARRAY or
        // DATETIME_ARRAY counts as text/cell. The ranks give the column number inside the
        // intermediate matrix, the cell vectors or the date array.
        List<SpreadsheetColumnTargetType> columnTargetTypes = cs.getSelectedColumnTargetTypes();
       
        List<Integer> numericColumnPositions = new ArrayList<Integer>();
        List<Integer> textColumnPositions = new ArrayList<Integer>();
        List<Integer> datetimeColumnPositions = new ArrayList<Integer>();

        Integer[] defaultNumericArray = new Integer[cs.getSelectedColumnCount()];
        Integer[] defaultTextArray = new Integer[cs.getSelectedColumnCount()];
        Integer[] defaultDatetimeArray = new Integer[cs.getSelectedColumnCount()];
        Arrays.fill(defaultNumericArray, -1);
        Arrays.fill(defaultTextArray, -1);
        Arrays.fill(defaultDatetimeArray, -1);

        // Arrays.asList makes fixed-size lists backed by the -1 arrays, so set works but add would
        // throw. The list size is getSelectedColumnCount(), so the target-type list must not be
        // longer than that.
        List<Integer> numericColumnIndices = Arrays.asList(defaultNumericArray);
        List<Integer> cellColumnIndices = Arrays.asList(defaultTextArray);
        List<Integer> datetimeColumnIndices = Arrays.asList(defaultDatetimeArray);

        int position = 0;
        // The first pass only records which selected positions belong to each kind. The second set
        // of loops turns each kind's position list into ranks.
        for (SpreadsheetColumnTargetType columnTargetType : columnTargetTypes) {
            if (columnTargetType == SpreadsheetColumnTargetType.NUMERIC_ARRAY) {
                numericColumnPositions.add(position);
            } else if (columnTargetType == SpreadsheetColumnTargetType.DATETIME_ARRAY) {
                datetimeColumnPositions.add(position);
            } else {
                textColumnPositions.add(position);
            }
            position++;
        }
        // For example, types [NUMERIC, CELL, NUMERIC, DATETIME] give numeric ranks [0,-1,1,-1],
        // cell ranks [-1,0,-1,-1] and datetime ranks [-1,-1,-1,0].
        for (int i = 0; i < numericColumnPositions.size(); i++) {
            position = numericColumnPositions.get(i);
            numericColumnIndices.set(position, i);
        }
        for (int i = 0; i < textColumnPositions.size(); i++) {
            position = textColumnPositions.get(i);
            cellColumnIndices.set(position, i);
        }
        for (int i = 0; i < datetimeColumnPositions.size(); i++) {
            position = datetimeColumnPositions.get(i);
            datetimeColumnIndices.set(position, i);
        }
        // The raw array is returned in a fixed order: index 0 numeric, 1 cell/text, 2 datetime.
        // Callers read the entries by these indices.
        return new List[] { numericColumnIndices, cellColumnIndices, datetimeColumnIndices };
    }

    /**
     * Generates header comment for Matlab script code.
     * 
     * @param code GeneratedCode object to store generated code.
     * @param cs SpreadsheetImportUIState containing spreadsheet information.
     */
    static void generateMatlabScriptCommentHeader(GeneratedCode code, SpreadsheetImportUIState cs) {
        // Writes a MATLAB cell-mode header ("%%") followed by comment lines with the workbook
        // path, the sheet and a timestamp. Every line starts with "%" so the block stays a
        // comment.
        code.addCode("%% ");
        code.addCode(ImportToolUtils.getResourceString("codeGen.scriptcellheader"));
        code.addCode("\n");
        code.addCode(ImportToolUtils.getResourceString("codeGen.scriptheading"));
        code.addCode("\n");
        
        code.addCode("%\n");
        code.addCode("%    ");
        code.addCode(ImportToolUtils.getResourceString("codeGen.workbook"));
        code.addCode(": ");
        // Doubling single quotes matches the escaping used for MATLAB string literals elsewhere in
        // this class. The sheet name on this path is written as is.
        code.addCode(cs.getFile().getPath().replaceAll("'", "''"));
        code.addCode("\n");
        code.addCode("%    ");
        code.addCode(ImportToolUtils.getResourceString("codeGen.worksheet"));
        code.addCode(": ");
        code.addCode(cs.getSheetName());
        code.addCode("\n");
        code.addCode("%\n");
        code.addCode("% ");
        code.addCode(ImportToolUtils.getResourceString("codeGen.extendcommentline"));
        code.addCode("\n");
        code.addCode(getTimeStampComment());
        code.addCode("\n");
    }
    
    /**
     * Generates the importing code based on code generation rules. The generated code will be stored in the
     * GeneratedCode object passed into this method.
     * @param code The GeneratedCode object to house the generated code.
     * @param cs The SpreadsheetImportUIState storing all necessary information for generating the code.
     * @param isScript Boolean indicating whether code generated to be inlined is for a main script.
     */
    private static void generateMatlabContentCode(GeneratedCode code, SpreadsheetImportUIState cs, boolean isScript) {
        // First gathers flags and column positions from the UI state. Then it emits the read, the
        // NaN cleanup and the slicing of raw into cell, numeric and date parts, then rule code,
        // then the conversion to a matrix. Each later block relies on the variable names and
        // column layout left by the one before.
        boolean hasDateColumns = false;
        boolean needsNaNConversion = false;
        boolean hasRowExcluding = false;
        List<WorksheetRule> activeRules = new ArrayList<WorksheetRule>();
        int numColumnExclusionRules = 0;
        
        List<SpreadsheetColumnTargetType> columnTargetTypes = cs.getSelectedColumnTargetTypes();
        for (int i=0;i<columnTargetTypes.size();i++) {
            SpreadsheetColumnTargetType columnTargetType = columnTargetTypes.get(i);
            // One datetime column is enough to need the date output of xlsread, so the scan stops
            // at the first one.
            if (columnTargetType.isDatetimeArray()) {
                hasDateColumns = true;
                break;
            }
        }
        
        // Every active rule is kept in order for code generation. Row and column exclusion are
        // tracked only for scripts; in the function path both flags stay at their defaults.
        if (cs.getActiveRules() != null) {
            for (WorksheetRule rule : cs.getActiveRules()) {
                activeRules.add(rule);
                if (rule.codeGenNeedsNaNConvert()) {
                    needsNaNConversion = true;
                }
                if (isScript && rule.isRowExcludeType()) {
                    hasRowExcluding = true;
                }
                if (isScript && rule.isColumnExcludeType()) {
                    numColumnExclusionRules++;
                }
            }
        }
        
        //Find positions of different column types
        List<Integer> cellColumnPositions = new ArrayList<Integer>();
        List<Integer> numericColumnPositions = new ArrayList<Integer>();
        List<Integer> datetimeColumnPositions = new ArrayList<Integer>();
        List<Integer> textColumnPositions = new ArrayList<Integer>();
        List<Integer> categoricalColumnPositions = new ArrayList<Integer>();

        //column vectors
        if (cs.isColumnVectors() || cs.isDataset() || cs.isTable()) {
            cellColumnPositions = getSelectedCellColumnVectorPositions(cs);
            numericColumnPositions = getSelectedNumericColumnVectorPositions(cs);
            datetimeColumnPositions = getSelectedDatetimeColumnVectorPositions(cs);
            textColumnPositions = getSelectedTextColumnVectorPositions(cs);
            categoricalColumnPositions = getSelectedCategoricalColumnVectorPositions(cs);            
        }
        
        boolean doDirectRead = false;
        String directReadName = null;
        
        // WorksheetRule keeps these positions in static state, and the rules read it in
        // generateMatlabCode further down. Setting them here, before the rule loop, is therefore
        // required.
        WorksheetRule.setColumnVectorPositions(datetimeColumnPositions, numericColumnPositions);
        // This is true when every selected column is a datetime column.
        WorksheetRule.setOnlyDatetimesSelected(cs.getSelectedColumnCount() == datetimeColumnPositions.size());
                
        boolean hasCellPositions = (!cellColumnPositions.isEmpty());
        String rawName;
        
        // Cell and string outputs keep the raw cells as the result, so the raw array gets the
        // intermediate name and no later conversion to a matrix is needed.
        if (cs.isCellArray() || cs.isStringArray()) {
            //CELL / STRING
            rawName = code.getIntermediateImportDataMatrix();
            code.setRawCellArray(rawName);
            
            if (isScript) {
                generateXLSReadScriptCode(code, cs, null, rawName, hasDateColumns?code.getDateArray():null);
            } else {
                generateXLSReadFunctionCode(code, cs, null, rawName, hasDateColumns?code.getDateArray():null);
            }
        } else {
            // Text-like columns force a raw cell read, because a numeric-only read would drop
            // their content.
            boolean hasTextLikeColumns = (cs.isColumnVectors() || cs.isDataset() || cs.isTable()) && (hasCellPositions || !textColumnPositions.isEmpty()|| !categoricalColumnPositions.isEmpty());
            
            rawName = code.getRawCellArray();
            
            String[][] ranges = cs.getRangeArray();
            // Read the data matrix directly only if there are no rules, no cell, text, categorical or datetime
            // columns and, for scripts, the range selection is the whole sheet.
            if (activeRules.isEmpty() && !hasTextLikeColumns && datetimeColumnPositions.isEmpty() && (!isScript || (ranges != null && ranges.length == 1 && ranges[0].length == 1 && isRangeEntireTable(ranges[0][0], cs)))) {
                // A direct read produces the numeric matrix in one call. This needs no rules and
                // no text or date columns, and for scripts a single range covering the whole
                // table; for example, a 1x1 range array whose only entry spans the full sheet
                // dimensions. In the function path the range test is skipped.
                doDirectRead = true;
            }
            
            // Setting rawName to null tells the read generators to emit a plain "M =
            // xlsread(...)". It also disables every later statement that needs a raw cell array.
            if (doDirectRead) {
                //Direct reading.
                directReadName = code.getIntermediateImportDataMatrix();
                rawName = null;
            }
            
            if (isScript) {
                generateXLSReadScriptCode(code, cs, directReadName, rawName, datetimeColumnPositions.isEmpty()?null:code.getDateArray());
            } else {
                generateXLSReadFunctionCode(code, cs, directReadName, rawName, datetimeColumnPositions.isEmpty()?null:code.getDateArray()); 
            }
        }
            
        //Tracks whether the NaN replacement code has already been generated.
        boolean replaceNaNsGenerated = false;
        // Cells that xlsread returns as NaN become '' whenever text columns are present, the
        // output is a cell array, a rule asks for it, or scripts exclude rows. In each of these
        // cases text handling would otherwise see numeric NaN.
        if (hasCellPositions || cs.isCellArray() || (needsNaNConversion && null != rawName) || hasRowExcluding) {  
            replaceNaNsGenerated = true;
            generateReplaceNaNsWithEmpty(code, rawName);
        }
        boolean hasDatetimePositions = !datetimeColumnPositions.isEmpty();
        
        boolean hasTextColumns = !textColumnPositions.isEmpty();   
        if (hasTextColumns) {
            // Text and categorical columns are sliced out of raw together with cell columns. The
            // hasCellPositions flag above still reflects only CELL_ARRAY columns.
            cellColumnPositions.addAll(textColumnPositions);
        }
        
        boolean hasCategoricalColumns = !categoricalColumnPositions.isEmpty();   
        if (hasCategoricalColumns) {
            cellColumnPositions.addAll(categoricalColumnPositions);
        }
        
        // Sorting makes the cell-vector column order follow sheet order, which is the order of the
        // ranks from getSpreadsheetColumnTargetLists. Rank k then addresses column k+1 of the cell
        // vectors.
        Collections.sort(cellColumnPositions);
        // Despite its name, this is true when any cell, text or categorical column exists, even
        // alongside numeric columns.
        boolean onlyCellColumns = hasCellPositions || hasTextColumns || hasCategoricalColumns;
        // When scripts exclude rows, the date array gets the same NaN-to-empty treatment as raw.
        if (hasRowExcluding && hasDatetimePositions) {
            replaceNaNsGenerated = true;
            generateReplaceNaNsWithEmpty(code, code.getDateArray());
        }
        
        if (cs.isColumnVectors() || cs.isDataset() || cs.isTable()) {
            // Text-like columns without dates. The NaN replacement is added here only if it was
            // not already emitted and a rule needs it for numeric columns.
            if (onlyCellColumns && datetimeColumnPositions.isEmpty()) {//cell only                
                if (!replaceNaNsGenerated && needsNaNConversion && !numericColumnPositions.isEmpty() && null != rawName) {
                    //don't generate the NaN replacement if rule doesn't have NaNs
                    generateReplaceNaNsWithEmpty(code, rawName);
                }
                if(null != rawName) {
                    // With a CELL_ARRAY column present, the cell vectors stay a cell array.
                    // Otherwise they become a string array with missing entries set to ''. The
                    // wrappers in the allocation methods check the same condition.
                    if (checkAnyCellColumns(cs.getSelectedColumnTargetTypes())) {
                        code.addCode(String.format("%1$s = %2$s(:,%3$s);%n", code.getCellVectors(), code.getRawCellArray(), GeneratedCode.createMatlabIntegerArrayString(cellColumnPositions, 1)));                                
                    } else {
                        code.addCode(String.format("%1$s = string(%2$s(:,%3$s));%n", code.getCellVectors(), code.getRawCellArray(), GeneratedCode.createMatlabIntegerArrayString(cellColumnPositions, 1)));                                
                        code.addCode(String.format("%1$s(ismissing(%1$s)) = '';%n", code.getCellVectors()));
                    }
                    // After the text-like columns are copied out, raw is trimmed to the numeric
                    // columns so the later reshape yields only numeric data. Numeric rank k then
                    // matches column k+1.
                    if (!numericColumnPositions.isEmpty()) {
                        // keep only the numeric columns in the raw data
                        code.addCode(String.format("%1$s = %1$s(:,%2$s);%n", code.getRawCellArray(),GeneratedCode.createMatlabIntegerArrayString(numericColumnPositions, 1)));
                    }
                } 
                // take numerical columns from date array
                if (hasDateColumns && ! numericColumnPositions.isEmpty()) {
                        // The date array is cut to the numeric positions so it keeps the same
                        // column layout as the trimmed raw array.
                        code.addCode(String.format("%1$s = %1$s(:,%2$s);%n", code.getDateArray(),GeneratedCode.createMatlabIntegerArrayString(numericColumnPositions, 1)));
                }
                                    
            } else if (!onlyCellColumns && hasDatetimePositions) { //datetime only
                // Datetime columns with no text: raw keeps the numeric columns and the date array
                // keeps the datetime columns, each in selection order.
                if (!numericColumnPositions.isEmpty()){
                    code.addCode(String.format("%1$s = %1$s(:,%2$s);%n", code.getRawCellArray(),GeneratedCode.createMatlabIntegerArrayString(numericColumnPositions, 1)));                 
                }
                code.addCode(String.format("%1$s = %1$s(:,%2$s);%n", code.getDateArray(), GeneratedCode.createMatlabIntegerArrayString(datetimeColumnPositions, 1)));
            } else if (onlyCellColumns && hasDatetimePositions) { //cell and datetime
                // Mixed text and dates. Here the cell vectors are always converted to string,
                // unlike the cell-only path.
                if (!replaceNaNsGenerated && needsNaNConversion && !numericColumnPositions.isEmpty() && null != rawName) {
                    //don't generate the NaN replacement if rule doesn't have NaNs
                    generateReplaceNaNsWithEmpty(code, rawName);
                }
                if(null != rawName) {
                    // With a direct read rawName is null. That cannot happen here, because
                    // datetime columns prevent a direct read.
                    code.addCode(String.format("%1$s = string(%2$s(:,%3$s));%n", code.getCellVectors(), code.getRawCellArray(), GeneratedCode.createMatlabIntegerArrayString(cellColumnPositions, 1))); 
                    code.addCode(String.format("%1$s(ismissing(%1$s)) = '';%n",  code.getCellVectors()));                   
                    if (!numericColumnPositions.isEmpty()){
                        code.addCode(String.format("%1$s = %1$s(:,%2$s);%n", code.getRawCellArray(),GeneratedCode.createMatlabIntegerArrayString(numericColumnPositions, 1)));                        
                    }                
                    code.addCode(String.format("%1$s = %1$s(:,%2$s);%n", code.getDateArray(), GeneratedCode.createMatlabIntegerArrayString(datetimeColumnPositions, 1)));
                }  
            } 
        }       
        //generate exclusion rules and computation rules.
        int count = 0;
        // Each rule's generateMatlabCode sees the full active rule list and appends its own
        // statements to code.
        for(WorksheetRule rule : activeRules){
            rule.generateMatlabCode(activeRules, code);
            // When a script has two or more column exclusion rules, each step narrows the
            // surviving column numbers, so the exclusion index of one rule applies to the columns
            // left by the previous one.
            if (numColumnExclusionRules >= 2) {                    
                code.addNewVariableName("remainingColumns");
                
                if(count == 0) {
                    // The first step turns the logical exclusion index into the indices of the
                    // columns that are kept.
                    code.addCode(String.format("remainingColumns = find(~%s);%n", code.getColumnExclusionIndex()));
                } else {
                    // Later steps delete by the new index. For example, find(~[0 1 0 0 1]) gives
                    // [1 3 4]; if the next index marks its second entry, the result is [1 4].
                    code.addCode(String.format("remainingColumns(%s) = [];%n", code.getColumnExclusionIndex()));
                }
                count++;
            }
        }
        
        // After chaining, the exclusion index is rebuilt as a logical vector over all selected
        // columns. It is true exactly at the excluded columns, and that is the only form the
        // allocation code consumes.
        if( count >= 2 ) {     
           code.addCode(String.format("%1$s = true(%2$d,1);%n",code.getColumnExclusionIndex(), cs.getSelectedColumnCount())); 
           code.addCode(String.format("%s(remainingColumns) = false;%n", code.getColumnExclusionIndex()));                 
           code.addNewVariableName("remainingColumns");
        } 
        // The numeric positions passed here are the per-type ones computed above. For non-vector
        // outputs that list is empty, so only isMatrix can trigger the conversion.
        convertRawCellArrayIfNeeded(code, cs, isScript, numericColumnPositions, directReadName);
    }
    /**
     * Conversion from raw cellarray to a matrix.
     * Converts the raw cell array when the data was not read directly and there are numeric columns
     * or the output is a matrix.
     */
    private static void convertRawCellArrayIfNeeded(GeneratedCode code, SpreadsheetImportUIState cs, boolean isScript, List<Integer> numericColumnPositions, String directReadName) {
        
        // A direct read already produced the numeric matrix, so nothing is converted then.
        if ( directReadName == null ) { //only if raw data imported
            if (!numericColumnPositions.isEmpty() || cs.isMatrix()) {                
                code.addCode("\n%% ");
                code.addCode(ImportToolUtils.getResourceString("codeGen.createoutput"));
                code.addCode("\n");
                
                if (!isScript) {
                    // The function variant sets text cells to NaN first, because concatenating
                    // char and numeric cells would not give a numeric matrix.
                    // getNextExclusionIndex supplies a fresh variable name for the mask.
                    String excludeIndex = code.getNextExclusionIndex(); //The next available exclusion index.
                    code.addCode(excludeIndex + " = cellfun(@(x) ischar(x), raw);\n"); //Find indices of text cells.
                    code.addCode("raw(" + excludeIndex + ") = {NaN};\n");                    
                }
                // [raw{:}] concatenates every cell in column-major order and reshape restores the
                // original size. This works only when every cell holds a numeric or logical
                // scalar.
                code.addCode(String.format("%1$s = reshape([%2$s{:}],size(%2$s));%n", code.getIntermediateImportDataMatrix(), code.getRawCellArray()));
            }
        }
    }

    /**
     * Checks if the provided Excel range encompasses the entire table.
     * @param range The range to check (i.e. "A1:D5").
     * @param cs Containing the selections that the range could be compared to.
     * @return True if the table range and original range should be considered equal.
     */
    private static boolean isRangeEntireTable (String range, SpreadsheetImportUIState cs) {
        // The dimensions are read before the null check, but they are only compared after the
        // range parses into exactly one four-element selection.
        int[] tableDimensions = cs.getDimensions();
        
        if (range == null) {
            return false;
        }
        // A range with several areas produces more than one selection and is not treated as the
        // whole table.
        List<int[]> selections = ImportToolUtils.fromExcelRange(range);   
        if (selections.size() == 1) {
            int[] intArray = selections.get(0);
            if (intArray == null || intArray.length != 4) {
                return false;
            }
            // The selection must start at 1,1, and its last two values must equal
            // getDimensions()[0] and [1].
            if (intArray[0] == 1 && intArray[1] == 1 && intArray[2] == tableDimensions[0] && intArray[3] == tableDimensions[1]) {
                return true;
            }
        } 
        return false;
    }

    /**
     * Get column vector type positions sorted in asending order.
     * @param cs SpreadsheetImportUIState containing spreadsheet information.
     * @param type One of the SpreadsheetTableHeaderRender.SpreadsheetColumnTargetType.
     * @return List of positions - starting from 0.
     */
    private static List<Integer> getSpreadsheetColumnTargetTypePositions(SpreadsheetImportUIState cs, SpreadsheetColumnTargetType type) {
        // Positions are 0-based within the selection, not sheet columns. For intervals [2,3] and
        // [6,6], sheet columns 2, 3 and 6 get positions 0, 1 and 2. The target-type list needs one
        // entry per selected column, in interval order.
        List<Integer> positions = new ArrayList<Integer>();
        int count = 0;
        for (int[] interval : cs.getSelectedColumnIntervals()) {
            for (int i = interval[0]; i <= interval[1]; i++)
            {
                // The getter is called on each iteration. Only exact enum equality counts, so
                // every type is matched separately.
                if (cs.getSelectedColumnTargetTypes().get(count) == type){
                    positions.add(count);
                }
                count++;
            }
        }
        return positions;
    }
    
    /**
     * Utility method for getting the positions of cell type column vectors. 
     * @param cs SpreadsheetImportUIState containing information about the spreadsheet.
     * @return List of positions - starting from 0.
     */
    private static List<Integer> getSelectedCellColumnVectorPositions (SpreadsheetImportUIState cs) {
        return getSpreadsheetColumnTargetTypePositions (cs, SpreadsheetColumnTargetType.CELL_ARRAY);
    }
    
    /**
     * Utility method for getting the positions of numeric type column vectors. 
     * @param cs SpreadsheetImportUIState containing information about the spreadsheet.
     * @return List of positions - starting from 0.
     */
    private static List<Integer> getSelectedNumericColumnVectorPositions (SpreadsheetImportUIState cs) {
        return getSpreadsheetColumnTargetTypePositions (cs, SpreadsheetColumnTargetType.NUMERIC_ARRAY);
    }
    
    /**
     * Utility method for getting the positions of datetime type column vectors. 
     * @param cs SpreadsheetImportUIState containing information about the spreadsheet.
     * @return List of positions - starting from 0.
     */
    private static List<Integer> getSelectedDatetimeColumnVectorPositions (SpreadsheetImportUIState cs) {
        return getSpreadsheetColumnTargetTypePositions (cs, SpreadsheetColumnTargetType.DATETIME_ARRAY);
    }

    /**
     * Utility method for getting the positions of text type column vectors.
     * @param cs SpreadsheetImportUIState containing information about the spreadsheet.
     * @return List of positions - starting from 0.
     */
    private static List<Integer> getSelectedTextColumnVectorPositions (SpreadsheetImportUIState cs) {
        return getSpreadsheetColumnTargetTypePositions (cs, SpreadsheetColumnTargetType.TEXT_ARRAY);
    }

    /**
     * Utility method for getting the positions of categorical type column vectors.
     * @param cs SpreadsheetImportUIState containing information about the spreadsheet.
     * @return List of positions - starting from 0.
     */
    private static List<Integer> getSelectedCategoricalColumnVectorPositions(SpreadsheetImportUIState cs) {
        return getSpreadsheetColumnTargetTypePositions(cs, SpreadsheetColumnTargetType.CATEGORICAL_ARRAY);
    }

    /**
     * Generates the xlsread code for the function format.
     * @param code GeneratedCode object to store generated code.
     * @param cs SpreadsheetImportUIState containing spreadsheet information.
     * @param directReadName Name of the matrix that is read directly, or null if raw data is read.
     * @param rawName Name of the raw cell array.
     * @param dateName Name of the date array, or null if no dates are read.
     */
    private static void generateXLSReadFunctionCode(GeneratedCode code, SpreadsheetImportUIState cs, String directReadName, String rawName, String dateName) {
        // In basic mode (or the test flag standing in for it) the date name is dropped, so the
        // generated code reads no date output and uses no date conversion function.
        if (cs.isTesting()) {
            if (cs.isBasicModeTesting()) {
                dateName = null;
            }
        } else {
            if (SpreadsheetImportClient.isBasicMode()) {
                dateName = null;
            }
        }
        
        StringBuilder xlsReadContent = new StringBuilder();
        
        xlsReadContent.append("%% ");
        if(dateName != null){
            xlsReadContent.append(ImportToolUtils.getResourceString("codeGen.importdatawithdates"));
        }else{
            xlsReadContent.append(ImportToolUtils.getResourceString("codeGen.importdatanodates"));
        }
        xlsReadContent.append("\n");
        // Per-column outputs read rows by startRow/endRow blocks, and each column interval is read
        // with its own xlsread call, because the range is assembled with sprintf inside the
        // generated function.
        if (cs.isColumnVectors() || cs.isDataset() || cs.isTable()) {
            if (directReadName != null) {
                xlsReadContent.append(String.format("%s = ", directReadName));
                // Block 1 initialises the matrix. The loop then reads blocks 2 to length(startRow)
                // and appends them vertically; "%%#ok<AGROW>" in the format becomes "%#ok<AGROW>",
                // which silences the growing-array warning.
                String blockName = "1";
                xlsReadContent.append(getxlsreadDataArrayForFunc(cs.getSelectedColumnIntervals(), blockName, ""));
                //Append the remaining row blocks:
                code.addNewVariableName("block");
                xlsReadContent.append("for block=2:length(startRow)\n");
                code.addNewVariableName("tmpDataBlock");
                xlsReadContent.append("tmpDataBlock = ");
                xlsReadContent.append(getxlsreadDataArrayForFunc(cs.getSelectedColumnIntervals(), "block", ""));
                xlsReadContent.append(String.format("%1$s = [%1$s;tmpDataBlock]; %%#ok<AGROW>%n", directReadName));
                xlsReadContent.append("end\n");
            } else {           
                if(dateName == null){
                    List<String> formatStrings = getRangeFormatStrings(cs.getSelectedColumnIntervals());
                    // One interval means one call per block. Several intervals produce numbered
                    // raw pieces, for example raw1 and raw2, joined as [raw1,raw2].
                    if (cs.getSelectedColumnIntervals().size() == 1) {                    
                        xlsReadContent.append(String.format("[~, ~, %1$s] = xlsread(workbookFile, sheetName, sprintf(%2$s,startRow(1),endRow(1)));%n", rawName, formatStrings.get(0)));
                    } else {//multi columns.
                        for(int i=0;i<formatStrings.size();i++){
                            xlsReadContent.append(String.format(
                                    "[~, ~, %1$s%2$d] = xlsread(workbookFile, sheetName, sprintf(%3$s,startRow(1),endRow(1)));%n",
                                    rawName, i + 1, formatStrings.get(i)));
                        }
                        xlsReadContent.append(String.format("%1$s = [%1$s1", rawName));
                        for (int j = 1; j < formatStrings.size(); j++) {
                            xlsReadContent.append(String.format(",%1$s%2$s", rawName, j + 1));
                        }
                        xlsReadContent.append("];\n");                   
                    }
                    String blockName = "block";
                    //Append the remaining row blocks:
                    code.addNewVariableName(blockName);
                    // Each later row block is read into temporaries, joined horizontally across
                    // intervals, and appended under the previous rows.
                    xlsReadContent.append(String.format("for %s=2:length(startRow)\n", blockName));                
                    if (cs.getSelectedColumnIntervals().size() == 1) { 
                        code.addNewVariableName("tmpDataBlock");
                        xlsReadContent.append(String.format(
                                "[~, ~, tmpRawBlock] = xlsread(workbookFile, sheetName, sprintf(%1$s,startRow(block),endRow(block)));%n", 
                                formatStrings.get(0)));
                        xlsReadContent.append(String.format("%1$s = [%1$s;tmpRawBlock]; %%#ok<AGROW>%n", rawName));
                    } else {
                        for(int i=0; i<formatStrings.size(); i++) {
                            code.addNewVariableName(String.format("tmpDataBlock%d", i+1));
                            xlsReadContent.append(String.format(
                                    "[~, ~, tmpRawBlock%1$d] = xlsread(workbookFile, sheetName, "
                                    + "sprintf(%2$s,startRow(block),endRow(block)));%n", 
                                    i+1, formatStrings.get(i) ));

                        }
                        xlsReadContent.append(String.format("%1$s = [%1$s;tmpRawBlock1",rawName));
                        for(int j=1; j<formatStrings.size(); j++){
                            xlsReadContent.append(String.format(",tmpRawBlock%1$d", j+1));
                        }
                        xlsReadContent.append("]; %#ok<AGROW>\n");
                    }
                    xlsReadContent.append("end\n");
                } else {
                    // Same structure as above, but every xlsread call also returns the date
                    // output. The final argument passes convertSpreadsheetExcelDates as the
                    // function xlsread applies to the date output.
                    List<String> formatStrings = getRangeFormatStrings(cs.getSelectedColumnIntervals());
                    if (cs.getSelectedColumnIntervals().size() == 1) {                    
                        xlsReadContent.append(String.format("[~, ~, %1$s, %2$s] = xlsread(workbookFile, sheetName, sprintf(%3$s,startRow(1),endRow(1))," + 
                                "'' , @convertSpreadsheetExcelDates);%n", rawName, dateName, formatStrings.get(0)));
                    } else {//multi columns.
                        for(int i=0;i<formatStrings.size();i++){
                            xlsReadContent.append(String.format(
                                    "[~, ~, %1$s%2$d, %3$s%2$d] = xlsread(workbookFile, sheetName, sprintf(%4$s,startRow(1),endRow(1))," +
                                   "'' , @convertSpreadsheetExcelDates);%n",
                                    rawName, i + 1, dateName, formatStrings.get(i)));
                        }
                        xlsReadContent.append(String.format("%1$s = [%1$s1", rawName));
                        for (int j = 1; j < formatStrings.size(); j++) {
                            xlsReadContent.append(String.format(",%1$s%2$s", rawName, j + 1));
                        }
                        xlsReadContent.append("];\n");
                        
                        // Date pieces are joined in the same interval order as the raw pieces, so
                        // column k of dates lines up with column k of raw.
                        xlsReadContent.append(String.format("%1$s = [%1$s1", dateName));
                        for(int j=1; j<formatStrings.size(); j++){
                            xlsReadContent.append(String.format(",%1$s%2$s", dateName, j+1));
                        }
                        xlsReadContent.append("];\n");
                    }
                    String blockName = "block";
                    //Append the remaining row blocks:
                    code.addNewVariableName(blockName);
                    xlsReadContent.append(String.format("for %s=2:length(startRow)\n", blockName));                    
                    if (cs.getSelectedColumnIntervals().size() == 1) { 
                        code.addNewVariableName("tmpDataBlock");
                        code.addNewVariableName("tmpDateNumBlock");
                        xlsReadContent.append(String.format(
                                "[~, ~, tmpRawBlock,tmpDateNumBlock] = xlsread(workbookFile, sheetName, sprintf(%1$s,startRow(block),endRow(block))," + 
                                        "'' , @convertSpreadsheetExcelDates);%n", 
                                formatStrings.get(0)));
                        // Raw and date blocks are appended in the same loop iteration, keeping
                        // their rows aligned.
                        xlsReadContent.append(String.format("%1$s = [%1$s;tmpRawBlock]; %%#ok<AGROW>%n", rawName));                          
                        xlsReadContent.append(String.format("%1$s = [%1$s;tmpDateNumBlock]; %%#ok<AGROW>%n", dateName));
                    } else {//multi columns

                        for(int i=0; i<formatStrings.size(); i++) {
                            code.addNewVariableName(String.format("tmpDataBlock%d", i+1));
                            code.addNewVariableName(String.format("tmpDateNumBlock%d", i+1));                
                            xlsReadContent.append(String.format(
                                    "[~, ~, tmpRawBlock%1$d, tmpDateNumBlock%1$d] = xlsread(workbookFile, sheetName, " + 
                                            "sprintf(%2$s,startRow(block),endRow(block)),'' , @convertSpreadsheetExcelDates);%n", 
                                  i+1, formatStrings.get(i) ));

                        }
                        xlsReadContent.append(String.format("%1$s = [%1$s;tmpRawBlock1",rawName));
                        for(int j=1; j<formatStrings.size(); j++){
                            xlsReadContent.append(String.format(",tmpRawBlock%1$d", j+1));
                        }
                        xlsReadContent.append("]; %#ok<AGROW>\n");
                        
                        xlsReadContent.append(String.format("%1$s = [%1$s;tmpDateNumBlock1",dateName));
                        for(int j=1; j<formatStrings.size(); j++){
                            xlsReadContent.append(String.format(",tmpDateNumBlock%1$d", j+1));
                        }
                        xlsReadContent.append("]; %#ok<AGROW>\n");
                    }
                    xlsReadContent.append("end\n");
                }
            }               
        } else {
            // Matrix, cell array and string array outputs read the given range
            if (directReadName != null) {
                // Non-vector outputs take a single range argument, which the input handler
                // defaults to '' for the whole sheet.
                xlsReadContent.append(String.format("%s = xlsread(workbookFile, sheetName, range);%n", directReadName));
            } else {
                if (dateName == null){
                    xlsReadContent.append(String.format("[~, ~, %s] = xlsread(workbookFile, sheetName, range);%n", rawName));
                } else {
                    xlsReadContent.append(String.format(
                            "[~, ~, %s, %s] = xlsread(workbookFile, sheetName, range, '', @convertSpreadsheetExcelDates);%n", 
                            rawName, dateName));
                }
            }
        }
        // The text is collected in a StringBuilder and added to code in one call, after all
        // variable names have been registered.
        code.addCode(xlsReadContent.toString());
    }
        
    /**
     * Generates code for xlsread for the standalone code.
     * @param code GeneratedCode object to store the code.
     * @param cs SpreadsheetImportUIState with all the information needed in order to read the file.
     * @param directReadName Name of the matrix that is read directly, or null if raw data is read.
     * @param rawName The name of the variable to store the raw cell data in.
     * @param dateName Name of the date array, or null if no dates are read.
     */
    private static void generateXLSReadScriptCode(GeneratedCode code,  SpreadsheetImportUIState cs, String directReadName, String rawName, String dateName) {
        // Basic mode drops dates for scripts too.
        if (cs.isTesting()) {
            if (cs.isBasicModeTesting()) {
                dateName = null;
            }
        } else {
            if (SpreadsheetImportClient.isBasicMode()) {
                dateName = null;
            }
        }

        StringBuilder xlsReadCode = new StringBuilder();
        
        xlsReadCode.append("%% ");
        if(dateName != null){
            xlsReadCode.append(ImportToolUtils.getResourceString("codeGen.importdatawithdates"));
        }else{
            xlsReadCode.append(ImportToolUtils.getResourceString("codeGen.importdatanodates"));
        }
        xlsReadCode.append("\n");
        // The code needs a non-null range array with at least one row.
        String[][] rangeArray = cs.getRangeArray();
        int ncols = rangeArray[0].length;
        int nrows = rangeArray.length;
        
        // Use original range if original imported range is the entire table, otherwise construct range string. 
        int firstRow = cs.getSelectedRowIntervals().get(0)[0];
        // The first selected row and column (0-based) help decide whether the selection starts at
        // the sheet origin.
        int firstCol= cs.getSelectedColumnIntervals().get(0)[0];        
        boolean doOrige = false;
        
        // Testing and basic mode force the whole-sheet read with subscripting, whatever the range.
        if (cs.isTesting()) {
            doOrige = true;
        } else {
            if (SpreadsheetImportClient.isBasicMode()) {//in basic mode, always use original import code.
                doOrige = true;
            }
        }
        
        // Range-based reads are used when the selection does not start at 0,0, spans more than one
        // range block, or is not the default selection.
        if ( !doOrige && ((firstRow != 0) || (firstCol != 0) || nrows != 1|| ncols!=1|| !cs.isRangeDefaultSelection())) { //either (1)nrows != 1 or ncols != 1; (2)original range is not entire excel sheet; 
            // A single range covering the whole table is passed as an empty range, so the read
            // matches a whole-sheet read.
            if(nrows == 1 && ncols == 1){                        
                if(isRangeEntireTable(rangeArray[0][0], cs)){
                    xlsReadCode.append(generateXLSReadScriptSingleBlock(cs.getFile().getPath(), cs.getSheetName(), "", directReadName, rawName, dateName));
                } else {
                    xlsReadCode.append(generateXLSReadScriptSingleBlock(cs.getFile().getPath(), cs.getSheetName(), rangeArray[0][0], directReadName, rawName, dateName));
                }
                code.addCode(xlsReadCode.toString());
                return;
            }
            // Each range block is read into its own block variable from getBlockVariable. Null
            // names stay null so the single-block generator picks the same call form.
            for (int row = 0; row < nrows; row++) {
                for (int col = 0; col < ncols; col++) {
                    String block_directReadName = directReadName == null?null:code.getBlockVariable(directReadName, row, col);
                    String block_rawName = rawName == null?null:code.getBlockVariable(rawName, row, col);
                    String block_dateName = dateName == null?null:code.getBlockVariable(dateName, row, col);     
                    xlsReadCode.append(generateXLSReadScriptSingleBlock(cs.getFile().getPath(), cs.getSheetName(), rangeArray[row][col], block_directReadName, block_rawName, block_dateName));
                }                
            }
            
            //Use '[]' to combine code from different blocks
            if ( null != directReadName ) {
                xlsReadCode.append(directReadName);
                xlsReadCode.append(" = [");

                for (int i=0; i<nrows; i++) {
                    for(int j=0; j<ncols; j++){
                        xlsReadCode.append(code.getBlockVariable(directReadName, i, j));
                        // Blocks are joined with "," within a row and ";" after each row's last
                        // block when there are several rows. For a 2x2 grid this gives [a,b;c,d;];
                        // a 1x2 grid gives [a,b].
                        if(j < ncols-1){
                            xlsReadCode.append(",");
                        } else {
                            if(nrows > 1){
                                xlsReadCode.append(";");
                            }
                        }
                    }
                }
                xlsReadCode.append("];\n");
            } else {
                xlsReadCode.append(rawName);
                xlsReadCode.append(" = [");

                for (int i=0; i<nrows; i++) {
                    for(int j=0; j<ncols;j++){
                        xlsReadCode.append(code.getBlockVariable(rawName, i, j));
                        if(j<ncols-1){
                            xlsReadCode.append(",");
                        }else{
                            if(nrows>1){
                                xlsReadCode.append(";");
                            }
                        }
                    }
                }
                xlsReadCode.append("];\n");

                // Date blocks are joined in the same grid order as the raw blocks.
                if (dateName != null) {
                    xlsReadCode.append(dateName);
                    xlsReadCode.append(" = [");
                    for(int i=0;i<nrows;i++){
                        for(int j=0;j<ncols;j++){
                            xlsReadCode.append(code.getBlockVariable(dateName,i,j));
                            if(j<ncols-1){
                                xlsReadCode.append(",");
                            }else{
                                if(nrows>1){
                                    xlsReadCode.append(";");
                                }
                            }
                        }
                    }
                    xlsReadCode.append("];\n");
                }
            }
        } else {
            // Read the whole sheet, then take the selected rows and columns by subscripts
            xlsReadCode.append(generateXLSReadScriptSingleBlock(cs.getFile().getPath(), cs.getSheetName(), "", directReadName, rawName, dateName));
               
            // The subscript is built from the selected row and column intervals and the sheet
            // size. An empty result means the selection covers the whole sheet and no indexing is
            // added.
            String subsref = ImportToolUtils.toMatlabSubsref(cs.getSelectedRowIntervals(), cs.getSelectedColumnIntervals(), 
                    cs.getDimensions()[0], cs.getDimensions()[1]);
            //selected range is not default
            if(!subsref.isEmpty()){
                // Every variable the read produced is indexed the same way, so raw and dates stay
                // aligned.
                if(directReadName != null){
                    xlsReadCode.append(String.format("%1$s = %1$s%2$s;%n", directReadName, subsref));
                }
                if(rawName != null){
                    xlsReadCode.append(String.format("%1$s = %1$s%2$s;%n", rawName, subsref));
                }
                if(dateName != null){
                    xlsReadCode.append(String.format("%1$s = %1$s%2$s;%n", dateName, subsref));
                }
            }
        }
        code.addCode(xlsReadCode.toString());
    }
    
    /**
     * Generates code for a constructing a single block of xlsread code. 
     * @param workbookPath Path to file.
     * @param sheetName Name of sheet.
     * @param range Excel range for this part of data.
     * @param directReadName Matrix variable that holds the data, or null if raw data is read.
     * @param rawName Raw cell array. 
     * @param dateName Date array, or null if no dates are read.
     * @return String representing the xlsread command to read the block of data.
     */
    private static String generateXLSReadScriptSingleBlock(String workbookPath, String sheetName, String range, String directReadName, String rawName, String dateName) {
        StringBuilder singleBlockCode = new StringBuilder();
        // Three call forms: a direct numeric read, a raw read discarding the first two outputs, or
        // a raw and date read.
        if (null != directReadName) {
            singleBlockCode.append(directReadName).append(" = xlsread(");
        } else {
            if(dateName == null){
                singleBlockCode.append("[~, ~, ").append(rawName).append("] = xlsread(");
            } else {
                singleBlockCode.append("[~, ~, ").append(rawName).append(", ")
                    .append(dateName).append("] = xlsread(");
            }
        }
        // Quotes in the path and the sheet name are doubled so they fit inside MATLAB
        // single-quoted literals.
        singleBlockCode.append("'").append(workbookPath.replaceAll("'", "''")).append("','").append(sheetName.replaceAll("'", "''"));
        // The range argument is left out only when it is empty and there are no dates. With dates,
        // the range slot is still needed because later arguments are positional, so an empty '' is
        // written.
        if(range.isEmpty() && dateName==null){//raw
            singleBlockCode.append("'");
        } else {
            singleBlockCode.append("','").append(range).append("'");
        }

        // The '' before the handle fills the argument slot between the range and the conversion
        // function.
        if (null != dateName) {
            singleBlockCode.append(",'',@convertSpreadsheetExcelDates);\n"); 
        } else {
            singleBlockCode.append(");\n");
        }
        return singleBlockCode.toString();
    }
    
    /**
     * Adds a statement to the generated code which replaces numeric NaN values with empty entries {''}.
     * @param code GeneratedCode object to store the code.
     * @param varName The name of the variable on which the replacement is done.
     */
    private static void generateReplaceNaNsWithEmpty(GeneratedCode code, String varName){
        // Emits var(cellfun(@(x) ~isempty(x) && isnumeric(x) && isnan(x), var)) = {''}. The
        // isempty test comes first because && needs scalar operands, and isnan on an empty cell
        // value is not a scalar.
        code.addCode(varName);
        code.addCode("(cellfun(@(x) ~isempty(x) && isnumeric(x) && isnan(x),");
        code.addCode(varName);
        code.addCode(")) = {''};\n");
    }

    
    /**
     * Generates code for function header.
     * @param code The GeneratedCode object to store generated code.
     * @param cs SpreadsheetImportUIState containing relavent state information.
     * @param functionName The name of the function.
     */
    static void generateMatlabFunctionHeader(GeneratedCode code, SpreadsheetImportUIState cs, String functionName) {
        // Writes the function signature, then help text whose argument list and example depend on
        // the output type.
        String[][] rangeArray = cs.getRangeArray();
        String[] columnNames;
        if (cs.isColumnVectors()) {
            columnNames = cs.getValidatedSelectedColumnNames(); 
        } else {
            columnNames = cs.getSelectedColumnNames();
        }
        
        //Filename without path
        String fileName;

        StringBuilder functionLine = new StringBuilder();
        StringBuilder outputVarInfo = new StringBuilder();
        
        // For column vectors, one name gives "x = f(...)" and several give "[a,b] = f(...)". The
        // argument list is fixed at workbookFile, sheetName, startRow, endRow.
        if (cs.isColumnVectors()) {
            StringBuilder functionDef = new StringBuilder();
            code.addCode("function ");
            if (columnNames.length == 1) {
                functionDef.append(String.format("%1$s = %2$s(workbookFile,sheetName,startRow,endRow)%n", columnNames[0], functionName));
            } else {
                functionDef.append(String.format("[%s", columnNames[0]));
                for (int i = 1; i < columnNames.length; i++) {
                    functionDef.append(String.format(",%s", columnNames[i]));
                } 
                functionDef.append(String.format("] = %s(workbookFile,sheetName,startRow,endRow)%n", functionName));
            }
            functionLine.append(String.format("%1$s = %2$s(", stringArrayToOutputArray(columnNames), functionName));
            outputVarInfo.append(String.format("%s = ", stringArrayToOutputArray(columnNames)));
            code.addCode(functionDef.toString());
        } else {
            // Dataset and table functions have a fixed output name. Other outputs take a range
            // argument instead of row bounds.
            if(cs.isDataset()){
                code.addCode(String.format("function datasetout = %s(workbookFile,sheetName,startRow,endRow)%n", functionName));
                outputVarInfo.append("DATA = ");
            } else if (cs.isTable()){
                code.addCode(String.format("function tableout = %s(workbookFile,sheetName,startRow,endRow)%n", functionName));
                outputVarInfo.append("DATA = ");
            } else {
                code.addCode(String.format("function data = %s(workbookFile, sheetName, range)%n", functionName)); 
                outputVarInfo.append("DATA = ");
            }
            // functionLine starts the example call shown in the help, using the user's global name
            // as the output.
            functionLine.append(String.format("%1$s = %2$s(", cs.getGlobalVariableName(), functionName));
        }
        
        code.addCode("%");
        code.addCode(functionName.toUpperCase());
        code.addCode(" ");
        code.addCode(ImportToolUtils.getResourceString("codeGen.h1line"));
        
        // All help lines after the H1 line are written only when a range is available, because the
        // example call uses the first range entry.
        if (rangeArray != null && rangeArray.length >= 1 && rangeArray[0].length >= 1) {
            code.addCode("\n");
            code.addCode(String.format("%%   %1$s%2$s(FILE) ", outputVarInfo.toString(), functionName.toUpperCase()));
            if (cs.isColumnVectors()) {
                code.addCode(ImportToolUtils.getResourceString("codeGen.functionhelpfilecolvectorsarg"));
            } else if (cs.isDataset()) {
                code.addCode(ImportToolUtils.getResourceString("codeGen.functionhelpfiledatasetarg"));
            } else if (cs.isTable()) {
                code.addCode(ImportToolUtils.getResourceString("codeGen.functionhelpfiletablearg"));
            } else if (cs.isCellArray()){
                code.addCode(ImportToolUtils.getResourceString("codeGen.functionhelpfilecellarrayarg"));
            } else if (cs.isStringArray()){
                code.addCode(ImportToolUtils.getResourceString("codeGen.functionhelpfilestringarrayarg"));
            } else {
                code.addCode(ImportToolUtils.getResourceString("codeGen.functionhelpfilearg"));
            }
            code.addCode("\n%\n");
            
            code.addCode(String.format("%%   %1$s%2$s(FILE,SHEET) ", outputVarInfo.toString(), functionName.toUpperCase()));
            code.addCode(ImportToolUtils.getResourceString("codeGen.functionhelpfilesheetarg"));
            if (cs.isColumnVectors() || cs.isDataset() || cs.isTable()) {
                code.addCode("\n%\n");
                code.addCode(String.format("%%   %1$s%2$s(FILE,SHEET,STARTROW,ENDROW) ", outputVarInfo.toString(), functionName.toUpperCase()));
                code.addCode(ImportToolUtils.getResourceString("codeGen.functionhelpfilerowintarg"));
            } else {
                code.addCode("\n%\n");
                code.addCode(String.format("%%   DATA = %s(FILE,SHEET,RANGE) ", functionName.toUpperCase()));
                code.addCode(ImportToolUtils.getResourceString("codeGen.functionhelpfilesheetrangearg"));
            }

            //Generate comments for exclusion rules.
            if ((cs.getActiveRules() != null) && !cs.getActiveRules().isEmpty()){
                code.addCode("\n%\n");
                WorksheetRule currRule = null;
                // Rule summaries alternate between a tab and three spaces by even or odd index.
                for (int i=0; i < cs.getActiveRules().size(); i++){
                    if (i%2 == 0) {
                        code.addCode("%\t");
                    } else {
                        code.addCode("%   ");
                    }
                    currRule = cs.getActiveRules().get(i);
                    code.addCode(currRule.getSummaryComment());
                    code.addCode("\n");
                }
            }
            
            code.addCode("%\n");
            code.addCode("% ");
            code.addCode(ImportToolUtils.getResourceString("codeGen.example"));
            code.addCode("\r");
            
            code.addCode(String.format("%%   %s'", functionLine.toString()));
            // The example shows only the file name. The split uses File.separator, so the platform
            // separator decides where the directory part ends.
            int index = cs.getFile().getPath().lastIndexOf(File.separator);
            if (index >= 0){
                fileName = cs.getFile().getPath().substring(index+1);
                fileName = fileName.replaceAll("'", "''");
                code.addCode(fileName);
            } else {
                fileName = cs.getFile().getPath().replaceAll("'", "''");
                code.addCode(fileName);
            }          

            code.addCode("','");
            code.addCode(cs.getSheetName().replaceAll("'", "''"));
            code.addCode("',");

            // Per-column outputs show row bounds in the example. Other outputs show the first
            // range, quoted.
            if (cs.isColumnVectors() || cs.isDataset() || cs.isTable()) {
                code.addCode(getStartRowString(cs.getSelectedRowIntervals()));
                code.addCode(",");
                code.addCode(getEndRowString(cs.getSelectedRowIntervals()));
            } else { 
                code.addCode(String.format("'%s'", cs.getRangeArray()[0][0]));
            }            
            code.addCode(");\n");
            
            //Generate the beginning of the SEE ALSO comment, followed by the comment footer
            code.addCode("%\n%   ");
            code.addCode(ImportToolUtils.getResourceString("codeGen.seealso"));
            code.addCode("\n");
            code.addCode(getTimeStampComment());
            code.addCode("\n");
        }
    }
        
    /**
     * Generates code for input handling.
     * @param code GeneratedCode to store generated code.
     * @param cs SpreadsheetImportUIState containing relavent state.
     */
    static void generateMatlabFunctionInputHandler(GeneratedCode code, SpreadsheetImportUIState cs) {
        // Emits the default-argument block that runs before the read code, so sheetName,
        // startRow/endRow or range exist on every call.
        code.addCode("%% ");

        code.addCode(ImportToolUtils.getResourceString("codeGen.inputhandling"));
        code.addCode("\n\n");
        code.addCode(ImportToolUtils.getResourceString("codeGen.readfirstsheet"));
        code.addCode("\n");
        // Because || short-circuits, isempty(sheetName) is evaluated only when sheetName was
        // passed. A missing sheet defaults to 1, the first sheet.
        code.addCode("if nargin == 1 || isempty(sheetName)\nsheetName = 1;\nend\n\n");

        if(cs.isColumnVectors() || cs.isDataset() || cs.isTable()){
            code.addCode(String.format("%% %s%n", ImportToolUtils.getResourceString("codeGen.initrowintervals")));
            // nargin <= 3 replaces both bounds, so a call that passes startRow without endRow also
            // gets the default startRow.
            code.addCode("if nargin <= 3\n");
            code.addCode(String.format("startRow = %s;%n", getStartRowString(cs.getSelectedRowIntervals())));
            code.addCode(String.format("endRow = %s;%n", getEndRowString(cs.getSelectedRowIntervals())));
            code.addCode("end\n\n");                    
        } else {
            code.addCode(ImportToolUtils.getResourceString("codeGen.readalldata"));
            code.addCode("\n");
            // An empty range makes the generated xlsread calls read the whole sheet.
            code.addCode("if nargin <= 2 || isempty(range)\nrange = '';\nend\n\n");
        }
    }

    /**
     * Helper method for getting a list of strings representing range arguments that sprintf
     * can use.
     * @param colIntervals List of column intervals.
     * @return One quoted range format string per column interval.
     */
    private static List<String> getRangeFormatStrings(List<int[]> colIntervals) {
        // Each 0-based interval becomes a quoted sprintf pattern with %d placeholders for the
        // rows. For interval [0,3], with column letters A and D, the pattern is 'A%d:D%d'.
        List<String> formatStrings = new ArrayList<String>();
        for (int[] interval : colIntervals) {
            String startRange = ImportToolUtils.intToColumnString(interval[0]+1);
            String endRange = ImportToolUtils.intToColumnString(interval[1]+1);
            formatStrings.add(String.format("'%1$s%%d:%2$s%%d'", startRange, endRange));

        }
        return formatStrings;
    }

    /**
     * Creates the xlsread code for functions which reads the given row block of all column intervals.
     * @param colIntervals List of column intervals.
     * @param blockIndex The index or variable name used for the row block.
     * @param rowOutputs Text appended after the range argument of each xlsread call.
     * @return String containing specified xlsread command.
     */
    private static String getxlsreadDataArrayForFunc (List<int[]> colIntervals, String blockIndex, String rowOutputs) {
        // rowOutputs is added right after the range argument inside each call. With "" the calls
        // end at the range.
        StringBuilder xlsreadCode = new StringBuilder();
        List<String> formatStrings = getRangeFormatStrings(colIntervals);
        // One interval gives a bare call. Several intervals are wrapped in [ ... ] with ",..."
        // continuations, so the parts join horizontally.
        if (formatStrings.size() == 1) {
            xlsreadCode.append(String.format(
                    "xlsread(workbookFile, sheetName, sprintf(%1$s,startRow(%2$s),endRow(%2$s))%3$s);%n", 
                    formatStrings.get(0),blockIndex ,rowOutputs));
        } else {
            xlsreadCode.append(String.format(
                    "[xlsread(workbookFile, sheetName, sprintf(%s,startRow(%2$s),endRow(%2$s))%3$s),...%n", 
                    formatStrings.get(0), blockIndex,rowOutputs));
            for (int i=1; i < formatStrings.size()-1; i++) {
                xlsreadCode.append(String.format(
                        "xlsread(workbookFile, sheetName, sprintf(%s,startRow(%2$s),endRow(%2$s))%3$s),...%n", 
                        formatStrings.get(i), blockIndex,rowOutputs)); 
            }
            xlsreadCode.append(String.format(
                    "xlsread(workbookFile, sheetName, sprintf(%s,startRow(%2$s),endRow(%2$s))%3$s)];%n",
                    formatStrings.get(formatStrings.size()-1), blockIndex,rowOutputs));
        }
        return xlsreadCode.toString();
    }
    
    /**
     * Helper method to check if any of the columns have CELL_ARRAY target type selected.
     * @param columnTargetTypes List of ColumnTargetTypes. 
     * @return true if there is any column with the target type CELL_ARRAY
     */
    private static boolean checkAnyCellColumns(List<SpreadsheetColumnTargetType> columnTargetTypes) {
        // Only CELL_ARRAY counts; TEXT_ARRAY and CATEGORICAL_ARRAY do not.
        boolean anyCellColumns = false;
        for (SpreadsheetColumnTargetType type : columnTargetTypes) {
            if ( type == SpreadsheetColumnTargetType.CELL_ARRAY ) {
                anyCellColumns = true;
                break;
            }
        }
        return anyCellColumns;
    }

    /**
     * Generates the allocation of the imported data to column vector variables.
     * @param names The column variable names.
     * @param cs SpreadsheetImportUIState containing spreadsheet information.
     * @param code GeneratedCode object to store generated code.
     * @param isScript True if the code is generated for a script.
     */
    private static void generateColumnVariableAllocation(String[] names, SpreadsheetImportUIState cs, GeneratedCode code, boolean isScript) {
        //Short-cut. If we have a single, double variable, there is no need to generated allocation code.
        if (names.length == 1 && names[0].equals(code.getIntermediateImportDataMatrix()) && getSelectedNumericColumnVectorPositions(cs).size() == 1){
            // The column name already holds the data, so it is only registered as an output.
            code.addOutputVariableName(names[0]);
            return;
        }
        
        // When column exclusion rules exist, every numeric and datetime assignment is guarded and
        // indexed through cumsum maps.
        boolean hasExclusionRules = cs.getActiveColumnExclusionRuleCount() > 0;
        
        code.addCode(String.format("%%%% %s%n", ImportToolUtils.getResourceString("codeGen.allocheading")));
        
        List<Integer> datetime_vector_positions = getSelectedDatetimeColumnVectorPositions(cs);
        if(hasExclusionRules){
            code.addNewVariableName("columnIndices"); 
            // cumsum of the negated exclusion flags maps an original position to its column after
            // excluded columns are removed. For flags [0 1 0], the map is [1 1 2], so original
            // column 3 becomes column 2.
            code.addCode(String.format("columnIndices = cumsum(~%s);%n", code.getColumnExclusionIndex()));
            if(!datetime_vector_positions.isEmpty()){
                code.addNewVariableName("datetimeColumnIndices");
                code.addCode(String.format("datetimeColumnIndices = cumsum(~%s);%n", code.getDatetimeColumnExclusionIndex()));
            }
        }
        
        // Rank lists are indexed by selection position i, the same index as names. names must
        // therefore have one entry per selected column.
        List<List<Integer>> columnTargetTypePositions = Arrays.asList(getSpreadsheetColumnTargetLists(cs));
        List<SpreadsheetColumnTargetType> columnTargetTypes = cs.getSelectedColumnTargetTypes();
        boolean anyCellColumns = checkAnyCellColumns(columnTargetTypes);
        List<Integer> numeric_vector_positions = columnTargetTypePositions.get(0);
        List<Integer> cell_vector_positions = columnTargetTypePositions.get(1); 
        List<Integer> datetime_positions = columnTargetTypePositions.get(2);

        List<String> dateFormats = getSpreadsheetColumnDateFormats (cs);

        // This flag ensures the date cleanup statement is emitted at most once per call, just
        // before the first datetime column.
        boolean generatedDateNanCode = true;
        StringBuilder datenumComment = new StringBuilder();
        
        int availableWidth = CommentWrappingPreferences.getMaximumCommentWidth();
        for(int i=0; i< names.length;i++){
            //generate the if block of exclusion rules.
            if (hasExclusionRules) {
                // The guard uses the column's rank + 1 as the index into the exclusion vector of
                // its own kind.
                if (numeric_vector_positions.get(i) >= 0) {
                    code.addCode(String.format("if ~%1$s(%2$s)%n", code.getColumnExclusionIndex(), Integer.toString(numeric_vector_positions.get(i) + 1)));
                } else if (datetime_positions.get(i) >= 0) {
                    code.addCode(String.format("if ~%1$s(%2$s)%n", code.getDatetimeColumnExclusionIndex(), Integer.toString(datetime_positions.get(i) + 1)));
                }
            }
            if (!isScript) {
                if ((generatedDateNanCode && (datetime_positions.get(i) >= 0))) {
                    // Non-numeric date cells become NaN, so [dates{:,k}] concatenates into a
                    // numeric vector.
                    code.addCode("dates(~cellfun(@(x) isnumeric(x) || islogical(x), dates)) = {NaN};\n");
                    generatedDateNanCode = false;
                }
            } 
            code.addOutputVariableName(names[i]);
            code.addCode(String.format("%s = ", names[i]));

            // Each branch writes an expression without its closing parenthesis, which the shared
            // statement below supplies. For example "x = data(:,3" becomes "x = data(:,3);".
            if (numeric_vector_positions.get(i) >= 0) {
                code.addCode(code.getIntermediateImportDataMatrix()); //data matrix
                code.addCode("(:,");
                if (hasExclusionRules) {
                    code.addNewVariableName("columnIndices");
                    code.addCode(String.format("columnIndices(%s)",Integer.toString(numeric_vector_positions.get(i) + 1)));
                } else {
                    code.addCode(Integer.toString((numeric_vector_positions.get(i)+1)));
                }
            } else if (cell_vector_positions.get(i) >= 0) {
                // A cell array needs string() before categorical or cellstr. When no CELL_ARRAY
                // column exists, the content code has already turned the cell vectors into
                // strings.
                if (columnTargetTypes.get(i) == SpreadsheetColumnTargetType.CATEGORICAL_ARRAY){
                    if (anyCellColumns) {
                        code.addCode(String.format("categorical(string(%1$s(:,%2$s))", code.getCellVectors(), Integer.toString(cell_vector_positions.get(i) + 1)));
                    } else {
                        code.addCode(String.format("categorical(%1$s(:,%2$s)", code.getCellVectors(), Integer.toString(cell_vector_positions.get(i) + 1)));
                    }
                } else if (columnTargetTypes.get(i) == SpreadsheetColumnTargetType.TEXT_ARRAY) {
                    if (anyCellColumns) {
                        if (cs.isTextTypeChar()) {
                            code.addCode(String.format("cellstr(string(%1$s(:,%2$s))", code.getCellVectors(), Integer.toString(cell_vector_positions.get(i) + 1)));
                        } else {
                            code.addCode(String.format("string(%1$s(:,%2$s)", code.getCellVectors(), Integer.toString(cell_vector_positions.get(i) + 1)));
                        }
                    } else {
                        if (cs.isTextTypeChar()) {
                            code.addCode(String.format("cellstr(%1$s(:,%2$s)", code.getCellVectors(), Integer.toString(cell_vector_positions.get(i) + 1)));
                        } else {
                            code.addCode(String.format("%1$s(:,%2$s", code.getCellVectors(), Integer.toString(cell_vector_positions.get(i) + 1)));
                        }
                    }
                } else {
                    code.addCode(String.format("%1$s(:,%2$s", code.getCellVectors(), Integer.toString(cell_vector_positions.get(i)+1)));
                }
            } else if(datetime_positions.get(i) >= 0){
                if (hasExclusionRules) {
                    // A missing or empty format leaves datetime's default display format. The
                    // format list is indexed by selection position, like names.
                    if (i < dateFormats.size() && !dateFormats.get(i).isEmpty()){                    
                        // [dates{:,k}].' gathers column k of the date cells into a row and
                        // transposes it into a column vector before conversion from Excel serial
                        // dates.
                        code.addCode(String.format("datetime([%1$s{:,datetimeColumnIndices(%2$s)}].', 'ConvertFrom', 'Excel', 'Format', '%3$s'", code.getDateArray(), Integer.toString(datetime_positions.get(i)+1),dateFormats.get(i)));
                    } else {
                        code.addCode(String.format("datetime([%1$s{:,datetimeColumnIndices(%2$s)}].', 'ConvertFrom', 'Excel'", code.getDateArray(), Integer.toString(datetime_positions.get(i)+1)));
                    }
                } else {
                    if (i < dateFormats.size() && !dateFormats.get(i).isEmpty()) {
                        code.addCode(String.format("datetime([%1$s{:,%2$s}].', 'ConvertFrom', 'Excel', 'Format', '%3$s'", code.getDateArray(), Integer.toString(datetime_positions.get(i)+1),dateFormats.get(i)));
                    } else {
                        code.addCode(String.format("datetime([%1$s{:,%2$s}].', 'ConvertFrom', 'Excel'", code.getDateArray(), Integer.toString(datetime_positions.get(i)+1)));
                    }
                }
                // A note is collected for each datetime column and added once after all
                // assignments.
                datenumComment.append(getDatenumFormattedComment(names[i], availableWidth));
            }
            // This closes the parenthesis each branch left open and ends the statement.
            code.addCode(");\n");
            if (hasExclusionRules && (numeric_vector_positions.get(i) >= 0 || datetime_positions.get(i) >= 0)) {
                if (isScript) {
                    code.addCode("end\n");
                } else {
                   // In a function, every declared output must be assigned, so an excluded column
                   // gets []. In a script, the variable is simply not created.
                   code.addCode(String.format("else%n%s = [];%nend%n", names[i])); 
                }
            }                
        }
        code.addCode("\n");
        
        // Nothing is added when no datetime column was assigned.
        if (datenumComment.length() != 0) {
            addDatenumCommentToGeneratedCode(code, datenumComment);
        }
    }
    /**
     * Adds the dataset section heading and delegates to the shared object allocation with the
     * dataset constructor.
     */
    private static void generateDatasetVariableAllocation(String outputVariableName, String[] names, SpreadsheetImportUIState cs, GeneratedCode code, boolean isScript) {
        code.addCode(String.format("%%%% %s%n", ImportToolUtils.getResourceString("codeGen.createdataset")));
        generateObjectVariableAllocation("dataset", outputVariableName, names, cs, code, isScript);
    }

    /**
     * Adds the table section heading and delegates to the shared object allocation with the table
     * constructor.
     */
    private static void generateTableVariableAllocation(String outputVariableName, String[] names, SpreadsheetImportUIState cs, GeneratedCode code, boolean isScript) {
        code.addCode(String.format("%%%% %s%n", ImportToolUtils.getResourceString("codeGen.createtable")));
        generateObjectVariableAllocation("table", outputVariableName, names, cs, code, isScript);
    }
    /**
     * Generates the allocation for the dataset or table. 
     * @param type The MATLAB constructor of the output ("dataset" or "table")
     * @param outputVariableName The name of the output variable (dataset or table)
     * @param names The column names
     * @param cs SpreadsheetImportUIState containing spreadsheet information.
     * @param code GeneratedCode object to store generated code.
     * @param isScript True if the code is generated for a script.
     */
    private static void generateObjectVariableAllocation(String type, String outputVariableName, String[] names, SpreadsheetImportUIState cs, GeneratedCode code, boolean isScript) {
        // Emits "name = dataset;" or "name = table;" to create an empty object. Each column is
        // then assigned as a field, so numeric, text and date columns can differ in type.
        code.addOutputVariableName(outputVariableName);
        code.addCode(String.format("%s = %s;%n%n", outputVariableName, type));

        boolean hasExclusionRules = cs.getActiveColumnExclusionRuleCount() > 0;
        
        code.addCode(String.format("%%%% %s%n", ImportToolUtils.getResourceString("codeGen.allocheading")));
        
        List<Integer> datetimeColumnPositions = getSelectedDatetimeColumnVectorPositions(cs);
        if(hasExclusionRules){
            code.addNewVariableName("columnIndices"); 
            code.addCode(String.format("columnIndices = cumsum(~%s);%n", code.getColumnExclusionIndex()));
            if(!datetimeColumnPositions.isEmpty()){
                code.addNewVariableName("datetimeColumnIndices");
                code.addCode(String.format("datetimeColumnIndices = cumsum(~%s);%n", code.getDatetimeColumnExclusionIndex()));
            }
        }
        List<String> dateFormats = getSpreadsheetColumnDateFormats(cs);
        List<List<Integer>> columnTargetTypePositions = Arrays.asList(getSpreadsheetColumnTargetLists(cs));
        List<SpreadsheetColumnTargetType> columnTargetTypes = cs.getSelectedColumnTargetTypes();
        boolean anyCellColumns = checkAnyCellColumns(columnTargetTypes);
        List<Integer> numeric_vector_positions = columnTargetTypePositions.get(0);
        List<Integer> cell_vector_positions = columnTargetTypePositions.get(1); 
        List<Integer> datetime_positions = columnTargetTypePositions.get(2);

        boolean generatedDateNanCode = true;
        StringBuilder datenumComment = new StringBuilder();
        
        int availableWidth = CommentWrappingPreferences.getMaximumCommentWidth();
       
        for (int i=0; i< names.length; i++) {
            if (hasExclusionRules) {
                //generate the if block of exclusion rules.
                if (numeric_vector_positions.get(i) >= 0) {
                    code.addCode(String.format("if ~%1$s(%2$s)%n",code.getColumnExclusionIndex(), Integer.toString(numeric_vector_positions.get(i)+1)));
                } else if (datetime_positions.get(i) >= 0) {
                    code.addCode(String.format("if ~%1$s(%2$s)%n",code.getDatetimeColumnExclusionIndex(), Integer.toString(datetime_positions.get(i)+1)));

                }                
            }           
            if(!isScript){
                if((generatedDateNanCode && (datetime_positions.get(i) >= 0))){
                    code.addCode("dates(~cellfun(@(x) isnumeric(x) || islogical(x), dates)) = {NaN};\n");
                    generatedDateNanCode = false;
                }
            }
            
            // Columns become fields of the object. The expression rules and the closing
            // parenthesis work as in generateColumnVariableAllocation.
            code.addCode(String.format("%1$s.%2$s = ", outputVariableName, names[i]));
            if(numeric_vector_positions.get(i) >= 0){
                code.addCode(code.getIntermediateImportDataMatrix()); //data matrix
                code.addCode("(:,");
                if (hasExclusionRules) {
                    code.addNewVariableName("columnIndices");
                    code.addCode(String.format("columnIndices(%s)",Integer.toString(numeric_vector_positions.get(i)+1)));
                } else {
                    code.addCode(Integer.toString((numeric_vector_positions.get(i)+1)));
                }
            }
            else if(cell_vector_positions.get(i) >= 0){
                if (columnTargetTypes.get(i) == SpreadsheetColumnTargetType.CATEGORICAL_ARRAY) {
                    if (anyCellColumns) {
                        code.addCode(String.format("categorical(string(%1$s(:,%2$s))", code.getCellVectors(), Integer.toString(cell_vector_positions.get(i) + 1)));
                    } else {
                        code.addCode(String.format("categorical(%1$s(:,%2$s)", code.getCellVectors(), Integer.toString(cell_vector_positions.get(i) + 1)));
                    }
                } else if (columnTargetTypes.get(i) == SpreadsheetColumnTargetType.TEXT_ARRAY) {
                    if (anyCellColumns) {
                        if (cs.isTextTypeChar()) {
                            code.addCode(String.format("cellstr(string(%1$s(:,%2$s))", code.getCellVectors(), Integer.toString(cell_vector_positions.get(i) + 1)));
                        } else {
                            code.addCode(String.format("string(%1$s(:,%2$s)", code.getCellVectors(), Integer.toString(cell_vector_positions.get(i) + 1)));
                        }
                    } else if (cs.isTextTypeChar()){
                        code.addCode(String.format("cellstr(%1$s(:,%2$s)", code.getCellVectors(), Integer.toString(cell_vector_positions.get(i) + 1)));
                    } else {
                        code.addCode(String.format("%1$s(:,%2$s", code.getCellVectors(), Integer.toString(cell_vector_positions.get(i) + 1)));
                    }
                } else {
                    code.addCode(String.format("%1$s(:,%2$s", code.getCellVectors(), Integer.toString(cell_vector_positions.get(i) + 1)));
                }
            }
            else if(datetime_positions.get(i) >= 0){
                if (hasExclusionRules) {
                    if (i < dateFormats.size() && !dateFormats.get(i).isEmpty()){
                        code.addCode(String.format("datetime([%1$s{:,datetimeColumnIndices(%2$s)}].', 'ConvertFrom', 'Excel', 'Format', '%3$s'", code.getDateArray(), Integer.toString(datetime_positions.get(i)+1),dateFormats.get(i)));
                    } else {
                        code.addCode(String.format("datetime([%1$s{:,datetimeColumnIndices(%2$s)}].', 'ConvertFrom', 'Excel'", code.getDateArray(), Integer.toString(datetime_positions.get(i)+1)));
                    }
                } else {
                    if (i < dateFormats.size() && !dateFormats.get(i).isEmpty()) {
                        code.addCode(String.format("datetime([%1$s{:,%2$s}].', 'ConvertFrom', 'Excel', 'Format', '%3$s'", code.getDateArray(), Integer.toString(datetime_positions.get(i)+1),dateFormats.get(i)));
                    } else {
                        code.addCode(String.format("datetime([%1$s{:,%2$s}].', 'ConvertFrom', 'Excel'", code.getDateArray(), Integer.toString(datetime_positions.get(i)+1)));
                    }
                }

                datenumComment.append(getDatenumFormattedComment(outputVariableName + "." + names[i], availableWidth));

                
            }
            code.addCode(");\n");
            // Here the guard closes with a plain end in both scripts and functions, because a
            // skipped column just leaves the field unset.
            if (hasExclusionRules && (numeric_vector_positions.get(i) >= 0 || datetime_positions.get(i) >= 0)) {
                //add the 'end' from the exclusion rules.
                code.addCode("end\n");
            }                  
        }
        code.addCode("\n");
        if (datenumComment.length() != 0) {
            addDatenumCommentToGeneratedCode(code, datenumComment);
        }
    }
    
    /**
     * Checking the date formats for each column. For columns with empty date formats, leave them with ''.
     * @param cs SpreadsheetImportUIState containing spreadsheet information.
     * @return One date format per selected column.
     */
    private static List<String> getSpreadsheetColumnDateFormats(SpreadsheetImportUIState cs) {
        // Maps sheet-indexed date formats to selection positions. For selected sheet columns 2 and
        // 5 with formats "default" and "yyyy", the result is ["", "yyyy"].
        List<String> dateFormats = cs.getDateFormats();
        List<String> spreadsheetDateFormats = new ArrayList<String>();
        
        // Only use formats that are for selected columns
        for (int[] interval : cs.getSelectedColumnIntervals()) {
            for (int i = interval[0]; i <= interval[1]; i++) {
                // Null, empty and "default" formats, and columns beyond the format list, all
                // become "", which the allocation code reads as no explicit format.
                if (i < dateFormats.size() && dateFormats.get(i) != null && !dateFormats.get(i).isEmpty() && !dateFormats.get(i).equals("default")){                
                    spreadsheetDateFormats.add(dateFormats.get(i));
                } else {//all the columns with empty format or 'default' date format will remain unchanged.
                    spreadsheetDateFormats.add ("");
                }
            }
        }
        // The result has one entry per selected column, in interval order, matching the index i
        // used by the allocation loops.
        return spreadsheetDateFormats;
    }
}
