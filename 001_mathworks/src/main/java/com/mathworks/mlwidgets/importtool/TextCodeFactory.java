/*
 * Builds the text of a MATLAB script or function that reads a delimited or fixed-width text file
 * with textscan and turns the result into the output variables chosen in the import UI.
 * generateCode is the driver: it writes the header, the variable initialization, the file-reading
 * body, optional rule-driven cleanup and then the output allocation. Every piece is appended in
 * order to one GeneratedCode buffer, and each generated variable name is registered on it. A fast
 * path assigns outputs straight from dataArray. A slow path first builds raw, numericData,
 * rawNumericColumns and rawStringColumns cell arrays for rules to act on. Column positions are
 * shared with the rule classes through static setters on WorksheetRule.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.widgets.text.matlab.comment.CommentWrappingPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Generates MATLAB scripts and functions that import a text file.
 */
public class TextCodeFactory extends ImportCodeFactory {
    /**
     * Possible MATLAB code types.
     * 
     */
    public static enum CodeType {
        /**
         * MATLAB 
         * script.
         */
        SCRIPT,
        /**
         * MATLAB function generation.
         */
        FUNCTION;
    }


    /**
     * Private, so the class is used only through its static methods.
     */
    private TextCodeFactory() {
    }

    /**
     * Generate a MATLAB script which will import the given file with the given
     * selections
     * 
     * @param code GeneratedCode object to be given to client code.
     * @param state TextImportUIState of the current UI
     */
    public static void generateScript(final GeneratedCode code, final TextImportUIState state) {
        // A script writes the file path into its own code, so no function name is needed and null
        // is passed; functionName is read only on the function path.
        generateCode(code, state, CodeType.SCRIPT, null);
    }

    /**
     * Generate a MATLAB function which will import the given file with the given
     * selections
     * 
     * @param code GeneratedCode object to be given to client code.
     * @param state TextImportUIState of the current UI
     * @param functionName String name of the function
     */
    public static void generateFunction(final GeneratedCode code, TextImportUIState state,
            final String functionName) {
        // Runs the same pipeline as a script, but the header declares a function taking filename,
        // startRow and endRow, and the outputs use the validated names.
        generateCode(code, state, CodeType.FUNCTION, functionName);
    }

    /**
     * Generate a MATLAB function or script which will import the given file with the
     * given selections
     * 
     * @param code GeneratedCode object to be given to client code.
     * @param state TextImportUIState of the current UI
     * @param functionName String name of the function
     */
    public static void generateCode(final GeneratedCode code,
            final TextImportUIState state, final CodeType type, final String functionName) {

        // Single quotes in the path are doubled so it stays valid inside a MATLAB single-quoted
        // literal; for example, data's.txt is written as data''s.txt.
        if (type == CodeType.SCRIPT) {
            // %% Alpha, Beta, ... ,
            // % Script for importing data from the following text file:
            generateMatlabScriptCommentHeader(code, state.getFile().getPath().replaceAll("'",
                    "''"));
        } else // function
        {
            // % FUNCTIONNAME: The purpose of the code, then
            // % Requirements
            // % Auto-generated date
            generateFunctionHeader(code, state, functionName);
        }

        // % o---------------------------------------- o
        // % o Generate Matlab variable pre-allocation o
        // % o---------------------------------------- o
        generateMatlabVariableInitialization(code, state, type);

        // % o--------------------- o
        // % o Code generation body o
        // % o--------------------- o
        generateCodeBody(code, state, type);

        // Positions collected here are indices into the selected-column list, not original file
        // columns. For example, rules [Numeric, Date, null, Categorical] give numberInds [0],
        // dateInds [1] and catInds [3], and the null (text) column lands in no list.
        List<Integer> dateInds = new ArrayList<Integer>();
        List<Integer> numberInds = new ArrayList<Integer>();
        List<Integer> catInds = new ArrayList<Integer>();
        int i = 0;
        for (ParseRule r : state.getSelectedColumnParseRules()) {
            if (r instanceof DateParsingRule)
                dateInds.add(i);
            else if (r instanceof NumericParsingRule)
                numberInds.add(i);
            else if (r instanceof CategoricalParsingRule)
                catInds.add(i);
            i++;
        }
        
        // These static setters hold state shared with the rule classes, and
        // generateOutputAllocation later reads getDatetimeColumnVectorPositions, so they must run
        // before output allocation is generated. The only-datetimes flag is true when the number
        // of date rules equals the number of selected columns, e.g. 3 selected and 3 dates.
        WorksheetRule.setColumnVectorPositions(dateInds, numberInds);
        WorksheetRule.setOnlyDatetimesSelected(state.getSelectedColumns().length == dateInds
                .size());

        // Must come after generateCodeBody, whose slow-path post-processing defines raw. It must
        // also come before generateRulePostProcess, because the rules then work on
        // rawNumericColumns and may delete rows from rawStringColumns. On the fast path it writes
        // nothing.
        splitNumericCellColumns(code, state);

        // Rule code and the <undefined> cleanup are emitted only on the slow path, where the raw
        // cell arrays exist.
        if (!state.useFastPath()) {
            generateRulePostProcess(code, state);
            if (!catInds.isEmpty()) {
                addUndefinedCategoricalConversion(code, state);
            }
        }

        // Scripts use the names as typed in the UI. Functions use validated names; for column
        // vectors the validated names are also used to preset excluded numeric outputs.
        if (type == CodeType.SCRIPT) {
            generateScriptOutputAllocation(code, state);
        } else // function
        {
            if (state.isColumnVectors()) {
                generateFunctionOutputAllocation(code, state, state
                        .getValidatedSelectedColumnNames());
            } else {
                generateFunctionOutputAllocation(code, state, state.getSelectedColumnNames());
            }
        }

        // Only a script gets a clear block, and only when GeneratedCode reports variables to
        // clear, since a function's workspace ends when it returns.
        if ((type == CodeType.SCRIPT) && code.hasVariablesToClear()) {
            code.addCode("%% ");
            code.addCode(ImportToolUtils.getResourceString("codeGen.clearvars"));
            code.addCode("\n");
            code.addClearCode();
        }
    }

    // % o------------------------------------- o
    // % o Matlab Script comment header elements o
    // % o------------------------------------- o
    
    /**
     * Generate a comment header for a script
     * @param code Code object to add to.
     * @param filepath Name of the file in question.
     */
    public static void generateMatlabScriptCommentHeader(final GeneratedCode code,
            final String filepath) {
        // %% Alpha, Beta, ... ,
        code.addCode("%% ");
        // Writes the first line as a MATLAB section title (%% prefix) holding the named resource
        // string.
        code.addCode(ImportToolUtils.getResourceString("textCodeGen.scriptcellheader"));
        code.addCode("\n");

        // % Script for importing data from the following text file:
        code.addCode(ImportToolUtils.getResourceString("textCodeGen.scriptheading"));
        // Puts the path on its own indented comment line between empty % lines, so the output
        // reads %, then %    followed by the path, then %.
        code.addCode("\n%\n%    ");
        code.addCode(filepath);

        // % Auto-generated date
        code.addCode("\n%\n% ");
        code.addCode(ImportToolUtils.getResourceString("textCodeGen.extendcommentline"));
        code.addCode("\n");
        // Ends the header with the inherited timestamp comment line.
        code.addCode(getTimeStampComment());
        code.addCode("\n");
    }

    // % o---------------------------------------- o
    // % o Generate Matlab variable pre-allocation o
    // % o---------------------------------------- o
    
