/*
 * Wraps a key-bound action, enabled only for a single selected entry, that starts a comparison of
 * that entry's file on a worker thread.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

public class DiffAgainstBrowseAction extends DiffToolControl {
    private final DiffAction fAction;

    public DiffAgainstBrowseAction(FileDiffToolInfo iFileInfo) {
        fAction = new BrowseDiffAction(iFileInfo);
    }

    public MJAbstractAction getAction() {
        return fAction;
    }

    public void updateActionStatus() {
        fAction.updateState();
    }

    private class BrowseDiffAction extends DiffAction {
        BrowseDiffAction(FileDiffToolInfo iFileInfo) {
            super(iFileInfo, "browse-and-diff");
        }

        public void updateState() {
            setEnabled(iFileInfo.isSingleFileActive());
        }

        public DiffToolControl getControl() {
            return DiffAgainstBrowseAction.this;
        }

        public void actionPerformed(ActionEvent e) {
            // Do diff here
            if (iFileInfo.isSingleFileActive()) {
                iFileInfo.executeDiffRunnable(new Runnable() {
                    public void run() {
                        // The selected file is the left side and the right side is passed as null;
                        // the file is looked up inside the worker, after executeDiffRunnable has
                        // filled the stubs.
                        showFileDiff(iFileInfo.getFile(), null);
                    }
                });
            }
        }
    }
}
