/*
 * Monitor that ignores activation and deactivation and never reports a change, so monitor() never
 * starts a refresh through it.
 */
package com.mathworks.mlwidgets.explorer.model.genericfs;

import com.mathworks.matlab.api.explorer.FileList;

public class NullMonitor implements FileListMonitor
{
    @Override
    public void activate(FileList list) // NOPMD
    {
    }

    @Override
    public void deactivate()
    {
    }

    @Override
    public boolean testAndResetChangeFlag()
    {
        return false;
    }
}
