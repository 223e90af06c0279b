/*
 * These tests drive the Command History service and the `AltHistory` singleton panel on the AWT
 * event thread. `separatePreferences` points `prefs.dir` at a temporary directory unless one is
 * already set. `all()` reads the whole history on the event thread. The `find`, `collectMenuItems`
 * and `collectMenuLabels` helpers walk component trees to reach the table, the find field and the
 * popup menu items. Each test is skipped through `Assume` when there is no display, and the Create
 * Script test is also skipped without octave-cli. The history and panel are shared, so commands
 * from one test may still be present in another, and the assertions check order or containment
 * rather than exact lists.
 */
package com.mathworks.mde.cmdhist;

import com.mathworks.mlservices.MLCommandHistoryServices;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Command History service adds commands, lists them, and removes them all; the history's context menu names its items. */
public class CommandHistoryServiceTest {

    /**
     * Runs once before the tests and leaves an existing `prefs.dir` alone, so an outer run can
     * choose the directory. Otherwise it creates a temporary one, which `deleteOnExit` removes
     * only if it is empty at exit.
     */
    @BeforeClass
    public static void separatePreferences() throws Exception {
        if (System.getProperty("prefs.dir") == null) {
            File dir = Files.createTempDirectory("cmdhist-prefs").toFile();
            dir.deleteOnExit();
            System.setProperty("prefs.dir", dir.getPath());
        }
    }

    private static List<String> all() throws Exception {
        // The lambda cannot assign a local, so it writes into this one-element array.
        // `invokeAndWait` blocks until the lambda runs, so `h[0]` is set when it is read.
        final String[][] h = new String[1][];
        EventQueue.invokeAndWait(() -> h[0] = MLCommandHistoryServices.getAllHistory());
        return Arrays.asList(h[0]);
    }

    @Test
    public void addListAndRemoveAll() throws Exception {
        Assume.assumeFalse("the history table needs a display", java.awt.GraphicsEnvironment.isHeadless());
        EventQueue.invokeAndWait(() -> {
            MLCommandHistoryServices.add("a = 1");
            MLCommandHistoryServices.add("b = a + 1");
        });
        List<String> history = all();
        // Only the relative order of the two commands is checked, because the history may already
        // hold commands from other tests.
        assertTrue(history.toString(), history.indexOf("a = 1") >= 0 && history.indexOf("a = 1") < history.indexOf("b = a + 1"));
        final List<String> labels = new java.util.ArrayList<String>();
        EventQueue.invokeAndWait(() -> {
            javax.swing.JFrame frame = new javax.swing.JFrame("Command History");
            frame.add(AltHistory.getInstance());
            frame.setSize(400, 300);
            frame.setVisible(true);
            AltHistory.getInstance().showContextMenu();
            // Every window is searched because the popup may be shown in a window separate from
            // the frame.
            for (java.awt.Window w : java.awt.Window.getWindows()) collectMenuLabels(w, labels);
            frame.dispose();
        });
        assertTrue(labels.toString(), labels.contains("Evaluate Selection") && labels.contains("Mark as Causing an Error"));
        // This fails if any showing menu item has an empty label.
        assertFalse(labels.toString(), labels.contains(""));
        EventQueue.invokeAndWait(MLCommandHistoryServices::removeAll);
        assertFalse(all().contains("a = 1"));
        // After `removeAll`, the session's command list must also be empty, not just the full
        // history.
        assertEquals(0, AltHistory.getSessionCommands().length);
    }

