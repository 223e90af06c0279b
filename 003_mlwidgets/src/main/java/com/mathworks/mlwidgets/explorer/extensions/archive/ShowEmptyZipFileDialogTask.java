/*
 * Shows an information dialog whose text is the "zipfile.extract.empty" resource pattern with the
 * file name filled in by MessageFormat, titled with the "context.extract" resource.
 */
package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public final class ShowEmptyZipFileDialogTask implements Runnable {
    private final ActionInput input;
    private final String fileName;
    
    ShowEmptyZipFileDialogTask(ActionInput input, String fileName) {
        this.input = input;
        this.fileName = fileName;
    }
    
    public void run() {
        // The dialog is owned by the top-level ancestor of the component the action came from, so
        // it is placed over that window.
        final Component owner = SwingUtilities.getRoot(input.getComponent());
        MJOptionPane.showMessageDialog(
                owner, 
                MessageFormat.format(ExplorerResources.getString("zipfile.extract.empty"), fileName), //NON-NLS-1
                ExplorerResources.getString("context.extract"), //NON-NLS-1
                MJOptionPane.INFORMATION_MESSAGE);
    }
}
