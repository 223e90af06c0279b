/*
 * Picks icons for files and folders. Any directory whose absolute path starts with the MATLAB root
 * shares one icon computed once at class load, while everything else gets its icon from
 * MLFileIconUtils.
 */
package com.mathworks.mlwidgets.util;

import com.mathworks.jmi.MLFileIconUtils;
import com.mathworks.jmi.Matlab;

import java.io.File;

import javax.swing.Icon;

public final class MatlabFileIconUtils {
    private static final Icon sMatlabrootIcon = MLFileIconUtils.getFileIcon(new File(Matlab.matlabRoot()), true);

    public static Icon getFileIcon(final File file,
                                   final boolean isDirectory) {
        if (isDirectory &&
            !(Matlab.matlabRoot().equals("")) &&
            file.getAbsolutePath().startsWith(Matlab.matlabRoot())) {
            return sMatlabrootIcon;
        }
        return MLFileIconUtils.getFileIcon(file,
                                           isDirectory);
    }
}
