/*
 * Tests the Current Folder tool (Explorer) on files made in a temporary folder. Each test builds
 * the tool on the event thread, in some tests inside a shown frame, and drives it through its
 * action manager, synthetic mouse and key events, and components found by name, type or text.
 * Results show up asynchronously, so await polls until the table, the engine or the disk matches.
 * Because the tool follows the engine's current folder, each test starts with the engine moved
 * into the temporary root and ends with it moved back. Tests that need a display or the engine
 * skip through Assume.
 */
package com.mathworks.mde.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.FileReplaceOrDeleteDialog;
import com.mathworks.mlwidgets.explorer.util.UiFileTransferType;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import javax.swing.JFrame;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Current Folder tool as the desktop makes it: its table, the engine's folder and its actions. */
public class ExplorerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The engine's folder before the test, saved by rememberEngineFolder and put back by
     * restoreEngineFolder.
     */
    private String fEngineFolder;

    /** The tool shows the engine's folder (a new path listener hears it at once): the engine starts in the test's folder. */
    @Before
    public void rememberEngineFolder() throws Exception {
        fEngineFolder = MatlabPath.getCWD();
        // The canonical path, so the engine's folder has the same spelling as the canonical roots
        // the tests build.
        MatlabPath.setCWD(tmp.getRoot().getCanonicalPath());
    }

    /** The engine leaves the test's folder before it is deleted: later tests run where they started. */
    @After
    public void restoreEngineFolder() {
        // Restores only when a folder was saved, it still exists, and the engine is not already
        // there; otherwise the engine stays where the test left it.
        if (fEngineFolder != null && new File(fEngineFolder).isDirectory() && !fEngineFolder.equals(MatlabPath.getCWD())) {
            MatlabPath.setCWD(fEngineFolder);
        }
    }

    /**
     * Polls every 50 ms until done holds; once 20 seconds have passed since the call, the
     * assertion fails with what as its message.
     */
    private static void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Whether the table shows just these names, in any order. */
    private static boolean shows(final FileTable table, String... expected) {
        // Collects the row names on the event thread; the checked exceptions of invokeAndWait are
        // rethrown unchecked, so BooleanSupplier lambdas can call this.
        final List<String> names = new ArrayList<String>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (int row = 0; row < table.getRowCount(); row++) {
                    names.add(table.getItem(row).getName());
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Order is ignored: the counts must match and every expected name must be among the rows.
        return names.size() == expected.length && names.containsAll(Arrays.asList(expected));
    }

    private static boolean onPath(File folder) {
        // Compares the folder's absolute path as a string against the path entries, so a different
        // spelling of the same folder does not match.
        return Arrays.asList(MatlabPath.getPath()).contains(folder.getAbsolutePath());
    }

    // the table lists the folder and follows the engine's cd; its context actions add a folder to the path and remove it
    @Test
    public void tableFollowsTheEngineFolderAndItsActionsChangeThePath() throws Exception {
        Assume.assumeTrue("needs the engine (octave-cli)", Matlab.isMatlabAvailable());
        // The canonical root, so lib's path has the same spelling the engine reports.
        final File root = tmp.getRoot().getCanonicalFile();
        tmp.newFile("alpha.m");
        final File lib = tmp.newFolder("lib");
        new File(lib, "inner.m").createNewFile();
        MatlabPath.setCWD(root.getPath());

        final Explorer[] made = new Explorer[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new Explorer(root));
        // The table is read off the event thread from here on, and each read inside shows goes
        // back to it.
        final FileTable table = made[0].getTable();
        await("the folder is listed", () -> shows(table, "alpha.m", "lib"));

        List<FileSystemEntry> selection = new ArrayList<FileSystemEntry>();
        // Picks out the lib row; exactly one entry must match.
        for (int row = 0; row < table.getRowCount(); row++) {
            if (table.getItem(row).getName().equals("lib")) {
                selection.add(table.getItem(row));
            }
        }
        assertEquals(1, selection.size());
        // The action gets the selection as an argument, not from the table's own selection.
        table.getActionManager().run(CoreActionID.ADD_SELECTED_FOLDERS_TO_PATH, selection);
        await("lib is added to the engine's path", () -> onPath(lib));
        table.getActionManager().run(CoreActionID.REMOVE_SELECTED_FOLDERS_FROM_PATH, selection);
        await("lib is removed from the engine's path", () -> !onPath(lib));

        // The cd is made in the engine alone; the table must follow it with no action from the
        // tool.
        MatlabPath.setCWD(lib.getPath());
        await("the table follows the engine into lib", () -> shows(table, "inner.m"));
    }

    // a folder with a MAT-file is shown calmly: its row stays selected and shows its type
    @Test
    public void matFileRowStaysSelectedAndShowsItsType() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        final File root = tmp.getRoot().getCanonicalFile();
        tmp.newFile("a.m");
        // 128 zero bytes under a .mat name, enough for the row to show a type.
        Files.write(new File(root, "data.mat").toPath(), new byte[128]);
        final JFrame frame = new JFrame("Current Folder");
        final Explorer[] made = {showExplorer(root, frame)};
        final FileTable table = made[0].getTable();
        try {
            await("the folder is listed", () -> shows(table, "a.m", "data.mat"));
            final int[] events = new int[1];
            SwingUtilities.invokeAndWait(() -> {
                // rowIndexOf maps the entry to its row in the grouping model before it is
                // selected.
                int row = table.getGroupingModel().rowIndexOf(row(table, "data.mat"));
                table.setRowSelectionInterval(row, row);
                // Counts every table model change made after the selection.
                table.getModel().addTableModelListener(e -> events[0]++);
            });
            // Two seconds of quiet: the selection must still be on data.mat afterwards, and fewer
            // than 20 model changes may have come in that time.
            Thread.sleep(2000);
            SwingUtilities.invokeAndWait(() -> {
                assertEquals("data.mat", table.getItem(table.getSelectedRow()).getName());
                // The type is read from the last column of the selected row and must not be empty.
                Object type = table.getModel().getValueAt(table.getSelectedRow(), table.getColumnCount() - 1);
                assertTrue("the MAT-file's type shows", type != null && !type.toString().isEmpty());
            });
            assertTrue(events[0] + " table changes in two seconds", events[0] < 20);
        } finally {
            frame.dispose();
        }
    }

    /**
     * True if some showing label or text component under c has exactly this text. The recursion
     * enters containers whether they show or not, but only showing components can match.
     */
    private static boolean showsText(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child.isShowing() && (child instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) child).getText())
                    || child instanceof JTextComponent && text.equals(((JTextComponent) child).getText()))
                    || child instanceof Container && showsText((Container) child, text)) {
                return true;
            }
        }
        return false;
    }

    // the selected file's details show below the table: its H1 line and its functions
    @Test
    public void selectedFileShowsItsDescriptionAndFunctions() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        final File root = tmp.getRoot().getCanonicalFile();
        // The comment under the signature is the H1 line; the details show it as "addone.m: Add
        // one to a number".
        Files.write(new File(root, "addone.m").toPath(), "function r = addone(x)\n%ADDONE Add one to a number\nr = x + 1;\n".getBytes("UTF-8"));
        final JFrame frame = new JFrame("Current Folder");
        final Explorer[] made = {showExplorer(root, frame)};
        final FileTable table = made[0].getTable();
        try {
            await("the folder is listed", () -> shows(table, "addone.m"));
            select(table, "addone.m");
            await("the description shows", () -> showsText(made[0], "addone.m: Add one to a number"));
            // The first JList in the frame titled Current Folder must hold one entry, for the
            // file's one function.
            await("the function shows", () -> findInWindows(javax.swing.JList.class, null, "Current Folder") != null
                    && findInWindows(javax.swing.JList.class, null, "Current Folder").getModel().getSize() == 1);
        } finally {
            frame.dispose();
        }
    }

    /** The Current Folder on the folder, shown in the frame. */
    private static Explorer showExplorer(File root, JFrame frame) throws Exception {
        // Builds the tool, adds it to the frame, sizes the frame to 500 by 400 and shows it, all
        // in one event-thread task.
        final Explorer[] made = new Explorer[1];
        SwingUtilities.invokeAndWait(() -> {
            made[0] = new Explorer(root);
            frame.getContentPane().add(made[0]);
            frame.setSize(500, 400);
            frame.setVisible(true);
        });
        return made[0];
    }

    /**
     * Depth-first search for the first showing component of the type. With a text, only a
     * JMenuItem carrying that text matches. Containers are entered whether they show or not.
     */
    private static <T> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && child.isShowing()
                    && (text == null || child instanceof JMenuItem && text.equals(((JMenuItem) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * With no title, any showing window is searched; with a title, only showing frames of that
     * title are searched.
     */
    private static <T> T findInWindows(Class<T> type, String text, String windowTitle) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && (windowTitle == null || w instanceof Frame && windowTitle.equals(((Frame) w).getTitle()))) {
                T found = find(w, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // two files selected in the table, "Compare Selected Files" on the context menu shows their differences
    @Test
    public void contextMenuComparesTheTwoSelectedFiles() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("needs the engine (octave-cli)", Matlab.isMatlabAvailable());
        final File root = tmp.getRoot().getCanonicalFile();
        // The files share the first line and differ on the second, so the comparison must show "
        // one", "- two" and "+ three".
        Files.write(new File(root, "a.txt").toPath(), "one\ntwo\n".getBytes("UTF-8"));
        Files.write(new File(root, "b.txt").toPath(), "one\nthree\n".getBytes("UTF-8"));
        MatlabPath.setCWD(root.getPath());
        final JFrame frame = new JFrame("Current Folder");
        final Explorer[] made = {showExplorer(root, frame)};
        final FileTable table = made[0].getTable();
        try {
            await("the folder is listed", () -> shows(table, "a.txt", "b.txt"));
            SwingUtilities.invokeAndWait(() -> {
                table.selectAll();
                // A right-button press on row 0, column 1, marked as a popup trigger, with both
                // rows selected, so the context menu applies to both files.
                Rectangle cell = table.getCellRect(0, 1, true);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
            });
            await("the context menu offers the comparison",
                    () -> findInWindows(JMenuItem.class, "Compare Selected Files", null) != null);
            // Clicked on the event thread; the comparison opens in its own window, titled with
            // both names.
            SwingUtilities.invokeAndWait(() -> findInWindows(JMenuItem.class, "Compare Selected Files", null).doClick());
            await("the comparison shows", () -> findInWindows(JTextComponent.class, null, "Comparison: a.txt - b.txt") != null);
            String text = findInWindows(JTextComponent.class, null, "Comparison: a.txt - b.txt").getText();
            assertTrue(text, text.contains("  one\n") && text.contains("- two\n") && text.contains("+ three\n"));
        } finally {
            // Every window is disposed, the comparison window included, and not just the tool's
            // frame.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        }
    }

    /**
     * Returns the first entry with the name in row order, or throws AssertionError; used inside an
     * await predicate, that error ends the wait at once.
     */
    private static FileSystemEntry row(FileTable table, String name) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (table.getItem(row).getName().equals(name)) {
                return table.getItem(row);
            }
        }
        throw new AssertionError(name + " is not in the table");
    }

    // "Zip" on a selected file makes an archive of it, the arrow keys open and close its row in place, and opening an archive extracts it into a folder beside it
    @Test
    public void selectionIsZippedAndTheArchiveExtractedBesideIt() throws Exception {
        final File root = tmp.getRoot().getCanonicalFile();
        Files.write(new File(root, "notes.txt").toPath(), "zip me".getBytes("UTF-8"));
        final Explorer[] made = new Explorer[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new Explorer(root));
        final FileTable table = made[0].getTable();
        await("the folder is listed", () -> shows(table, "notes.txt"));

        // Runs the createZip definition's configuration on an input built from the notes.txt
        // entry, instead of going through run with a CoreActionID.
        table.getActionManager().getConfiguration(table.getActionManager().getActionDefinition("createZip"))
                .run(table.createInput(Arrays.asList(row(table, "notes.txt"))));
        await("the archive is made", () -> shows(table, "notes.txt", "notes.zip"));
        final File zip = new File(root, "notes.zip");
        // The archive can be listed before it is written, so its length is polled until it is
        // nonzero.
        await("the archive holds the file", () -> zip.length() > 0);
        // the Right key opens the selected archive's row in place, Left closes it
        for (final int key : new int[]{java.awt.event.KeyEvent.VK_RIGHT, java.awt.event.KeyEvent.VK_LEFT}) {
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < table.getRowCount(); r++) {
                    if (table.getItem(r).getName().equals("notes.zip")) table.getSelectionModel().setSelectionInterval(r, r);
                }
                // processKeyBindings sends the key straight to the table's key bindings, so the
                // table does not need the focus.
                SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(table, java.awt.event.KeyEvent.KEY_PRESSED,
                        System.currentTimeMillis(), 0, key, java.awt.event.KeyEvent.CHAR_UNDEFINED));
            });
            // Right opens the archive's row and shows notes.txt inside it: three rows, notes.txt,
            // notes.zip and that entry. Left closes it again: two rows.
            final int rows = key == java.awt.event.KeyEvent.VK_RIGHT ? 3 : 2;
            await("the archive's row is " + (rows == 3 ? "open" : "closed"), () -> table.getRowCount() == rows);
        }
        new File(root, "notes.txt").delete();

        // Opening the archive extracts it into the folder notes beside it.
        table.getActionManager().run(CoreActionID.OPEN, Arrays.asList(row(table, "notes.zip")));
        final File extracted = new File(new File(root, "notes"), "notes.txt");
        // 6 bytes is the length of "zip me".
        await("the archive is extracted into notes/", () -> extracted.isFile() && extracted.length() == 6);
        assertEquals("zip me", new String(Files.readAllBytes(extracted.toPath()), "UTF-8"));
    }

    /**
     * Selects the entry's row in the grouping model on the event thread.
     */
    private static void select(FileTable table, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            int index = table.getGroupingModel().rowIndexOf(row(table, name));
            table.setRowSelectionInterval(index, index);
        });
    }

    // Copy and Paste on a folder copy a file into it (on the table, beside it); Cut and Paste move it
    @Test
    public void copiedFileIsPastedIntoAFolderAndCutFileMovedBack() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        final File root = tmp.getRoot().getCanonicalFile();
        Files.write(new File(root, "notes.txt").toPath(), "copy me".getBytes("UTF-8"));
        final File sub = tmp.newFolder("sub");
        final Explorer[] made = new Explorer[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new Explorer(root));
        final FileTable table = made[0].getTable();
        await("the folder is listed", () -> shows(table, "notes.txt", "sub"));

        select(table, "notes.txt");
        // Copy on notes.txt, then Paste with the folder sub as the target, puts the copy inside
        // sub.
        table.getActionManager().run(CoreActionID.COPY, Arrays.asList(row(table, "notes.txt")));
        select(table, "sub");
        table.getActionManager().run(CoreActionID.PASTE, Arrays.asList(row(table, "sub")));
        final File copied = new File(sub, "notes.txt");
        // 7 bytes is the length of "copy me"; the original must stay in root.
        await("the file is copied into sub", () -> copied.isFile() && copied.length() == 7);
        assertTrue(new File(root, "notes.txt").isFile());
        SwingUtilities.invokeAndWait(() -> table.clearSelection());
        // With no selection and an empty list, Paste goes to the current folder. notes.txt already
        // exists there, so the copy is named Copy_of_notes.txt.
        table.getActionManager().run(CoreActionID.PASTE, new ArrayList<FileSystemEntry>());
        await("a copy beside it", () -> new File(root, "Copy_of_notes.txt").isFile());

        new File(root, "notes.txt").delete();
        new File(root, "Copy_of_notes.txt").delete();
        // Expands sub in place, so its file gets a row under it.
        SwingUtilities.invokeAndWait(() -> table.getGroupingModel().expandRow(table.getGroupingModel().rowIndexOf(row(table, "sub")), true));
        // The root's notes.txt is gone, so the only notes.txt row is sub's.
        await("sub shows its file", () -> shows(table, "sub", "notes.txt"));
        select(table, "notes.txt");
        table.getActionManager().run(CoreActionID.CUT, Arrays.asList(row(table, "notes.txt")));
        SwingUtilities.invokeAndWait(() -> table.clearSelection());
        // Paste after Cut with no selection moves the file back to root, and it must leave sub.
        table.getActionManager().run(CoreActionID.PASTE, new ArrayList<FileSystemEntry>());
        await("the file is moved back", () -> new File(root, "notes.txt").isFile() && !copied.exists());
    }

    /**
     * Depth-first search by component name and type. Unlike find, this does not check whether the
     * component is showing.
     */
    private static <T extends Component> T named(Container c, Class<T> type, String name) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && name.equals(child.getName())) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = named((Container) child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // text typed in the address bar's search lists the matching files of the folder and its subfolders; clearing it ends the search
    @Test
    public void addressBarSearchListsMatchesInSubfoldersUntilCleared() throws Exception {
        final File root = tmp.getRoot().getCanonicalFile();
        tmp.newFile("plotData.m");
        tmp.newFile("readme.txt");
        new File(tmp.newFolder("sub"), "dataTools.m").createNewFile();
        final Explorer[] made = new Explorer[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new Explorer(root));
        final Explorer explorer = made[0];
        final FileTable table = explorer.getTable();
        await("the folder is listed", () -> shows(table, "plotData.m", "readme.txt", "sub"));

        // The search button opens the search field; setting its text starts the search.
        SwingUtilities.invokeAndWait(() -> named(explorer, AbstractButton.class, "SearchButton").doClick());
        SwingUtilities.invokeAndWait(() -> named(explorer, JTextField.class, "FileSearchField").setText("data"));
        // Matches come from root and sub alike; readme.txt and the folder sub do not match "data".
        await("the matches are listed", () -> shows(table, "plotData.m", "dataTools.m"));
        assertTrue(explorer.getContext().isSearching());

        // Setting the text to empty ends the search and brings back the folder's listing.
        SwingUtilities.invokeAndWait(() -> named(explorer, JTextField.class, "FileSearchField").setText(""));
        await("the folder is listed again", () -> shows(table, "plotData.m", "readme.txt", "sub"));
    }

    // "New Folder" makes the folder on disk and opens its name for editing; the typed name renames it
    @Test
    public void newFolderIsMadeAndRenamedInTheTable() throws Exception {
        final File root = tmp.getRoot().getCanonicalFile();
        tmp.newFile("a.m");
        final Explorer[] made = new Explorer[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new Explorer(root));
        final FileTable table = made[0].getTable();
        await("the folder is listed", () -> shows(table, "a.m"));

        // Makes a folder named New Folder in root and opens its name in the table's editor.
        table.getActionManager().run(CoreActionID.NEW_FOLDER, new ArrayList<FileSystemEntry>());
        await("the new folder is made", () -> new File(root, "New Folder").isDirectory());
        await("its name is open for editing", () -> table.isEditing() && table.getEditorTextField() != null);
        SwingUtilities.invokeAndWait(() -> {
            table.getEditorTextField().setText("results");
            // stopCellEditing commits the typed name, which renames the folder on disk.
            table.getCellEditor().stopCellEditing();
        });
        await("the folder is renamed", () -> new File(root, "results").isDirectory() && !new File(root, "New Folder").exists());
        await("the table shows the new name", () -> shows(table, "a.m", "results"));
    }

    // a new function file is named in the table first; the template then writes the function under the typed name
    @Test
    public void newFunctionFileTakesTheNameTypedInTheTable() throws Exception {
        final File root = tmp.getRoot().getCanonicalFile();
        tmp.newFile("a.m");
        final Explorer[] made = new Explorer[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new Explorer(root));
        final FileTable table = made[0].getTable();
        await("the folder is listed", () -> shows(table, "a.m"));

        // The function template makes the file and opens its name for editing before it writes the
        // function.
        SwingUtilities.invokeAndWait(() -> table.createNewFile(
                new com.mathworks.mlwidgets.explorer.extensions.matlab.FunctionMFileTemplate()));
        await("the new file's name is open for editing", () -> table.isEditing() && table.getEditorTextField() != null);
        SwingUtilities.invokeAndWait(() -> {
            table.getEditorTextField().setText("addTwo.m");
            table.getCellEditor().stopCellEditing();
        });
        final File file = new File(root, "addTwo.m");
        // the file is renamed first and then written again with the new name
        await("the function is written under the new name", () -> {
            try {
                // The template's first line carries the typed name as the function name.
                return new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("function [ output_args ] = addTwo( input_args )");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        // The template's first name must not stay behind as a second file.
        await("only the renamed file is listed", () -> shows(table, "a.m", "addTwo.m"));
    }

    /**
     * Sends press, release and click at the centre of cell, each with the given click count; only
     * the press carries the button-down mask.
     */
    private static void click(Component c, Rectangle cell, int count) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
                        cell.x + cell.width / 2, cell.y + cell.height / 2, count, false, MouseEvent.BUTTON1));
        });
    }

    // a click on the Size header sorts by size; a double-click on a folder's name opens it (no rename starts)
    @Test
    public void headerClickSortsAndDoubleClickOpensTheFolder() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("needs the engine (octave-cli)", Matlab.isMatlabAvailable());
        final File root = tmp.getRoot().getCanonicalFile();
        Files.write(new File(root, "a.m").toPath(), new byte[300]);
        Files.write(new File(root, "b.m").toPath(), new byte[10]);
        final File lib = tmp.newFolder("lib");
        new File(lib, "inner.m").createNewFile();
        MatlabPath.setCWD(root.getPath());
        final JFrame frame = new JFrame("Current Folder");
        final Explorer[] made = {showExplorer(root, frame)};
        final FileTable table = made[0].getTable();
        try {
            await("the folder is listed", () -> shows(table, "a.m", "b.m", "lib"));
            // Index of the size column among the visible columns, converted to a view index before
            // the header cell is clicked.
            final int size = table.getConfiguration().getVisibleColumns().indexOf(table.getConfiguration().getColumnByKey("size"));
            click(table.getTableHeader(), table.getTableHeader().getHeaderRect(table.convertColumnIndexToView(size)), 1);
            // An ascending sort by size puts b.m (10 bytes) before a.m (300 bytes).
            await("b.m comes before a.m", () -> table.getGroupingModel().rowIndexOf(row(table, "b.m")) < table.getGroupingModel().rowIndexOf(row(table, "a.m")));

            final int name = table.convertColumnIndexToView(table.getConfiguration().getVisibleColumns().indexOf(table.getConfiguration().getColumnByKey("name")));
            // A click count of 2 on lib's name cell is a double-click.
            click(table, table.getCellRect(table.getGroupingModel().rowIndexOf(row(table, "lib")), name, true), 2);
            // click waits for the event thread, so the double-click has been handled by the time
            // this check runs.
            assertTrue("no rename is started", !table.isEditing());
            await("the table shows the folder opened", () -> shows(table, "inner.m"));
        } finally {
            frame.dispose();
        }
    }

    // one click on a file selects it and starts no rename; a second, slower click on the selected file renames it
    @Test
    public void oneClickSelectsAndASecondSlowerClickRenames() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        final File root = tmp.getRoot().getCanonicalFile();
        tmp.newFile("a.m");
        final JFrame frame = new JFrame("Current Folder");
        final Explorer[] made = {showExplorer(root, frame)};
        final FileTable table = made[0].getTable();
        try {
            await("the folder is listed", () -> shows(table, "a.m"));
            final int name = table.convertColumnIndexToView(table.getConfiguration().getVisibleColumns().indexOf(table.getConfiguration().getColumnByKey("name")));
            final Rectangle cell = table.getCellRect(table.getGroupingModel().rowIndexOf(row(table, "a.m")), name, true);
            // the table has the focus already, as after an earlier click in it
            // asked again while waiting: under load the new frame can still be inactive when first asked
            await("the table has the focus", () -> {
                // Focus is asked for again on each poll; the answer reflects requests that earlier
                // polls queued.
                SwingUtilities.invokeLater(table::requestFocus);
                return table.isFocusOwner();
            });
            // An empty event-thread task, so every queued focus request has run before the first
            // click.
            SwingUtilities.invokeAndWait(() -> { });
            click(table, cell, 1);
            // 1.5 seconds, so the next click is not counted as part of a double-click and is slow
            // enough to start a rename.
            Thread.sleep(1500);
            assertEquals("a.m", table.getSelectedItems().get(0).getName());
            assertTrue("no rename is started", !table.isEditing());
            // A second single click on the already selected file starts the rename.
            click(table, cell, 1);
            await("the second click opens the name for editing", () -> table.isEditing() && table.getEditorTextField() != null);
        } finally {
            frame.dispose();
        }
    }

    // grouped by type, a second, slower click on a group's header row starts no rename and writes no error
    @Test
    public void slowClickOnAGroupHeaderStartsNoRename() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        final File root = tmp.getRoot().getCanonicalFile();
        tmp.newFile("a.m");
        final JFrame frame = new JFrame("Current Folder");
        final FileTable table = showExplorer(root, frame).getTable();
        // System.err is saved so it can be restored in finally; written collects what the clicks
        // print.
        final java.io.PrintStream err = System.err;
        final java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        try {
            await("the folder is listed", () -> shows(table, "a.m"));
            SwingUtilities.invokeAndWait(() -> {
                com.mathworks.widgets.grouptable.GroupingTableColumn<FileSystemEntry> type = table.getConfiguration().getColumnByKey("type");
                // Groups by the type column's first grouping mode.
                table.getConfiguration().setGroupMode(type, type.getGroupingModes()[0]);
            });
            // A null item at row 0 means that row is a group header, not an entry.
            await("the files are grouped", () -> table.getGroupingModel().getItem(0) == null);
            final int name = table.convertColumnIndexToView(table.getConfiguration().getVisibleColumns().indexOf(table.getConfiguration().getColumnByKey("name")));
            // Error output goes to written only while the clicks run; the stream flushes
            // automatically.
            System.setErr(new java.io.PrintStream(written, true));
            click(table, table.getCellRect(0, name, true), 1);
            Thread.sleep(1500);
            click(table, table.getCellRect(0, name, true), 1);
            Thread.sleep(1500);
            // Empties the event queue, so errors from the clicks are written before System.err is
            // restored.
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            System.setErr(err);
            frame.dispose();
        }
        // Nothing may have been written to the error stream.
        assertEquals("", written.toString());
        assertTrue("no rename is started", !table.isEditing());
    }

    /** Whether a tip with this text shows in any window. */
    private static boolean tipShows(String text) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && tipIn(w, text)) return true;
        }
        return false;
    }

    /**
     * Depth-first search for a showing tooltip with exactly this text.
     */
    private static boolean tipIn(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.JToolTip && child.isShowing() && text.equals(((javax.swing.JToolTip) child).getTipText())) return true;
            if (child instanceof Container && tipIn((Container) child, text)) return true;
        }
        return false;
    }

    // a rename to a name in use shows why in a tip; Escape ends the rename and the tip with it
    @Test
    public void renameTipGoesWithEscape() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        final File root = tmp.getRoot().getCanonicalFile();
        tmp.newFile("a.m");
        tmp.newFile("b.m");
        final JFrame frame = new JFrame("Current Folder");
        final FileTable table = showExplorer(root, frame).getTable();
        final String exists = "A file of this name already exists.";
        try {
            await("the folder is listed", () -> shows(table, "a.m", "b.m"));
            select(table, "a.m");
            table.getActionManager().run(CoreActionID.RENAME, Arrays.asList(row(table, "a.m")));
            await("the name is open for editing", () -> table.isEditing() && table.getEditorTextField() != null);
            // b.m is already taken, so typing it during the rename must bring up the tip.
            SwingUtilities.invokeAndWait(() -> table.getEditorTextField().setText("b.m"));
            await("the tip says the name is in use", () -> tipShows(exists));
            SwingUtilities.invokeAndWait(() -> {
                JTextField field = table.getEditorTextField();
                // Escape is dispatched to the editor's text field as a key press.
                field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                        java.awt.event.KeyEvent.VK_ESCAPE, java.awt.event.KeyEvent.CHAR_UNDEFINED));
            });
            await("Escape ends the rename", () -> !table.isEditing());
            await("the tip is gone", () -> !tipShows(exists));
        } finally {
            frame.dispose();
        }
    }

    // the replace and delete prompts read as sentences about the file
    @Test
    public void replaceAndDeletePromptsNameTheFile() {
        // The boolean tells a file (false) from a folder (true), which changes both the noun and
        // the question.
        assertEquals("A file named notes.txt already exists in this folder. Replace it?",
                com.mathworks.mlwidgets.explorer.util.UiFileTransferType.COPY.getConfirmPromptText("notes.txt", false));
        assertEquals("A folder named data already exists in this archive. Replace its files?",
                com.mathworks.mlwidgets.explorer.util.UiFileTransferType.UPDATE_ARCHIVE.getConfirmPromptText("data", true));
        assertEquals("Are you sure you want to delete this file permanently?",
                com.mathworks.mlwidgets.explorer.util.UiFileTransferType.DELETE.getConfirmPromptText("notes.txt", false));
    }

    // two delete prompts open at once each answer the caller that opened them
    @Test
    public void twoOpenDeletePromptsEachAnswerTheirOwnCaller() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        final List<FileReplaceOrDeleteDialog.Result> first = new CopyOnWriteArrayList<FileReplaceOrDeleteDialog.Result>();
        final List<FileReplaceOrDeleteDialog.Result> second = new CopyOnWriteArrayList<FileReplaceOrDeleteDialog.Result>();
        // Entries come from the real file system for the two temporary files.
        FileSystemEntry one = RealFileSystem.getInstance().getEntry(new FileLocation(tmp.newFile("first.txt")));
        FileSystemEntry two = RealFileSystem.getInstance().getEntry(new FileLocation(tmp.newFile("second.txt")));
        // Each prompt gets its own callback list, so an answer reaching the wrong list shows up.
        FileReplaceOrDeleteDialog.showDialog(null, ExplorerExtensionRegistry.getInstance(), one, one, false, UiFileTransferType.DELETE, first::add);
        FileReplaceOrDeleteDialog.showDialog(null, ExplorerExtensionRegistry.getInstance(), two, two, false, UiFileTransferType.DELETE, second::add);
        await("both prompts show", () -> dialogShowing("first.txt") != null && dialogShowing("second.txt") != null);

        SwingUtilities.invokeAndWait(() -> named(dialogShowing("first.txt"), AbstractButton.class, "YesButton").doClick());
        await("the first prompt's caller hears Yes", () -> first.contains(FileReplaceOrDeleteDialog.Result.YES));
        // The second list must stay empty after the first prompt is answered.
        assertTrue("the second prompt's caller heard the first prompt's answer", second.isEmpty());
        // Answers the second prompt so it does not stay open after the test.
        SwingUtilities.invokeAndWait(() -> named(dialogShowing("second.txt"), AbstractButton.class, "NoButton").doClick());
    }

    // a folder typed in the address bar becomes the Current Folder, the engine's too
    @Test
    public void folderTypedInTheAddressBarIsOpened() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("needs the engine (octave-cli)", Matlab.isMatlabAvailable());
        final File root = tmp.getRoot().getCanonicalFile();
        final File sub = tmp.newFolder("sub");
        new File(sub, "inner.m").createNewFile();
        MatlabPath.setCWD(root.getPath());
        final Explorer[] made = new Explorer[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new Explorer(root));
        final FileTable table = made[0].getTable();
        await("the folder is listed", () -> shows(table, "sub"));

        typeInAddressBar(made[0], sub.getPath());
        await("the table shows the typed folder", () -> shows(table, "inner.m"));
        await("the engine is in the typed folder", () -> sub.getPath().equals(MatlabPath.getCWD()));
    }

    /** The path typed in the address bar, then Enter (pressed later on the event thread: a refused path shows a modal message). */
    private static void typeInAddressBar(Explorer explorer, String path) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // the address bar takes the focus: it turns into a text field holding the folder
            Component bar = named(explorer, javax.swing.JToolBar.class, "Current Folder Tool Bar").getComponent(0);
            // Calls the focus listeners directly instead of giving the bar real focus.
            for (java.awt.event.FocusListener l : bar.getFocusListeners()) l.focusGained(new java.awt.event.FocusEvent(bar, java.awt.event.FocusEvent.FOCUS_GAINED));
        });
        SwingUtilities.invokeLater(() -> {
            JTextField field = named(explorer, JTextField.class, "AddressBarTextField");
            field.setText(path);
            // Enter reaches the field's key listeners directly; the event is never dispatched.
            for (java.awt.event.KeyListener l : field.getKeyListeners()) l.keyPressed(new java.awt.event.KeyEvent(field,
                    java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_ENTER, '\n'));
        });
    }

    // a folder typed in the address bar that doesn't exist is refused with a message, and the table still lists the Current Folder
    @Test
    public void refusedTypedFolderLeavesTheFolderListed() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        final File root = tmp.getRoot().getCanonicalFile();
        tmp.newFile("a.m");
        final Explorer[] made = new Explorer[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new Explorer(root));
        final FileTable table = made[0].getTable();
        await("the folder is listed", () -> shows(table, "a.m"));

        // A folder that does not exist under root.
        typeInAddressBar(made[0], new File(root, "missing").getPath());
        final javax.swing.JDialog[] refused = new javax.swing.JDialog[1];
        // The message is found by the start of its label text.
        await("the typed folder is refused", () -> (refused[0] = dialogShowing("The current folder cannot be changed to")) != null);
        SwingUtilities.invokeAndWait(() -> named(refused[0], AbstractButton.class, "OptionPane.button").doClick());
        await("the message closes", () -> !refused[0].isShowing());
        // After the refusal, Refresh must still list the Current Folder, not an empty or missing
        // one.
        table.getActionManager().run(CoreActionID.REFRESH, new ArrayList<FileSystemEntry>());
        await("the table still lists the folder after Refresh", () -> shows(table, "a.m"));
    }

    // Find Files on the context menu searches the Current Folder and its subfolders for the text typed
    @Test
    public void findFilesSearchesTheCurrentFolder() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        final File root = tmp.getRoot().getCanonicalFile();
        Files.write(new File(tmp.newFolder("sub"), "found.txt").toPath(), "a needle here".getBytes("UTF-8"));
        Files.write(new File(root, "other.txt").toPath(), "nothing".getBytes("UTF-8"));
        final Explorer[] made = new Explorer[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new Explorer(root));
        final FileTable table = made[0].getTable();
        await("the folder is listed", () -> shows(table, "sub", "other.txt"));

        // Runs on its own thread: the action shows a prompt, and this thread must stay free to
        // answer it.
        new Thread(() -> table.getActionManager().run(CoreActionID.FIND_FILES, new ArrayList<FileSystemEntry>())).start();
        final javax.swing.JDialog[] asked = new javax.swing.JDialog[1];
        // The prompt's label starts with "Find the files in" and the root's path.
        await("Find Files asks for the text to find in the folder", () -> (asked[0] = dialogShowing("Find the files in " + root.getPath())) != null);
        SwingUtilities.invokeAndWait(() -> {
            named(asked[0], JTextField.class, "OptionPane.textField").setText("needle");
            named(asked[0], AbstractButton.class, "OptionPane.button").doClick();
        });
        // The result is a dialog whose label starts with the found file's path.
        final String found = new File(root, "sub/found.txt").getPath();
        await("the file in the subfolder is found", () -> dialogShowing(found) != null);
        SwingUtilities.invokeAndWait(() -> named(dialogShowing(found), AbstractButton.class, "OptionPane.button").doClick());
    }

    /**
     * Counts live threads whose name starts with the poller's name.
     */
    private static int emptinessPollers() {
        int count = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("AddressBar directory emptiness poller")) count++;
        }
        return count;
    }

    // a Current Folder whose window is closed stops its address bar's emptiness poller, and shown again polls again
    @Test
    public void closedToolStopsItsAddressBarPoller() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        final File root = tmp.getRoot().getCanonicalFile();
        // Pollers already running, such as those of tools from earlier tests, are counted first so
        // that only the change is checked.
        final int before = emptinessPollers();
        final JFrame frame = new JFrame("Current Folder");
        showExplorer(root, frame);
        await("the shown tool polls", () -> emptinessPollers() == before + 1);
        SwingUtilities.invokeAndWait(frame::dispose);
        await("the closed tool's poller ends", () -> emptinessPollers() == before);
        // Showing the disposed frame again must start a new poller.
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
        await("the tool shown again polls again", () -> emptinessPollers() == before + 1);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /** The showing dialog with a label of the given start, or null. */
    private static javax.swing.JDialog dialogShowing(String text) {
        for (Window w : Window.getWindows()) {
            // Returns the first showing dialog whose labels include one that starts with the text.
            if (w instanceof javax.swing.JDialog && w.isShowing() && hasText((Container) w, text)) return (javax.swing.JDialog) w;
        }
        return null;
    }

    private static boolean hasText(Container c, String text) {
        for (Component child : c.getComponents()) {
            // String.valueOf turns a null label text into "null", so the startsWith check does not
            // throw.
            if (child instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) child).getText()).startsWith(text)) return true;
            if (child instanceof Container && hasText((Container) child, text)) return true;
        }
        return false;
    }
}