    /**
     * Add the initialization code to code
     * 
     * @param code
     * @param state
     * @param type
     */
    public static void generateMatlabVariableInitialization(final GeneratedCode code,
            final TextImportUIState state, final CodeType type) {
        // Intervals are zero-based inclusive [start, end] pairs of file rows. numRows is used to
        // tell whether an interval reaches the last row.
        final List<int[]> intervals = state.getSelectedRowIntervals();
        final int numRows = state.getDimensions()[0];

        // %% %s
        code.addCode(String.format("%%%% %s%n", ImportToolUtils
                .getResourceString("textCodeGen.initVars")));

        // % Filename string
        if (type == CodeType.SCRIPT) {
            // Only a script hard-codes the file name; a function receives filename as an argument.
            code.addCode(String.format("filename = '%s';%n", state.getFile().getPath().replaceAll(
                    "'", "''")));
            code.addNewVariableName("filename");
        }

        // % Delimiter for the textscan call
        if (!state.isFixedWidth()) {
            // Fixed-width files get no delimiter variable; generateCodeBody then passes an empty
            // Delimiter instead of this name.
            code.addCode(String.format("delimiter = %s;%n", getDelimiterString(state
                    .getDelimiters())));
            code.addNewVariableName("delimiter");
        }
        
        // Default row range when the function is called without one.
        if (type == CodeType.FUNCTION) {
            // In a function, the row defaults sit inside if nargin<=2, so a caller who passes
            // startRow and endRow overrides them.
            code.addCode("if nargin<=2\n");
        }
        
        // Overall import range
        if ((intervals.size() == 1) && ((type == CodeType.FUNCTION) ||
                (intervals.get(0)[0] > 0))) {
            // Converts to MATLAB's one-based rows: interval [4, 9] gives startRow = 5. A script
            // that reads from the first row skips this line, because its textscan call then needs
            // no start row. A function with a single interval declares startRow because it is a
            // parameter.
            code.addCode(String.format("startRow = %d;%n", (intervals.get(0)[0]) + 1 ));
            code.addNewVariableName("startRow");
        } else if (intervals.size() > 1) {
            // Several intervals become MATLAB vectors of block starts and ends, which
            // generateCodeBody reads block by block.
            code.addCode(String.format("startRow = %s;%n", getStartRowString(intervals)));
            code.addNewVariableName("startRow");
        }
        
        if ((intervals.size() == 1) && ((type == CodeType.FUNCTION) ||
                (intervals.get(0)[1] < (numRows - 1)) )) {
            // An interval ending on the last row is written as inf, so reading goes to the end of
            // the file whatever its length. For example, with numRows 100, an end of 99 gives inf
            // and an end of 49 gives endRow = 50. Scripts reach this branch only when the end lies
            // before the last row.
            if (intervals.get(0)[1] >= (numRows - 1)) {
                code.addCode("endRow = inf;\n");
            } else {
                code.addCode(String.format("endRow = %s;%n", Integer.toString((intervals.get(0)[1]) + 1)));
            }
            code.addNewVariableName("endRow");
        } else if (intervals.size() > 1) {
            code.addCode(String.format("endRow = %s;%n", getEndRowString(intervals)));
            code.addNewVariableName("endRow");
        }
        
        if (type == CodeType.FUNCTION) {
            code.addCode("end\n");
        }

        // Format string
        code.addCode(String.format("%n"));
        // On the fast path, a comment lists each selected column with its type and textscan
        // conversion. The number printed is the file column cols[i] + 1, so selected file column
        // index 2 is shown as 3.
        if (state.useFastPath()) {
            code.addCode(String.format("%%%% %s%n", ImportToolUtils
                    .getResourceString("textCodeGen.formatComment")));
            int[] cols = state.getSelectedColumns();
            for (int i = 0; i < state.getSelectedColumnParseRules().size(); i++) {
                String datatype;
                String formatString;
                // Alternates the indentation after % between three spaces and a tab for even and
                // odd entries.
                String left = ((i % 2) == 0) ? "   " : "\t";
                ParseRule r = state.getSelectedColumnParseRules().get(i);
                if (r instanceof NumericParsingRule) {
                    datatype = "textCodeGen.double";
                    formatString = r.getTextscanFormat();
                } else if (r instanceof DateParsingRule) {
                    datatype = "textCodeGen.datestrings";
                    formatString = r.getTextscanFormat();
                } else if (r instanceof CategoricalParsingRule) {
                    datatype = "textCodeGen.categorical";
                    formatString = r.getTextscanFormat();
                } else {
                    datatype = "textCodeGen.text";
                    // Text columns show %q when the overall format contains q, and %s otherwise.
                    formatString = state.getTextscanFormat().contains("q") ? "%q" : "%s";
                }
                code.addCode(String.format("%%%1$s%2$s%3$d: %4$s (%5$s)%n", left,
                        ImportToolUtils.getResourceString("textCodeGen.column"), cols[i] + 1,
                        ImportToolUtils.getResourceString(datatype), formatString));
            }
            code.addCode(String.format("%% %s%n", ImportToolUtils
                    .getResourceString("textCodeGen.textscanDocComment")));
        } else {
            code.addCode(String.format("%%%% %s%n", ImportToolUtils
                    .getResourceString("textCodeGen.formatStringComment")));
            code.addCode(String.format("%% %s%n", ImportToolUtils
                    .getResourceString("textCodeGen.textscanDocComment")));
        }
        // Quotes are doubled for the single-quoted literal. formatSpec is the name that every
        // textscan call in generateCodeBody reads.
        code.addCode(String.format("formatSpec = '%s';%n%n", state.getTextscanFormat().replace("'",
                "''")));
        code.addNewVariableName("formatSpec");
    }

    /**
     * Generate the header for a function
     * 
     * @param code
     * @param state
     * @param functionName
     */
    static void generateFunctionHeader(final GeneratedCode code, final TextImportUIState state,
            final String functionName) {
        // % o----------------------------------------- o
        // % o Matlab function comment header elements o
        // % o----------------------------------------- o
        String startRow = getStartRowString(state.getSelectedRowIntervals());
        // The start and end row strings appear only in the help example; the signature itself uses
        // the parameter names.
        String endRow = getEndRowString(state.getSelectedRowIntervals());
        code.addNewVariableName("filename");
        code.addNewVariableName("startRows");
        code.addNewVariableName("endRows");
        String h1json = "";
        StringBuilder functionBuffer = new StringBuilder();
        StringBuilder exampleBuffer = new StringBuilder();
        String all = "";
        // Column-vector output returns one value per column, so the output list is built from all
        // validated column names. The matrix, cell, dataset, table and string kinds return one
        // variable named by the validated global name.
        if (state.isColumnVectors()) {
            all = stringArrayToOutputArray(state.getValidatedSelectedColumnNames());
            functionBuffer.append(String.format("%1$s = %2$s(filename, startRow, endRow)%n", all,
                    functionName));
            exampleBuffer.append(String.format("%1$s = %2$s('", all, functionName));
            // % FUNCTIONNAME: The purpose of the code, then
            // % Requirements
            // % Auto-generated date
            code.addCode(String.format("function %s", functionBuffer.toString()));
            // The example call uses getName, the file's name without its directory, followed by
            // the rendered start and end rows.
            exampleBuffer.append(state.getFile().getName());
            exampleBuffer.append(String.format("',%1$s, %2$s);%n", startRow, endRow));
            h1json = ImportToolUtils.getResourceString("textCodeGen.h1columnvectors");
        } else if (state.isMatrix() || state.isCellArray() || state.isDataset() ||
                state.isTable() || state.isStringArray()) {
            all = state.getValidatedGlobalVariableName();
            // Only the single-variable branch registers its output here; column-vector names are
            // registered later by generateColumnAllocation.
            code.addOutputVariableName(all);
            functionBuffer.append(String.format("%1$s = %2$s(filename, startRow, endRow)%n", all,
                    functionName));
            // % FUNCTIONNAME: The purpose of the code, then
            exampleBuffer.append(String.format("%1$s = %2$s('", all, functionName));
            code.addCode(String.format("function %s", functionBuffer.toString()));
            // % Requirements
            // % Auto-generated date
            exampleBuffer.append(state.getFile().getName());
            exampleBuffer.append(String.format("', %1$s, %2$s);%n", startRow, endRow));
            h1json = ImportToolUtils.getResourceString("textCodeGen.h1matrix");
        }

        // Writes the H1 line: % followed by the function name in capitals, then a description
        // chosen by output kind. If the output kind matches neither branch, both the outputs and
        // the description stay empty.
        code.addCode("%");
        code.addCode(functionName.toUpperCase());
        code.addCode(" ");
        code.addCode(h1json);
        code.addCode("\n");

        // MATLAB function in the general form to display when calling HELP
        code.addCode(String.format("%%   %1$s = %2$s(FILENAME)%n", all.toUpperCase(), functionName
                .toUpperCase()));

        // print description of default or full selection
        code.addCode(String.format("%%   %s%n", ImportToolUtils
                .getResourceString("textCodeGen.fcnhelpdefaultselection")));
        code.addCode("%\n");
        // functionBuffer already ends with a line separator from %n, so the upper-cased signature
        // needs none, e.g. X = IMPORTFILE(FILENAME, STARTROW, ENDROW) for a single output X.
        code.addCode(String.format("%%   %s", functionBuffer.toString().toUpperCase()));
        // print description of general input and output arguments
        code.addCode(String.format("%%   %s%n", ImportToolUtils
                .getResourceString("textCodeGen.fcnhelp")));
        code.addCode("%\n");

        // generate examples
        final String exampleStartString = String.format("%% Example:%n%%   ");
        // The format turns %% into % and %n into a line break, giving a % Example: line and then
        // an indented %   prefix before the example call.
        code.addCode(exampleStartString);
        code.addCode(exampleBuffer.toString());

        // Print out a see-also line
        code.addCode(String.format("%%%n%%    %s%n", ImportToolUtils
                .getResourceString("textCodeGen.seealso")));
        code.addCode(getTimeStampComment());
        code.addCode("\n");
    }

    // % o--------------------- o
    // % o Code generation body o
    // % o--------------------- o
    
