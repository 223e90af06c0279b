/*
 * Tests the Import Wizard in two ways. Two tests build ImportWizardContents directly, register
 * Engine as a listener on its ImportProxy to record each event as a string, and give the engine's
 * answers by calling the proxy's report methods. The other tests start the wizard through uiimport
 * evaluated in the engine. They poll the showing windows on the event thread every 200 ms for up
 * to 20 s, act on the components they find, and then poll the engine's workspace with exist. The
 * engine-backed tests are skipped without a display or an engine.
 */
package com.mathworks.mde.dataimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The legacy Import Wizard on a text file, talking to the engine through ImportProxy events. */
public class ImportWizardTextTest {
    /**
     * Gives each test a new directory that is deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Searches depth first and returns the first component of the given type, or null if there is
     * none. A non-null command must come with a button type, because the match casts to
     * AbstractButton and any other type would throw ClassCastException.
     */
    private static <T> T find(Container c, Class<T> type, String command) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (command == null || command.equals(((AbstractButton) child).getActionCommand()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, command);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The engine's side: records what the wizard asks for. */
    private static class Engine implements VariableListListener, ImportCompletionListener {
        /**
         * Holds the events in the order they arrived, so a test can check both what was asked and
         * in what order.
         */
        final List<String> asked = new ArrayList<String>();

        public void variableListEvent(VariableListEvent e) {
            asked.add("list");
        }

        public void variableListDelimiterEvent(VariableListDelimiterEvent e) {
            // A separator request is recorded as delimiter/headerLines, for example \t/1 for a tab
            // with one header line.
            asked.add(e.getDelimiter() + "/" + e.getHeaderLines());
        }

        public void variablePreviewEvent(VariablePreviewEvent e) {
            asked.add("preview");
        }

        public void finishEvent(FinishEvent e) {
            asked.add("finish");
        }

        public void cancelEvent(CancelEvent e) {
            asked.add("cancel");
        }
    }

    // a new column separator is asked of the engine (held until it registers), and its answer shows as tabs
    @Test
    public void separatorChangeAsksTheEngineAndItsVariablesBecomeTabs() throws Exception {
        File file = tmp.newFile("data.txt");
        Files.write(file.toPath(), "a\tb\n1\t2\n3\t4\n".getBytes("UTF-8"));
        // The wizard starts with a comma and one header line, while the file is tab-separated, so
        // picking TAB is a real change.
        final ImportWizardContents wizard = new ImportWizardContents(false, file, ",", 1, "a\tb\n1\t2\n3\t4\n",
                null, null, null, null, null, null, false, false);
        final ImportProxy proxy = wizard.getImportProxy();
        final Engine engine = new Engine();
        final JPanel[] panel = new JPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = wizard.getStartupPanel();
            proxy.addVariableListListener(engine);
            // On the event thread, the panel is built, the listener is added and only then is TAB
            // clicked, so the click's request finds the listener in place.
            find(panel[0], AbstractButton.class, "TAB").doClick();
        });
        assertTrue(panel[0] instanceof DataInterpretationPanel);
        // Before registrationCompleted, the proxy holds the request back, so nothing has been
        // recorded yet.
        assertTrue("nothing reaches the engine before it has registered", engine.asked.isEmpty());
        // Releases the held request, which reaches the listener during this call.
        proxy.registrationCompleted();
        // In the Java source, "\\t" is a backslash followed by t, so the separator arrives as
        // those two characters rather than as a tab. The 1 is the header-line count given to the
        // constructor.
        assertEquals("the tab separator, as the engine writes it", "[\\t/1]", engine.asked.toString());
        // Next stays unavailable until the engine has answered with variables.
        assertFalse(wizard.isNextAvailable());

