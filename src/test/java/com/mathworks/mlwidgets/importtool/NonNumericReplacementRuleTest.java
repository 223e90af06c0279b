/*
 * Generates the code of a single replacement rule, puts a two-by-two cell array in front of it and
 * runs the whole script in octave-cli, then reads back the matrix the script prints.
 */
package com.mathworks.mlwidgets.importtool;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Assume;
import org.junit.Test;

/** A spreadsheet import rule replaces the cells that are not numbers, in the code it writes. */
public class NonNumericReplacementRuleTest {

    @Test
    public void generatedCodeReplacesTextAndNaNCellsInOctave() throws Exception {
        // The test is skipped, not failed, when that executable is missing.
        Assume.assumeTrue("needs octave-cli", new File("/usr/bin/octave-cli").canExecute());
        NonNumericReplacementRule rule = new NonNumericReplacementRule();
        // With 0 as the replacement, {1, 'a'; NaN, 2} is expected to become [1 0; 0 2], which disp
        // prints as "1   0" and "0   2".
        rule.setReplacementNumber(0);
        List<WorksheetRule> rules = new ArrayList<WorksheetRule>();
        rules.add(rule);
        GeneratedCode code = new GeneratedCode(GeneratedCode.DATE_FORMAT.EXCEL_DATE);
        rule.generateMatlabCode(rules, code);
        String script = "raw = {1, 'a'; NaN, 2};\n" + code.getCode() + "\ndisp(cell2mat(raw))\n";
        // Standard error is merged into the read stream, so any Octave error text ends up in out,
        // which each assertion shows as its message.
        Process p = new ProcessBuilder("octave-cli", "--no-gui", "--quiet", "--eval", script)
                .redirectErrorStream(true).start();
        String out;
        try (InputStream in = p.getInputStream()) {
            out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // All output is read before waiting, so the child process cannot stall on a full pipe.
        p.waitFor();
        String[] lines = out.trim().split("\n");
        assertEquals(out, "1   0", lines[0].trim());
        assertEquals(out, "0   2", lines[1].trim());
    }
}
