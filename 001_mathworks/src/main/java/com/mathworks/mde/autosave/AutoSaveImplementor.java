package com.mathworks.mde.autosave;

import java.io.File;

/**
 * Enables classes to implement auto save functionality without having explicit dependencies
 * on the implementing classes.  Auto save is facilitated by automatically saving the original
 * file at a user settable interval.  The autosave file is in some user settable format.
 *
 * @see AutoSaveTimer
 */
public interface AutoSaveImplementor {
    /**
     * Set a status message.  If a non-null string is given, it will be displayed.  If <code>null</code>
     * it will clear the status message.
     */
    public void setStatusText(String text) ;

    /**
     * Returns the file used to save the buffer.
     */
    public File autoSave() ;

    /**
     * Called when the auto save preferences change.
     */
    public void autoSaveOptionsChanged() ;
}