    /**
     * Generate code for the body of a script or function.
     * 
     * @param code
     * @param state
     * @param type
     */
    public static void generateCodeBody(final GeneratedCode code, final TextImportUIState state,
            final CodeType type) {
        // % open the text file
        final List<int[]> intervals = state.getSelectedRowIntervals();
        // Reads the row count again because the single-interval script forms depend on whether the
        // interval touches the first or last row.
        final int numRows = state.getDimensions()[0];
        final boolean fast = state.useFastPath();

        // %% %s
        code.addCode(String.format("%%%% %s%n", ImportToolUtils
                .getResourceString("textCodeGen.openComment")));
        String encoding = state.getFileEncoding();
        // A null or blank encoding opens the file with MATLAB's default encoding. A named encoding
        // is passed to fopen along with the native machine format 'n'.
        if ((encoding == null) || encoding.trim().isEmpty()) {
            code.addCode(String.format("fileID = fopen(filename,'r');%n%n"));
        } else {
            code.addCode(String.format("fileID = fopen(filename,'r','n','%s');%n", encoding));
            final int bomLength = state.getEncodingBOMLength();
            // When the encoding has a byte order mark, the generated code seeks past those bytes
            // from the file start so the mark is not read as data; a BOM length of 3 gives
            // fseek(fileID, 3, 'bof').
            if (bomLength > 0) {
                code.addCode(String.format("%% %s%n", ImportToolUtils
                        .getResourceString("textCodeGen.skipBOMComment")));
                code.addCode(String.format("fseek(fileID, %d, 'bof');%n%n", bomLength));
            }
        }
        code.addNewVariableName("fileID");

        // Read the columns of data according to the format
        code.addCode(String.format("%%%% %s%n", ImportToolUtils
                .getResourceString("textCodeGen.formatReadComment")));
        code.addCode(String.format("%% %s%n", ImportToolUtils
                .getResourceString("textCodeGen.textscanreuse")));
        String optionString;
        // Fixed-width reading turns off both delimiter and whitespace splitting, leaving the
        // splitting to formatSpec. Delimited reading names the delimiter variable set earlier, and
        // can merge runs of delimiters. 'TextType','string' is added in every case.
        if (state.isFixedWidth()) {
            optionString = "'Delimiter', '', 'WhiteSpace', '', ";
        } else if (state.isMultipleDelimsAsOne()) {
            optionString = "'Delimiter', delimiter, 'MultipleDelimsAsOne', true, ";
        } else {
            optionString = "'Delimiter', delimiter, ";
        }
        optionString += "'TextType', 'string', ";

        // On the fast path no rule code runs after reading, so a single replacement value from the
        // active rules is applied by textscan itself through EmptyValue. A null result means no
        // such single value applies, and the option is left out.
        if (fast) {
            Double r = null;
            r = WorksheetReplacementRule.getSingleReplacementValueFromRules(state.getActiveRules());
            if (r != null) {
                optionString += "'EmptyValue', " + Double.toString(r) + ", ";
            }
        }

        // Read the selected row ranges, skipping leading lines when empty rows were removed
        final int numEmptyRowsRemoved = state.getEmptyRowCount();
        // When empty rows were removed, leading lines are skipped by a separate textscan that
        // reads startRow-1 whole lines as text, with whitespace handling off, instead of by the
        // HeaderLines option.
        boolean hasEmptyLeadingLines = numEmptyRowsRemoved > 0;
        // A script with one interval picks one of four forms: whole file (no counts), to end of
        // file (skip only), from the first row (count only), or a middle span (skip and count).
        // For example, with 100 rows, interval [4, 49] is the middle form: startRow 5 and endRow
        // 50 skip 4 lines and read 50-5+1 = 46 rows.
        if ((type == CodeType.SCRIPT) && (intervals.size() == 1)) {
            if ((intervals.get(0)[0] == 0) && (intervals.get(0)[1] == (numRows - 1))) {
                code.addCode(String.format("dataArray = textscan(fileID, formatSpec, %1$s "
                        + "'ReturnOnError', false);%n%n", optionString));
            } else if (intervals.get(0)[1] == (numRows - 1)) {
                if (hasEmptyLeadingLines) {
                    code.addCode("textscan(fileID, '%[^\\n\\r]', startRow-1, 'WhiteSpace', '',"
                            + " 'ReturnOnError', false, 'EndOfLine', '\\r\\n');\n");
                    code.addCode(String.format("dataArray = textscan(fileID, formatSpec, %1$s"
                            + "'ReturnOnError', false);%n%n", optionString));
                } else {
                    code.addCode(String.format("dataArray = textscan(fileID, formatSpec, %1$s"
                            + "'HeaderLines' ,startRow-1, 'ReturnOnError', false, 'EndOfLine',"
                            + " '\\r\\n');%n%n", optionString));
                }
            } else if (intervals.get(0)[0] == 0) {
                code.addCode(String.format("dataArray = textscan(fileID, formatSpec, endRow, %1$s"
                        + "'ReturnOnError', false, 'EndOfLine', '\\r\\n');%n%n", optionString));
            } else {
                if (hasEmptyLeadingLines) {
                    code.addCode("textscan(fileID, '%[^\\n\\r]', startRow-1, 'WhiteSpace', '',"
                            + " 'ReturnOnError', false);\n");
                    code.addCode(String.format("dataArray = textscan(fileID, formatSpec,"
                            + " endRow-startRow+1, %1$s'ReturnOnError', false, 'EndOfLine',"
                            + " '\\r\\n');%n%n", optionString));
                } else {
                    code.addCode(String.format("dataArray = textscan(fileID, formatSpec,"
                            + " endRow-startRow+1, %1$s'HeaderLines', startRow-1,"
                            + " 'ReturnOnError', false, 'EndOfLine', '\\r\\n');%n%n",
                            optionString));
                }
            }
        } else{
            // Functions and multi-interval scripts share this general form, which indexes
            // startRow(1) and endRow(1) so it works for scalars and vectors alike.
            if (hasEmptyLeadingLines){
                code.addCode("textscan(fileID, '%[^\\n\\r]', startRow(1)-1, 'WhiteSpace', ''," +
                                " 'ReturnOnError', false);\n");
                code.addCode(String.format("dataArray = textscan(fileID, formatSpec," +
                        " endRow(1)-startRow(1)+1, %1$s'ReturnOnError', false, " +
                        "'EndOfLine', '\\r\\n');%n", optionString));
            } else {
                code.addCode(String.format("dataArray = textscan(fileID, formatSpec," +
                        " endRow(1)-startRow(1)+1, %1$s'HeaderLines', startRow(1)-1," +
                        " 'ReturnOnError', false, 'EndOfLine', '\\r\\n');%n", optionString));
            }
            // Each further block rewinds to the file start and skips again, because blocks are
            // addressed by absolute row; each column of the block is then appended below the
            // matching dataArray column. For example, startRow [2 10] and endRow [5 12]: block 1
            // skips 1 line and reads 4 rows, and block 2 rewinds, skips 9 and reads 3. With scalar
            // rows, the loop 2:1 runs zero times.
            code.addCode(String.format("for block=2:length(startRow)%n"));
            code.addNewVariableName("block");
            code.addCode("frewind(fileID);\n");
            if (hasEmptyLeadingLines) {
                code.addCode("textscan(fileID, '%[^\\n\\r]', startRow(block)-1, " +
                        "'WhiteSpace', '', 'ReturnOnError', false);\n");
                code.addCode(String.format("dataArrayBlock = textscan(fileID, formatSpec," +
                                " endRow(block)-startRow(block)+1, %1$s'ReturnOnError', false, " +
                                "'EndOfLine', '\\r\\n');%n",
                        optionString));
            } else {
                code.addCode(String.format("dataArrayBlock = textscan(fileID, formatSpec," +
                                " endRow(block)-startRow(block)+1, %1$s'HeaderLines'," +
                                " startRow(block)-1, 'ReturnOnError', false, 'EndOfLine'," +
                                " '\\r\\n');%n",
                        optionString));
            }
            code.addNewVariableName("dataArrayBlock");
            // With one selected column there is no inner col loop, so the closing text has one end
            // instead of two.
            if (state.getSelectedColumns().length > 1) {
                code.addCode(String.format("for col=1:length(dataArray)%n"));
                code.addNewVariableName("col");
                code.addCode(String.format("dataArray{col} = [dataArray{col};dataArrayBlock{col}];%nend%nend%n"));
            } else {
                code.addCode(String.format("dataArray{1} = [dataArray{1};dataArrayBlock{1}];%nend%n"));
            }
            code.addCode(String.format("%n"));
        }
        code.addNewVariableName("dataArray");

        // strip whitespace from string columns with fixed-width field format
        generateFixedWidthStringTrimCode(code, state);

        // Close the text file
        code.addCode(String.format("%%%% %s%n", ImportToolUtils
                .getResourceString("textCodeGen.closeComment")));
        // fclose's status goes to ans, so ans is registered as a generated variable.
        code.addNewVariableName("ans");
        code.addCode(String.format("fclose(fileID);%n%n"));

        // No rules
        if (fast) {
            // The fast path gets only an explanatory comment. The slow path instead builds the raw
            // and numericData arrays that rules and allocation read.
            code.addCode(String.format("%%%% %s%n", ImportToolUtils
                    .getResourceString("textCodeGen.norules")));
            code.addCode(String.format("%% %s%n%n", ImportToolUtils
                    .getResourceString("textCodeGen.norulesmsg")));
        } else {
            generateSlowPathPostProcessing(code, state, type);
        }
    }

