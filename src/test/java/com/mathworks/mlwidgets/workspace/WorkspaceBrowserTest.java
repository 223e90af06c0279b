/*
 * Tests the Workspace browser's model against a live engine. The two helpers read the table on the
 * Swing event thread through invokeAndWait. The model follows the engine on its own schedule, so
 * the tests poll every 100 ms against a 20-second deadline. The context-menu test needs no engine,
 * but it does need a display.
 */
package com.mathworks.mlwidgets.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.widgets.recordlist.RecordlistTableModel;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * the Workspace browser's model lists the variables that the engine holds, with their
 * size, class and value, and follows the workspace when a command changes it.
 */
public class WorkspaceBrowserTest {

    /**
     * Scans every row on the event thread and gives the last row whose name column equals name, or
     * -1 if there is none. The one-element array carries the result out of the lambda, because a
     * lambda can only capture effectively final locals.
     */
    private static int rowOf(RecordlistTableModel table, MatlabWorkspaceModel model, String name) throws Exception {
        final int[] row = { -1 };
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table.getRowCount(); r++)
                if (name.equals(table.getValueAt(r, model.NAME())))
                    row[0] = r;
        });
        return row[0];
    }

    /**
     * Uses the same one-element-array approach to read a single cell on the event thread.
     */
    private static Object valueAt(RecordlistTableModel table, int row, int column) throws Exception {
        final Object[] v = new Object[1];
        SwingUtilities.invokeAndWait(() -> v[0] = table.getValueAt(row, column));
        return v[0];
    }

    @Test
    public void listsTheVariablesThatTheEngineHolds() throws Exception {
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        // Clears the workspace first so that variables left over from earlier runs add no rows.
        Matlab.mtEval("clear all");
        MatlabWorkspaceModel model = new MatlabWorkspaceModel();
        RecordlistTableModel table = new RecordlistTableModel(model);

        new Matlab().evalConsoleOutput("x = 1 + 2; s = 'ab';");

        // One deadline serves all three waits below, so together they get 20 seconds, not 20
        // seconds each.
        long end = System.currentTimeMillis() + 20000;
        int row = -1;
        // The assignment inside the condition keeps the row that was found. The loop stops once x
        // appears or time runs out, and the assert after it reports a timeout.
        while (System.currentTimeMillis() < end && (row = rowOf(table, model, "x")) < 0)
            Thread.sleep(100);
        assertTrue("x is listed", row >= 0);
        // Only x was waited for. s is checked once, on the basis that s, set by the same command,
        // is listed by the time x is.
        assertTrue("s is listed", rowOf(table, model, "s") >= 0);
        assertEquals("double", valueAt(table, row, model.CLASS()));

        // The value column is fetched from the engine after the listing.
        Object value = null;
        // The value column holds text, so 1 + 2 must show as the string "3". The loop polls until
        // it does, because that column fills in later than the name.
        while (System.currentTimeMillis() < end && !"3".equals(value = valueAt(table, row, model.VALUE())))
            Thread.sleep(100);
        assertEquals("3", value);

        // A command that clears x takes it off the list.
        new Matlab().evalConsoleOutput("clear x");
        // Waits while x is still listed, since removing it also takes time.
        while (System.currentTimeMillis() < end && rowOf(table, model, "x") >= 0)
            Thread.sleep(100);
        assertEquals(-1, rowOf(table, model, "x"));
    }

    // copying a variable's name puts the name itself on X's primary selection
    @Test
    public void copyingANamePutsItOnThePrimarySelection() throws Exception {
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        // A primary selection exists only under X Window, so the test is skipped on other systems.
        assumeTrue("X has a primary selection", com.mathworks.util.PlatformInfo.isXWindows());
        Matlab.mtEval("clear all");
        MatlabWorkspaceModel model = new MatlabWorkspaceModel();
        RecordlistTableModel table = new RecordlistTableModel(model);
        new Matlab().evalConsoleOutput("x = 1;");
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && rowOf(table, model, "x") < 0)
            Thread.sleep(100);
        assertTrue("x is listed", rowOf(table, model, "x") >= 0);
        // Searches the model's records, not the table's rows, for x and copies its name column.
        // The observer returns 0 and ignores completion.
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < model.getRecordCount(); r++)
                if ("x".equals(model.getValueAt(r, model.NAME())))
                    model.copyRecords(new int[] { r }, model.NAME(), new com.mathworks.widgets.recordlist.ICopyingObserver() {
                        public int copyingStarted(int[] records) { return 0; }
                        public void copyingCompleted(int id, String message) {}
                    });
        });
        // Reads the X selection as a string and expects the bare name, with no size or value
        // attached.
        assertEquals("x", com.mathworks.mwswing.datatransfer.MJClipboard.getMJClipboard().getXSelectionContents(null)
                .getTransferData(java.awt.datatransfer.DataFlavor.stringFlavor));
    }

    // the context menu of a selected variable lists each operation once, with rename among them
    @Test
    public void theContextMenuListsEachOperationOnce() throws Exception {
        // Skipped when headless, because building the table needs a display.
        org.junit.Assume.assumeFalse("the table takes drops: needs a display", java.awt.GraphicsEnvironment.isHeadless());
        java.util.List<String> labels = new java.util.ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            WorkspaceTable table = new WorkspaceTable(new MatlabWorkspaceModel());
            for (java.awt.Component c : new WorkspaceSelectionPopupMenu(table).getComponents())
                if (c instanceof javax.swing.JMenuItem)
                    labels.add(((javax.swing.JMenuItem) c).getText());
        });
        // The label comes from the resource bundle, so the check follows the localized text.
        assertTrue(labels.toString(), labels.contains(WorkspaceResources.getBundle().getString("operation.rename")));
        assertTrue(labels.toString(), labels.size() > 3);
        // A HashSet drops repeats, so the sizes match only when every label is unique. For
        // example, [Open, Rename, Rename] gives 3 against 2 and fails.
        assertEquals(labels.toString(), labels.size(), new java.util.HashSet<>(labels).size());
    }
}
