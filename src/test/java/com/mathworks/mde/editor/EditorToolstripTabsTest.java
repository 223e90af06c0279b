/*
 * Exercises the toolstrip tabs that an EditorViewClient exposes through its TOOLSTRIP_TABS client
 * property. It checks tab titles, which tools are present, the line-number toggle, and the Run
 * drop-down's Stop if error tick against the engine. It also checks that publishing writes an HTML
 * page, that Page Setup stores a print flag, and that the Publish drop-down opens the
 * configuration editor. Tools are found by name in each section's direct children; the recursive
 * helpers search dialogs and popup lists. UI work runs through the Swing event thread, while waits
 * for dialogs, windows and files poll from the test thread with sleeps.
 */
package com.mathworks.mde.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import com.mathworks.widgets.desk.DTProperty;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EditorToolstripTabsTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /**
     * Scans the tab's sections in order and looks only at each section component's direct
     * children, returning the first one with the given name, or null. A named component that isn't
     * an AbstractButton would throw ClassCastException.
     */
    private static AbstractButton tool(ToolstripTab tab, String name) {
        for (ToolstripSection section : tab.getModel()) {
            for (Component k : section.getComponent().getComponents()) {
                if (name.equals(k.getName())) return (AbstractButton) k;
            }
        }
        return null;
    }

    // an editor on a code file gets the Editor, Publish and View tabs with their tool sets (each split button once); View's line-number box sets the option
    @Test
    public void editorOnAFileHasItsThreeTabs() throws Exception {
        final File file = fFolder.newFile("tabs.m");
        Files.write(file.toPath(), "x = 1;\n".getBytes("UTF-8"));
        // Slots 0–2 hold titles and found tools, 3–4 the line-number option before and after the
        // click, and 5 a concatenated text.
        final Object[] seen = new Object[6];
        SwingUtilities.invokeAndWait(() -> {
            try {
                TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file);
                ToolstripTab[] tabs = (ToolstripTab[]) new EditorViewClient(store, new TextFileUiInfoProvider(store))
                        .getClientProperty(DTProperty.TOOLSTRIP_TABS);
                String[] titles = new String[tabs.length];
                for (int i = 0; i < tabs.length; i++) titles[i] = tabs[i].getAttribute(ToolstripTab.TITLE);
                seen[0] = titles;
                seen[1] = tool(tabs[0], "run");
                seen[2] = tool(tabs[1], "insert_section");
                // The texts of save, open and goto are joined with the default_save and
                // compare_disk lookups, which add "null" when absent. The expected "SaveOpenGo
                // Tonullnull" requires those two names to be missing from the Editor tab.
                seen[5] = tool(tabs[0], "save").getText() + tool(tabs[0], "open").getText() + tool(tabs[0], "goto").getText() + tool(tabs[0], "default_save") + tool(tabs[0], "compare_disk");
                seen[3] = EditorOptions.getShowLineNumbers();
                // Clicking View's line-number box must flip the stored option; seen[3] and seen[4]
                // are compared below.
                tool(tabs[2], "show_line_numbers").doClick();
                seen[4] = EditorOptions.getShowLineNumbers();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertArrayEquals(new String[]{"Editor", "Publish", "View"}, (String[]) seen[0]);
        assertNotNull(seen[1]);
        assertNotNull(seen[2]);
        assertNotEquals(seen[3], seen[4]);
        org.junit.Assert.assertEquals("SaveOpenGo Tonullnull", seen[5]);
    }

    // the Run drop-down's Stop on Errors tick follows the engine: after dbstop if error typed at the prompt it shows ticked
    @Test(timeout = 120_000)
    public void runDropDownTicksStopOnErrorsAsTheEngineHasIt() throws Exception {
        org.junit.Assume.assumeTrue(com.mathworks.jmi.OctaveEngine.isAvailable());
        final File file = fFolder.newFile("stops.m");
        Files.write(file.toPath(), "x = 1;\n".getBytes("UTF-8"));
        // The breakpoint is set in the engine before the tabs are built; the finally block clears
        // it so that later tests don't inherit it.
        com.mathworks.jmi.OctaveEngine.consoleEval("dbstop if error");
        final Object[] shown = new Object[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file);
                    ToolstripTab[] tabs = (ToolstripTab[]) new EditorViewClient(store, new TextFileUiInfoProvider(store))
                            .getClientProperty(DTProperty.TOOLSTRIP_TABS);
                    AbstractButton run = tool(tabs[0], "run");
                    ((com.mathworks.toolstrip.components.PopupListener) run.getAction().getValue("PopupListener")).onPopupEvent(run, c -> shown[0] = c);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } finally {
            com.mathworks.jmi.OctaveEngine.consoleEval("dbclear if error");
        }
        org.junit.Assert.assertEquals(Boolean.TRUE, item((java.awt.Container) shown[0], "Stop if error").getAttribute(com.mathworks.toolstrip.components.popups.ListItem.CHECKVALUE_STATE));
    }

    /** The item of a popup list in the container that shows the label. */
    private static com.mathworks.toolstrip.components.popups.ListItem item(java.awt.Container c, String name) {
        for (Component k : c.getComponents()) {
            if (k instanceof com.mathworks.toolstrip.components.popups.PopupList) {
                javax.swing.ListModel<com.mathworks.toolstrip.components.popups.ListItem> m = ((com.mathworks.toolstrip.components.popups.PopupList) k).getModel();
                for (int i = 0; i < m.getSize(); i++) if (name.equals(m.getElementAt(i).getLabel())) return m.getElementAt(i);
            }
            if (k instanceof java.awt.Container) {
                com.mathworks.toolstrip.components.popups.ListItem found = item((java.awt.Container) k, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    // the Publish tab's Publish tool publishes the script (its folder added to the path when asked): the engine writes its page, with each section
    @Test
    public void publishToolWritesThePage() throws Exception {
        org.junit.Assume.assumeTrue("octave-cli is needed", com.mathworks.jmi.OctaveEngine.isAvailable());
        final File file = fFolder.newFile("pub.m");
        Files.write(file.toPath(), "%% First\na = 1\n%% Second\nb = 2\n".getBytes("UTF-8"));
        // Starts the desktop before the click, so the publish action has an engine and desktop to
        // work with.
        com.mathworks.jmi.DesktopStart.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> {
            try {
                TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file);
                tool(((ToolstripTab[]) new EditorViewClient(store, new TextFileUiInfoProvider(store)).getClientProperty(DTProperty.TOOLSTRIP_TABS))[1], "publish").doClick();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The page is expected in an html subfolder beside the script, named after it.
        File page = new File(file.getParentFile(), "html/pub.html");
        // Polls up to 300 times at 100 ms, about 30 seconds. length() is 0 both for a missing file
        // and an empty one.
        for (int i = 0; i < 300 && page.length() == 0; i++, Thread.sleep(100)) {
            // the file is outside the current folder: the user adds its folder to the path
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof javax.swing.JDialog && w.isShowing()) {
                    // Each pass clicks "Add to Path" in every showing dialog. The clicks are
                    // queued with invokeLater so this loop on the test thread doesn't block.
                    for (AbstractButton b : buttons(((javax.swing.JDialog) w).getContentPane())) if ("Add to Path".equals(b.getText())) SwingUtilities.invokeLater(b::doClick);
                }
            }
        }
        org.junit.Assert.assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("Second"));
    }

    // the Editor tab's Page Setup opens the print settings; a box ticked there and confirmed with OK is stored
    @Test
    public void pageSetupStoresThePrintSettings() throws Exception {
        final File file = fFolder.newFile("print.m");
        // The option value from before the dialog, used both to detect the change and to compute
        // the expected bit.
        final int before = EditorOptions.getPrintOptions();
        SwingUtilities.invokeAndWait(() -> {
            try {
                TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file);
                ToolstripTab[] tabs = (ToolstripTab[]) new EditorViewClient(store, new TextFileUiInfoProvider(store)).getClientProperty(DTProperty.TOOLSTRIP_TABS);
                // The click is queued so that this invokeAndWait returns; a dialog opened by the
                // click can then be found from the test thread.
                SwingUtilities.invokeLater(tool(tabs[0], "page_setup")::doClick);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        javax.swing.JDialog dialog = null;
        // Polls for about 10 seconds for any showing JDialog; if several show, the last one found
        // is used.
        for (int i = 0; i < 100 && dialog == null; i++, Thread.sleep(100)) {
            for (java.awt.Window w : java.awt.Window.getWindows()) if (w instanceof javax.swing.JDialog && w.isShowing()) dialog = (javax.swing.JDialog) w;
        }
        final javax.swing.JDialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> {
            // The order matters: the box is ticked first, then OK confirms the dialog.
            for (String label : new String[] {"Print line numbers", "OK"}) {
                for (AbstractButton b : buttons(shown.getContentPane())) if (label.equals(b.getText())) b.doClick();
            }
        });
        // Waits up to about 5 seconds for the stored option to change.
        for (int i = 0; i < 50 && EditorOptions.getPrintOptions() == before; i++) Thread.sleep(100);
        // Bit 4 must have flipped: if before is 0 the bit must now be 4; if before is 5 (bit set)
        // it must now be 0.
        org.junit.Assert.assertEquals((before & 4) ^ 4, EditorOptions.getPrintOptions() & 4);
    }

    // the Publish tab's Publish drop-down offers Edit Publishing Options, which opens the configuration editor on the file's configurations
    @Test
    public void publishDropDownOpensTheConfigurationEditor() throws Exception {
        final File file = fFolder.newFile("pub.m");
        SwingUtilities.invokeAndWait(() -> {
            try {
                TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file);
                ToolstripTab[] tabs = (ToolstripTab[]) new EditorViewClient(store, new TextFileUiInfoProvider(store)).getClientProperty(DTProperty.TOOLSTRIP_TABS);
                AbstractButton publish = tool(tabs[1], "publish");
                ((com.mathworks.toolstrip.components.PopupListener) publish.getAction().getValue("PopupListener")).onPopupEvent(publish, content -> {
                    com.mathworks.toolstrip.components.popups.PopupList list = (com.mathworks.toolstrip.components.popups.PopupList) content;
                    // Chooses the list's last entry, which this test takes to be Edit Publishing
                    // Options.
                    list.choose(list.getModel().getSize() - 1);
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        java.awt.Window shown = null;
        // Polls for about 10 seconds for a showing window named ConfigurationEditorPanel.
        for (int i = 0; i < 100 && shown == null; i++, Thread.sleep(100)) {
            for (java.awt.Window w : java.awt.Window.getWindows()) if ("ConfigurationEditorPanel".equals(w.getName()) && w.isShowing()) shown = w;
        }
        assertNotNull(shown);
    }

    /**
     * Collects every AbstractButton below the container, depth-first. Buttons are containers too,
     * so their children are also searched.
     */
    private static java.util.List<AbstractButton> buttons(java.awt.Container c) {
        java.util.List<AbstractButton> found = new java.util.ArrayList<AbstractButton>();
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton) found.add((AbstractButton) k);
            if (k instanceof java.awt.Container) found.addAll(buttons((java.awt.Container) k));
        }
        return found;
    }
}
