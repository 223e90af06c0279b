package com.mathworks.mde.difftool;

import java.awt.Component;
import java.io.File;

/**
 * Provide information for diff tool
 */
public interface FileDiffToolInfo {
    /**
     * 
     * Return file on which we need Diff Tool
     * 
     * @return File on which we need Diff Tool
     */
    public File getFile();

    /**
     * 
     * Return associated auto save file for getFile. It will return null if no
     * associated auto save file found
     * 
     * @return AutoSave file associate with getFile. If no auto save file found
     *         then return null
     */
    public File getAutoSaveFile();

    /**
     * 
     * @return component from which diff is invoked
     */
    public Component getComponentForDialog();

    /**
     * Runs the runnable, which may be on another thread, after any needed preparation of the
     * files.
     */
    public void executeDiffRunnable(Runnable runnable);

    /**
     * 
     * @return boolean defining if file is dirty or not
     */
    public boolean isDirty();
    
    /**
     * 
     * @return true if document is buffer
     */
    public boolean isBuffer();

    /**
     * 
     * @return true if current selection is single file document
     */
    public boolean isSingleFileActive();

}
