/*
 * Tests the editor's breakpoints, both against the Octave engine and on breakpoint values alone.
 * set hands a breakpoint to the debugger and blocks on a latch until the completion observer
 * reports a status, and engine evaluates an expression in the engine and returns its value as
 * text. Tests that need the engine skip when octave-cli is not available, and tests that open
 * windows skip when headless. The tests that set breakpoints in the engine first write a small
 * function file into the temporary folder and add that folder to the engine's path, then check the
 * result with dbstatus. disablingAndEnablingKeepTheCondition and the hash-set test need neither
 * the engine nor a display.
 */
package com.mathworks.mde.editor.breakpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.OctaveEngine;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MatlabDebuggerTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /**
     * Returns the status the debugger's observer reports for the breakpoint, and the tests take 0
     * as success. The call returns before the work is done, so the latch holds this thread for up
     * to 30 seconds, and assertTrue fails the test if no report comes.
     */
    private static int set(MatlabBreakpoint breakpoint) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array, so the anonymous observer can write the status into a captured
        // final local; -1 marks that no report has come yet.
        final int[] status = {-1};
        MatlabBreakpointUtils.getDebugger().setBreakpoint(breakpoint, new CompletionObserver() {
            public void completed(int s, Object value) {
                status[0] = s;
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return status[0];
    }

    /**
     * Runs evalValue through OctaveEngine.call and turns the value into text with String.valueOf,
     * so a null value comes back as "null" and not as an exception.
     */
    private static String engine(String expression) throws Exception {
        return String.valueOf(OctaveEngine.call(() -> OctaveEngine.evalValue(expression, 1)).value());
    }

    // a conditional breakpoint set through the editor's debugger stands in the engine at its line, leaving ans alone in the workspace and in the frame where it stops; clearing removes it
    @Test
    public void breakpointSetAndClearedInTheEngine() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        File file = fFolder.newFile("bpdemo.m");
        Files.write(file.toPath(), "function y = bpdemo(x)\n  y = x + 1;\n  y = y * 2;\nend\n".getBytes(StandardCharsets.UTF_8));
        OctaveEngine.call(() -> OctaveEngine.eval("addpath('" + file.getParent() + "')"));
        assertEquals(0, set(MatlabBreakpoint.createConditional(2, "x > 1", file)));
        assertEquals("3", engine("num2str([dbstatus('bpdemo').line])"));
        assertEquals("x > 1", engine("jmi_breakpoints('bpdemo').cond"));
        // Setting a condition must not leave ans in the base workspace.
        assertEquals("0", engine("num2str(exist('ans', 'var'))"));
        // stopped there, the frame has no ans that its code did not make (the condition's value is not left behind)
        OctaveEngine.consoleEval("bpdemo(5)");
        // bpdemo(5) gives x = 5, so the condition x > 1 holds and the engine stops at the
        // breakpoint; this check runs in that stopped frame.
        assertEquals("0", engine("num2str(exist('ans', 'var'))"));
        // Leaves the stopped frame before the breakpoint is cleared.
        OctaveEngine.consoleEval("dbquit");
        // The clear names the line and the file only, without the condition, and its breakpoint
        // still matches the conditional one.
        MatlabBreakpointUtils.getDebugger().clearBreakpoint(MatlabBreakpoint.create(2, file));
        assertEquals("0", engine("num2str(numel(dbstatus('bpdemo')))"));
    }

    /**
     * Asks the debugger, not the engine, for the file's breakpoints and returns them as zero-based
     * line numbers in list order.
     */
    private static int[] lines(File file) {
        java.util.List<MatlabBreakpoint> list = MatlabBreakpointUtils.getDebugger().getBreakpoints(file);
        int[] lines = new int[list.size()];
        for (int i = 0; i < lines.length; i++) lines[i] = list.get(i).getZeroBasedLineNumber();
        return lines;
    }

    /**
     * Polls up to 300 times at 100 ms, about 30 seconds, and returns the supplier's last answer,
     * so on a timeout the caller's assertTrue fails and this method does not throw.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(100);
        return done.getAsBoolean();
    }

    // a click in the editor's margin sets a breakpoint in the engine and the margin's list shows it; a second click clears it
    @Test
    public void marginClickSetsAndClearsABreakpoint() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the editor is a window", java.awt.GraphicsEnvironment.isHeadless());
        File file = fFolder.newFile("bpmargin.m");
        Files.write(file.toPath(), "function y = bpmargin(x)\n  y = x + 1;\nend\n".getBytes(StandardCharsets.UTF_8));
        OctaveEngine.call(() -> OctaveEngine.eval("addpath('" + file.getParent() + "')"));
        // A one-element array carries the margin out of the lambda that runs on the event thread.
        final com.mathworks.matlab.api.debug.BreakpointMargin<?>[] margin = new com.mathworks.matlab.api.debug.BreakpointMargin<?>[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> margin[0] =
                com.mathworks.mde.editor.MatlabEditorApplication.getInstance().openEditor(file).getBreakpointMargin());
        javax.swing.SwingUtilities.invokeAndWait(() -> margin[0].toggle(1));
        // The engine receives the breakpoint asynchronously, so the margin's list is polled until
        // it holds one entry.
        assertTrue(waitFor(() -> lines(file).length == 1));
        org.junit.Assert.assertArrayEquals(new int[] {1}, lines(file));
        assertEquals("2", engine("num2str([dbstatus('bpmargin').line])"));
        javax.swing.SwingUtilities.invokeAndWait(() -> margin[0].toggle(1));
        assertTrue(waitFor(() -> lines(file).length == 0));
        assertEquals("0", engine("num2str(numel(dbstatus('bpmargin')))"));
    }

    // a breakpoint in a file that the engine can't find reports a failure to the margin's observer
    @Test
    public void breakpointOutsideThePathReportsFailure() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        // The folder is never added to the path and the file is never written, so the engine
        // cannot find it.
        File file = new File(fFolder.newFolder("elsewhere"), "nowhere_fn.m");
        // Any status other than 0 counts as the failure being reported.
        assertFalse(0 == set(MatlabBreakpoint.create(0, file)));
    }

    // the conditional breakpoint dialog takes the condition the user types and OKs
    @Test
    public void conditionDialogTakesATypedCondition() throws Exception {
        Assume.assumeFalse("the dialog is a window", java.awt.GraphicsEnvironment.isHeadless());
        final String[] condition = new String[1];
        final File file = fFolder.newFile("cond.m");
        com.mathworks.jmi.DesktopStart.main(new String[0]);
        javax.swing.SwingUtilities.invokeAndWait(() -> com.mathworks.mde.editor.MatlabEditorApplication.getInstance().openEditor(file));
        // invokeLater, because the prompt returns only after it is answered; invokeAndWait would
        // block this thread, which must fill in and OK the dialog.
        javax.swing.SwingUtilities.invokeLater(() -> condition[0] = BreakpointDialogs.promptUserForExpression(MatlabBreakpoint.create(2, file), 0));
        javax.swing.JTextField[] field = new javax.swing.JTextField[1];
        // Polls until a showing window holds a component with the text field's name; the cast
        // fails if a component of another type carries that name.
        assertTrue(waitFor(() -> (field[0] = (javax.swing.JTextField) named(BreakpointDialogs.CONDITIONAL_BREAKPOINT_TEXTFIELD)) != null));
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            field[0].setText("y > 10 && k == 2");
            ((javax.swing.JButton) named(BreakpointDialogs.CONDITIONAL_BREAKPOINT_OK)).doClick();
        });
        // The condition is written on the event thread when the prompt returns after OK.
        assertTrue(waitFor(() -> condition[0] != null));
        assertEquals("y > 10 && k == 2", condition[0]);
    }

    /**
     * Searches each showing window in turn and returns the first component with the name, or null.
     */
    private static java.awt.Component named(String name) {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            java.awt.Component c = w.isShowing() ? find(w, name) : null;
            if (c != null) return c;
        }
        return null;
    }

    /**
     * Depth-first: tests the component itself before its children and returns the first match, or
     * null if none has the name.
     */
    private static java.awt.Component find(java.awt.Component c, String name) {
        if (name.equals(c.getName())) return c;
        if (c instanceof java.awt.Container) for (java.awt.Component k : ((java.awt.Container) c).getComponents()) {
            java.awt.Component found = find(k, name);
            if (found != null) return found;
        }
        return null;
    }

    // disabling keeps the condition, enabling gives it back, and a second disable does not wrap it twice
    @Test
    public void disablingAndEnablingKeepTheCondition() {
        MatlabBreakpoint b = MatlabBreakpoint.createConditional(4, "k == 2", new File("f.m"));
        MatlabBreakpoint off = b.deriveBreakpoint(false);
        assertFalse(off.isEnabled());
        assertEquals("k == 2", off.getExpression());
        // A second disable must give the same wrapped expression as the first.
        assertEquals(off.getWrappedExpression(), off.deriveBreakpoint(false).getWrappedExpression());
        // Enabling gives back a breakpoint equal to the original conditional one.
        assertEquals(b, off.deriveBreakpoint(true));
        // An unconditional breakpoint stays without an expression when disabled.
        assertFalse(MatlabBreakpoint.create(4, new File("f.m")).deriveBreakpoint(false).hasExpression());
    }
    // a breakpoint on a file reached through another path is the same breakpoint, in a hash set too
    @Test
    public void aBreakpointReachedThroughAnotherPathIsFoundInAHashSet() throws Exception {
        File file = fFolder.newFile("paths.m");
        // sub/../paths.m names the same file by another path, so equals and hashCode must both
        // agree across the two spellings.
        File other = new File(new File(fFolder.newFolder("sub"), ".."), "paths.m");
        java.util.Set<MatlabBreakpoint> set = new java.util.HashSet<MatlabBreakpoint>();
        set.add(MatlabBreakpoint.create(2, file));
        assertEquals(MatlabBreakpoint.create(2, file), MatlabBreakpoint.create(2, other));
        assertTrue(set.contains(MatlabBreakpoint.create(2, other)));
        // add returns false because an equal element is already in the set.
        assertFalse(set.add(MatlabBreakpoint.create(2, other)));
    }

    // the Editor's Run menu item "Stop if error" sets dbstop if error in the engine when chosen, and clears it when chosen again
    @Test
    public void runMenuStopIfErrorSetsAndClearsIt() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the editor is a window", java.awt.GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("runmenu.m");
        final Object[] menu = new Object[1];
        // Builds the Run menu on an open editor with the four debug actions; show hands the shown
        // component to the callback, which stores it in menu[0].
        javax.swing.SwingUtilities.invokeAndWait(() -> new com.mathworks.mde.editor.plugins.matlab.ErrorHandlingRunMenu(
                com.mathworks.mde.editor.MatlabEditorApplication.getInstance().openEditor(file), () -> { },
                new com.mathworks.mde.editor.plugins.matlab.RunMenuUnhandledException(),
                com.mathworks.mde.editor.plugins.matlab.MatlabDebugActions.createDBStopIfErrorAction(),
                com.mathworks.mde.editor.plugins.matlab.MatlabDebugActions.createDBStopIfWarningAction(),
                com.mathworks.mde.editor.plugins.matlab.MatlabDebugActions.createDBStopIfNanInfAction(),
                com.mathworks.mde.editor.plugins.matlab.MatlabDebugActions.createDbStopIfCaughtErrorAction()).show(c -> menu[0] = c));
        // Looks up the popup list by its component name inside the shown menu.
        final com.mathworks.toolstrip.components.popups.PopupList errors =
                (com.mathworks.toolstrip.components.popups.PopupList) find((java.awt.Component) menu[0], "error_handling_group");
        // Choosing index 1 the first time must turn debug_on_error on, and choosing the same index
        // again must turn it off.
        javax.swing.SwingUtilities.invokeAndWait(() -> errors.choose(1));
        // asked at the prompt: inside a try the engine's debug_on_error reads as off
        assertEquals("1\n", OctaveEngine.consoleEval("disp(debug_on_error())").output);
        javax.swing.SwingUtilities.invokeAndWait(() -> errors.choose(1));
        // The second choice of the same item clears the setting in the engine.
        assertEquals("0\n", OctaveEngine.consoleEval("disp(debug_on_error())").output);
    }
}
