/*
 * Checks the extract-function flow in which the editor asks the desktop for a file name over the
 * message service. The test creates a data service for a document, subscribes to its response
 * channel and publishes a request. It then waits for a file chooser dialog to appear, picks a file
 * in it, and reads the reply.
 */
package com.mathworks.mde.editor.plugins.editordataservice.refactoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.services.editordataservice.EditorDataServiceManager;
import com.mathworks.util.Disposable;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class RefactorFunctionFeatureTest {
    /**
     * Scans all windows for a showing JDialog whose content pane directly holds a JFileChooser. It
     * returns that chooser, or null when none is showing yet.
     */
    private static JFileChooser showingChooser() {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog) {
                for (Component k : ((JDialog) w).getContentPane().getComponents()) {
                    if (k instanceof JFileChooser) return (JFileChooser) k;
                }
            }
        }
        return null;
    }

    // the editor's request for a file name shows a save dialog; the chosen name comes back with the function name and the .m extension
    @Test
    public void extractFunctionAsksForTheFileAndAnswersWithItsName() throws Exception {
        assumeFalse("shows a save dialog", GraphicsEnvironment.isHeadless());
        Disposable feature = EditorDataServiceManager.getInstance().createNewEditorDataService("/liveeditor/editordataservice/doc47");
        AtomicReference<Object> answer = new AtomicReference<Object>();
        MessageServiceFactory.getMessageService().subscribe("/refactoring/function/getFunctionNameResponse/doc47", m -> answer.set(m.getData()));
        MessageServiceFactory.getMessageService().publish("/refactoring/function/getFunctionNameRequest/doc47",
                Collections.singletonMap("fileTypes", new String[]{"m"}));
        // One 30-second deadline covers both waits, first for the dialog and then for the reply.
        long end = System.currentTimeMillis() + 30_000;
        while (showingChooser() == null && System.currentTimeMillis() < end) Thread.sleep(100);
        // The chosen name has no extension and sits in a fresh temporary directory, so the reply
        // must append ".m" itself.
        File chosen = new File(Files.createTempDirectory("extract").toFile(), "extracted");
        SwingUtilities.invokeAndWait(() -> {
            // Setting the selected file and approving it on the event thread acts like the user
            // pressing Save.
            showingChooser().setSelectedFile(chosen);
            showingChooser().approveSelection();
        });
        while (answer.get() == null && System.currentTimeMillis() < end) Thread.sleep(100);
        Map<?, ?> reply = (Map<?, ?>) answer.get();
        assertEquals("extracted", reply.get("functionName"));
        // The reply's path is the chooser's absolute path plus ".m", while functionName is the
        // bare base name.
        assertEquals(chosen.getAbsolutePath() + ".m", reply.get("filePath"));
        feature.dispose();
    }
}
