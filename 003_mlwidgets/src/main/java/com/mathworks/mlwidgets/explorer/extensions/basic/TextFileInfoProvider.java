/*
 * Decides which entries count as plain text or source files outside MATLAB Online, and configures
 * the open-as-text action to be always enabled but hidden from the context menu. Decorations are
 * left untouched.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;

public class TextFileInfoProvider implements FileInfoProvider, ActionProvider {
    
    public boolean isApplicable(FileSystemEntry file) {
        // In MATLAB Online every entry is rejected before any folder or extension check.
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }
        
        // Folders never qualify. A file qualifies only through one of these eight extensions, so
        // notes.txt matches while notes.pdf does not.
        return !file.isFolder() && file.getLocation().checkExtension(new String[]{
            "m", "txt", "c", "cpp", "h", "hpp", "java", "xml"
        });
    }
    
    public void configureDecorations(FileSystemEntry file, FileDecorators decorators, FileDecorations decorations) {
        // no changes
    }
    
    public void configureActions(ActionRegistry registry) {
        // The same action is looked up twice, and both settings apply to it.
        registry.getAction(CoreActionID.OPEN_AS_TEXT).setEnabled(ActionConfiguration.ALWAYS);
        registry.getAction(CoreActionID.OPEN_AS_TEXT).setVisibleOnContextMenu(ActionConfiguration.NEVER);
    }
    
}
