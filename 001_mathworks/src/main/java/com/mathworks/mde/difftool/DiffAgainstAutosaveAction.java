/*
 * Wraps a key-bound action that compares the single selected file against its autosave copy,
 * enabled only while exactly one entry is selected and an existing autosave file is found.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.io.File;

public class DiffAgainstAutosaveAction extends DiffToolControl {
    private final DiffAction fAction;

    public DiffAgainstAutosaveAction(FileDiffToolInfo iFileInfo) {
        fAction = new AutosaveDiffAction(iFileInfo);
    }

    public MJAbstractAction getAction() {
        return fAction;
    }

    public void updateActionStatus() {
        fAction.updateState();
    }

    private class AutosaveDiffAction extends DiffAction {
        AutosaveDiffAction(FileDiffToolInfo iFileInfo) {
            super(iFileInfo, "diff-against-autosave");
        }

        public void updateState() {
            final boolean enabled = iFileInfo.isSingleFileActive() && iFileInfo.getAutoSaveFile() != null && iFileInfo.getAutoSaveFile().exists();
            setEnabled(enabled);
        }

        public DiffToolControl getControl() {
            return DiffAgainstAutosaveAction.this;
        }

        public void actionPerformed(ActionEvent e) {
            // Do diff here
            if (iFileInfo.isSingleFileActive()) {
                // The autosave file is read when the action fires, while the selected file is read
                // inside the worker after executeDiffRunnable has filled its stubs; the autosave
                // copy goes on the left.
                final File autosaveFile = iFileInfo.getAutoSaveFile();
                iFileInfo.executeDiffRunnable(new Runnable() {
                    public void run() {
                        showFileDiff(autosaveFile, iFileInfo.getFile());
                    }
                });
            }
        }
    }
}
