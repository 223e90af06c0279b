/*
 * New-file template for a blank live function. It supplies the template name, icon and default
 * name untitled.mlx. The transaction overload writes a small two-argument function, named after
 * the file, into the new .mlx file.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.matlab.api.explorer.AbstractNewFileTemplate;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ResourceBundle;

import javax.swing.Icon;

public class NewLiveFunctionTemplate extends AbstractNewFileTemplate {
    
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor." + 
            "resources.RES_LiveEditor"); // Non-NLS
    
    private static final String DEFAULT_FILE_NAME = "untitled.mlx";
    
    @Override
    public String getName() {
        return BUNDLE.getString("Template.LiveFunction.Blank");
    }
    
    @Override
    public Icon getIcon() {
        return FileTypeIcon.LIVE_FUNCTION.getIcon();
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
            
            // The transaction is not used; the file is written directly to the path behind the
            // location.
            File outputFile = location.toFile();
            
            /*
             * Live Functions are stored as .mlx files; content is only written for that extension.
             */
            if (MlxFileUtils.isMlxFile(outputFile.getPath())) {
                // The function name comes from the file name without its extension. For adder.mlx
                // the code is "function z = adder(x, y)", then "z = x + y;", then "end".
                String fileName = location.getNameBeforeDot();
                
                String functionCode = "function z = " + fileName + "(x, y)\nz = x + y;\n end";
                // The code is indented with MATLAB language rules before being packaged as a live
                // function file.
                MlxFileUtils.write(outputFile, OpcUtils
                        .createLiveFunctionFileWithTemplate(
                                EditorLanguageUtils.indentText(new MLanguage(), functionCode)));
            }
        } catch (Exception e) {
            // Any failure, including unchecked ones, reaches the caller as an IOException that
            // wraps the cause.
            throw new IOException(e);
        }
    }
}