    // the context menu's Create Script makes a new Editor document of the selected commands (through the engine)
    @Test
    public void createScriptFromSelectionOpensThem() throws Exception {
        Assume.assumeFalse("the history table needs a display", java.awt.GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("octave-cli is needed", com.mathworks.jmi.OctaveEngine.isAvailable());
        com.mathworks.jmi.DesktopStart.main(new String[0]);
        EventQueue.invokeAndWait(() -> {
            MLCommandHistoryServices.add("made34 = 6 * 7");
            javax.swing.JFrame frame = new javax.swing.JFrame("Command History");
            frame.add(AltHistory.getInstance());
            frame.setSize(400, 300);
            frame.setVisible(true);
            javax.swing.JTable table = find(AltHistory.getInstance(), javax.swing.JTable.class);
            // Selects the last row, on the assumption that the command just added is shown there.
            table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
            AltHistory.getInstance().showContextMenu();
            List<javax.swing.JMenuItem> items = new java.util.ArrayList<>();
            for (java.awt.Window w : java.awt.Window.getWindows()) collectMenuItems(w, items);
            // Items are matched by the simple class name of their action, not by label, and each
            // matching showing item is clicked.
            for (javax.swing.JMenuItem i : items) if (i.getAction() != null && i.getAction().getClass().getSimpleName().equals("CreateMFileAction")) i.doClick();
        });
        String text = "";
        // Polls every 100 ms for up to 20 seconds until the active editor's text contains the
        // command. Text stays empty while no editor is active.
        for (long end = System.currentTimeMillis() + 20000; !text.contains("made34") && System.currentTimeMillis() < end; Thread.sleep(100)) {
            com.mathworks.matlab.api.editor.Editor e = com.mathworks.mlservices.MLEditorServices.getEditorApplication().getActiveEditor();
            text = e == null ? "" : e.getText();
        }
        // The text is compared after trimming, so the new document must hold exactly the one
        // selected command.
        assertEquals("made34 = 6 * 7", text.trim());
    }

    // a key typed in the history opens its find bar with that text, and the history shows the commands that match
    @Test
    public void typingInTheHistoryFinds() throws Exception {
        Assume.assumeFalse("the history table needs a display", java.awt.GraphicsEnvironment.isHeadless());
        final List<String> shown = new java.util.ArrayList<String>();
        final String[] typed = new String[1];
        EventQueue.invokeAndWait(() -> {
            MLCommandHistoryServices.add("zeta34 = 1");
            MLCommandHistoryServices.add("other34 = 2");
            javax.swing.JFrame frame = new javax.swing.JFrame("Command History");
            frame.add(AltHistory.getInstance());
            frame.setSize(400, 300);
            frame.setVisible(true);
            javax.swing.JTable table = find(AltHistory.getInstance(), javax.swing.JTable.class);
            // A `KEY_TYPED` event carries its character rather than a key code, hence
            // `VK_UNDEFINED` with 'z'. It is dispatched straight to the table without real
            // keyboard input.
            table.dispatchEvent(new java.awt.event.KeyEvent(table, java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_UNDEFINED, 'z'));
            typed[0] = find(AltHistory.getInstance(), javax.swing.JTextField.class).getText();
            // Column 1 is expected to hold `CommandRecord` objects; the cast fails for any other
            // kind of value.
            for (int row = 0; row < table.getRowCount(); row++) shown.add(((AltHistoryCollection.CommandRecord) table.getValueAt(row, 1)).getCommandText());
            frame.dispose();
        });
        assertEquals("z", typed[0]);
        assertTrue(shown.toString(), shown.toString().contains("zeta34") && !shown.toString().contains("other34"));
    }

    /**
     * Depth-first search that checks `c` itself first. It returns the first match in component
     * order, or null when none is found.
     */
    private static <T> T find(java.awt.Component c, Class<T> type) {
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof java.awt.Container) for (java.awt.Component k : ((java.awt.Container) c).getComponents()) {
            T t = find(k, type);
            if (t != null) return t;
        }
        return null;
    }

    private static void collectMenuItems(java.awt.Component c, List<javax.swing.JMenuItem> out) {
        // `isShowing` excludes items in hidden menus that are still attached to other windows.
        if (c instanceof javax.swing.JMenuItem && c.isShowing()) out.add((javax.swing.JMenuItem) c);
        if (c instanceof java.awt.Container) for (java.awt.Component k : ((java.awt.Container) c).getComponents()) collectMenuItems(k, out);
    }

    private static void collectMenuLabels(java.awt.Component c, List<String> out) {
        if (c instanceof javax.swing.JMenuItem && c.isShowing()) out.add(((javax.swing.JMenuItem) c).getText());
        if (c instanceof java.awt.Container) for (java.awt.Component k : ((java.awt.Container) c).getComponents()) collectMenuLabels(k, out);
    }
}
