package com.mathworks.mlwidgets.dialog;

import java.awt.Frame;
import java.io.File;
import javax.swing.JOptionPane;

/**
 * Asks for a new name when a code file's name can't be used as a function or script name (it must
 * start with a letter, hold only letters, digits and underscores, and be at most 63 characters).
 */
public final class SpecifyNewFilenameDialog {

    private static final int MAX_NAME_LENGTH = 63;

    private SpecifyNewFilenameDialog() {
    }

    /**
     * True for a .m or .mlx file whose name without the extension is not a valid name.
     */
    public static boolean shouldShowDialog(File file) {
        if (file == null) {
            return false;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1).toLowerCase();
        if (!ext.equals("m") && !ext.equals("mlx")) {
            return false;
        }
        return !isValidName(name.substring(0, dot));
    }

    static boolean isValidName(String base) {
        return base.length() > 0 && base.length() <= MAX_NAME_LENGTH && base.matches("[A-Za-z][A-Za-z0-9_]*");
    }

    /**
     * Asks for a valid name, offering the file's name with its bad characters replaced by
     * underscores; returns the file of that name in the same folder, or null when cancelled.
     */
    public static File getNewFilenameForBadFilename(File file, String title, Frame parent) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = name.substring(dot);
        String suggestion = name.substring(0, dot).replaceAll("[^A-Za-z0-9_]", "_");
        if (suggestion.isEmpty() || !Character.isLetter(suggestion.charAt(0))) {
            suggestion = "x" + suggestion;
        }
        if (suggestion.length() > MAX_NAME_LENGTH) {
            suggestion = suggestion.substring(0, MAX_NAME_LENGTH);
        }
        String message = "\"" + name + "\" is not a valid file name. Enter a name that starts with a letter"
                + " and holds only letters, digits and underscores:";
        while (true) {
            Object answer = JOptionPane.showInputDialog(parent, message, title, JOptionPane.WARNING_MESSAGE, null, null, suggestion);
            if (answer == null) {
                return null;
            }
            String base = answer.toString().trim();
            if (base.endsWith(ext)) {
                base = base.substring(0, base.length() - ext.length());
            }
            if (isValidName(base)) {
                return new File(file.getParentFile(), base + ext);
            }
            suggestion = base;
        }
    }
}
