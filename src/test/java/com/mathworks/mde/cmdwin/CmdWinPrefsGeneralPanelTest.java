/*
 * These tests check the Command Window preferences page against a live octave-cli engine and are
 * skipped when there is no display or no engine. Each test points `prefs.dir` at a fresh temporary
 * directory, stores a numeric format, and confirms through the engine's `disp(pi)` output that the
 * format is in effect. It then builds the page on the event thread and finds the format combo box
 * by its component name. The two-minute timeouts bound the engine start and the polling.
 */
package com.mathworks.mde.cmdwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.OctaveEngine;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;

import javax.swing.JComboBox;

import org.junit.Test;

/** The Command Window page of the preferences shows the numeric format that the engine uses. */
public class CmdWinPrefsGeneralPanelTest {

    /**
     * Depth-first search by component name; returns the first match, or null when none is found.
     */
    private static JComboBox<?> combo(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (child instanceof JComboBox && name.equals(child.getName())) return (JComboBox<?>) child;
            if (child instanceof Container) {
                JComboBox<?> found = combo((Container) child, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    // the stored numeric format is the engine's from its start, and the page shows it (not "short")
    @Test(timeout = 120_000)
    public void theStoredFormatIsUsedAndShown() throws Exception {
        assumeFalse("the page needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", OctaveEngine.isAvailable());
        // A fresh directory per test keeps one test's stored format from reaching the other. It is
        // set before any preference is written.
        System.setProperty("prefs.dir", Files.createTempDirectory("prefs").toString());
        Prefs.setStringPref("GeneralNumFormat2", "longG");
        // Fifteen significant digits of pi show that the engine picked up the stored longG format.
        assertTrue(String.valueOf(Matlab.mtEval("disp(pi)", 0)).contains("3.14159265358979"));
        CmdWinPrefsGeneralPanel[] panel = new CmdWinPrefsGeneralPanel[1];
        EventQueue.invokeAndWait(() -> panel[0] = new CmdWinPrefsGeneralPanel(new Dimension(600, 600)));
        JComboBox<?> format = combo(panel[0], "NumericFormatCombo");
        // Polls for up to 20 seconds because the combo box may receive its selection after
        // construction. The page's label is "long g" while the stored value is "longG".
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end && !"long g".equals(format.getSelectedItem())) Thread.sleep(100);
        assertEquals("long g", format.getSelectedItem());
    }

    // a numeric format chosen on the page applies to the running engine at OK, not only after a restart
    @Test(timeout = 120_000)
    public void aFormatChosenAppliesAtOk() throws Exception {
        assumeFalse("the page needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", OctaveEngine.isAvailable());
        System.setProperty("prefs.dir", Files.createTempDirectory("prefs").toString());
        Prefs.setStringPref("GeneralNumFormat2", "short");
        // "3.1416" confirms the engine is running with the stored short format before the page
        // changes it.
        assertEquals("3.1416", String.valueOf(Matlab.mtEval("disp(pi)", 0)).trim());
        JComboBox<?>[] format = new JComboBox<?>[1];
        EventQueue.invokeAndWait(() -> format[0] = combo(CmdWinPrefsGeneralPanel.createPrefsPanel(new Dimension(600, 600)), "NumericFormatCombo"));
        // The selection and the commit run in one event-thread task, so the commit sees the new
        // choice.
        EventQueue.invokeAndWait(() -> {
            format[0].setSelectedItem("long");
            CmdWinPrefsGeneralPanel.commitPrefsChanges(true);
        });
        // Sixteen significant digits show that the "long" format reached the running engine
        // without a restart.
        assertEquals("3.141592653589793", String.valueOf(Matlab.mtEval("disp(pi)", 0)).trim());
    }
}
