// Stand-in for the platform's Swing dialogs (com.mathworks.mwswing.dialog): the folder chooser, written from its callers.
package com.mathworks.mwswing.dialog;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import javax.swing.JFileChooser;

/** Asks the user for a folder; the chosen folder's path comes to the listener as the action command. */
public class MJFolderChooser {
    public static void browseForFolder(Window parent, String prompt, ActionListener listener, File start) {
        JFileChooser chooser = new JFileChooser(start);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(prompt);
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            listener.actionPerformed(new ActionEvent(chooser, ActionEvent.ACTION_PERFORMED, chooser.getSelectedFile().getAbsolutePath()));
        }
    }

    public static void browseForFolder(java.awt.Component parent, String prompt, ActionListener listener, File start) {
        Window window = parent instanceof Window ? (Window) parent : parent == null ? null : javax.swing.SwingUtilities.getWindowAncestor(parent);
        browseForFolder(window, prompt, listener, start);
    }

    public static void browseForFolder(java.awt.Component parent, String prompt, ActionListener listener) {
        Window window = parent instanceof Window ? (Window) parent : parent == null ? null : javax.swing.SwingUtilities.getWindowAncestor(parent);
        browseForFolder(window, prompt, listener, null);
    }
}
