/*
 * Runs each rule's generateMatlabCode over the same list into one code buffer. It then checks the
 * emitted text, the flag the buffer records and, when octave-cli is present, the effect of the
 * code on a cell array.
 */
package com.mathworks.mlwidgets.importtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Assume;
import org.junit.Test;

/** The spreadsheet import rules write the code that excludes rows. */
public class WorksheetRuleCodeTest {

    /**
     * Every rule gets the whole list, so a rule can see which others are present, and the rules
     * write in the order given.
     */
    private static String generate(GeneratedCode code, WorksheetRule... rules) {
        List<WorksheetRule> list = new ArrayList<WorksheetRule>(Arrays.asList(rules));
        for (WorksheetRule r : list) {
            r.generateMatlabCode(list, code);
        }
        return code.getCode();
    }

    @Test
    public void blankRowRuleAloneTrimsOnlyTheRawCells() {
        GeneratedCode code = new GeneratedCode(GeneratedCode.DATE_FORMAT.EXCEL_DATE);
        String text = generate(code, new BlankRowExcludeRule());
        assertTrue(text, text.contains("raw(I,:) = [];"));
        // With no date rule in the list, no line touches dates.
        assertFalse(text, text.contains("dates"));
        assertTrue(code.isBlanksExcluded());
    }

    @Test
    public void blankRowRuleBeforeADateRuleTrimsTheDatesToo() {
        GeneratedCode code = new GeneratedCode(GeneratedCode.DATE_FORMAT.EXCEL_DATE);
        // The blank-row rule comes first and a date rule follows, so the blank rows are also cut
        // from dates.
        String text = generate(code, new BlankRowExcludeRule(), new DateConversionRule());
        assertTrue(text, text.contains("raw(I,:) = [];"));
        assertTrue(text, text.contains("dates(I,:) = [];"));
    }

    @Test
    public void generatedCodeRemovesTheBlankRowInOctave() throws Exception {
        Assume.assumeTrue("needs octave-cli", new File("/usr/bin/octave-cli").canExecute());
        GeneratedCode code = new GeneratedCode(GeneratedCode.DATE_FORMAT.EXCEL_DATE);
        // The middle row holds an empty cell, and the test expects that row to be dropped, so
        // disp(size(raw)) prints "2   2" for two rows of two columns.
        String script = "raw = {1, 'a'; [], 2; 3, 4};\n" + generate(code, new BlankRowExcludeRule())
                + "disp(size(raw))\n";
        Process p = new ProcessBuilder("octave-cli", "--no-gui", "--quiet", "--eval", script)
                .redirectErrorStream(true).start();
        String out;
        try (InputStream in = p.getInputStream()) {
            out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Output is read fully before waiting, so the child process cannot block on a full pipe.
        p.waitFor();
        assertEquals(out, "2   2", out.trim().split("\n")[0].trim());
    }
}
