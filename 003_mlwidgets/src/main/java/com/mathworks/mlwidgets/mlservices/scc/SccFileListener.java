package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.services.FileEvent;

/**
 * Notifies the SCC implementance of changes to the documents in the editor.
 */
public interface SccFileListener {
    
    /**
     * Event for a file selection changed that has occurred
     */    
    public final static int SELECTION_CHANGED = 7;
    /**
     * Event for an untitled buffer closed
     */
    public final static int UNTITLED_BUFFER_CLOSED = 8;

    /**
     * Notifies the SCC listener that the editor has been closed.
     * @param aEditor the closed editor
     */
    public void editorClosed(Editor aEditor);
    
    /**
     * Tells the listener that a file selection change has occured.
     * @param aEvent <tt>FileEvent</tt> describing the selection change.
     */
    public void fileSelectionChanged( FileEvent aEvent );
    
    /**
     * Tells the listener that an untitled buffer has been closed.
     * @param aEvent <tt>FileEvent</tt> for the untitled buffer.
     */
    public void untitledBufferClosed( FileEvent aEvent );
}
