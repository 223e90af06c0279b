/*
 * Checked exception for a file location that could not be listed or searched; it keeps that
 * location and the underlying cause.
 */
package com.mathworks.mlwidgets.explorer.model.navigation;

import com.mathworks.matlab.api.explorer.FileLocation;

public class InvalidLocationException extends Exception {
    private final FileLocation fPath;

    public InvalidLocationException(FileLocation path, Exception e) {
        super("Invalid location: " + path, e);
        fPath = path;
    }

    public FileLocation getPath() {
        return fPath;
    }
}
