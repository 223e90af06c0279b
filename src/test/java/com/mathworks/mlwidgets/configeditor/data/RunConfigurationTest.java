package com.mathworks.mlwidgets.configeditor.data;

import static org.junit.Assert.assertEquals;

import java.io.File;
import org.junit.Test;

public class RunConfigurationTest {

    /** A run configuration runs its expression from the first line that is code, past leading comments and blank lines. */
    @Test
    public void expressionToRunSkipsLeadingCommentsAndBlankLines() {
        // The leading comment and blank line are skipped and the surrounding spaces trimmed.
        RunConfiguration c = new RunConfiguration("foo", new File("foo.m"), "% set up\n\n  foo(1, 2)  ");
        assertEquals("foo(1, 2)", c.getMatlabExpressionToRun());
        c.setMatlabExpression("% only a comment");
        // With only a comment, there is nothing to run and the result is empty.
        assertEquals("", c.getMatlabExpressionToRun());
        // A new configuration runs the file by its name, below a comment line.
        assertEquals("s1", RunConfiguration.TYPE.create(new File("/tmp/s1.m")).getMatlabExpressionToRun());
    }

    /** A configuration without an expression is refused. */
    @Test(expected = IllegalArgumentException.class)
    public void nullExpressionIsRefused() {
        // The constructor must throw IllegalArgumentException for a null expression.
        new RunConfiguration("foo", new File("foo.m"), null);
    }
}
