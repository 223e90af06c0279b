/*
 * Exercises the live-script comparison pieces one at a time. These are MLXFileReader reading a
 * package's parts and document relationships, the ComparisonPlugin found through ServiceLoader,
 * the character-level MLXTextComparison, and, when a display exists, the Compare Selected Files
 * action end to end. The fixture writes a zip with content types, package and document
 * relationship files, one code paragraph and one image entry. The GUI tests start the comparison
 * on a separate thread, poll the open windows for up to 30 seconds, and dispose of every window
 * afterwards.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;
import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.opc.Part;
import com.mathworks.comparisons.plugin.CommandLineTextOutputPlugin;
import com.mathworks.comparisons.plugin.ComparisonPlugin;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import com.mathworks.mde.difftool.SelectedFilesDiffToolAction;
import com.mathworks.mde.difftool.SelectedFilesDiffToolInfo;
import com.mathworks.services.opc.OpcRelationship;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ServiceLoader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The parts of two live scripts as the comparison reads them, and the code sub-comparison. */
public class MLXComparisonPartsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes five entries. The two relationship files give rId1 from the package to the document
     * and rId2 from the document to the image.
     */
    private File liveScript(String name, String code) throws IOException {
        File file = folder.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "[Content_Types].xml", "<Types/>");
            put(zip, "_rels/.rels", "<Relationships><Relationship Id=\"rId1\" Target=\"matlab/document.xml\"/></Relationships>");
            put(zip, "matlab/document.xml", "<w:document><w:body><w:p><w:pPr><w:pStyle w:val=\"code\"/></w:pPr><w:r><w:t>" + code + "</w:t></w:r></w:p></w:body></w:document>");
            put(zip, "matlab/_rels/document.xml.rels", "<Relationships><Relationship Id=\"rId2\" Target=\"media/image1.png\"/></Relationships>");
            put(zip, "media/image1.png", "png");
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    @Test
    public void readsThePartsAndTheDocumentRelationshipsOfALiveScript() throws IOException {
        File script = liveScript("a.mlx", "x = 1;");
        List<String> paths = new ArrayList<>();
        for (Part part : new MLXFileReader.Factory().create(script).getParts()) {
            paths.add(part.getPath());
        }
        // Of the five zip entries, only the document and the image come back as parts, with a
        // leading slash added to their paths. The content-types and relationship entries are not
        // counted.
        assertEquals(2, paths.size());
        assertTrue(paths.contains("/matlab/document.xml"));
        assertTrue(paths.contains("/media/image1.png"));
        // Only the document's own relationships file is read, so the package-level rId1 is absent.
        Collection<OpcRelationship> relationships = MLXFileReader.getDocumentRelationships(script);
        assertEquals(1, relationships.size());
        OpcRelationship relationship = relationships.iterator().next();
        assertEquals("rId2", relationship.getRelationshipId());
        assertEquals("media/image1.png", relationship.getTarget());
    }

    @Test
    public void theComparisonsFindTheLiveCodePluginWhoseTypeGivesTheCommandLineDriver() throws IOException {
        MLXComparisonType type = null;
        // Walks every registered plugin's comparison-type components and keeps the last
        // MLXComparisonType found.
        for (ComparisonPlugin plugin : ServiceLoader.load(ComparisonPlugin.class)) {
            for (Object component : plugin.getComponentImplementations(ComparisonPlugin.Component.COMPARISONTYPE)) {
                if (component instanceof MLXComparisonType) {
                    type = (MLXComparisonType) component;
                }
            }
        }
        assertNotNull("no live code comparison type registered", type);
        // The type's command-line output plugin must be the two-source live-code driver. Preparing
        // a local live-script source must give an MLXComparisonSource.
        assertTrue(type.getPlugin(CommandLineTextOutputPlugin.class) instanceof TwoSourceMLXCommandLineComparisonDriver);
        File script = liveScript("b.mlx", "y = 2;");
        assertTrue(type.prepareForComparison(new LocalFileSource(script, script.getPath())) instanceof MLXComparisonSource);
    }

    @Test
    public void aFileThatIsNoLiveScriptFailsWithTheFileNamed() throws IOException {
        // newFile leaves the file empty, so it has no zip structure.
        File notAZip = folder.newFile("broken.mlx");
        try {
            new MLXFileReader.Factory().create(notAZip);
            fail("a file that is no zip package was read");
        } catch (IOException expected) {
            // The message must name the absolute path, not just the file name.
            assertTrue(expected.getMessage().contains(notAZip.getAbsolutePath()));
        }
    }

    @Test
    public void codeSubComparisonFindsTheChangedCharactersOfALine() throws Exception {
        // "b = 2;" against "b = 20;" splits into the same "b = 2", the inserted "0" and the same
        // ";". The five characters before it put the insertion at position 5.
        MLXTextComparison comparison = new MLXTextComparison("b = 2;", "b = 20;");
        DiffResult<TextSnippet, TwoSourceDifference<TextSnippet>> result = comparison.getResult().get();
        List<TwoSourceDifferenceState> states = new ArrayList<>();
        TextSnippet inserted = null;
        for (TwoSourceDifference<TextSnippet> difference : result.getDifferences()) {
            TwoSourceDifferenceState state = TwoSourceDifferenceState.fromTwoDifference(difference);
            states.add(state);
            if (state == TwoSourceDifferenceState.INSERTED) {
                inserted = difference.getSnippet(com.mathworks.comparisons.util.Side.RIGHT);
            }
        }
        assertEquals(List.of(TwoSourceDifferenceState.SAME, TwoSourceDifferenceState.INSERTED, TwoSourceDifferenceState.SAME), states);
        assertEquals("0", inserted.getText());
        assertEquals(5, inserted.getPosition());
    }

    // Compare Selected Files on two live scripts runs the registered live-code comparison; its page shows the changed line and characters
    @Test
    public void comparingTwoSelectedLiveScriptsShowsTheLiveCodeDifferences() throws Exception {
        // The test is skipped rather than failed where no display exists.
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        File[] files = {liveScript("left.mlx", "y = 2;"), liveScript("right.mlx", "y = 20;")};
        new SelectedFilesDiffToolAction(new SelectedFilesDiffToolInfo() {
            public File[] getFiles() { return files; }
            // Running the comparison on its own thread keeps actionPerformed from blocking, so the
            // test can poll for the window it opens.
            public void executeDiffRunnable(Runnable runnable) { new Thread(runnable).start(); }
        }).getAction().actionPerformed(null);
        try {
            String page = "";
            // Polls every 200 ms for up to 30 s until the frame titled for the two files shows a
            // page with the difference count. If no such frame appears, page stays empty and the
            // assertion prints it.
            for (long end = System.currentTimeMillis() + 30000; !page.contains("1 difference") && System.currentTimeMillis() < end; Thread.sleep(200)) {
                for (Window w : Window.getWindows()) {
                    if (w.isVisible() && w instanceof Frame && ((Frame) w).getTitle().equals("Comparison: left.mlx - right.mlx")) page = text(w);
                }
            }
            // The page is HTML, and the inserted character is marked bold inside the changed line.
            assertTrue(page, page.contains("1 difference") && page.contains("y = 2<b>0</b>;"));
        } finally {
            // Disposing of every window, even on failure, keeps frames and dialogs from leaking
            // into later tests.
            for (Window w : Window.getWindows()) w.dispose();
        }
    }

    // comparing a file that is no live script shows an error that names the file
    @Test
    public void comparingACorruptLiveScriptShowsAnErrorNamingIt() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        File broken = folder.newFile("broken.mlx");
        File[] files = {broken, liveScript("right.mlx", "y = 2;")};
        new SelectedFilesDiffToolAction(new SelectedFilesDiffToolInfo() {
            public File[] getFiles() { return files; }
            public void executeDiffRunnable(Runnable runnable) { new Thread(runnable).start(); }
        }).getAction().actionPerformed(null);
        try {
            String message = "";
            // Polls until a visible dialog whose first content component is a JOptionPane supplies
            // its message. String.valueOf covers messages that are not strings.
            for (long end = System.currentTimeMillis() + 30000; message.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(200)) {
                for (Window w : Window.getWindows()) {
                    if (w.isVisible() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        message = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
                    }
                }
            }
            assertTrue(message, message.contains(broken.getPath()));
        } finally {
            for (Window w : Window.getWindows()) w.dispose();
        }
    }

    /**
     * Depth-first search that returns the text of the first JEditorPane with non-empty content. A
     * component that is not a container has no children to search, so it yields an empty string.
     */
    private static String text(Component c) {
        if (c instanceof JEditorPane) return ((JEditorPane) c).getText();
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            String text = text(child);
            if (!text.isEmpty()) return text;
        }
        return "";
    }
}
