/*
 * Fills a UI state by hand for a comma-delimited, non-fixed-width file that is read through the
 * fast textscan path into a matrix named data. It then generates the script from that state and
 * checks pieces of the resulting text. Both tests build the same script through script().
 */
package com.mathworks.mlwidgets.importtool;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

/** The text import writes the script that reads a delimited file into a matrix. */
public class TextCodeFactoryTest {

    /**
     * Each call builds a fresh state and a fresh code buffer, so nothing carries over between
     * tests.
     */
    private static String script() {
        TextImportUIState s = new TextImportUIState();
        s.setFile(new File("/tmp/data.csv"));
        s.setDelimiters(Arrays.asList(","));
        s.setFixedWidth(false);
        s.setFixedWidthColumnPositions(new ArrayList<Integer>());
        s.setDecimalSeparator(".");
        s.setFileEncoding("UTF-8");
        s.setUseFastPath(true);
        s.setTextscanFormat("%f%f%[^\\n\\r]");
        s.setTarget(ImportClient.TargetType.MATRIX);
        s.setGlobalVariableName("data");
        s.setValidatedGlobalVariableName("data");
        s.setSelectedColumnNames(new String[] {"a", "b"});
        s.setValidatedSelectedColumnNames(new String[] {"a", "b"});
        s.setSelectedRowIntervals(Arrays.asList(new int[] {1, 3}));   // rows 2-4: the header row is left out
        s.setDimensions(new int[] {4, 2});
        s.setRules(new ArrayList<WorksheetRule>());
        s.setActiveRules(new ArrayList<WorksheetRule>());
        GeneratedCode code = new GeneratedCode(GeneratedCode.DATE_FORMAT.MATLAB_DATETIME);
        TextCodeFactory.generateScript(code, s);
        return code.getCode();
    }

    @Test
    public void scriptReadsTheSelectedRowsOfTheDelimitedFileIntoTheMatrix() {
        String text = script();
        assertTrue(text, text.contains("filename = '/tmp/data.csv';"));
        assertTrue(text, text.contains("delimiter = ',';"));
        // The interval starting at index 1 gives startRow 2, and the HeaderLines value startRow-1
        // then skips one line.
        assertTrue(text, text.contains("startRow = 2;"));
        assertTrue(text, text.contains("formatSpec = '%f%f%[^\\n\\r]';"));
        assertTrue(text, text.contains("'HeaderLines' ,startRow-1"));
        // The format has three conversions and the last reads the rest of the line, so end-1
        // leaves only the two numeric columns.
        assertTrue(text, text.contains("data = [dataArray{1:end-1}];"));
    }

    @Test
    public void headerAboveTheCodeIsAllComments() {
        String text = script();
        // Only the text before the first filename assignment is checked, and a line passes when it
        // is blank or when % is its very first character.
        for (String line : text.substring(0, text.indexOf("filename =")).split("\n")) {
            assertTrue("not a comment: " + line, line.trim().isEmpty() || line.startsWith("%"));
        }
    }
}
