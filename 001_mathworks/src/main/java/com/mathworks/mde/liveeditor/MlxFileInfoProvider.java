/*
 * Gives .mlx files their type name and icon in the file browser. isApplicable accepts non-folder
 * entries whose location is an .mlx file, and configureDecorations labels each one as a live
 * function or a live script.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileType;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileTypeFinder;
import com.mathworks.services.mlx.MlxFileUtils;

import java.util.ResourceBundle;

public final class MlxFileInfoProvider implements FileInfoProvider {
    
    /**
     * Holds the localized type names set in configureDecorations.
     */
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor"); //$NON-NLS-1$
    
    public boolean isApplicable(FileSystemEntry entry) {
        return !entry.isFolder() && MlxFileUtils.isMlxFile(entry.getLocation().toString());
    }
    
    public void configureDecorations(FileSystemEntry entry, FileDecorators decorators,
            FileDecorations decorations) {
        
        // Files are treated as live scripts unless live functions are available.
        MFileType type = MFileType.SCRIPT;
        
        // The file's content is inspected only when live functions are available; otherwise every
        // .mlx file stays a script.
        if (MlxFileUtils.areLiveFunctionsAvailable()) {
            type = MFileTypeFinder.findMFileType(entry);
        }
        
        // Any type other than FUNCTION, including SCRIPT, gets the live script label and icon
        // through the shared default branch.
        switch(type) {
        case FUNCTION:
            decorators.set(CoreFileDecoration.TYPE_NAME, BUNDLE.getString("FileInfoProvider.LiveFunction"));
            decorators.set(CoreFileDecoration.ICON, FileTypeIcon.LIVE_FUNCTION.getIcon());
            break;
        case SCRIPT:
        default:
            decorators.set(CoreFileDecoration.TYPE_NAME, BUNDLE.getString("FileInfoProvider.LiveScript"));
            decorators.set(CoreFileDecoration.ICON, FileTypeIcon.LIVE_SCRIPT.getIcon());
            break;
        }
    }
}
