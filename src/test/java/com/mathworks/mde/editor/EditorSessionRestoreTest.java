/*
 * Starts the desktop against a temporary preferences folder holding a handcrafted layout that
 * names one open Editor file. It then checks that this file is reopened and that saving the layout
 * names it again. After that, a live script is opened, the desktop is asked whether it can close,
 * and the layout is saved again; that layout must name the live script. The test waits on
 * asynchronous opening by polling with sleeps and needs a non-headless environment.
 */
package com.mathworks.mde.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlab.api.editor.Editor;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import org.junit.Assume;
import org.junit.Test;

public class EditorSessionRestoreTest {
    // a file open in the Editor when the desktop last saved its layout opens again at the start, and the layout saved then names it again
    @Test
    public void savedLayoutReopensTheEditorFiles() throws Exception {
        // Skipped when headless, because the editor group is a desktop window.
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        File prefs = Files.createTempDirectory("restore-prefs").toFile();
        // Points the desktop's preferences at the temporary folder, so the layout file written
        // below is the one it reads at startup.
        System.setProperty("prefs.dir", prefs.getPath());
        final File file = new File(prefs, "kept.m");
        Files.write(file.toPath(), "k = 1;\n".getBytes(StandardCharsets.UTF_8));
        File layout = new File(prefs, "MATLABDesktop.xml");
        // The layout holds one showing Editor client whose EditorFileName attribute is the file's
        // path.
        Files.write(layout.toPath(), ("<DesktopLayout MinorVersion=\"1\"><Client Class=\"com.mathworks.mde.editor.EditorViewClient\" EditorFileName=\""
                + file.getPath() + "\" Group=\"Editor\" Name=\"EditorViewContainer\" Showing=\"yes\" Title=\"kept.m\"/></DesktopLayout>").getBytes(StandardCharsets.UTF_8));
        com.mathworks.jmi.DesktopStart.main(new String[0]);
        final Editor[] editor = new Editor[1];
        // Polls up to 100 times at 100 ms, about 10 seconds. If the editor never appears,
        // editor[0] stays null and the next line fails.
        for (int i = 0; i < 100 && editor[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> editor[0] = MatlabEditorApplication.getInstance().findEditor(
                    new com.mathworks.widgets.datamodel.FileStorageLocation(file)));
        }
        assertEquals("k = 1;\n", editor[0].getText());
        // Deleting the layout makes the following check prove that saveLayout writes a new file,
        // rather than finding the old one.
        assertTrue(layout.delete());
        SwingUtilities.invokeAndWait(() -> com.mathworks.mde.desk.MLDesktop.getInstance().saveLayout());
        assertTrue(new String(Files.readAllBytes(layout.toPath()), StandardCharsets.UTF_8).contains("EditorFileName=\"" + file.getPath() + "\""));

        // a live script open at Quit (its clients asked to close, the layout saved) is in the layout that the next start opens
        final File live = new File(prefs, "kept.mlx");
        com.mathworks.services.mlx.MlxFileUtils.write(live, com.mathworks.publishparser.PublishParser.convertMToRichScript("", "q = 2"));
        SwingUtilities.invokeAndWait(() -> EditorUtils.openFileInAppropriateEditor(live));
        // Waits up to about 10 seconds for the live editor client to appear; opening is
        // asynchronous.
        for (int i = 0; i < 100 && com.mathworks.mde.liveeditor.LiveEditorApplication.findLiveEditorClient(new com.mathworks.widgets.datamodel.FileStorageLocation(live)) == null; i++) Thread.sleep(100);
        // canClose must return true before the layout is saved.
        assertTrue(com.mathworks.mde.desk.MLDesktop.getInstance().canClose());
        SwingUtilities.invokeAndWait(() -> com.mathworks.mde.desk.MLDesktop.getInstance().saveLayout());
        // The substring FileName= also occurs inside EditorFileName=, so either attribute name
        // satisfies this check.
        assertTrue(new String(Files.readAllBytes(layout.toPath()), StandardCharsets.UTF_8).contains("FileName=\"" + live.getPath() + "\""));
    }
}
