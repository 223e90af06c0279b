package com.mathworks.mlwidgets.array;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.WorkspaceVariable;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Callable;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The Variables editor's panel asks the engine for a variable's meta information and values. */
public class VariablesEditorTest {

    private static <T> T onEdt(Callable<T> c) throws Exception {
        final Object[] r = new Object[1];
        final Exception[] x = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                x[0] = e;
            }
        });
        if (x[0] != null) throw x[0];
        @SuppressWarnings("unchecked") T t = (T) r[0];
        return t;
    }

    private static JTable tableIn(Component c) {
        if (c instanceof JTable) return (JTable) c;
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                JTable t = tableIn(k);
                if (t != null) return t;
            }
        return null;
    }

    /** Waits until the table in the panel shows text at (row, column); returns the table. */
    private static JTable waitForCell(Component panel, int row, int column, String text) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            JTable t = onEdt(() -> tableIn(panel));
            if (t != null && text.equals(onEdt(() -> t.getRowCount() > row && t.getColumnCount() > column
                    ? String.valueOf(t.getModel().getValueAt(row, column)).trim() : null)))
                return t;
            Thread.sleep(100);
        }
        JTable t = onEdt(() -> tableIn(panel));
        assertNotNull("the panel shows a table", t);
        assertEquals(text, onEdt(() -> String.valueOf(t.getModel().getValueAt(row, column)).trim()));
        return t;
    }

    private static javax.swing.JEditorPane named(Component c, String name) {
        if (c instanceof javax.swing.JEditorPane && name.equals(c.getName())) return (javax.swing.JEditorPane) c;
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                javax.swing.JEditorPane p = named(k, name);
                if (p != null) return p;
            }
        return null;
    }

    private static double engineValue(String expression) throws Exception {
        return ((double[]) Matlab.mtEval(expression, 1))[0];
    }

    // opening a variable shows its size and values; editing a cell changes the engine's value
    @Test
    public void showsAndEditsAnArrayOfTheEngine() throws Exception {
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        Matlab.mtEval("m = [1 2 3; 4 5 6];");
        ValuePanel panel = onEdt(() -> new ValuePanel(new WorkspaceVariable("m", 0)));
        JTable table = waitForCell(panel, 1, 2, "6");
        assertEquals("1", onEdt(() -> String.valueOf(table.getModel().getValueAt(0, 0)).trim()));
        // the header above the table tells the size and class
        String header = "";
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !header.contains("2x3"); Thread.sleep(100))
            header = onEdt(() -> {
                javax.swing.JEditorPane pane = named(panel, "summaryLabel_0");
                return pane == null ? "" : pane.getDocument().getText(0, pane.getDocument().getLength());
            });
        assertTrue(header, header.contains("2x3") && header.contains("double"));
        // the grid goes on past the data with empty cells
        assertEquals("", onEdt(() -> String.valueOf(table.getModel().getValueAt(2, 0)).trim()));

        // the undo history takes the first workspace change after an edit as the edit's own:
        // let the refresh that followed the assignment above go by first
        while (!com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener.testForInactiveTimers())
            Thread.sleep(50);
        Thread.sleep(500);
        // typing into a cell replaces its value, as in a spreadsheet
        onEdt(() -> {
            table.editCellAt(1, 0, new java.awt.event.KeyEvent(table, java.awt.event.KeyEvent.KEY_TYPED, 0, 0,
                    java.awt.event.KeyEvent.VK_UNDEFINED, '4'));
            ((javax.swing.text.JTextComponent) table.getEditorComponent()).replaceSelection("40");
            table.getCellEditor().stopCellEditing();
            return null;
        });
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && engineValue("m(2,1)") != 40)
            Thread.sleep(100);
        assertEquals(40, engineValue("m(2,1)"), 0);
        assertEquals(6, engineValue("numel(m)"), 0);

        // undo gives the engine's variable the value it had before the edit
        WorkspaceUndoManager undo = WorkspaceUndoManager.getUndoManager("m");
        while (System.currentTimeMillis() < end && !onEdt(undo::canUndo))
            Thread.sleep(100);
        onEdt(() -> {
            undo.undo();
            return null;
        });
        while (System.currentTimeMillis() < end && engineValue("m(2,1)") != 4)
            Thread.sleep(100);
        assertEquals(4, engineValue("m(2,1)"), 0);
        undo.release();
        onEdt(() -> {
            panel.cleanup();
            return null;
        });
    }

    // undo of a block pasted into an object array's table gives the engine's variable its old value
    @Test
    public void undoOfAPastedBlockRestoresTheValue() throws Exception {
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        Matlab.mtEval("oa = [1 2; 3 4];");
        MatlabObjArrayTableModel model = onEdt(() -> new MatlabObjArrayTableModel(new WorkspaceVariable("oa", 0)));
        // let the refresh that followed the assignment above go by first
        while (!com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener.testForInactiveTimers())
            Thread.sleep(50);
        Thread.sleep(500);
        onEdt(() -> {
            model.setValuesAt(new Object[][] { { "10", "20" } }, 0, 0);
            return null;
        });
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && engineValue("oa(1,2)") != 20)
            Thread.sleep(100);
        assertEquals(10, engineValue("oa(1,1)"), 0);
        assertEquals(20, engineValue("oa(1,2)"), 0);
        WorkspaceUndoManager undo = WorkspaceUndoManager.getUndoManager("oa");
        while (System.currentTimeMillis() < end && !onEdt(undo::canUndo))
            Thread.sleep(100);
        onEdt(() -> {
            undo.undo();
            return null;
        });
        while (System.currentTimeMillis() < end && engineValue("oa(1,1)") != 1)
            Thread.sleep(100);
        assertEquals(1, engineValue("oa(1,1)"), 0);
        assertEquals(2, engineValue("oa(1,2)"), 0);
        assertEquals(4, engineValue("numel(oa)"), 0);
        undo.release();
    }

    // logical, complex, character and cell values come to their tables in their own forms
    @Test
    public void showsLogicalComplexCharacterAndCellValues() throws Exception {
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        Matlab.mtEval("b = [true false; false true]; z = [1+2i, 3]; s = 'hello'; c = {7, 'ab'; [1 2 3], {}};");
        ValuePanel logical = onEdt(() -> new ValuePanel(new WorkspaceVariable("b", 0)));
        waitForCell(logical, 1, 1, "true");
        waitForCell(logical, 0, 1, "false");
        ValuePanel complex = onEdt(() -> new ValuePanel(new WorkspaceVariable("z", 0)));
        JTable table = waitForCell(complex, 0, 1, "3 + 0i");
        assertTrue(onEdt(() -> String.valueOf(table.getModel().getValueAt(0, 0))).contains("2i"));
        ValuePanel chars = onEdt(() -> new ValuePanel(new WorkspaceVariable("s", 0)));
        JTable charTable = waitForCell(chars, 0, 0, "hello");
        // the character row is one cell: nothing beside it
        assertEquals("", onEdt(() -> String.valueOf(charTable.getModel().getValueAt(0, 1)).trim()));
        // a cell shows scalars and text as themselves, other elements by size and class
        ValuePanel cells = onEdt(() -> new ValuePanel(new WorkspaceVariable("c", 0)));
        waitForCell(cells, 0, 0, "7");
        JTable cellTable = waitForCell(cells, 1, 0, "1x3 double");
        // the columns are wide enough for what they show, also in a narrow window
        javax.swing.JFrame frame = java.awt.GraphicsEnvironment.isHeadless() ? null : onEdt(() -> {
            javax.swing.JFrame f = new javax.swing.JFrame();
            f.add(cells);
            f.setSize(250, 300);
            f.setVisible(true);
            return f;
        });
        Thread.sleep(500);
        assertTrue(onEdt(() -> cellTable.getCellRect(1, 0, false).width
                > cellTable.getFontMetrics(cellTable.getFont()).stringWidth("1x3 double")));
        waitForCell(cells, 0, 1, "'ab'");
        onEdt(() -> {
            for (ValuePanel p : new ValuePanel[] { logical, complex, chars, cells }) p.cleanup();
            if (frame != null) frame.dispose();
            return null;
        });
    }

    // selected numbers of a cell can be plotted: the selection is offered as one numeric variable
    @Test
    public void selectedNumbersOfACellCanBePlotted() throws Exception {
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        Matlab.mtEval("cn = {1, 2; 3, 4};");
        ValuePanel panel = onEdt(() -> new ValuePanel(new WorkspaceVariable("cn", 0)));
        CellTable table = (CellTable) waitForCell(panel, 1, 1, "4");
        // let the refresh that followed the assignment above go by first, and select and ask in one go
        while (!com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener.testForInactiveTimers())
            Thread.sleep(50);
        Thread.sleep(500);
        java.util.List<String> offered = onEdt(() -> {
            table.setRowSelectionInterval(0, 1);
            table.setColumnSelectionInterval(0, 1);
            java.util.List<String> all = new java.util.ArrayList<String>(java.util.Arrays.asList(table.getGraphableNames()));
            all.addAll(java.util.Arrays.asList(table.getGraphableSizes()));
            all.addAll(java.util.Arrays.asList(table.getGraphableClasses()));
            return all;
        });
        assertEquals(java.util.Arrays.asList("cell2mat(cn(1:2,1:2))", "2x2", "double"), offered);
        onEdt(() -> {
            panel.cleanup();
            return null;
        });
    }

    // new variables from the selected columns of an array, one per column, named after it
    @Test
    public void newVariablesFromTheSelectedColumns() throws Exception {
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        Matlab.mtEval("clear y y1 y2; y = [1 2 3; 4 5 6];");
        WorkspaceVariable y = new WorkspaceVariable("y", 0);
        ValueEditorProvider provider = onEdt(() -> ValueEditorProviderRegistry.getValueEditorProvider(y,
                new ValueMetaInfo(6, 0, "double", false, false, 2, 3, 2), null));
        assertTrue(provider instanceof ArrayEditorProvider);
        JTable t = waitForCell(provider.getComponent(), 1, 1, "5");
        onEdt(() -> {
            t.setRowSelectionInterval(0, 1);
            t.setColumnSelectionInterval(1, 2);
            return null;
        });
        onEdt(() -> {
            ((ArrayEditorProvider) provider).getCreationActions().get(INewVariableProvider.CreationParams.COLUMNS)
                    .actionPerformed(new java.awt.event.ActionEvent(t, 0, "extract"));
            return null;
        });
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && engineValue("exist('y2', 'var')") != 1)
            Thread.sleep(100);
        assertEquals(2, engineValue("numel(y1)"), 0);
        assertEquals(5, engineValue("y1(2)"), 0);
        assertEquals(6, engineValue("y2(2)"), 0);
    }

    // rows brushed in the table go to the engine, which keeps them, marks them in the table
    // and makes a variable of them (Create, at once) or removes them from the variable with the Brushing menu's Remove
    @Test
    public void brushedRowsAreKeptByTheEngineMarkedAndRemoved() throws Exception {
        assumeFalse("the marks go to tables in windows: needs a display", java.awt.GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        Matlab.mtEval("br = magic(4);");
        ValueEditorProvider provider = onEdt(() -> ValueEditorProviderRegistry.getValueEditorProvider(
                new WorkspaceVariable("br", 0), new ValueMetaInfo(6, 0, "double", false, false, 2, 4, 4), null));
        com.mathworks.widgets.spreadsheet.SpreadsheetTable t =
                (com.mathworks.widgets.spreadsheet.SpreadsheetTable) waitForCell(provider.getComponent(), 3, 3, "1");
        javax.swing.JFrame frame = onEdt(() -> {
            javax.swing.JFrame f = new javax.swing.JFrame();
            f.add(provider.getComponent());
            f.setSize(400, 300);
            f.setVisible(true);
            ((ArrayEditorProvider) provider).setBrushMode(true, java.awt.Color.red);
            return f;
        });
        Thread.sleep(1000);
        onEdt(() -> {
            java.awt.Rectangle from = t.getCellRect(1, 0, true), to = t.getCellRect(2, 0, true);
            t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, from.x + 2, from.y + 2, 1, false, 1));
            t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, to.x + 2, to.y + 2, 1, false, 1));
            return null;
        });
        long end = System.currentTimeMillis() + 20000;
        String brushed = "sum(datamanager.brushedRows('br')' .* [1 10 100 1000])";
        while (System.currentTimeMillis() < end && engineValue(brushed) != 110)
            Thread.sleep(100);
        assertEquals("rows 2 and 3 are brushed", 110, engineValue(brushed), 0);
        while (System.currentTimeMillis() < end && onEdt(() -> t.getCellColorArrayTableModel().getColorsAt(2, 3).length) == 0)
            Thread.sleep(100);
        assertEquals(java.awt.Color.red, onEdt(() -> t.getCellColorArrayTableModel().getColorsAt(2, 3)[0]));
        assertEquals(0, (int) onEdt(() -> t.getCellColorArrayTableModel().getColorsAt(0, 0).length));
        // Create makes a variable of the brushed rows at once
        long created = System.currentTimeMillis() + 5000;
        com.mathworks.mlwidgets.array.brushing.BrushingActionFactory.getBrushingActions("br")[3].actionPerformed(null);
        while (System.currentTimeMillis() < created && engineValue("exist('br_brushed', 'var')") != 1)
            Thread.sleep(100);
        assertEquals(5, engineValue("br_brushed(1,1)"), 0);
        com.mathworks.mlwidgets.array.brushing.BrushingActionFactory.getBrushingActions("br")[1].actionPerformed(null);
        while (System.currentTimeMillis() < end && engineValue("rows(br)") != 2)
            Thread.sleep(100);
        assertEquals(4, engineValue("br(2,1)"), 0);
        onEdt(() -> {
            provider.cleanup();
            frame.dispose();
            return null;
        });
    }

    /** Waits until some cell of the table in the panel shows text; true if one does. */
    private static boolean waitForText(Component panel, String text) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            boolean found = onEdt(() -> {
                JTable t = tableIn(panel);
                for (int r = 0; t != null && r < t.getRowCount(); r++)
                    for (int c = 0; c < t.getColumnCount(); c++)
                        if (text.equals(String.valueOf(t.getValueAt(r, c)).trim())) return true;
                return false;
            });
            if (found) return true;
            Thread.sleep(100);
        }
        return false;
    }

    // a structure opens in the structure editor, which lists its fields with their values; a field's row can be selected
    @Test
    public void showsTheFieldsOfAStructure() throws Exception {
        assumeFalse("the structure editor's table takes drops: needs a display", java.awt.GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        Matlab.mtEval("st = struct('count', 5, 'label', 'hi');");
        ValuePanel panel = onEdt(() -> new ValuePanel(new WorkspaceVariable("st", 0)));
        assertTrue("the field count is listed", waitForText(panel, "count"));
        assertTrue("the field label is listed", waitForText(panel, "label"));
        assertTrue("the value of count is shown", waitForText(panel, "5"));
        // a field's row can be selected: the table reads its size at column 2 and its class at column 3
        JTable table = onEdt(() -> tableIn(panel));
        onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            return null;
        });
        assertEquals("1x1", onEdt(() -> table.getModel().getValueAt(0, 2)));
        assertEquals("double", onEdt(() -> table.getModel().getValueAt(0, 3)));
        onEdt(() -> {
            panel.cleanup();
            return null;
        });
    }

    // a 1x3 structure opens in the struct array editor: an element a row, a field a column, with its values
    @Test
    public void showsTheValuesOfAStructArray() throws Exception {
        assumeFalse("the struct array editor needs a display", java.awt.GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        Matlab.mtEval("sa = struct('a', {1, 2, 3}, 'b', 'x');");
        ValuePanel panel = onEdt(() -> new ValuePanel(new WorkspaceVariable("sa", 0)));
        JTable table = waitForCell(panel, 2, 0, "3");
        assertEquals("'x'", onEdt(() -> String.valueOf(table.getModel().getValueAt(1, 1)).trim()));
        onEdt(() -> {
            panel.cleanup();
            return null;
        });
    }

    // a lone double quote typed into a cell of a cell array is sent as typed, not cut as a quoted text
    @Test
    public void aLoneDoubleQuoteTypedIntoACellIsSentAsTyped() throws Exception {
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        Matlab.mtEval("cq = {1};");
        MatlabCellTableModel model = onEdt(() -> new MatlabCellTableModel(new WorkspaceVariable("cq", 0)));
        onEdt(() -> {
            model.setValueAt("\"", 0, 0);
            return null;
        });
        assertEquals(1, engineValue("cq{1}"), 0);
    }

    // the registry gives each kind of value its own editor, and refuses what it cannot show
    @Test
    public void theRegistryPicksTheEditorByClassAndShape() {
        WorkspaceVariable v = new WorkspaceVariable("v", 0);
        assertTrue(provider(v, 6, 0, "double", 2, 3) instanceof ArrayEditorProvider);
        assertTrue(provider(v, 4, 0, "char", 1, 5) instanceof CharArrayEditorProvider);
        // a char matrix, a 3-D array, an attribute the engine flags, an empty 0x5 array: unsupported
        assertTrue(provider(v, 4, 0, "char", 2, 5) instanceof UnsupportedEditorProvider);
        assertTrue(provider(v, 6, 0, "double", 3, 2, 3) instanceof UnsupportedEditorProvider);
        assertTrue(provider(v, 6, 2, "double", 2, 2) instanceof UnsupportedEditorProvider);
        assertTrue(provider(v, 6, 0, "double", 0, 5) instanceof UnsupportedEditorProvider);
        assertTrue(ValueEditorProviderRegistry.getValueEditorProvider(v, ValueMetaInfo.getNonExistentInstance(), null)
                instanceof NonExistentVariableProvider);
    }

    private static ValueEditorProvider provider(WorkspaceVariable v, int classID, int attributes, String cls, int rows, int columns) {
        return provider(v, classID, attributes, cls, rows, columns, 2);
    }

    private static ValueEditorProvider provider(WorkspaceVariable v, int classID, int attributes, String cls, int rows, int columns, int dims) {
        ValueMetaInfo info = new ValueMetaInfo(classID, attributes, cls, false, false, dims, columns, rows);
        return ValueEditorProviderRegistry.getValueEditorProvider(v, info, null);
    }
}
