package com.mathworks.mlwidgets.mlservices.scc;

import java.awt.Frame;

/*
 * Interfaces to a Source Control Component
 */
public interface SccFileProvider {
    /**
     * Installs the given listener to receive file events from this provider.
     */
    public void installSccFileListener(SccFileListener aSccFileListener);
    
    /**
     * Removes the listener installed by installSccFileListener. It takes no argument, so it
     * removes the single listener the provider holds.
     */
    public void uinstallSccFileListener();
    
    /**
     * Get the <tt>Frame</tt> containing the given <tt>displayedFileName</tt>.
     * @param displayedFileName The file name that will be displayed in the Editor.
     * @return The <tt>Frame</tt> containing the contents of the given 
     * <tt>displayedFileName</tt>.
     */
    public Frame getFrame( String displayedFileName );
    
    /**
     * Gets an array of files that are selected for source control.
     */
    public String[] getSelectedFiles();
    
    /*
     * Saves the given file
     */
    public boolean save( String displayedFileName );
}
