package com.mathworks.mde.find;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import javax.swing.JOptionPane;

/**
 * Starts a search for files: by the text they contain, in a folder and its subfolders.
 */
public final class FindFilesLauncher {

    private FindFilesLauncher() {
    }

    /** Searches the current folder. */
    public static void launch() {
        launch(null);
    }

    /**
     * Searches a folder, when the argument names one; otherwise the argument is the text to look
     * for, in the current folder.
     */
    public static void launch(String folderOrText) {
        File folder = new File(System.getProperty("user.dir"));
        String text = null;
        if (folderOrText != null && new File(folderOrText).isDirectory()) {
            folder = new File(folderOrText);
        } else {
            text = folderOrText;
        }
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        text = (String) JOptionPane.showInputDialog(null, "Find files containing:", "Find Files",
                JOptionPane.QUESTION_MESSAGE, null, null, text);
        if (text == null || text.isEmpty()) {
            return;
        }
        List<String> found = findFiles(folder, text);
        JOptionPane.showMessageDialog(null, found.isEmpty() ? "No files found." : String.join("\n", found),
                "Find Files", JOptionPane.INFORMATION_MESSAGE);
    }

    /** The files under a folder whose text holds the given text. */
    public static List<String> findFiles(File folder, String text) {
        List<String> found = new ArrayList<String>();
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            paths.filter(Files::isRegularFile).forEach(p -> {
                try {
                    if (new String(Files.readAllBytes(p), StandardCharsets.UTF_8).contains(text)) {
                        found.add(p.toString());
                    }
                } catch (IOException e) {
                    // an unreadable file holds nothing to find
                }
            });
        } catch (IOException e) {
            // the folder could not be read
        }
        return found;
    }
}
