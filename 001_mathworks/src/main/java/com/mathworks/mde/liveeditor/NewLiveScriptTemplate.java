/*
 * New-file template for a blank live script. It supplies the template name, icon and default name
 * untitled.mlx, and creates an empty live code file when the target path is an .mlx file.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.matlab.api.explorer.AbstractNewFileTemplate;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.services.mlx.MlxFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ResourceBundle;

import javax.swing.Icon;

public class NewLiveScriptTemplate extends AbstractNewFileTemplate {
    
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor." + 
            "resources.RES_LiveEditor"); // Non-NLS
    
    private static final String DEFAULT_FILE_NAME = "untitled.mlx";
    
    @Override
    public String getName() {
        return BUNDLE.getString("Template.LiveScript.Blank");
    }
    
    @Override
    public Icon getIcon() {
        return FileTypeIcon.LIVE_SCRIPT.getIcon();
    }
    
    @Override
    public String getDefaultFileName(FileSystem fileSystem, FileLocation location) {
        return DEFAULT_FILE_NAME;
    }
    
    @Override
    public void writeDefaultContent(Writer writer, FileLocation location) {
        // ignore
    }
    
    @Override
    public void writeDefaultContent(FileSystemTransaction transaction, FileLocation location)
            throws IOException {
        try {
            // The transaction is not used; the empty file is created directly at the location's
            // path.
            File outputFile = location.toFile();
            
            
            /*
            * Live Scripts are stored as .mlx files; an empty file is only created for that extension.
            */
            if (MlxFileUtils.isMlxFile(outputFile.getPath())) {
                MlxFileUtils.createEmptyLiveCodeFile(outputFile);
            }
        } catch (Exception e) {
            // Every exception is wrapped in an IOException, which matches the declared signature.
            throw new IOException(e);
        }
    }
}
