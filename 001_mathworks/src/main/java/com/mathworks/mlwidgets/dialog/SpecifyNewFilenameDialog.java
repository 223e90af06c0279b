package com.mathworks.mlwidgets.dialog;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import javax.swing.JOptionPane;

/**
 * Asks for another name when a code file's name cannot name a function: the name must start with
 * a letter and hold only letters, digits and underscores, at most 63 of them.
 */
public final class SpecifyNewFilenameDialog {
    /**
     * Longest name allowed; suggestName cuts longer results to this length.
     */
    private static final int MAX_NAME_LENGTH = 63;

    private SpecifyNewFilenameDialog() {
    }

    /** True when the file is a code file (.m or .mlx) whose name is not a valid name. */
    public static boolean shouldShowDialog(File file) {
        String name = file.getName();
        // The last dot splits base and extension: "a.b.m" has base "a.b" and extension "m". A name
        // with no dot is never flagged.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1);
        // Case-sensitive, so "x.M" is not checked.
        if (!ext.equals("m") && !ext.equals("mlx")) {
            return false;
        }
        return !isValidName(name.substring(0, dot));
    }

    static boolean isValidName(String base) {
        // "1abc" fails on its first character, "my-file" on the hyphen.
        return base.length() > 0 && base.length() <= MAX_NAME_LENGTH && base.matches("[A-Za-z][A-Za-z0-9_]*");
    }

    /** A valid name made from a bad one. */
    static String suggestName(String base) {
        // "1 data-v2" becomes "1_data_v2", then "x1_data_v2". After this step only ASCII letters,
        // digits and underscores remain, so isLetter below sees only ASCII. An empty base becomes
        // "x".
        String s = base.replaceAll("[^A-Za-z0-9_]", "_");
        if (s.isEmpty() || !Character.isLetter(s.charAt(0))) {
            s = "x" + s;
        }
        // Cut after prefixing, so the result is at most 63 characters.
        return s.length() > MAX_NAME_LENGTH ? s.substring(0, MAX_NAME_LENGTH) : s;
    }

    /**
     * Offers a valid name in the same folder; returns the file the user accepts, or null when the
     * user cancels.
     */
    public static File getNewFilenameForBadFilename(File file, String title, Component parent) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Precondition: the name has a dot, as every file shouldShowDialog accepts does. ext keeps
        // the dot, e.g. ".m".
        String ext = name.substring(dot);
        String suggestion = suggestName(name.substring(0, dot)) + ext;
        // Without a display, the suggestion is returned without asking.
        if (GraphicsEnvironment.isHeadless()) {
            return new File(file.getParentFile(), suggestion);
        }
        Object answer = JOptionPane.showInputDialog(parent,
                "\"" + name + "\" is not a valid file name. Save as:", title,
                JOptionPane.WARNING_MESSAGE, null, null, suggestion);
        // Null means the user cancelled.
        return answer == null ? null : new File(file.getParentFile(), answer.toString());
    }
}