    /**
     * Trim whitespace from each cell array column containing a string that was imported with a
     * fixed-width field format.
     */
    public static void generateFixedWidthStringTrimCode(final GeneratedCode code,
            final TextImportUIState state) {
        // Trimming applies only to fixed-width imports. String columns are those with a null parse
        // rule, and each one becomes dataArray{i+1} = strtrim(...), so index 0 gives dataArray{1}.
        if (state.isFixedWidth()) {
            List<Integer> strCols = getCellColumns(state);
            if (!strCols.isEmpty()) {
                code.addCode(String.format("%%%% %s%n", ImportToolUtils
                        .getResourceString("textCodeGen.trimFixedWidthStrings")));
                for (int i = 0; i < state.getSelectedColumns().length; i++) {
                    if (strCols.contains(i)) {
                        code.addCode(String.format("dataArray{%1$1d} = strtrim(dataArray{%1$1d});%n",
                                i + 1));
                    }
                }
                code.addCode(String.format("%n"));
            }
        }
    }

    private static void generateRulePostProcess(final GeneratedCode code,
            final TextImportUIState state) {
        // post-processing code
        List<Integer> towed = getCellColumns(state);
        List<Integer> dated = getDatetimeColumns(state);
        List<Integer> categ = getCategoricalColumns(state);
        // When text, datetime or categorical columns share raw with numeric ones, the raw
        // cell-array name given to GeneratedCode becomes rawNumericColumns, the numeric-only part
        // produced by splitNumericCellColumns.
        if (!towed.isEmpty() || !dated.isEmpty() || !categ.isEmpty()) {
            code.setRawCellArray("rawNumericColumns");
        }
        // Each rule writes its code with the whole active-rule list passed in. Rules that remove
        // rows also drop the same rows from rawStringColumns, which keeps its rows aligned with
        // the numeric array.
        for (WorksheetRule r : state.getActiveRules()) {
            r.generateMatlabCode(state.getActiveRules(), code);
            if (r.isRowExcludeType() && (!towed.isEmpty() || !categ.isEmpty())) {
                code.addCode(String.format("rawStringColumns(%s,:) = [];%n", code
                        .getRowExclusionIndex()));
            }
        }
        code.addCode("\n");
    }

    private static void generateSlowPathPostProcessing(final GeneratedCode code,
            final TextImportUIState state, final CodeType type) {
        // 1. Convert numeric data columns to raw numeric cell array
        // a. Generate the allocated list
        // b. In a loop, allocate each of the values into the cell array
        //
        code.addCode(String.format("%%%% %s%n", ImportToolUtils
                .getResourceString("textCodeGen.convertNumericColumns")));
        code.addCode(String.format("%% %s%n", ImportToolUtils
                .getResourceString("textCodeGen.replaceWithNaN")));

        // i. Filter out the non-numeric columns
        final List<ParseRule> cpars = state.getSelectedColumnParseRules();
        // Sorts the selected parse rules: numeric positions go to ncols and date positions to
        // dcols. Each date rule's format and locale are kept at the same list position as its
        // column, and anylocs records whether any date rule names a locale.
        List<Integer> ncols = new ArrayList<Integer>();
        List<Integer> dcols = new ArrayList<Integer>();
        List<String> fmts = new ArrayList<String>();
        List<String> locs = new ArrayList<String>();
        boolean anylocs = false;
        List<Integer> raws = getCellColumns(state);
        List<Integer> catg = getCategoricalColumns(state);
        for (int i = 0; i < cpars.size(); i++) {
            if (cpars.get(i) instanceof NumericParsingRule) {
                ncols.add(i);
            } else if (cpars.get(i) instanceof DateParsingRule) {
                dcols.add(i);
                fmts.add(((DateParsingRule) cpars.get(i)).getFormat());
                String loc = ((DateParsingRule) cpars.get(i)).getDatetimeLocale();
                locs.add(loc);
                if (loc != null) {
                    anylocs = true;
                }
            }
        }

        // raw starts as a rows-by-columns cell array of empty char and receives each dataArray
        // column split into one cell per row by mat2cell. The trailing dataArray cell is left out,
        // as it is everywhere else in the generated code. A column shorter than the first leaves
        // its remaining cells empty.
        if (!ncols.isEmpty() || !dcols.isEmpty() || !raws.isEmpty() || !catg.isEmpty()) {
            code.addNewVariableName("raw");
            code.addNewVariableName("col");
            code.addCode("raw = repmat({''},length(dataArray{1}),length(dataArray)-1);\n");
            code.addCode("for col=1:length(dataArray)-1\n");
            code.addCode("raw(1:length(dataArray{col}),col) = mat2cell(dataArray{col}, ones(length(dataArray{col}), 1));\nend\n");
        }

        // numericData starts as all NaN, so any value that generateNumericParse cannot convert
        // stays NaN.
        code.addNewVariableName("numericData");
        code.addCode("numericData = NaN("
                + "size(dataArray{1},1),size(dataArray,2));\n\n");

        // ii. Print out instructions for each numeric column
        if (!ncols.isEmpty()) {
            // add for loop or regular assignment for each # col
            if (ncols.size() >= 2) {
                // Two or more numeric columns share one loop over their one-based indices. A
                // single column gets straight-line code with its literal index instead, e.g. index
                // 3 becomes column 4.
                code.addNewVariableName("col");
                code.addCode("for col=");
                code.addCode(GeneratedCode
                        .createMatlabIntegerArrayString(ncols, 1));
                code.addCode("\n");
                generateNumericParse(code, state, "col");
                code.addCode("end\n");
            } else {
                generateNumericParse(code, state, Integer.toString(ncols
                        .get(0) + 1));
            }
            code.addCode("\n");
        }

        // 2. Convert date data columns to raw datetime cell array
        // a. Generate the allocated list
        // b. In a loop, allocate each of the values into the cell array
        //
        if (!dcols.isEmpty()) {
            String colstr = GeneratedCode.createMatlabIntegerArrayString(dcols, 1);
            String fmtf;
            // A single date column is parsed with a literal format and locale, and doubled quotes
            // keep the format valid inside the MATLAB literal.
            if (dcols.size() < 2) {
                colstr = Integer.toString(dcols.get(0) + 1);
                generateDateParse(code, colstr, "'" + fmts.get(0).replace("'", "''") + "'",
                        null, locs.get(0), type);
                // The blank and invalid date flags are written for a single column only when a
                // blank-column, blank-row or non-numeric-row exclusion rule is active.
                boolean doBlankCheck = false;
                for (WorksheetRule r : state.getActiveRules()) {
                    if ((r instanceof BlankColumnExcludeRule)
                            || (r instanceof BlankRowExcludeRule)
                            || (r instanceof NonNumericRowExcludeRule)) {
                        doBlankCheck = true;
                        break;
                    }
                }
                if (doBlankCheck) {
                    code.addCode("anyBlankDates = dataArray{" + colstr + "} == '';\n");
                    code.addCode("anyInvalidDates = isnan(dates{" + colstr +
                            "}.Hour) - anyBlankDates;\n");
                }
            } else {
                // For several date columns, a dateFormats cell is written only when the formats
                // differ; when every format equals the first, one literal serves each loop pass.
                // For example, yyyy-MM-dd and dd/MM/yyyy give dateFormats = {'yyyy-MM-dd',
                // 'dd/MM/yyyy'}, indexed by col==colstr.
                String tempStr = fmts.get(0).replace("'", "''");
                String chain = "{'" + tempStr + "'";
                boolean all = true;
                for (int i = 1; i < fmts.size(); i++) {
                    chain += ", '" + fmts.get(i).replace("'", "''") + "'";
                    if (!tempStr.equals(fmts.get(i))) {
                        all = false;
                    }
                }
                chain += "}";
                String fmtString;
                if (!all) {
                    code.addNewVariableName("dateFormats");
                    code.addCode("dateFormats = " + chain + ";\n");
                    fmtString = String.format("dateFormats{col==%s}", colstr);
                } else {
                    fmtString = "'" + tempStr + "'";
                }
                String locString = null;
                // A date column with no locale of its own falls back to the first two characters
                // of the JVM default locale, so en_US gives en and dateLocales has one entry per
                // date column.
                if (anylocs) {
                    String def = Locale.getDefault().toString().substring(0, 2);
                    chain = "{'" + ((locs.get(0) == null) ? def : locs.get(0)) + "'";
                    for (int i = 1; i < locs.size(); i++) {
                        chain += ", '" + ((locs.get(i) == null) ? def : locs.get(i)) + "'";
                    }
                    chain += "};";
                    code.addNewVariableName("dateLocales");
                    code.addCode("dateLocales = " + chain + "\n");
                    locString = String.format("dateLocales{col==%s}", colstr);
                }
                // dateFormatIndex is written as the counter that generateDateParse increments
                // after each column. blankDates and invalidDates hold one cell per raw column, and
                // anyBlankDates and anyInvalidDates OR those flags together per row.
                fmtf = "dateFormatIndex";
                code.addNewVariableName(fmtf);
                code.addCode("dateFormatIndex = 1;\n");
                code.addCode("blankDates = cell(1,size(raw,2));\n");
                code.addCode("anyBlankDates = false(size(raw,1),1);\n");
                code.addCode("invalidDates = cell(1,size(raw,2));\n");
                code.addCode("anyInvalidDates = false(size(raw,1),1);\n");
                code.addNewVariableName("col");
                code.addCode("for col=");
                code.addCode(colstr);
                generateDateParse(code, "col", fmtString, fmtf, locString, type);
                code.addCode("end\n");
            }
            code.addNewVariableName("blankDates");
            code.addNewVariableName("anyBlankDates");
            code.addNewVariableName("invalidDates");
            code.addNewVariableName("anyInvalidDates");
            // After parsing, the date array whose name GeneratedCode supplies is cut down to the
            // date columns only. Later code therefore indexes it in date order, which is why
            // generateVectorAllocation keeps a separate dateIndex. With several date columns,
            // blankDates and invalidDates are cut the same way.
            code.addCode(code.getDateArray());
            code.addCode(" = ");
            code.addCode(code.getDateArray());
            code.addCode("(:,");
            code.addCode(colstr);
            code.addCode(");\n");
            if (dcols.size() >= 2) {
                code.addCode("blankDates = blankDates(:,");
                code.addCode(colstr);
                code.addCode(");\n");
                code.addCode("invalidDates = invalidDates(:,");
                code.addCode(colstr);
                code.addCode(");\n");
            }
        }
    }

