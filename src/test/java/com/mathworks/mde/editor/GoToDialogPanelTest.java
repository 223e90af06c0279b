/*
 * Builds an editor on a temporary two-function M file and drives its Go To dialog twice, first
 * picking a function from the table and then typing a line number. After each choice it checks
 * which line the caret is on, and finally reads the names from the function drop-down. Swing work
 * runs on the event thread through invokeAndWait, and one-element arrays carry values out of the
 * lambdas. The dialog is only posted to the event thread, so the test thread can poll the open
 * windows until it appears.
 */
package com.mathworks.mde.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GoToDialogPanelTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /**
     * Searches depth-first, testing each child before its own children, and returns the first
     * component with this name, or null when there is none; name must not be null.
     */
    private static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) return child;
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Window openGoTo(final Editor editor) throws Exception {
        // The request is posted without waiting, so the test thread is not held if showing the
        // dialog blocks the event thread.
        SwingUtilities.invokeLater(() -> EditorViewUtils.showGotoDialog(editor, null));
        // 200 tries at 50 ms each give the dialog about ten seconds to appear before the test
        // fails.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && DialogFactory.GOTO_DIALOG_WINDOW_NAME.equals(w.getName())) return w;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the Go To dialog did not open");
    }

    private static int caretLine(final Editor editor) throws Exception {
        final int[] line = new int[1];
        // The root element's children are the document's lines, so the element index of the caret
        // offset is its zero-based line number.
        SwingUtilities.invokeAndWait(() -> line[0] = editor.getDocument().getDefaultRootElement().getElementIndex(editor.getCaretPosition()));
        return line[0];
    }

    // Go To lists the file's functions; choosing one, or typing a line, moves the caret there
    @Test
    public void goToMovesToTheChosenFunctionOrTypedLine() throws Exception {
        // Assume skips the test on a headless machine instead of failing it.
        Assume.assumeFalse("the Go To dialog needs a display", GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("gotodemo.m");
        Files.write(file.toPath(), "function gotodemo\n  helper();\nend\n\nfunction helper\n  disp(1);\nend\n".getBytes(StandardCharsets.UTF_8));
        final Editor[] editor = new Editor[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file);
                editor[0] = new EditorViewClient(store, new TextFileUiInfoProvider(store)).getEditor();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        final Window dialog = openGoTo(editor[0]);
        SwingUtilities.invokeAndWait(() -> {
            AbstractButton functions = (AbstractButton) find(dialog, GoToDialogPanel.GOTO_FUNCTION_CELL_OPTION_NAME);
            assertNotNull("the function option is offered", functions);
            functions.doClick();
            JTable table = (JTable) find(dialog, GoToDialogPanel.TABLE_NAME);
            // One row for each of the file's two functions.
            assertEquals(2, table.getRowCount());
            for (int r = 0; r < table.getRowCount(); r++) {
                // Column 0 holds the function name; only the "helper" row ends up selected.
                if ("helper".equals(table.getValueAt(r, 0))) table.setRowSelectionInterval(r, r);
            }
            ((AbstractButton) find(dialog, GoToDialogPanel.OK_NAME)).doClick();
        });
        // 4 is the zero-based line of "function helper".
        assertEquals(4, caretLine(editor[0]));

        final Window again = openGoTo(editor[0]);
        SwingUtilities.invokeAndWait(() -> {
            ((AbstractButton) find(again, GoToDialogPanel.GOTO_LINE_OPTION_NAME)).doClick();
            JTextComponent field = (JTextComponent) find(again, GoToDialogPanel.GOTO_LINE_FIELD_NAME);
            field.setText("2x");
            // The field accepts only digits, so the whole text "2x" is refused and the field stays
            // empty.
            assertEquals("only digits are taken", "", field.getText());
            field.setText("2");
            ((AbstractButton) find(again, GoToDialogPanel.OK_NAME)).doClick();
        });
        assertEquals(1, caretLine(editor[0]));
        // the Go To drop-down lists the functions by name, the file's own first
        String[] names = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            com.mathworks.mde.editor.PopupAction[] actions = com.mathworks.mde.editor.EditorViewUtils.createFunctionPopupActions(editor[0], false);
            // Only the first two actions are read, so the assertion fixes their order: the file's
            // own function comes before helper.
            for (int i = 0; i < names.length; i++) names[i] = actions[i].getName();
        });
        assertArrayEquals(new String[] {"gotodemo", "helper"}, names);
    }
}
