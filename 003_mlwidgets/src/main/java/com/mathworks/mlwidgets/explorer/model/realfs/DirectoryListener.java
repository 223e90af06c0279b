package com.mathworks.mlwidgets.explorer.model.realfs;

import java.io.File;

/**
 * Listener for the directory monitor.
 */
interface DirectoryListener
{
    /**
     * Indicates that the contents of the monitored directory have changed so that the listing
     * needs to be refreshed.
     *
     * @param relativePathOfChange indicates where in the monitored directory a change occurred
     */
    void contentsChanged(File relativePathOfChange);

    /**
     * Indicates that the monitoring facility has been lost.
     */
    void disconnected();
}