    /**
     * Returns the zero-based positions in the selected-column list whose rule is numeric; callers
     * add 1 where MATLAB indices are written.
     */
    private static List<Integer> getNumericColumns(final TextImportUIState state) {
        List<Integer> nums = new ArrayList<Integer>();
        for (int i = 0; i < state.getSelectedColumnParseRules().size(); i++) {
            if ((state.getSelectedColumnParseRules().get(i) != null)
                    && (state.getSelectedColumnParseRules().get(i) instanceof NumericParsingRule)) {
                nums.add(i);
            }
        }
        return nums;
    }

    /**
     * A null parse rule marks a text column, so these positions are the string columns that end up
     * as cells or strings.
     */
    private static List<Integer> getCellColumns(final TextImportUIState state) {
        List<Integer> cols = new ArrayList<Integer>();
        for (int i = 0; i < state.getSelectedColumnParseRules().size(); i++) {
            if (state.getSelectedColumnParseRules().get(i) == null) {
                cols.add(i);
            }
        }
        return cols;
    }

    /**
     * Returns the zero-based positions of date-rule columns, in selected-column order.
     */
    private static List<Integer> getDatetimeColumns(final TextImportUIState state) {
        List<Integer> cols = new ArrayList<Integer>();
        for (int i = 0; i < state.getSelectedColumnParseRules().size(); i++) {
            if ((state.getSelectedColumnParseRules().get(i) != null)
                    && (state.getSelectedColumnParseRules().get(i) instanceof DateParsingRule)) {
                cols.add(i);
            }
        }
        return cols;
    }

    /**
     * Returns the zero-based positions of categorical-rule columns, in selected-column order.
     */
    private static List<Integer> getCategoricalColumns(final TextImportUIState state) {
        List<Integer> cols = new ArrayList<Integer>();
        for (int i = 0; i < state.getSelectedColumnParseRules().size(); i++) {
            if ((state.getSelectedColumnParseRules().get(i) != null)
                    && (state.getSelectedColumnParseRules().get(i) instanceof 
                            CategoricalParsingRule)) {
                cols.add(i);
            }
        }
        return cols;
    }

    /**
     * Splits raw into a numeric part and a text part for the slow path. It writes nothing on the
     * fast path, or when every column is numeric, because allocation then reads raw directly.
     */
    private static void splitNumericCellColumns(final GeneratedCode code,
            final TextImportUIState state) {
        if (state.useFastPath()) {
            return;
        }

        List<Integer> towed = getCellColumns(state);
        List<Integer> categ = getCategoricalColumns(state);
        List<Integer> datet = getDatetimeColumns(state);

        if (towed.isEmpty() && datet.isEmpty() && categ.isEmpty()) {
            return;
        }

        code.addCode(String.format("%n%%%% %s%n", ImportToolUtils
                .getResourceString("textCodeGen.numericCellSplit")));

        List<Integer> ncols = getNumericColumns(state);

        // Whenever the split runs, rawNumericColumns is declared, as an empty cell if no column is
        // numeric, because rule code is pointed at that name.
        if (!ncols.isEmpty()) {
            code.addNewVariableName("rawNumericColumns");
            code.addCode("rawNumericColumns = raw(:, ");
            code.addCode(GeneratedCode.createMatlabIntegerArrayString(ncols, 1));
            code.addCode(");\n");
        } else {
            code.addNewVariableName("rawNumericColumns");
            code.addCode("rawNumericColumns = {};\n");
        }

        if (!towed.isEmpty() || !categ.isEmpty()) {
            code.addNewVariableName("rawStringColumns");
            code.addCode("rawStringColumns = string(raw(:, ");
            // Categorical columns join the text columns in rawStringColumns, and sorting puts them
            // back in file order. The running rawIndex in generateVectorAllocation and the sci
            // counter in addUndefinedCategoricalConversion depend on that order; text at 4 and
            // categorical at 1 give columns [2, 5]. towed is a fresh list from getCellColumns, so
            // adding to it changes nothing outside.
            towed.addAll(categ);
            Collections.sort(towed);
            code.addCode(GeneratedCode.createMatlabIntegerArrayString(towed, 1));
            code.addCode("));\n\n");
        }
    }

    private static void generateNumericParse(final GeneratedCode code,
            final TextImportUIState state, final String col) {
        // decimal
        String dec = state.getDecimalSeparator();
        String otherDec;
        // otherDec is whichever of '.' and ',' is not the decimal separator, and it is treated as
        // the thousands separator; any decimal separator other than '.' pairs with '.'.
        if (".".equals(dec)) {
            otherDec = ",";
        } else {
            otherDec = ".";
        }
        code.addCode(String.format("%% %s%n", ImportToolUtils
                .getResourceString("textCodeGen.parseToNums")));
        code.addNewVariableName("rawData");
        code.addCode(String.format("rawData = dataArray{%s};%n", col));
        code.addNewVariableName("row");
        code.addCode("for row=1:size(rawData, 1)\n");
        code.addCode(String.format("%% %s%n", ImportToolUtils
                .getResourceString("textCodeGen.createRegex")));
        code.addNewVariableName("regexstr");
        // The generated pattern splits each cell into prefix, number and suffix. The number may
        // carry thousands separators, a decimal part, an exponent marked e, E, d or D, and a
        // trailing i. With '.' as the decimal separator, 'Total 1,234.5 kg' gives numbers
        // '1,234.5' and suffix ' kg'.
        code
                .addCode(String
                        .format(
                                "regexstr = '(?<prefix>.*?)(?<numbers>([-]*(\\d+[\\%2$s]*)+[\\%1$s]{0,1}\\d*[eEdD]{0,1}[-+]*\\d*[i]{0,1})|([-]*(\\d+[\\%2$s]*)*[\\%1$s]{1,1}\\d+[eEdD]{0,1}[-+]*\\d*[i]{0,1}))(?<suffix>.*)';%n",
                                dec, otherDec));
        // Any error raised while converting one cell goes to catch, which puts the original text
        // back into raw for that row.
        code.addCode("try\n");
        code.addNewVariableName("result");
        code.addCode("result = regexp(rawData(row), regexstr, 'names');\n");
        code.addNewVariableName("numbers");
        code.addCode("numbers = result.numbers;\n\n");

        // Detect an invalid use of the thousands separator.
        code.addCode(String.format("%% %s%n", ImportToolUtils
                .getResourceString("textCodeGen.detectedThousands")));
        // A thousands separator is accepted only when every group after the first has exactly
        // three digits; otherwise the value becomes NaN. With '.' as the decimal separator,
        // '1,234.5' passes and '12,34' fails.
        code.addNewVariableName("invalidThousandsSeparator");
        code.addCode("invalidThousandsSeparator = false;\n");
        code.addCode(String.format("if numbers.contains('%s')%n", otherDec));
        code.addNewVariableName("thousandsRegExp");
        code.addCode(String.format("thousandsRegExp = '^[-/+]*\\d+?(\\%2$s\\d{3})*\\%1$s{0,1}\\d*$';%n",
                dec, otherDec));
        code.addCode("if isempty(regexp(numbers, thousandsRegExp, 'once'))\n");
        code.addCode("numbers = NaN;\n");
        code.addCode("invalidThousandsSeparator = true;\n");
        code.addCode("end\n");
        code.addCode("end\n");

        code.addCode(String.format("%% %s%n", ImportToolUtils
                .getResourceString("textCodeGen.convertNumbers")));
        code.addCode("if ~invalidThousandsSeparator\n");
        // For comma decimals, the '.' thousands separators are removed and ',' becomes '.',
        // because %f reads '.' decimals; '1.234,5' gives 1234.5. Otherwise only the thousands
        // separator is stripped.
        if (",".equals(dec)) {
            // drop the thousands separators, then use '.' as the decimal separator
            code.addCode("numbers = strrep(numbers, '.', '');\n");
            code.addCode("numbers = strrep(numbers, ',', '.');\n");
            code.addCode("numbers = textscan(char(numbers), '%f');\n");
        } else {
            // drop the thousands separators
            code.addCode(String.format("numbers = textscan(char(strrep(numbers, '%s', '')), '%%f');%n", otherDec));
        }
        // A converted number goes both into numericData and into raw, where it replaces the text
        // in that cell.
        code.addCode(String.format("numericData(row, %s) = numbers{1};%n", col));
        code.addCode(String.format("raw{row, %s} = numbers{1};%n", col));
        code.addCode("end\n");
        code.addCode("catch\n");
        code.addCode(String.format("raw{row, %s} = rawData{row};%n", col));
        code.addCode("end\n");
        code.addCode("end\n");
    }

