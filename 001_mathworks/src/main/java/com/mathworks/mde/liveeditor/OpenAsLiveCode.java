/*
 * Helpers that decide whether MATLAB code can be opened as a live script or a live function, and
 * that add the matching item to the editor's context menu. The menu helper classifies the editor's
 * content, picks a localized label, and attaches an action that calls
 * EditorUtils.doOpenAsLiveCode. The file-entry helpers classify entries through MFileTypeFinder,
 * and openAsLiveCode passes the work to LiveEditorApplication.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileType;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileTypeFinder;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.widgets.editor.LiveCodeUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import org.netbeans.editor.BaseDocument;

/**
* OpenAsLiveCode provides helpers for opening MATLAB code in the Live Editor as a
* Live Script or Live Function, including the editor context menu item for it.
*/
public class OpenAsLiveCode {

    private static final OpenAsLiveCode sInstance = new OpenAsLiveCode();

    public static OpenAsLiveCode getInstance() {
        return sInstance;
    }

   //==========================================================================================================
   // Open As context menu
   //==========================================================================================================
    public static void addOpenAsLiveCodeContextMenuItem(MJMenu popup, final Editor editor, String name) {
        
        MFileType mFileType = null;
        // An unsaved or modified buffer is judged by its content, not by the file on disk. It is
        // offered only as a script, and only when it is M code that the Live Editor supports.
        if(editor.isBuffer() || editor.isDirty()){
            if(editor.isMCode() && LiveCodeUtils.isContentSupported(((BaseDocument) editor.getDocument()))){
                mFileType = MFileType.SCRIPT;
            }
            else{
                //If its not a MATLAB Script and contains content that cannot be opened in the LiveEditor then do not show the action.
                return;
            }
        }
        else{
            // A saved file is classified from disk. A null result, meaning it is not an applicable
            // M-file, is treated as a script below.
            mFileType = getMFileType(editor);            
        }
                
        // An unknown type is offered as a Live Script
        boolean isScript = mFileType == null || isScript(mFileType);
        // A function check is only needed when the code is not a script; a type that is neither
        // returns without adding an item.
        boolean isFunction = !isScript && isFunction(mFileType);
        String resourceKey = "";
        
        if(isScript) {
            resourceKey = "documentContextMenu.OpenAsLiveScript";
        }
        else if(isFunction) {
            resourceKey = "documentContextMenu.OpenAsLiveFunction";
        }
        else { //Neither a script nor a function, so the option is not shown
            return;
        }

        // The name is passed to the localized pattern as its first format argument.
        final String openAsText = MessageFormat.format(EditorUtils.lookup(resourceKey), name);
        
        MJAbstractAction openAsLiveCode = new MJAbstractAction(openAsText) {
            @Override
            public void actionPerformed(ActionEvent av){
                EditorUtils.doOpenAsLiveCode(editor);
            }
        };        
        openAsLiveCode.setEnabled(true);
        // The item is always followed by a separator.
        popup.add(openAsLiveCode);
        popup.addSeparator();  
    }
    
    public static boolean isApplicable(FileSystemEntry entry, MFileType type) {
        // Combines the M-file check with an exact match against the entry's detected type.
        return isApplicableMFile(entry) && getMFileType(entry).equals(type);
    }
    
    public static boolean isApplicableMFile(FileSystemEntry entry) {
        // Rejects null entries, folders, and locations that are not M-files.
        return entry != null && !entry.isFolder() && MLFileUtils.isMFile(entry.getLocation().toString());
    }
    
    public static MFileType getMFileType(FileSystemEntry entry) {
        return MFileTypeFinder.findMFileType(entry);
    }

    public static MFileType getMFileType(Editor editor) {
        // Builds a basic file-system entry for the editor's full file name so that the same type
        // finder used for browser entries can be applied.
        FileLocation location = new FileLocation(editor.getLongName());
        FileSystemEntry entry = FileSystemEntryFactory.createBasicFileSystemEntry(RealFileSystem.getInstance(),
            location, true, false, 0L, 0L, 0L, false);
        
        if(!(isApplicableMFile(entry))){
            return null;
        }
        return MFileTypeFinder.findMFileType(entry);
    }
    
    /**
     * Null-safe, so a null type from getMFileType simply gives false.
     */
    public static boolean isScript(MFileType mFileType) {
        return mFileType != null && mFileType.equals(MFileType.SCRIPT);
    }

    public static boolean isFunction(MFileType mFileType) {
        return mFileType != null && mFileType.equals(MFileType.FUNCTION);
    }
    
    /**
     * Passes the work to LiveEditorApplication.openAsLiveCode.
     */
    public static void openAsLiveCode(Component component, File file) {
        LiveEditorApplication.openAsLiveCode(component, file);
    }
}
