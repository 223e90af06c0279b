package com.mathworks.mde.editor;

import java.awt.Component;
import java.io.File;

/**
 * Abstraction over the editor's modal prompts so that a different provider can be installed
 * through DialogFactory.
 */
public interface EditorDialogProvider {

    /**
     * Asks the user whether to create a non-existent file.
     * @param parent the parent component of the dialog
     * @param file the file that does not exist
     * @param dialogTitle the title of the dialog
     * @return a YES, a NO, or a CANCEL
     */
    int shouldCreateNonExistentFile(Component parent, File file, String dialogTitle);

    /**
     * This method determines whether an untitled editor should be opened when all other editors
     * are closed.
     * @param parent the component of the Editor
     * @param dialogTitle the title of the dialog created by this method
     * @return a YES if an untitled should be opened, or a NO if it shouldn't
     */
    int shouldOpenUntitledEditor(Component parent, String dialogTitle);

    /**
     * A method to ask the user for permission to reload a file that has changed on disk.
     * @param fileName the name of the file to reload
     * @return a YES or a NO
     */
    int showReload(Component parent, String fileName);

    /**
     * Shows the Go To dialog and returns the line number chosen by the user.
     */
    int showGotoDialog(Component parent,
                       int row,
                       String[] functionNames,
                       int[] functionRowPositions,
                       Object[] cellDividerNames,
                       int[] cellDividerRowPositions,
                       Object selectedItem);

}