    /**
     * <pre>
     * Convert dates from string to MATLAB date.
     * If needed, generate error-handling code.
     * </pre>
     * 
     */
    public static void generateDateParse(final GeneratedCode code, final String col,
            final String formatString, final String moreThanOneDateFormatValue,
            final String localeString, final CodeType type) {
        // moreThanOneDateFormatValue serves as a flag and also as the name of the counter
        // variable. Non-null means the code runs inside a loop over col, with per-column formats,
        // locales, and blank and invalid tracking.
        boolean moreThanOneDateFormat = moreThanOneDateFormatValue != null;
        code.addCode(String.format("%% %s%n", ImportToolUtils
                .getResourceString("textCodeGen.convertDates")));
        code.addCode("try\n");
        code.addCode(code.getDateArray());
        code.addCode("{" + col + "} = datetime(dataArray{");
        code.addCode(col);
        code.addCode("}, 'Format', ");
        if (moreThanOneDateFormat) {
            code.addCode(formatString);
            code.addCode(", 'InputFormat', ");
            code.addCode(formatString);
            addDatetimeLocale(code, moreThanOneDateFormatValue, localeString);
            // Inside the loop the date cell grows on each pass, so a code-analyzer suppression is
            // appended; scripts use SAGROW and functions use AGROW.
            String okString = (type == CodeType.SCRIPT) ? "%#ok<SAGROW>" : "%#ok<AGROW>";
            code.addCode("); " + okString + "\n");
            // If the first conversion fails, the retry strips the first and last character of each
            // value, which handles dates wrapped in quotes. If that also fails, the column is
            // filled with NaN datetimes of the same size.
            code.addCode("catch\ntry\n");
            code.addCode(String.format("%% %s%n", ImportToolUtils
                    .getResourceString("textCodeGen.convertDatesQuotes")));
            code.addCode(String
                    .format(
                            "dataArray{%1$s} = cellfun(@(x) x(2:end-1), dataArray{%1$s}, 'UniformOutput', false);%n",
                            col));
            code
                    .addCode(String
                            .format(
                                    "dates{%1$s} = datetime(dataArray{%1$s}, 'Format', %2$s, 'InputFormat', %2$s",
                                    col, formatString));
            addDatetimeLocale(code, moreThanOneDateFormatValue, localeString);
            code.addCode("); " + okString + "\n");
            code
                    .addCode("catch\ndates{col} = repmat(datetime([NaN NaN NaN]), "
                            + "size(dataArray{"
                            + col
                            + "})); "
                            + okString
                            + "\nend\nend\n\n");
            code.addCode(moreThanOneDateFormatValue);
            code.addCode(" = ");
            code.addCode(moreThanOneDateFormatValue);
            code.addCode(" + 1;\n");
            code.addCode("blankDates{");
            code.addCode(col);
            code.addCode("} = dataArray{");
            code.addCode(col);
            // A date is blank when its text is empty. Invalid is isnan of the Hour minus the blank
            // flag, so a blank cell (NaN and blank, 1 - 1) counts as 0 and only a non-blank
            // failure counts as 1. The any variables OR each column's flags into one flag per row.
            code.addCode("} == '';\n");
            code.addCode("anyBlankDates = blankDates{");
            code.addCode(col);
            code.addCode("} | anyBlankDates;\n");
            code.addCode("invalidDates{");
            code.addCode(col);
            code.addCode("} = isnan(dates{");
            code.addCode(col);
            code.addCode("}.Hour) - blankDates{");
            code.addCode(col);
            code.addCode("};\n");
            code.addCode("anyInvalidDates = invalidDates{");
            code.addCode(col);
            code.addCode("} | anyInvalidDates;\n");
        } else {
            // The single-column form writes a literal locale when one is given, and no counter or
            // per-column flags.
            code.addCode(formatString);
            code.addCode(", 'InputFormat', ");
            code.addCode(formatString);
            addDatetimeLocale(code, localeString);
            code.addCode(");\n");
            code.addCode("catch\ntry\n");
            code.addCode(String.format("%% %s%n", ImportToolUtils
                    .getResourceString("textCodeGen.convertDatesQuotes")));
            code.addCode(String
                    .format(
                            "dataArray{%1$s} = cellfun(@(x) x(2:end-1), dataArray{%1$s}, 'UniformOutput', false);%n",
                            col));
            code.addCode(String
                    .format(
                            "dates{%1$s} = datetime(dataArray{%1$s}, 'Format', %2$s, 'InputFormat', %2$s",
                            col, formatString));
            addDatetimeLocale(code, localeString);
            code.addCode(");\n");
            code.addCode("catch\ndates{" + col + "} = repmat(datetime([NaN NaN NaN]), size(dataArray{" + col
                    + "}));\nend\nend\n\n");
        }
    }

    /**
     * Writes a literal locale for a single column; a null locale writes nothing, so datetime uses
     * its default.
     */
    private static void addDatetimeLocale(final GeneratedCode code, final String locale) {
        if (locale != null) {
            code.addCode(", 'locale', '");
            code.addCode(locale);
            code.addCode("'");
        }
    }

    /**
     * Looks up a per-column locale in dateLocales using the given index expression; the locale
     * value is only tested for null here and is not written.
     */
    private static void addDatetimeLocale(final GeneratedCode code, final String moreThanOne,
        final String locale) {
        if (locale != null) {
            code.addCode(", 'locale', dateLocales{");
            code.addCode(moreThanOne);
            code.addCode("}");
        }
    }

    private static void generateDatsetAllocation(final GeneratedCode code,
            final TextImportUIState state, final String varName, final String[] names) {
        // Datasets and tables share one generator and differ only in the constructor name and the
        // name parameter, VarNames or VariableNames.
        generateObjectAllocation(code, state, "dataset", "VarNames", varName, names);
    }

    private static void generateTableAllocation(final GeneratedCode code,
            final TextImportUIState state, final String varName, final String[] names) {
        generateObjectAllocation(code, state, "table", "VariableNames", varName, names);
    }
    
    private static void generateObjectAllocation(final GeneratedCode code,
            final TextImportUIState state, final String objectName, final String nameParam,
                    final String varName, final String[] names) {
        code.addCode(String.format("%%%% %s%n", ImportToolUtils
                .getResourceString("codeGen.createoutput")));
        code.addOutputVariableName(varName);
        // With the fast path and string text, the object is built in one call from the dataArray
        // columns and names, and each datetime column adds a datenum comment sized to the comment
        // width preference. Otherwise an empty object is created and each column is assigned
        // through generateVectorAllocation with the prefix varName., e.g. T.Col1 = ....
        if (state.useFastPath() && !(state.isTextTypeChar())) {
            code.addCode(String.format("%s = %s(dataArray{1:end-1}, '%s', %s);%n%n", varName,
                    objectName, nameParam, stringArrayToCellArray(names)));
            final StringBuilder buf = new StringBuilder();
            int maxLen = CommentWrappingPreferences.getMaximumCommentWidth();
            List<Integer> datenumIndices = getDatetimeColumns(state);
            for (int i = 0; i < names.length; i++) {
                if (datenumIndices.contains(i)) {
                    buf.append(getDatenumFormattedComment(varName + "." + names[i], maxLen));
                }
            }
            if (buf.length() != 0) {
                addDatenumCommentToGeneratedCode(code, buf);
            }
        } else {
            code.addCode(String.format("%s = %s;%n", varName, objectName));
            generateVectorAllocation(code, state, state.getSelectedColumnNames(), varName + ".");
        }
    }

    /**
     * generateStringArrayAllocation
     */
    private static void generateStringArrayAllocation(final GeneratedCode code,
            final TextImportUIState state, final String varName) {
        code.addOutputVariableName(varName);
        code.addCode(String.format("%%%% %s%n", ImportToolUtils
                .getResourceString("codeGen.createoutput")));
        // The fast path concatenates the dataArray columns. The slow path reuses rawStringColumns,
        // which splitNumericCellColumns built from the text and categorical columns.
        if (state.useFastPath()) {
            code.addCode(String.format("%s = [dataArray{1:end-1}];%n%n", varName));
        } else {
            code.addCode(String.format("%s = rawStringColumns;%n%n", varName));
        }
    }

