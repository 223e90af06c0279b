package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.StringUtils;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * The MRU file action performed when clicking on an MRU item on the file menu.
 * The file is opened either in the built-in editor or through the MATLAB
 * edit command, depending on the editor options.
 */
public class MRUFileAction extends MJAbstractAction
{
    /**
     * Full path opened on click; the action's name holds only the display text.
     */
    String mFileName;
    
    /**
     * Constructs an MRU file action.
     * 
     * @param fileName the full path pointing to the file to open.
     */
    public MRUFileAction(String fileName, String displayFileName)
    {
        super(displayFileName);
        mFileName = fileName;
    }
    
    /**
     * Sets the file info.
     * 
     * @param fileName         the file name
     * @param displayFileName  the name shown for the action
     */
    public void setFileInfo(String fileName, String displayFileName)
    {
        mFileName = fileName;
        // Updates the visible label so a reused action shows the new file.
        setName(displayFileName);
    }
    
    /**
     * Action to perform when clicking on an MRU item.
     * 
     * @param e the event associated with the click action
     */
    public void actionPerformed(ActionEvent e)
    {
        if (EditorOptions.getBuiltinEditor())
        {
            MLEditorServices.getEditorApplication().openEditor(new File(mFileName));
        }
        else {
            // Single quotes in the path are escaped so the MATLAB string literal stays well
            // formed, for example a path containing it's.
            String commandStr = "edit ('" +
                                StringUtils.quoteSingleQuotes(mFileName) +
                                "')";
            EditorUtils.getMatlab().evalConsoleOutput(commandStr);
        }
    }
}
