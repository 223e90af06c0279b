/*
 * Tests the editor's section (cell) support on real .m files written to a temporary folder. One
 * test parses section starts and titles and another checks the painted section band and divider
 * lines; both build an EditorViewClient on the Swing event thread. Three tests need a desktop
 * window and a live Octave engine. They open the file in the desktop editor, run a section from
 * the caret, and poll the engine's workspace or console output from the test thread. Each test
 * uses its own variable prefix, so leftovers in the shared engine workspace from another test
 * cannot satisfy its checks.
 */
package com.mathworks.mde.editor.codepad;

import static org.junit.Assert.assertArrayEquals;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.EditorViewClient;
import com.mathworks.mde.editor.TextFileUiInfoProvider;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodepadTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    // in cell mode the editor finds the file's sections by their %% lines; a titled one is named by its title, a bare one is numbered
    @Test
    public void sectionsAreFoundWithTheirTitles() throws Exception {
        // Without codepad enabled no Codepad property would be found on the editor, so the test is
        // skipped rather than failed.
        Assume.assumeTrue("cell mode is on by default", Codepad.isCodepadEnabled());
        final File file = fFolder.newFile("sections.m");
        Files.write(file.toPath(), "%% Setup\na = 1;\n%%\n  b = a + 1;\n% %% not a section\n".getBytes(StandardCharsets.UTF_8));
        // The results are carried out of the event-thread lambda through this array, because a
        // lambda cannot assign local variables.
        final Object[] seen = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file);
                Editor editor = new EditorViewClient(store, new TextFileUiInfoProvider(store)).getEditor();
                Codepad codepad = (Codepad) editor.getProperty(Codepad.CODEPAD_PROPERTY);
                seen[0] = codepad.getExplicitCellStartLines();
                seen[1] = codepad.getCellTitles((int[]) seen[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertArrayEquals(new int[] {0, 2}, (int[]) seen[0]);
        Object[] titles = (Object[]) seen[1];
        org.junit.Assert.assertEquals("Setup", titles[0]);
        // The bare section's entry is compared through toString, because the title array holds
        // objects that need not be strings.
        org.junit.Assert.assertEquals("Section 1", titles[1].toString());
    }

    // on a fresh start (no stored preference) the editor shades the current section and draws a line above each section
    @Test
    public void aFreshStartShowsTheSectionBandAndLines() throws Exception {
        final File file = fFolder.newFile("band.m");
        Files.write(file.toPath(), "%% One\na = 1;\n%% Two\nb = 2;\nc = 3;\n".getBytes(StandardCharsets.UTF_8));
        // Removing both stored preferences makes the editor fall back to its defaults, which is
        // the fresh-start case under test.
        com.mathworks.services.Prefs.remove("EditorCodepadHighVisible");
        com.mathworks.services.Prefs.remove("EditorCodeBlockDividers");
        final int[] seen = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file);
                javax.swing.text.JTextComponent t = new EditorViewClient(store, new TextFileUiInfoProvider(store)).getEditor().getTextComponent();
                // Giving the text component a size lets it be painted and measured without being
                // placed in a window.
                t.setSize(300, 200);
                // The caret is placed in "c = 3", which lies in section Two, so the
                // current-section band is drawn there.
                t.setCaretPosition(t.getText().indexOf("c = 3"));
                java.awt.Rectangle two = t.modelToView2D(t.getText().indexOf("%% Two")).getBounds();
                // Masking with 0xffffff drops the alpha byte, so the colours are compared on RGB
                // alone.
                int background = t.getBackground().getRGB() & 0xffffff, band = com.mathworks.widgets.text.mcode.codepad.CodepadOptions.getHighlightingColor().getRGB() & 0xffffff;
                seen[0] = com.mathworks.widgets.PaintedText.pixels(t, t.getBounds(), rgb -> rgb == band);
                // This samples a strip 100 pixels wide and 1 pixel high at the top of the "%% Two"
                // line. Pixels that are neither background nor band colour are taken as the
                // divider, and more than 50 of the 100 must qualify.
                seen[1] = com.mathworks.widgets.PaintedText.pixels(t, new java.awt.Rectangle(two.x, two.y, 100, 1), rgb -> rgb != background && rgb != band);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        org.junit.Assert.assertTrue("the current section's band", seen[0] > 0);
        org.junit.Assert.assertTrue("a line above the section", seen[1] > 50);
    }

    private static String engine(String expression) throws Exception {
        return String.valueOf(com.mathworks.jmi.OctaveEngine.call(() -> com.mathworks.jmi.OctaveEngine.evalValue(expression, 1)).value());
    }

    // Run Section runs only the section where the caret is, in the engine's workspace; Run and Advance then moves the caret to the next section
    @Test
    public void runSectionRunsOnlyThatSection() throws Exception {
        Assume.assumeTrue("octave-cli is needed", com.mathworks.jmi.OctaveEngine.isAvailable());
        Assume.assumeFalse("the editor is a window", java.awt.GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("runsec.m");
        final String text = "%% One\nsec_one = 1;\n%% Two\nsec_two = 2;\n%% Three\nsec_three = 3;\n";
        final int[] caret = new int[1];
        final Editor[] opened = new Editor[1];
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The desktop is started only if no desktop exists or it has no main frame, so tests in
        // the same JVM reuse a running desktop.
        if (com.mathworks.mde.desk.MLDesktop.getInstanceNoCreate() == null || !com.mathworks.mde.desk.MLDesktop.getInstanceNoCreate().hasMainFrame())
            com.mathworks.jmi.DesktopStart.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> opened[0] = com.mathworks.mde.editor.MatlabEditorApplication.getInstance().openEditor(file));
        // Waits up to 100 tries of 100 ms, about 10 seconds, for the editor's text to appear on
        // screen before the section is run.
        for (int i = 0; i < 100 && !opened[0].getTextComponent().isShowing(); i++) Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> {
            try {
                Editor editor = opened[0];
                editor.setCaretPosition(text.indexOf("sec_two"));
                ((Codepad) editor.getProperty(Codepad.CODEPAD_PROPERTY)).evalCurrentCell(true, file.getName(), file.getPath());
                // Because invokeLater queues the read behind events already posted on the event
                // thread, the caret is read after the run has moved it.
                SwingUtilities.invokeLater(() -> caret[0] = editor.getCaretPosition());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Section runs go to the engine asynchronously, so the test polls until sec_two exists,
        // for at most about 10 seconds.
        for (int i = 0; i < 100 && !"1".equals(engine("num2str(exist('sec_two'))")); i++) Thread.sleep(100);
        org.junit.Assert.assertEquals("2", engine("num2str(sec_two)"));
        // sec_one being absent shows that only section Two ran, not the whole file.
        org.junit.Assert.assertEquals("0", engine("num2str(exist('sec_one'))"));
        // With advance on, the caret must land at the start of "%% Three", the header of the next
        // section.
        org.junit.Assert.assertEquals(text.indexOf("%% Three"), caret[0]);
    }

    // Ctrl+Enter in the text runs the section where the caret is (the key reaches the section's run through its child action)
    @Test
    public void ctrlEnterRunsTheSection() throws Exception {
        Assume.assumeTrue("octave-cli is needed", com.mathworks.jmi.OctaveEngine.isAvailable());
        Assume.assumeFalse("the editor is a window", java.awt.GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("keysec.m");
        Files.write(file.toPath(), "%% One\nkey_one = 1;\n%% Two\nkey_two = 2;\n".getBytes(StandardCharsets.UTF_8));
        if (com.mathworks.mde.desk.MLDesktop.getInstanceNoCreate() == null || !com.mathworks.mde.desk.MLDesktop.getInstanceNoCreate().hasMainFrame())
            com.mathworks.jmi.DesktopStart.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> {
            Editor editor = com.mathworks.mde.editor.MatlabEditorApplication.getInstance().openEditor(file);
            editor.setCaretPosition(editor.getText().indexOf("key_two"));
            // processKeyBindings sends the synthetic Ctrl+Enter press through the text component's
            // key bindings, so no real keyboard focus is needed.
            SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(editor.getTextComponent(), java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    java.awt.event.InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_ENTER, java.awt.event.KeyEvent.CHAR_UNDEFINED));
        });
        for (int i = 0; i < 100 && !"1".equals(engine("num2str(exist('key_two'))")); i++) Thread.sleep(100);
        org.junit.Assert.assertEquals("2", engine("num2str(key_two)"));
        org.junit.Assert.assertEquals("0", engine("num2str(exist('key_one'))"));
    }

    // an error in a section run by Run Section names the file's line
    @Test
    public void aSectionsErrorNamesTheFilesLine() throws Exception {
        Assume.assumeTrue("octave-cli is needed", com.mathworks.jmi.OctaveEngine.isAvailable());
        Assume.assumeFalse("the editor is a window", java.awt.GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("errsec.m");
        final String text = "%% One\nerr_one = 1;\n%% Two\nerr_two = 2;\nerr_three = err_two + no_such_name_42;\n";
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        if (com.mathworks.mde.desk.MLDesktop.getInstanceNoCreate() == null || !com.mathworks.mde.desk.MLDesktop.getInstanceNoCreate().hasMainFrame())
            com.mathworks.jmi.DesktopStart.main(new String[0]);
        // The list is read by the test thread while the console listener adds to it, so a
        // copy-on-write list is used.
        final java.util.List<String> out = new java.util.concurrent.CopyOnWriteArrayList<String>();
        com.mathworks.jmi.OctaveEngine.addConsoleListener((t, isError) -> out.add(t));
        SwingUtilities.invokeAndWait(() -> {
            Editor editor = com.mathworks.mde.editor.MatlabEditorApplication.getInstance().openEditor(file);
            editor.setCaretPosition(text.indexOf("err_two"));
            ((Codepad) editor.getProperty(Codepad.CODEPAD_PROPERTY)).evalCurrentCell(false, file.getName(), file.getPath());
        });
        for (int i = 0; i < 100 && !String.join("", out).contains("no_such_name_42"); i++) Thread.sleep(100);
        org.junit.Assert.assertTrue(String.join("", out), String.join("", out).contains("no_such_name_42' undefined near line 5"));
    }
}