        // The engine's answer, sent from the test thread, offers two variables: data, a 2x2 double
        // of 32 bytes, and textdata, a 1x2 cell.
        proxy.reportVariableListDelimiter(new String[] {"data", "textdata"}, new String[] {"2x2", "1x2"},
                new long[] {32, 4}, new String[] {"double", "cell"}, null, null, null, null);
        // The empty task lets the updates that the report queued on the event thread run before
        // the tabs are read.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane tabs = find(panel[0], JTabbedPane.class, null);
            // One tab for each reported variable, in the order they were reported.
            assertEquals(2, tabs.getTabCount());
            assertEquals("textdata", tabs.getTitleAt(1));
        });
        assertTrue(wizard.isNextAvailable());
        wizard.cancel();
    }

    // cancelling tells the engine, and an answer it sends after that is dropped, not shown
    @Test
    public void cancelReachesTheEngineAndLateAnswersAreDropped() throws Exception {
        File file = tmp.newFile("late.txt");
        Files.write(file.toPath(), "1,2\n".getBytes("UTF-8"));
        final ImportWizardContents wizard = new ImportWizardContents(false, file, ",", 0, "1,2\n",
                null, null, null, null, null, null, false, false);
        final ImportProxy proxy = wizard.getImportProxy();
        Engine engine = new Engine();
        // Registration is completed before the cancel, so the cancel event is delivered at once
        // rather than held.
        proxy.addImportCompletionListener(engine);
        proxy.registrationCompleted();
        SwingUtilities.invokeAndWait(() -> {
            wizard.getStartupPanel();
            wizard.cancel();
        });
        assertEquals("[cancel]", engine.asked.toString());
        // These two answers arrive after the cancel. Nothing is asserted about them, so the test
        // fails only if either call throws.
        proxy.reportVariableListDelimiter(new String[] {"data"}, new String[] {"1x2"}, new long[] {16},
                new String[] {"double"}, null, null, null, null);
        proxy.reportFilePreview(file.getPath(), 0, "", new String[] {"1,2"});
    }

    // the engine's uiimport shows the wizard on a data file; Finish puts its variables in the workspace
    @Test
    public void uiimportShowsTheWizardAndFinishImports() throws Exception {
        org.junit.Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
        org.junit.Assume.assumeTrue("the engine (octave-cli) is installed", com.mathworks.jmi.Matlab.isMatlabAvailable());
        File file = new File(tmp.getRoot(), "w.mat");
        // wq is saved to the MAT-file and then cleared, so exist reports it only once the import
        // has put it back.
        com.mathworks.jmi.Matlab.mtEval("clear wq; wq = [5 6 7]; save('-mat', '" + file.getPath() + "', 'wq'); clear wq");
        com.mathworks.jmi.Matlab.mtEval("uiimport('" + file.getPath() + "')");
        AbstractButton[] finish = new AbstractButton[1];
        // Polls until an enabled Finish button shows or 20 s pass. The inner for, which sets b to
        // null after one pass, acts as an if.
        for (long end = System.currentTimeMillis() + 20000; finish[0] == null && System.currentTimeMillis() < end; Thread.sleep(200))
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows())
                    for (AbstractButton b = w.isShowing() ? find(w, AbstractButton.class, "Finish") : null; b != null && b.isEnabled(); b = null)
                        finish[0] = b;
            });
        assertTrue("the wizard shows with Finish", finish[0] != null);
        SwingUtilities.invokeAndWait(() -> finish[0].doClick());
        // Waits up to 20 s for exist to return 1, meaning wq is a variable in the workspace.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && ((double[]) com.mathworks.jmi.Matlab.mtEval("exist('wq', 'var')", 1))[0] != 1; Thread.sleep(200)) { }
        // wq(3) of [5 6 7] is 7.
        assertEquals(7, ((double[]) com.mathworks.jmi.Matlab.mtEval("wq(3)", 1))[0], 0);
    }

    // uiimport (as Import Data does) on a MAT-file that doesn't exist tells the user why the engine couldn't read it
    @Test
    public void missingMatFileShowsTheEnginesMessage() throws Exception {
        org.junit.Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
        org.junit.Assume.assumeTrue("the engine (octave-cli) is installed", com.mathworks.jmi.Matlab.isMatlabAvailable());
        // The file is never created, so the engine's read of it fails.
        File file = new File(tmp.getRoot(), "gone.mat");
        com.mathworks.jmi.Matlab.mtEval("uiimport('" + file.getPath() + "')");
        String[] message = new String[1];
        for (long end = System.currentTimeMillis() + 20000; message[0] == null && System.currentTimeMillis() < end; Thread.sleep(200))
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    javax.swing.JOptionPane pane = w.isShowing() ? find(w, javax.swing.JOptionPane.class, null) : null;
                    // The message is kept and its window disposed, so the dialog does not stay
                    // open after the test.
                    if (pane != null) { message[0] = String.valueOf(pane.getMessage()); w.dispose(); }
                }
            });
        // The test passes only if the message names the missing file.
        assertTrue(String.valueOf(message[0]), message[0] != null && message[0].contains("gone.mat"));
    }

    // a click on a variable's Import check box clears it, and Finish then leaves that variable out
    @Test
    public void clickOnAnImportCheckBoxLeavesTheVariableOut() throws Exception {
        org.junit.Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
        org.junit.Assume.assumeTrue("the engine (octave-cli) is installed", com.mathworks.jmi.Matlab.isMatlabAvailable());
        File file = new File(tmp.getRoot(), "two.mat");
        // Saves wa and wb and then clears both, so exist reports 0 for each until the import.
        com.mathworks.jmi.Matlab.mtEval("clear wa wb; wa = 1; wb = 2; save('-mat', '" + file.getPath() + "', 'wa', 'wb'); clear wa wb");
        com.mathworks.jmi.Matlab.mtEval("uiimport('" + file.getPath() + "')");
        javax.swing.JTable[] table = new javax.swing.JTable[1];
        java.awt.Window[] wizard = new java.awt.Window[1];
        int[] row = new int[1];
        for (long end = System.currentTimeMillis() + 20000; table[0] == null && System.currentTimeMillis() < end; Thread.sleep(200))
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    javax.swing.JTable t = w.isShowing() ? find(w, javax.swing.JTable.class, null) : null;
                    // The row is found by column 1 holding wb; column 0 holds that row's Import
                    // check box.
                    for (int r = 0; t != null && r < t.getRowCount(); r++)
                        if ("wb".equals(String.valueOf(t.getValueAt(r, 1)))) { table[0] = t; wizard[0] = w; row[0] = r; }
                }
            });
        assertTrue("the wizard lists the variables", table[0] != null);
        // The centre of wb's check-box cell is the point clicked.
        java.awt.Rectangle box = table[0].getCellRect(row[0], 0, true);
        SwingUtilities.invokeAndWait(() -> {
            // Sends press, release and click in that order, as a real click would. Only the press
            // carries the button-1-down mask.
            for (int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED, java.awt.event.MouseEvent.MOUSE_CLICKED})
                table[0].dispatchEvent(new java.awt.event.MouseEvent(table[0], id, System.currentTimeMillis(),
                        id == java.awt.event.MouseEvent.MOUSE_PRESSED ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0,
                        box.x + box.width / 2, box.y + box.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
        });
        // Lets any updates that the click queued on the event thread run before the check box is
        // read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("the click clears wb's check box", Boolean.FALSE, table[0].getValueAt(row[0], 0));
        SwingUtilities.invokeAndWait(() -> find(wizard[0], AbstractButton.class, "Finish").doClick());
        // Waits for wa to arrive, since that shows the import has run. Only then is wb checked to
        // be absent.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && ((double[]) com.mathworks.jmi.Matlab.mtEval("exist('wa', 'var')", 1))[0] != 1; Thread.sleep(200)) { }
        assertEquals(1, ((double[]) com.mathworks.jmi.Matlab.mtEval("exist('wa', 'var')", 1))[0], 0);
        assertEquals("wb is left out", 0, ((double[]) com.mathworks.jmi.Matlab.mtEval("exist('wb', 'var')", 1))[0], 0);
    }

    // a text file that the engine reads as lines of text (Comma, the separator it starts with) shows as one variable
    @Test
    public void textReadAsLinesShowsAsOneVariable() throws Exception {
        org.junit.Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
        org.junit.Assume.assumeTrue("the engine (octave-cli) is installed", com.mathworks.jmi.Matlab.isMatlabAvailable());
        File file = tmp.newFile("lines.log");
        // The lines use semicolons, while the wizard starts with Comma, so the engine reads the
        // file as lines of text.
        Files.write(file.toPath(), "name;value\nx;1\ny;2\n".getBytes("UTF-8"));
        com.mathworks.jmi.Matlab.mtEval("uiimport('" + file.getPath() + "')");
        String[] tab = new String[1];
        for (long end = System.currentTimeMillis() + 20000; tab[0] == null && System.currentTimeMillis() < end; Thread.sleep(200))
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    JTabbedPane tabs = w.isShowing() ? find(w, JTabbedPane.class, null) : null;
                    // Only a tab pane with exactly one tab is taken; its first title is the name
                    // of the single variable.
                    if (tabs != null && tabs.getTabCount() == 1) tab[0] = tabs.getTitleAt(0);
                }
            });
        assertEquals("lines", tab[0]);
    }
}
