/*
 * Checks that the doc search's product filter window keeps its check marks across windows only
 * when OK is pressed. Each call of firstRowThenClick opens a fresh window on the event thread,
 * reads the first row's check and then clicks the named buttons in order. Each of the four calls
 * reads the selection the one before it stored, so their order matters.
 */
package com.mathworks.mde.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The product filter window of the doc search. */
public class ProductFilterWindowTest {

    /**
     * Gives each run its own preferences folder, which the test names as the preferences
     * directory.
     */
    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /**
     * Depth-first search for the first component of the type whose name equals name; when name is
     * null, any name matches.
     */
    private static <T> T find(Component c, Class<T> type, String name) {
        if (type.isInstance(c) && (name == null || name.equals(c.getName()))) return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, name);
                if (found != null) return found;
            }
        return null;
    }

    /** Opens a new window, runs the clicks on its buttons named, and gives the first row's check before them. */
    private static Object firstRowThenClick(String... buttons) throws Exception {
        Object[] checked = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            ProductFilterWindow window = ProductFilterWindow.create();
            // Made non-modal so that setVisible returns at once instead of blocking the event
            // thread until the window closes.
            window.setModal(false);
            window.setVisible(true);
            JTable table = find(window, JTable.class, null);
            assertTrue("the window lists the installed products", table.getRowCount() > 0);
            // Read before any click, so the value is the selection that the previous call's OK
            // stored.
            checked[0] = table.getValueAt(0, 0);
            for (String b : buttons) find(window, AbstractButton.class, b).doClick();
        });
        return checked[0];
    }

    // OK stores the rows' selection, and a new window shows it again; Cancel keeps none of its changes
    @Test
    public void okKeepsTheSelectionForTheNextWindow() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        System.setProperty("prefs.dir", fTemp.newFolder("prefs").getPath());
        // The first window clears all and saves with OK. The second shows false, selects all and
        // cancels, so the third still shows false; it selects all and saves, so the last window
        // shows true.
        assertEquals(Boolean.TRUE, firstRowThenClick("Selected Products", "filter.clear_all", "OK"));
        assertEquals(Boolean.FALSE, firstRowThenClick("Selected Products", "filter.select_all", "Cancel"));
        assertEquals(Boolean.FALSE, firstRowThenClick("Selected Products", "filter.select_all", "OK"));
        assertEquals(Boolean.TRUE, firstRowThenClick());
    }
}
