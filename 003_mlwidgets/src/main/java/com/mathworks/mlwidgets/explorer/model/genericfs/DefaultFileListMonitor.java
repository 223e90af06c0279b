package com.mathworks.mlwidgets.explorer.model.genericfs;

import com.mathworks.matlab.api.explorer.FileList;

public final class DefaultFileListMonitor implements FileListMonitor {

    ///////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////

    public DefaultFileListMonitor() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // FILELISTMONITOR
    ///////////////////////////////////////////////////////////////////////////
    public void activate(FileList list) {
    }

    public void deactivate() {
    }

    /**
     * With no monitoring, every check reports a change, forcing a full reread each time.
     */
    public boolean testAndResetChangeFlag() {
        // We're not monitoring the location, so have to assume that the whole
        // directory has changed.
        return true;
    }
}
