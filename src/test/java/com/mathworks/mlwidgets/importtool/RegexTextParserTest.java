/*
 * Writes small text files into a temporary folder and hands them to the parser. Some tests go
 * through the fixed-width detection and column finder, and others through the constructor that
 * takes row, column and quote regexes. Each test checks the rows that parseCurrentWindow returns
 * as lists of cell strings.
 */
package com.mathworks.mlwidgets.importtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The fixed-width and regex text-parser harness. */
public class RegexTextParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates the file in the rule's folder, so it is deleted after each test.
     */
    private File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    @Test
    public void fixedWidthFileIsRecognisedAndSplitIntoColumns() throws Exception {
        File f = write("fixed.txt",
                "   1.50   20.0  300.0\n" +
                "  12.00    3.0   40.0\n" +
                "   7.25  100.0    5.0\n");
        assertTrue(RegexTextParser.isFixedWidth(f, -1));
        RegexTextParser parser = new RegexTextParser(f, 0, -1);
        ArrayList<Integer> cols = parser.getFixedWidthColumnPositions();
        // Each line is 21 characters in three 7-character fields, so the columns start at 0, 7 and
        // 14, and only the two inner boundaries are reported.
        assertEquals(Arrays.asList(7, 14), cols);
        ArrayList<ArrayList<String>> rows = parser.parseCurrentWindow();
        assertEquals(3, rows.size());
        // Cells keep their padding spaces, because nothing is trimmed.
        assertEquals(Arrays.asList("  12.00", "    3.0", "   40.0"), rows.get(1));
    }

    @Test
    public void commaSeparatedFileIsNotFixedWidth() throws Exception {
        File f = write("delimited.csv", "a,bb,c\n1,22222,3\n333,4,55\n");
        assertFalse(RegexTextParser.isFixedWidth(f, -1));
        // A file that is not fixed width gives null rather than an empty list.
        assertEquals(null, new RegexTextParser(f, 0, -1).getFixedWidthColumnPositions());
    }

    // a comma-delimited file is split into its columns after the header line, a quoted comma staying in its cell
    @Test
    public void delimitedFileIsSplitIntoColumnsKeepingQuotedDelimiters() throws Exception {
        File f = write("people.csv", "name,age,town\nAnn,31,\"Leeds, UK\"\nBob,42,York\n");
        assertTrue(RegexTextParser.findDelimeters(f, -1).containsKey(RegexTextParser.PATTERN_COMMA));
        // The 1 makes the parser start after the header, so of the three lines only two rows come
        // back.
        RegexTextParser parser = new RegexTextParser(f, RegexTextParser.rowSeparatorToRegex("\n"),
                RegexTextParser.columnSeparatorToRegex(","), RegexTextParser.quoteSeparatorToRegex("\"", false), 1, -1);
        ArrayList<ArrayList<String>> rows = parser.parseCurrentWindow();
        assertEquals(2, rows.size());
        // The quotes are stripped and the comma inside them stays in the cell.
        assertEquals(Arrays.asList("Ann", "31", "Leeds, UK"), rows.get(0));
        assertEquals(Arrays.asList("Bob", "42", "York"), rows.get(1));
    }

    // a file whose last line has no line break keeps that line's cells
    @Test
    public void lastLineWithoutLineBreakKeepsItsCells() throws Exception {
        File f = write("tail.csv", "a,b\n1,2\n3,4");
        RegexTextParser parser = new RegexTextParser(f, RegexTextParser.rowSeparatorToRegex("\n"),
                RegexTextParser.columnSeparatorToRegex(","), RegexTextParser.quoteSeparatorToRegex("\"", false), 1, -1);
        ArrayList<ArrayList<String>> rows = parser.parseCurrentWindow();
        assertEquals(Arrays.asList("3", "4"), rows.get(rows.size() - 1));
    }

    @Test
    public void mainRunsOnItsSampleList() {
        // Only checks that main finishes without throwing.
        RegexTextParser.main(new String[0]);
    }
}
