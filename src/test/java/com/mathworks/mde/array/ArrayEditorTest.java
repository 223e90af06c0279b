/*
 * Drives the desktop's Variables editor against a live engine. Each test makes a variable with
 * mtEval and openvar, polls the open editors until its values show, then acts through the table's
 * actions, simulated keys, toolstrip buttons, the Edit menu, the quick access bar or the Workspace
 * browser. It then polls the engine's mat2str of the variable, or the table model, for the
 * expected result. Each test uses its own variable name, so editors left open by earlier tests can
 * be told apart. Waits poll against a deadline, and a final assertion repeats the check so a
 * timeout fails with the last value seen.
 */
package com.mathworks.mde.array;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.widgets.desk.DTClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The engine's openvar: the desktop's Variables editor opens on a variable and shows its values. */
public class ArrayEditorTest {

    /**
     * Depth-first search for the first component of the type, c itself included, or null when the
     * tree has none.
     */
    private static <T extends Component> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                T t = find(k, type);
                if (t != null) return t;
            }
        return null;
    }

    /** The text of cell (row, column) of the table in an open Variables editor, or null. */
    private static String cell(int row, int column) throws Exception {
        // Runs on the event thread. Every ArrayEditor whose table holds the cell overwrites the
        // result, so with several editors open the last one in getClients order wins. A caller
        // therefore waits on a value that no other open editor shows at that place. The text is
        // trimmed so padding does not matter.
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            for (DTClient client : MLDesktop.getInstance().getClients()) {
                Component editor = client.getComponent();
                JTable table = editor instanceof ArrayEditor ? find(editor, JTable.class) : null;
                if (table != null && table.getRowCount() > row && table.getColumnCount() > column)
                    text[0] = String.valueOf(table.getModel().getValueAt(row, column)).trim();
            }
        });
        return text[0];
    }

    /** The button among the components that shows the text, or null. */
    private static Component button(Component[] components, String text) {
        // Looks only at the given components, not their children, and matches the button text
        // exactly.
        for (Component k : components)
            if (k instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) k).getText())) return k;
        return null;
    }

    /**
     * Clicks the component's center with the robot's real mouse; the component must be showing,
     * since getLocationOnScreen throws otherwise.
     */
    private static void click(java.awt.Robot robot, Component c) {
        java.awt.Point p = c.getLocationOnScreen();
        robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
        robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
    }

    // the engine's openvar opens the desktop's Variables editor (its registrar) on the values
    @Test
    public void openVariableShowsTheValuesInTheDesktop() throws Exception {
        // These assumptions skip the test, rather than fail it, without a display or an engine.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        // The editor opens after mtEval returns, so the loop below polls until the last value, 9,
        // shows at row 0, column 2.
        Matlab.mtEval("v = [7 8 9]; openvar v");
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !"9".equals(cell(0, 2)))
            Thread.sleep(200);
        assertEquals("9", cell(0, 2));
        // the editor opened for it is editable
        assertTrue(new ArrayEditorRegistrar().isEditable(new WorkspaceVariable("v", 0)));
    }

    // the Variable tab's Insert drop-down names its choices in words (Insert Rows Below, not Insert RowsBelow) and has its icon
    @Test
    public void insertChoicesAreNamedInWords() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        // ins is [1 2; 3 4], so cell (1, 1) shows 4 once the editor is filled.
        Matlab.mtEval("ins = [1 2; 3 4]; openvar ins");
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !"4".equals(cell(1, 1)))
            Thread.sleep(200);
        java.util.List<String> labels = new java.util.ArrayList<>();
        java.util.List<javax.swing.Icon> icons = new java.util.ArrayList<>();
        // Walks the toolstrip tabs stored as a client property of each ArrayEditor and, in each
        // section, looks at the direct children for a TSDropDownButton labeled Insert.
        SwingUtilities.invokeAndWait(() -> {
            for (DTClient client : MLDesktop.getInstance().getClients())
                if (client.getComponent() instanceof ArrayEditor)
                    for (com.mathworks.toolstrip.ToolstripTab tab : (com.mathworks.toolstrip.ToolstripTab[]) ((javax.swing.JComponent) client.getComponent())
                            .getClientProperty(com.mathworks.widgets.desk.DTProperty.TOOLSTRIP_TABS))
                        for (com.mathworks.toolstrip.ToolstripSection section : tab.getModel())
                            for (Component k : section.getComponent().getComponents())
                                if (k instanceof com.mathworks.toolstrip.components.TSDropDownButton && "Insert".equals(((javax.swing.AbstractButton) k).getText())) {
                                    // The icon of the first Insert button found is the one whose
                                    // width is checked below.
                                    icons.add(((javax.swing.AbstractButton) k).getIcon());
                                    ((com.mathworks.toolstrip.components.TSDropDownButton) k).getPopupListener().onPopupEvent((javax.swing.JComponent) k, content -> {
                                        javax.swing.JList<?> list = find((Component) content, javax.swing.JList.class);
                                        for (int i = 0; i < list.getModel().getSize(); i++) labels.add(String.valueOf(list.getModel().getElementAt(i)));
                                    });
                                }
        });
        // Only these two labels are required; other choices may be present.
        assertTrue(labels.toString(), labels.contains("Insert Rows Below") && labels.contains("Insert Columns To The Right"));
        // its icon is found (no "Icon not found" line): blank art of the size asked for where the host's is missing
        assertEquals(24, icons.get(0).getIconWidth());
    }

    // Insert Rows Below adds a row under the selection; Delete Columns and the Transpose button change the variable;
    // a range typed in the Selection section selects it
    @Test
    public void insertBelowDeleteTransposeAndTypedRangeChangeTheVariable() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        Matlab.mtEval("ib = [1 2; 3 4]; openvar ib");
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !"4".equals(cell(1, 1)))
            Thread.sleep(200);
        // One-element arrays carry the table out of the event-thread lambda.
        final com.mathworks.mlwidgets.array.ArrayTable[] table = new com.mathworks.mlwidgets.array.ArrayTable[1];
        final java.util.List<Component> tools = new java.util.ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (DTClient client : MLDesktop.getInstance().getClients()) {
                com.mathworks.mlwidgets.array.ArrayTable t = client.getComponent() instanceof ArrayEditor
                        ? find(client.getComponent(), com.mathworks.mlwidgets.array.ArrayTable.class) : null;
                // Only the editor of ib is used; tools collects every direct child of every
                // section of its toolstrip tabs, later searched for the Transpose button and the
                // last text field.
                if (t != null && "ib".equals(t.getVariableName())) {
                    table[0] = t;
                    for (com.mathworks.toolstrip.ToolstripTab tab : (com.mathworks.toolstrip.ToolstripTab[]) ((javax.swing.JComponent) client.getComponent())
                            .getClientProperty(com.mathworks.widgets.desk.DTProperty.TOOLSTRIP_TABS))
                        for (com.mathworks.toolstrip.ToolstripSection section : tab.getModel())
                            tools.addAll(java.util.Arrays.asList(section.getComponent().getComponents()));
                }
            }
        });
        // Expected value after each step, each built on the one before. A zero row inserted below
        // row 0 of [1 2;3 4] gives [1 2;0 0;3 4]. Deleting column 0 gives [2;0;4]. Transposing
        // gives [2 0 4].
        String[] after = {"[1 2;0 0;3 4]", "[2;0;4]", "[2 0 4]"};
        for (int step = 0; step < after.length; step++) {
            final int s = step;
            SwingUtilities.invokeAndWait(() -> {
                // The selection is reset to the top-left cell before each step, since the actions
                // work on it.
                table[0].changeSelection(0, 0, false, false);
                if (s == 0) table[0].getInsertAction(com.mathworks.widgets.spreadsheet.IRegionOpProvider.Scope.ROWS_BELOW, 0).actionPerformed(null);
                if (s == 1) table[0].getDeleteAction(com.mathworks.widgets.spreadsheet.IRegionOpProvider.Scope.COLUMNS, 0).actionPerformed(null);
                // This loop runs on every step but clicks only on the third.
                for (Component k : tools)
                    if (s == 2 && k instanceof javax.swing.AbstractButton && "Transpose".equals(((javax.swing.AbstractButton) k).getText()))
                        ((javax.swing.AbstractButton) k).doClick();
            });
            // The deadline end is shared by all steps and the final waits, 60 seconds in total.
            while (System.currentTimeMillis() < end && !after[s].equals(Matlab.mtEval("mat2str(ib)", 1)))
                Thread.sleep(200);
            assertEquals(after[s], Matlab.mtEval("mat2str(ib)", 1));
        }
        // once the table shows the transposed value (its refresh clears the selection)
        while (System.currentTimeMillis() < end && !"4".equals(String.valueOf(table[0].getModel().getValueAt(0, 2)).trim()))
            Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> {
            // The last JTextField among the tools is taken as the columns field: reduce keeps the
            // last element, and get throws when there is none.
            javax.swing.JTextField columns = tools.stream().filter(k -> k instanceof javax.swing.JTextField).map(k -> (javax.swing.JTextField) k).reduce((x, y) -> y).get();
            // On the 3-column table, 2:end means columns 2 and 3, which are zero-based columns 1
            // and 2, hence the expected [1, 2].
            columns.setText("2:end");
            columns.postActionEvent();
        });
        while (System.currentTimeMillis() < end && table[0].getSelectedColumns().length != 2)
            Thread.sleep(200);
        assertEquals("[1, 2]", java.util.Arrays.toString(table[0].getSelectedColumns()));
    }

    // Escape on a selected cell not being edited leaves its value (it started an edit with the text cleared, stored as 0);
    // a digit typed into a cell replaces its value
    @Test
    public void escapeOnACellKeepsItsValueATypedDigitReplacesIt() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        // esc is the column [7;8;9]; each key below is {row, key code, character}.
        Matlab.mtEval("esc = [7;8;9]; openvar esc");
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !"9".equals(cell(2, 0)))
            Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> {
            for (DTClient client : MLDesktop.getInstance().getClients()) {
                com.mathworks.mlwidgets.array.ArrayTable t = client.getComponent() instanceof ArrayEditor
                        ? find(client.getComponent(), com.mathworks.mlwidgets.array.ArrayTable.class) : null;
                if (t != null && "esc".equals(t.getVariableName()))
                    for (int[] key : new int[][] {{2, java.awt.event.KeyEvent.VK_ESCAPE, 27}, {0, java.awt.event.KeyEvent.VK_5, '5'}}) {
                        t.changeSelection(key[0], 0, false, false);
                        // editCellAt gets the key press as its starting event; only for the digit,
                        // and only if an edit started, is the character put into the editor.
                        if (t.editCellAt(key[0], 0, new java.awt.event.KeyEvent(t, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, key[1], (char) key[2])) && key[2] == '5')
                            ((javax.swing.text.JTextComponent) t.getEditorComponent()).replaceSelection("5"); // the key typed into the editor
                        // Any edit still open is committed, so the Escape case would store
                        // whatever the editor holds.
                        if (t.isEditing())
                            t.getCellEditor().stopCellEditing(); // as when the focus leaves
                    }
            }
        });
        while (System.currentTimeMillis() < end && !"[5;8;9]".equals(Matlab.mtEval("mat2str(esc)", 1)))
            Thread.sleep(200);
        assertEquals("[5;8;9]", Matlab.mtEval("mat2str(esc)", 1));
    }

    // the first Insert on a just-opened variable shows the new size in the editor at once (no further command)
    @Test
    public void firstInsertShowsTheNewSize() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        // magic(3) is [8 1 6;3 5 7;4 9 2], so cell (2, 2) shows 2; after one row is inserted at
        // row 0 that row moves to index 3.
        Matlab.mtEval("fi = magic(3); openvar fi");
        final com.mathworks.mlwidgets.array.ArrayTable[] table = new com.mathworks.mlwidgets.array.ArrayTable[1];
        long end = System.currentTimeMillis() + 30000;
        // Polls with no sleep between passes; each pass scans the clients on the event thread
        // until fi's editor shows its 2.
        while (System.currentTimeMillis() < end && table[0] == null)
            SwingUtilities.invokeAndWait(() -> {
                for (DTClient client : MLDesktop.getInstance().getClients()) {
                    com.mathworks.mlwidgets.array.ArrayTable t = client.getComponent() instanceof ArrayEditor
                            ? find(client.getComponent(), com.mathworks.mlwidgets.array.ArrayTable.class) : null;
                    if (t != null && "fi".equals(t.getVariableName()) && "2".equals(String.valueOf(t.getModel().getValueAt(2, 2)).trim())) table[0] = t;
                }
            });
        Thread.sleep(2000); // the workspace's refresh after the open has passed: only the Insert's own can show it
        SwingUtilities.invokeAndWait(() -> {
            table[0].changeSelection(0, 0, false, false);
            table[0].getInsertAction(com.mathworks.widgets.spreadsheet.IRegionOpProvider.Scope.ROWS, 0).actionPerformed(null);
        });
        // A new, shorter deadline: the new size must show soon after the Insert alone.
        end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !"2".equals(String.valueOf(table[0].getModel().getValueAt(3, 2)).trim()))
            Thread.sleep(200);
        assertEquals("2", String.valueOf(table[0].getModel().getValueAt(3, 2)).trim());
    }

    // the Edit menu's and the quick access bar's Undo and Redo undo and redo a typed value, as Ctrl+Z and Ctrl+Y do
    @Test
    public void theEditMenuAndTheQuickAccessBarUndoAndRedoAnEdit() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // Starts the desktop only when none with a main frame is running in this JVM yet.
        if (MLDesktop.getInstanceNoCreate() == null || !MLDesktop.getInstanceNoCreate().hasMainFrame())
            com.mathworks.jmi.DesktopStart.main(new String[0]);
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end && !(MLDesktop.getInstance().hasMainFrame() && Matlab.isReady()))
            Thread.sleep(200);
        Matlab.mtEval("ur = [7 8 9]; openvar ur");
        final com.mathworks.mlwidgets.array.ArrayTable[] table = new com.mathworks.mlwidgets.array.ArrayTable[1];
        while (System.currentTimeMillis() < end && table[0] == null)
            SwingUtilities.invokeAndWait(() -> {
                for (DTClient client : MLDesktop.getInstance().getClients()) {
                    com.mathworks.mlwidgets.array.ArrayTable t = client.getComponent() instanceof ArrayEditor
                            ? find(client.getComponent(), com.mathworks.mlwidgets.array.ArrayTable.class) : null;
                    if (t != null && "ur".equals(t.getVariableName()) && "9".equals(String.valueOf(t.getModel().getValueAt(0, 2)).trim())) table[0] = t;
                }
            });
        Thread.sleep(2000); // the workspace's refresh after the open has passed (it would end the edit's undo)
        // the undo manager takes the workspace's first update after each step as that step's own; a step taken before the
        // updates of the last one have come in is heard as an outside change, which ends the history: each step waits for them
        final java.util.concurrent.atomic.AtomicLong heard = new java.util.concurrent.atomic.AtomicLong();
        com.mathworks.mlwidgets.workspace.WorkspaceObserver updates = (change, info) -> heard.set(System.currentTimeMillis());
        com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener.addWorkspaceChangeObserverNoUpdate(updates);
        // taken is when the latest step was taken; the typed edit is the first.
        long taken = System.currentTimeMillis();
        SwingUtilities.invokeAndWait(() -> {
            table[0].changeSelection(0, 0, false, false);
            // Starts an edit on the first cell, sets its text to 5 and commits it; requestFocus
            // returns the focus to the table, which the wait below requires.
            table[0].editCellAt(0, 0);
            ((javax.swing.text.JTextComponent) table[0].getEditorComponent()).setText("5");
            table[0].getCellEditor().stopCellEditing();
            table[0].requestFocus();
        });
        // the edit is on the undo stack once the engine has run it
        while (System.currentTimeMillis() < end && (!((com.mathworks.widgets.spreadsheet.IUndoManagerProvider) table[0].getModel()).getUndoManager().canUndo()
                || java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() != table[0]))
            Thread.sleep(200);
        javax.swing.JMenu edit = com.mathworks.widgets.desk.DTMenuBar.findMenu(
                ((javax.swing.JFrame) MLDesktop.getInstance().getMainFrame()).getJMenuBar(), com.mathworks.widgets.desk.DTMenuMergeTag.EDIT);
        Container bar = MLDesktop.getInstance().getMainFrame().getQuickAccessBar().getComponent();
        java.awt.Robot robot = new java.awt.Robot();
        robot.setAutoDelay(40);
        // Each step is {where, button text, expected mat2str}: undo gives back 7 and redo gives 5,
        // alternating between the menu and the bar.
        String[][] steps = {{"menu", "Undo", "[7 8 9]"}, {"bar", "Redo", "[5 8 9]"}, {"bar", "Undo", "[7 8 9]"}, {"menu", "Redo", "[5 8 9]"}};
        for (String[] step : steps) {
            // Waits until an update has come after the last step and 600 ms have passed since the
            // latest update.
            while (System.currentTimeMillis() < end && (heard.get() < taken || System.currentTimeMillis() - heard.get() < 600))
                Thread.sleep(50);
            taken = System.currentTimeMillis();
            if ("bar".equals(step[0])) {
                // The button is found by its text among the bar's direct children and clicked on
                // the event thread.
                SwingUtilities.invokeAndWait(() -> ((javax.swing.AbstractButton) button(bar.getComponents(), step[1])).doClick());
            } else { // the mouse opens the menu (which takes the focus while it is open) and clicks its item
                click(robot, edit);
                final Component[] item = new Component[1];
                // Polls until the named item of the opened Edit menu is showing, since the robot
                // can click only a showing component.
                while (System.currentTimeMillis() < end && (item[0] == null || !item[0].isShowing()))
                    SwingUtilities.invokeAndWait(() -> item[0] = button(edit.getMenuComponents(), step[1]));
                click(robot, item[0]);
            }
            while (System.currentTimeMillis() < end && !step[2].equals(Matlab.mtEval("mat2str(ur)", 1)))
                Thread.sleep(200);
            // The message names the step, so a failure tells which route and button failed.
            assertEquals(step[0] + " " + step[1], step[2], Matlab.mtEval("mat2str(ur)", 1));
        }
        com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener.removeWorkspaceChangeObserver(updates);
    }

    // the Variables editor's plot picker action brings forward the Plots tab for the selected cells
    @Test
    public void thePlotPickerOfTheEditorIsThePlotsTab() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        if (MLDesktop.getInstanceNoCreate() == null || !MLDesktop.getInstanceNoCreate().hasMainFrame())
            com.mathworks.jmi.DesktopStart.main(new String[0]);
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end && !(MLDesktop.getInstance().hasMainFrame() && Matlab.isReady()))
            Thread.sleep(200);
        Matlab.mtEval("pk = [3 1 2]; openvar pk");
        while (System.currentTimeMillis() < end && !"2".equals(cell(0, 2)))
            Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> {
            for (DTClient client : MLDesktop.getInstance().getClients())
                if (client.getComponent() instanceof ArrayEditor
                        && "pk".equals(find(client.getComponent(), com.mathworks.mlwidgets.array.ArrayTable.class).getVariableName())) {
                    com.mathworks.mlwidgets.array.ArrayTable table = find(client.getComponent(), com.mathworks.mlwidgets.array.ArrayTable.class);
                    table.changeSelection(0, 0, false, false);
                    // Extending the selection from (0, 0) to (0, 2) selects all three values of pk
                    // before the plot picker runs.
                    table.changeSelection(0, 2, false, true);
                    table.getPlotPickerAction().actionPerformed(null);
                }
        });
        // The toolstrip's current tab name must be plot.
        assertEquals("plot", MLDesktop.getInstance().getMainFrame().getToolstrip().getCurrentTab());
    }

    // a variable opened from the engine puts the Variables editor's tabs in the toolstrip on the event thread (changed elsewhere, they raced its painting)
    @Test
    public void theEditorsToolstripTabsChangeOnTheEventThread() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        if (MLDesktop.getInstanceNoCreate() == null || !MLDesktop.getInstanceNoCreate().hasMainFrame())
            com.mathworks.jmi.DesktopStart.main(new String[0]);
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end && !(MLDesktop.getInstance().hasMainFrame() && Matlab.isReady()))
            Thread.sleep(200);
        javax.swing.JTabbedPane tabs = find(MLDesktop.getInstance().getMainFrame().getToolstrip().getComponent(), javax.swing.JTabbedPane.class);
        // Thread-safe collections, since the listener runs on whatever thread changes the tabs; it
        // records the name of each thread other than the event thread.
        java.util.List<String> offTheEventThread = new java.util.concurrent.CopyOnWriteArrayList<String>();
        java.util.concurrent.atomic.AtomicInteger changes = new java.util.concurrent.atomic.AtomicInteger();
        tabs.addContainerListener(new java.awt.event.ContainerAdapter() {
            public void componentAdded(java.awt.event.ContainerEvent e) { note(); }
            public void componentRemoved(java.awt.event.ContainerEvent e) { note(); }
            private void note() {
                changes.incrementAndGet();
                if (!SwingUtilities.isEventDispatchThread()) offTheEventThread.add(Thread.currentThread().getName());
            }
        });
        // 65 sets this variable's editor apart from those of the other tests.
        Matlab.mtEval("nv65 = [5 6 65]; openvar nv65");
        while (System.currentTimeMillis() < end && !"65".equals(cell(0, 2)))
            Thread.sleep(200);
        // An empty task queued with invokeAndWait returns only after events already queued on the
        // event thread have run.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("65", cell(0, 2));
        assertTrue("the tabs changed", changes.get() > 0);
        assertTrue("tabs changed on " + offTheEventThread, offTheEventThread.isEmpty());
    }

    // Open in the Workspace browser sends the name and the value to openvar: the editor opens
    @Test
    public void openFromTheWorkspaceBrowserShowsTheValues() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        Matlab.mtEval("w = [4 5 6 31];");
        // openVariable is called from the test thread, not the event thread.
        com.mathworks.mlwidgets.workspace.WorkspaceCommands.openVariable("w");
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !"31".equals(cell(0, 3)))
            Thread.sleep(200);
        assertEquals("31", cell(0, 3));
    }

    // a double-click on a variable in the Workspace browser opens it in the Variables editor, it starts no rename
    @Test
    public void doubleClickInTheWorkspaceBrowserOpensTheVariable() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        final com.mathworks.mlwidgets.workspace.WorkspaceTable[] table = new com.mathworks.mlwidgets.workspace.WorkspaceTable[1];
        // A standalone frame with its own WorkspaceTable on a new MatlabWorkspaceModel, apart from
        // the desktop's browser.
        final javax.swing.JFrame frame = new javax.swing.JFrame("Workspace");
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new com.mathworks.mlwidgets.workspace.WorkspaceTable(new com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel());
            frame.add(new javax.swing.JScrollPane(table[0]));
            frame.setSize(400, 300);
            frame.setVisible(true);
        });
        try {
            // clear all leaves dc as the only variable, so the table should come to exactly one
            // row.
            new Matlab().evalConsoleOutput("clear all; dc = [2 3 44];");
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end && table[0].getRowCount() != 1)
                Thread.sleep(200);
            assertEquals(1, table[0].getRowCount());
            SwingUtilities.invokeAndWait(() -> {
                java.awt.Rectangle r = table[0].getCellRect(0, 0, true);
                // Press, release and click are dispatched straight to the table, each with click
                // count 2, 4 pixels into the first cell at its vertical middle; only the press
                // carries the button-down mask.
                for (int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED, java.awt.event.MouseEvent.MOUSE_CLICKED})
                    table[0].dispatchEvent(new java.awt.event.MouseEvent(table[0], id, System.currentTimeMillis(),
                            id == java.awt.event.MouseEvent.MOUSE_PRESSED ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0,
                            r.x + 4, r.y + r.height / 2, 2, false, java.awt.event.MouseEvent.BUTTON1));
            });
            while (System.currentTimeMillis() < end && !"44".equals(cell(0, 2)))
                Thread.sleep(200);
            assertEquals("44", cell(0, 2));
            // The table not editing shows the double-click started no rename of the name cell.
            assertTrue("no rename is started", !table[0].isEditing());
        } finally {
            // The frame is disposed even when an assertion fails.
            frame.dispose();
        }
    }
}
