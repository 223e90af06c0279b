/*
 * Control for comparing exactly two selected files. Its action is a plain MJAbstractAction rather
 * than a DiffAction, registered under the diff-selected-files binding. It is enabled only when
 * getFiles returns two files, and when fired it compares the first against the second on a worker
 * thread.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;
import java.io.File;

public class SelectedFilesDiffToolAction extends DiffToolControl {
    private final SelectedFilesAction fAction;

    public SelectedFilesDiffToolAction(SelectedFilesDiffToolInfo iFileInfo) {
        fAction = new SelectedFilesAction(iFileInfo);
    }

    public MJAbstractAction getAction() {
        return fAction;
    }

    public void updateActionStatus() {
        fAction.updateState();
    }

    private class SelectedFilesAction extends MJAbstractAction {
        private final SelectedFilesDiffToolInfo iInfo;

        public SelectedFilesAction(SelectedFilesDiffToolInfo iInfo) {

            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(DiffToolUtils.DIFFTOOL_CONTEXT, "diff-selected-files", this);
            this.iInfo = iInfo;
            updateState();
        }

        private void updateState() {
            final File[] selectedFiles = iInfo.getFiles();
            // Exactly two resolved files enable it: one, three, or a null result keeps it
            // disabled.
            boolean suitableFilesSelected = (selectedFiles != null && selectedFiles.length == 2);

            setName(DiffToolUtils.intlString("Action.diff-selected-files.Label"));
            setEnabled(suitableFilesSelected);
        }

        /**
         * Files are looked up again when fired, not taken from the last state update, so a
         * selection change in between is seen.
         */
        public void actionPerformed(ActionEvent e) {
            // Do diff between selected files here
            final File[] selectedFiles = iInfo.getFiles();
            if (selectedFiles != null && selectedFiles.length == 2) {
                iInfo.executeDiffRunnable(new Runnable() {
                    public void run() {
                        showFileDiff(selectedFiles[0], selectedFiles[1]);
                    }
                });
            }
        }
    }
}
