package com.mathworks.mde.find;

import com.mathworks.jmi.MatlabPath;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Starts a search for files: by the text they contain, in a folder and its subfolders.
 */
public final class FindFilesLauncher {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.find.resources.RES_FindFiles");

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
        File folder = new File(MatlabPath.getCWD());
        String text = null;
        // Only a path naming an existing folder is searched as a folder. Anything else, a file
        // path included, becomes the preset text and the search runs in the current folder.
        if (folderOrText != null && new File(folderOrText).isDirectory()) {
            folder = new File(folderOrText);
        } else {
            text = folderOrText;
        }
        // With no display the dialogs cannot be shown, so nothing is searched.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        // The text already found fills the field, and the prompt names the folder. Cancel gives
        // null.
        text = (String) JOptionPane.showInputDialog(null, MessageFormat.format(BUNDLE.getString("prompt"), folder),
                BUNDLE.getString("title"), JOptionPane.QUESTION_MESSAGE, null, null, text);
        // Every string contains the empty string, so empty text would list every file. It stops
        // here, as a cancel does.
        if (text == null || text.isEmpty()) {
            return;
        }
        List<String> found = findFiles(folder, text);
        JOptionPane.showMessageDialog(null, found.isEmpty() ? MessageFormat.format(BUNDLE.getString("nofiles"), folder, text)
                : String.join("\n", found), BUNDLE.getString("title"), JOptionPane.INFORMATION_MESSAGE);
    }

    /** The files under a folder whose text holds the given text. */
    public static List<String> findFiles(File folder, String text) {
        List<String> found = new ArrayList<String>();
        try {
            Files.walkFileTree(folder.toPath(), new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path p, BasicFileAttributes attrs) {
                    if (Files.isRegularFile(p)) {
                        try {
                            // Each file is read whole and decoded as UTF-8. Bytes that are not
                            // valid UTF-8 become replacement characters rather than an error, so
                            // binary files are searched too.
                            if (new String(Files.readAllBytes(p), StandardCharsets.UTF_8).contains(text)) {
                                found.add(p.toString());
                            }
                        } catch (IOException e) {
                            // an unreadable file holds nothing to find
                        }
                    }
                    return FileVisitResult.CONTINUE;
                }

                // Called for files and folders that could not be opened. Continuing lets the walk
                // go past them.
                @Override
                public FileVisitResult visitFileFailed(Path p, IOException e) {
                    // an unreadable folder holds nothing to find
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            // the folder could not be read
        }
        // Paths found before the walk failed are still returned. A root that cannot be read gives
        // an empty list.
        return found;
    }
}