    private static void generateCellArrayAllocation(final GeneratedCode code,
            final TextImportUIState state, final String varName) {
        code.addOutputVariableName(varName);
        code.addCode(String.format("%%%% %s%n", ImportToolUtils
                .getResourceString("codeGen.createoutput")));
        // On the fast path, numeric columns are first turned into one cell per value so they can
        // sit beside text cells in one cell array. With no text columns, numS is empty and cellfun
        // runs over all of dataArray. Otherwise index lists limit each conversion: numeric [0, 2]
        // gives dataArray([1, 3]).
        if (state.useFastPath()) {
            // dataArray{:, 1} = cellfun(@(x) num2cell(x), dataArray{:, 1},
            // 'UniformOutput', false);
            List<Integer> numInds = getNumericColumns(state);
            if (!numInds.isEmpty()) {
                String numS = null;
                String cellS = null;
                List<Integer> cellInds = getCellColumns(state);
                if (cellInds.isEmpty()) {
                    numS = "";
                } else {
                    numS = getColumnArrayString(numInds);
                    cellS = getColumnArrayString(cellInds);
                }

                code.addCode(String
                        .format(
                                "dataArray%1$s = cellfun(@(x) num2cell(x), dataArray%1$s, 'UniformOutput', false);%n",
                                numS));
                if (cellS != null) {
                    // Char text columns become cellstr. String columns are split by mat2cell into
                    // one string per cell.
                    if (state.isTextTypeChar()) {
                        code
                            .addCode(String
                            .format(
                            "dataArray%1$s = cellfun(@(x) cellstr(x), dataArray%1$s, 'UniformOutput', false);%n",
                            cellS));
                    } else {
                        code
                                .addCode(String
                                        .format(
                                                "dataArray%1$s = cellfun(@(x) mat2cell(x, ones(length(x), 1)), dataArray%1$s, 'UniformOutput', false);%n",
                                                cellS));
                    }
                }
            }
            // [dataArray{:}]
            code.addCode(String.format("%s = [dataArray{1:end-1}];%n", varName));
        } else {
            // Get the cell columns from the variable selection
            String cellS = getColumnArrayString(getCellColumns(state));
            // On the slow path, raw already holds one cell per row. For char text, the text
            // columns are converted in place by selecting all rows, so (2) becomes (:,2).
            if (state.isTextTypeChar() && (cellS != null)) {
                code.addCode(String.format("raw%1$s = cellfun(@(x) cellstr(x), raw%1$s);%n", 
                        cellS.replace("(", "(:,")));
            }
            code.addCode(String.format("%s = raw;%n", varName));
        }
    }

    /**
     * Returns a parenthesized MATLAB index with one-based values, or null for no indices: [4]
     * gives (5) and [0, 2] gives ([1, 3]). Callers test for null to skip a conversion.
     */
    private static String getColumnArrayString(final List<Integer> inds) {
        if (inds.isEmpty()) {
            return null;
        } else if (inds.size() == 1) {
            return "(" + Integer.toString(inds.get(0) + 1) + ")";
        } else {
            String s = "([" + Integer.toString(inds.get(0) + 1);
            for (int i = 1; i < inds.size(); i++) {
                s += (", " + Integer.toString(inds.get(i) + 1));
            }
            s += "])";
            return s;
        }
    }

    private static void generateMatrixAllocation(final GeneratedCode code,
            final TextImportUIState state, final String varName) {

        code.addCode(String.format("%%%% %s%n", ImportToolUtils
                .getResourceString("codeGen.createoutput")));
        code.addOutputVariableName(varName);

        // The fast path concatenates the columns side by side; the slow path converts the whole
        // raw cell array with cell2mat.
        if (state.useFastPath()) {
            code.addCode(String.format("%s = [dataArray{1:end-1}];%n", varName));
        } else {
            code.addCode(String.format("%s = cell2mat(raw);%n", varName));
        }
    }

    private static void generateVectorAllocation(final GeneratedCode code,
            final TextImportUIState state, final String[] names, final String prefix) {
        // Writes one assignment per output name. Three counters track positions in the split
        // arrays: numIndex in rawNumericColumns, rawIndex in rawStringColumns and dateIndex in the
        // date array, each advancing only when a column of its kind is written. Columns [num,
        // text, date, num] read rawNumericColumns(:,1), rawStringColumns(:,1), date array {:,1}
        // and rawNumericColumns(:,2).
        final List<Integer> towed = getCellColumns(state);
        final List<Integer> dayed = getDatetimeColumns(state);
        final List<Integer> categ = getCategoricalColumns(state);

        // 1-based MATLAB indices into rawNumericColumns, rawStringColumns and the date array
        int numIndex = 1;
        int rawIndex = 1;
        int dateIndex = 1;
        // With column exclusion rules active, each assignment is wrapped in if ~excluded(k), and k
        // is mapped to its position after exclusion through columnIndices or
        // datetimeColumnIndices.
        final boolean ex = state.getActiveColumnExclusionRuleCount() > 0;
        StringBuilder buf = new StringBuilder();
        int maxLen = CommentWrappingPreferences.getMaximumCommentWidth();

        String stringType = state.getTextType();
        for (int i = 0; i < names.length; i++) {
            // The fast path reads dataArray{:, i+1} directly and wraps text in cellstr when the
            // chosen text type is char.
            if (state.useFastPath()) {
                // Do allocations in loop
                if (state.isTextTypeChar() && towed.contains(i)) {
                    code.addCode(String.format("%1$s%2$s = cellstr(dataArray{:, %3$d});%n", prefix,
                            names[i], i + 1));
                } else {
                    code.addCode(String.format("%1$s%2$s = dataArray{:, %3$d};%n", prefix,
                            names[i], i + 1));
                }
                // 1.b. Output DATENUM conversion comments
                if (dayed.contains(i)) {
                    buf.append(getDatenumFormattedComment(prefix + names[i], maxLen));
                }
            } else {
                // i. No string, datetime or categorical columns
                if (towed.isEmpty() && dayed.isEmpty() && categ.isEmpty()) {
                    // Without text, date or categorical columns, raw was never split, so numeric
                    // values come from raw by file position i+1.
                    if (ex) {
                        // 1.a. Output allocation snippet
                        if (dayed.contains(i)) {
                            code.addCode(String.format("if ~%1$s(%2$d)%n", code
                                    .getDatetimeColumnExclusionIndex(), dateIndex));
                            code.addCode(String.format(
                                            "%1$s%2$s = %3$s{:, datetimeColumnIndices(%4$d)};%n",
                                            prefix, names[i], code.getDateArray(), dateIndex++));
                        } else {
                            code.addCode(String.format("if ~%1$s(%2$d)%n", code
                                    .getColumnExclusionIndex(), i + 1));
                            code.addCode(String.format(
                                            "%1$s%2$s = cell2mat(raw(:, columnIndices(%3$d)));%n",
                                            prefix, names[i], i + 1));
                        }
                        code.addCode("end\n");
                    } else {
                        if (dayed.contains(i)) {
                            code.addCode(String.format("%1$s%2$s = %3$s{:, %4$d};%n", prefix,
                                    names[i], code.getDateArray(), dateIndex++));
                        } else if (categ.contains(i)) {
                            code.addCode(String.format("%1$s%2$s = categorical(raw(:, %3$d));%n", prefix,
                                    names[i], i + 1));
                        } else {
                            code.addCode(String.format("%1$s%2$s = cell2mat(raw(:, %3$d));%n",
                                    prefix, names[i],
                                        i + 1));
                        }
                    }
                } else {
                    Integer colIndex = null;

                    // Categorical columns are tested before text columns. Both share
                    // rawStringColumns and its counter, and categorical ones are wrapped in
                    // categorical().
                    if (categ.contains(i)) {
                        // I. Categorical columns
                        colIndex = rawIndex++;
                        code.addCode(String.format("%1$s%2$s = categorical(rawStringColumns(:, %3$d));%n", prefix,
                                names[i],
                                        colIndex));
                    } else
                    if (towed.contains(i)) {
                        // I. String columns
                        colIndex = rawIndex++;
                        // A text type of string keeps the string column as it is; any other type,
                        // including null, is converted with cellstr.
                        if (stringType != null && stringType.equals("string")) {
                            code.addCode(String.format("%1$s%2$s = rawStringColumns(:, %3$d);%n",
                                    prefix, names[i], colIndex));
                        } else {
                            code.addCode(String.format(
                                    "%1$s%2$s = cellstr(rawStringColumns(:, %3$d));%n", prefix,
                                    names[i], colIndex));
                        }
                    } else {
                        if (ex) {
                            // II. Exclusion columns
                            if (dayed.contains(i)) {
                                // a. Date range
                                if (dayed.contains(i)) {
                                    code.addCode(String.format("if ~%1$s(%2$d)%n", code
                                            .getDatetimeColumnExclusionIndex(), dateIndex));
                                    code.addCode(String.format(
                                        "%1$s%2$s = %3$s{:, datetimeColumnIndices(%4$d)};%n",
                                            prefix, names[i], code.getDateArray(),
                                            dateIndex++));
                                } else {
                                    code.addCode(String.format("if ~%1$s(%2$d)%n", code
                                            .getColumnExclusionIndex(), i + 1));
                                    code.addCode(String.format(
                                            "%1$s%2$s = cell2mat(raw(:, columnIndices(%3$d)));%n",
                                            prefix, names[i], i + 1));
                                }
                            } else {
                                // b. Numeric range
                                code
                                        .addCode(String.format("if ~%1$s(%2$d)%n", code
                                                .getColumnExclusionIndex(), numIndex));
                                code
                                    .addCode(String
                                    .format(
                                    "%1$s%2$s = cell2mat(rawNumericColumns(:, columnIndices(%3$d)));%n",
                                    prefix, names[i], numIndex));
                                numIndex++;
                            }
                            code.addCode("end\n");
                        } else {
                            // a. Date range
                            if (dayed.contains(i)) {
                                code.addCode(String.format("%1$s%2$s = %3$s{:, %4$d};%n", prefix,
                                        names[i], code.getDateArray(), dateIndex++));
                            } else // b. Numeric range
                            {
                                code
                                                .addCode(String
                                                        .format(
                                                                "%1$s%2$s = cell2mat(rawNumericColumns(:, %3$d));%n",
                                                                prefix, names[i], numIndex));
                                numIndex++;
                            }
                        }
                    }

                    // 1.b. Output DATENUM conversion comments
                    if (dayed.contains(i)) {
                        buf.append(getDatenumFormattedComment(prefix + names[i], maxLen));
                    }
                }
            }
        }
        code.addCode("\n");

        // DATENUM comments go at the end, after the output allocation code.
        if (buf.length() != 0) {
            // Datenum comments are gathered during the loop and written once, after all
            // assignments.
            addDatenumCommentToGeneratedCode(code, buf);
        }
    }

