/*
 * Polled change check for a file list; each call reports and clears any pending change.
 */
package com.mathworks.mlwidgets.explorer.model.genericfs;

import com.mathworks.matlab.api.explorer.FileList;

public interface FileListMonitor {
    void activate(FileList listBeingMonitored);

    void deactivate();

    boolean testAndResetChangeFlag();
}
