package com.mathworks.mlwidgets.explorer.control;

import java.io.File;

/**
 * <code>DirectoryListener</code> is an interface for all classes interested in being notified of
 * <code>DirectoryList</code> events.
 * 
 */

interface DirectoryListener {
    /**
     * This event is sent when the contents of the currently selected <code>DirectoryList</code>
     * changes.
     * 
     * @param dir the directory in which the contents were changed
     */
    void contentsChanged( File dir );

    /**
     * Event sent when the <code>DirectoryList</code> has been disconnected/deleted or is not
     * accessible.
     */
    void disconnected();
}