    private static void generateColumnAllocation(final GeneratedCode code,
            final TextImportUIState state, final String[] columnNames) {
        // Each column name is registered as an output first. The shared vector code then runs with
        // an empty prefix, so the outputs are plain variables.
        for (String name : columnNames) {
            code.addOutputVariableName(name);
        }
        code.addCode(String.format("%%%% %s%n", ImportToolUtils
                .getResourceString("codeGen.allocheading")));

        generateVectorAllocation(code, state, columnNames, "");
        code.addCode("\n");
    }

    /**
     * generate output allocation
     * 
     * @param code
     * @param state
     * @param names
     */
    public static void generateFunctionOutputAllocation(final GeneratedCode code,
            final TextImportUIState state, final String[] names) {
        // In the function case, numeric column vectors are initialized empty
        // when column exclusion rules are active
        if (state.isColumnVectors() && (state.getActiveColumnExclusionRuleCount() > 0)) {

            // Numeric outputs are preset to [] because, with exclusion rules, their assignment is
            // skipped when the column is excluded, and a MATLAB function must still assign each
            // returned output. names is indexed by selected-column position.
            for (int i : getNumericColumns(state)) {
                code.addCode(String.format("%s = [];%n", names[i]));
            }
        }

        generateOutputAllocation(code, state, false);
    }

    /**
     * generate output allocation
     * 
     * @param code
     * @param state
     */
    public static void generateScriptOutputAllocation(GeneratedCode code, TextImportUIState state) {
        generateOutputAllocation(code, state, true);
    }

    /**
     * generate output allocation
     * 
     * @param code
     * @param state
     * @param useRawNames
     */
    public static void generateOutputAllocation(final GeneratedCode code,
            final TextImportUIState state, final boolean useRawNames) {
        // Incorporate column exclusion array
        if (state.getActiveColumnExclusionRuleCount() > 0) {
            // columnIndices maps each kept column to its position after exclusion: exclusion flags
            // [0 1 0] give cumsum(~flags) = [1 1 2], so the third column reads position 2.
            // datetimeColumnIndices does the same for date columns, and is written only when
            // generateCode recorded date column positions.
            code.addCode(String.format("%%%% %s%n", ImportToolUtils
                    .getResourceString("textCodeGen.columnOutputDeclare")));
            code.addNewVariableName("columnIndices");
            code.addCode("columnIndices = cumsum(~");
            code.addCode(code.getColumnExclusionIndex());
            code.addCode(");\n");
            if (!WorksheetRule.getDatetimeColumnVectorPositions().isEmpty()) {
                code.addNewVariableName("datetimeColumnIndices");
                code.addCode("datetimeColumnIndices = cumsum(~");
                code.addCode(code.getDatetimeColumnExclusionIndex());
                code.addCode(");\n");
            }
            code.addCode("\n");
        }

        // The first matching output kind decides what is written, and if none matches nothing is
        // written. Scripts pass the raw names (useRawNames true) and functions pass the validated
        // ones.
        if (state.isColumnVectors()) {
            generateColumnAllocation(code, state, useRawNames ? state.getSelectedColumnNames()
                    : state.getValidatedSelectedColumnNames());
        } else if (state.isMatrix()) {
            generateMatrixAllocation(code, state, useRawNames ? state.getGlobalVariableName()
                    : state.getValidatedGlobalVariableName());
        } else if (state.isCellArray()) {
            generateCellArrayAllocation(code, state, useRawNames ? state.getGlobalVariableName()
                    : state.getValidatedGlobalVariableName());
        } else if (state.isDataset()) {
            generateDatsetAllocation(code, state, useRawNames ? state.getGlobalVariableName()
                    : state.getValidatedGlobalVariableName(), state.getSelectedColumnNames());
        } else if (state.isTable()) {
            generateTableAllocation(code, state, useRawNames ? state.getGlobalVariableName()
                    : state.getValidatedGlobalVariableName(), state.getSelectedColumnNames());
        } else if (state.isStringArray()) {
            generateStringArrayAllocation(code, state, useRawNames ? state.getGlobalVariableName()
                    : state.getValidatedGlobalVariableName());
        }
    }

    /**
     * Get a string representing the given string array as a MATLAB cell array
     * 
     * @param in
     * @return out
     */
    public static String stringArrayToCellArray(String[] in) {
        // Needs a non-empty array, because the last element is appended after the loop: {"A","B"}
        // gives {'A','B'}, and an empty array throws ArrayIndexOutOfBoundsException.
        String out = "{";
        for (int i = 0; i < (in.length - 1); i++) {
            out += "'" + in[i] + "',";
        }
        out += "'" + in[in.length - 1] + "'}";
        return out;
    }

    private static String getDelimiterString(List<String> delimiters) {
        String value;
        // One delimiter of one character becomes a plain literal such as ','. Several delimiters,
        // or a single longer one, become a cell such as {',',';'}. The list must not be empty,
        // since its last element is always read.
        if ((delimiters.size() == 1) && (delimiters.get(0).length() == 1)) {
            value = "'" + getDelimiterValue(delimiters.get(0)) + "'";
        } else {
            value = "{";
            for (int i = 0; i < (delimiters.size() - 1); i++) {
                value += "'" + getDelimiterValue(delimiters.get(i)) + "',";
            }
            value += "'" + getDelimiterValue(delimiters.get(delimiters.size() - 1)) + "'}";
        }
        return value;
    }

    private static String getDelimiterValue(String delim) {
        // Doubles quotes for the literal, then doubles backslashes, then writes a tab as the two
        // characters \t. Escaping backslashes before tabs keeps the backslash added for \t from
        // being doubled.
        return delim.replaceAll("'", "''").replace("\\", "\\\\").replace("\t", "\\t");
    }

    private static void addUndefinedCategoricalConversion(final GeneratedCode code,
            final TextImportUIState state) {
        // Replaces entries equal to the text <undefined> in the categorical columns of
        // rawStringColumns with empty strings, before allocation turns those columns into
        // categorical values.
        final List<Integer> towed = getCellColumns(state);
        final List<Integer> catg = getCategoricalColumns(state);
        int i, sci = 1;

        String[] names = state.getSelectedColumnNames();
        StringBuilder indices = new StringBuilder();

        // sci is the one-based column in rawStringColumns and advances for both text and
        // categorical columns in file order, matching the sorted split. For example, [text, num,
        // cat, cat] gives indices 2,3.
        for (i = 0; i < names.length; i++) {
            if (catg.contains(i)) {
                if (indices.length() != 0) {
                    indices.append(",");
                }
                indices.append(sci++);
            } else if (towed.contains(i)) {
                sci++;
            }
        }
        if (indices.length() > 0) {
            code.addCode("%% " + ImportToolUtils.getResourceString("textCodeGen." +
                                      "updateUndefinedCategoricals") + "\n");
            // An index list of one character, such as 2, uses direct indexing. Any longer list,
            // such as 2,3, loops over catIdx.
            if (indices.length() == 1) {
                code.addCode("idx = (rawStringColumns(:, " + indices + ") == \"<undefined>\");\n");
                code.addCode("rawStringColumns(idx, " + indices + ") = \"\";\n\n");
                code.addNewVariableName("idx");
            } else {
                code.addCode("for catIdx = [" + indices + "]\n");
                code.addCode("idx = (rawStringColumns(:, catIdx) == \"<undefined>\");\n");
                code.addCode("rawStringColumns(idx, catIdx) = \"\";\n");
                code.addCode("end\n\n");
                code.addNewVariableName("catIdx");
                code.addNewVariableName("idx");
            }
        }
    }
}
