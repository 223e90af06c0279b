package com.mathworks.mlwidgets.dialog;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.util.ReturnRunnable;

import java.io.File;

/**
 * Captures the state necessary to persist a file/folder selection across File/Folder Chooser
 * presentations.
 */
public final class FileDialogState {

    /**
     * Construct a <code>FileDialogState</code>.
     *
     * @param aDefault <code>ReturnRunnable</code> for providing a default directory
     *                 in the event that no explicitly-assigned directory has been set.
     */
    public FileDialogState(ReturnRunnable<File> aDefault) {
        fDefault = aDefault;
    }

    /**
     * defaultFolder is returned as given each time, and may be null.
     */
    public FileDialogState(final File defaultFolder) {
        fDefault = new ReturnRunnable<File>() {
            public File run() {
                return defaultFolder;
            }
        };
    }

    /**
     * Construct a <code>FileDialogState</code> defaulting to MATLAB's current working directory.
     */
    public FileDialogState() {
        this(new ReturnRunnable<File>() {
            // Default Folder for FileChooser is CWD
            public File run() {
                // The working directory is read on every call, so the default follows later
                // directory changes.
                return new File(MatlabPath.getCWD());
            }
        });
    }

    private final ReturnRunnable<File> fDefault;
    private File fDefaultFolder;

    /**
     * Get the current default folder where the chooser may be launched.
     *
     * @return a default folder
     */
    public File getDefaultFolder() {
        // An explicitly set folder wins over the supplied default. When both are null, the result
        // is null.
        if ((fDefaultFolder == null) && (fDefault != null)) {
            return fDefault.run();
        } else {
            return fDefaultFolder;
        }
    }

    /**
     * Initializes or re-sets the current default folder where the chooser may be launched.
     *
     * @param argDefaultFolder a new default
     */
    public void setDefaultFolder(File argDefaultFolder)  {
	// Passing null clears the explicit folder, so the supplied default applies again.
	this.fDefaultFolder = argDefaultFolder;
    }

    /**
     * Get the folder that has been explicitly set via <code>setDefaultFolder</code>.
     * If no such folder has been set, the return value will be <code>null</code>.
     *
     * @return the explicit folder
     */
    public File getExplicitFolder() {
        return fDefaultFolder;
    }
}
