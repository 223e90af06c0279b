package com.mathworks.mlwidgets.interactivecallbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InteractiveCallbackEditorTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /** Job 55: the small editor shows the file it is given, and closing it without saving tells the listeners no file. */
    @Test
    public void showsTheFileAndCancelGivesNoFile() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("callback.m");
        Files.write(file.toPath(), "disp(42)\n".getBytes(StandardCharsets.UTF_8));
        final List<InteractiveCallbackEvent> events = new ArrayList<InteractiveCallbackEvent>();
        final String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            InteractiveCallbackEditor editor = new InteractiveCallbackEditor(new Rectangle(10, 10, 300, 200), file.getPath(), "fallback");
            editor.addInteractiveCallbackListener(events::add);
            shown[0] = findPane(java.awt.Frame.getFrames()).getText();
            editor.fireCallback(file.getPath());
        });
        assertEquals("disp(42)\n", shown[0]);
        assertEquals(1, events.size());
        assertNull(events.get(0).getFileName());
    }

    private static com.mathworks.widgets.SyntaxTextPane findPane(java.awt.Component[] components) {
        for (java.awt.Component c : components) {
            if (c instanceof com.mathworks.widgets.SyntaxTextPane) return (com.mathworks.widgets.SyntaxTextPane) c;
            if (c instanceof java.awt.Container) {
                com.mathworks.widgets.SyntaxTextPane p = findPane(((java.awt.Container) c).getComponents());
                if (p != null) return p;
            }
        }
        return null;
    }
}
