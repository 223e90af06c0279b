package com.mathworks.mlwidgets.dialog;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.util.ReturnRunnable;

import java.io.File;

/**
 * A state class for the FileDialog.  This class will keep track of previously
 * selected files/directories.
 */
public final class FileDialogState
{
    /**
     * Null until setDefaultFolder is called with a folder; passing null restores the constructor
     * default.
     */
    private File fDefaultFolder;
    private final ReturnRunnable<File> fDefault;
    
    /**
     * Construct a default dialog state that will cause the dialog
     * to open to the current working directory.
     */
    public FileDialogState()
    {
        this(new ReturnRunnable<File>(){
            @Override
            public File run() {
                // The working directory is read each time the folder is requested, so later
                // directory changes are followed.
                return new File( MatlabPath.getCWD() );
            }
        });
    }
    
    /**
     * Construct a dialog state with a default directory.  This will
     * mean that the dialog will automatically open to the directory,
     * unless further calls are made to {@link #setDefaultFolder(File)}
     * @param argDefault supplies the default directory to use
     */
    public FileDialogState( final ReturnRunnable<File> argDefault )
    {
        // A null supplier makes getDefaultFolder return null until a folder is set explicitly.
        fDefault = argDefault;
    }

    /**
     * Construct a dialog state with a default directory.  This will
     * mean that the dialog will automatically open to the directory,
     * unless further calls are made to {@link #setDefaultFolder(File)}
     * @param argDefault the default directory to use
     */
    public FileDialogState( final File argDefault )
    {
        fDefault = new ReturnRunnable<File>() {
            @Override
            public File run() {
                // The same File is returned on every call; null is allowed and yields null.
                return argDefault;
            }
        };
    }

    /**
     * Get the directory that the dialog should be open to the next time that
     * it is opened.  If {@link #setDefaultFolder(File)} has been called, the
     * last folder will be returned.  Otherwise, the folder passed into the
     * constructor will be returned.
     * @return the folder that the dialog should be open to the next time that
     * it is opened.
     */
    public File getDefaultFolder()
    {
        // An explicitly set folder always takes priority over the supplied default.
        if( fDefaultFolder == null && fDefault != null )
            return fDefault.run();
        
        return fDefaultFolder;
    }

    /**
     * Set the directory that the dialog should be open to the next time that
     * it is opened, regardless of the default folder passed into the constructor.
     * @param argDefaultFolder the folder that the dialog should be open to the next
     * time that it is opened.
     * @see #getDefaultFolder()
     */
    public void setDefaultFolder(final File argDefaultFolder)
    {
        fDefaultFolder = argDefaultFolder;
    }

    /**
     * Get the folder explicitly specified through {@link #setDefaultFolder(File)}.
     * The default passed to the constructor is not considered.
     * 
     * @return the explicitly specified folder, or null if no folder was explicitly specified
     */
    public File getExplicitFolder()
    {
        // Unlike getDefaultFolder, the constructor default is never consulted here.
        return fDefaultFolder;
    }
}
