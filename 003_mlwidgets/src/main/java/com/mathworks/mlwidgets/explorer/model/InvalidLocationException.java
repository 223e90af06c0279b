package com.mathworks.mlwidgets.explorer.model;

/**
 * Thrown when a location is not valid.
 */
public class InvalidLocationException extends Exception{
    private final String fPath;

    /**
     * The message carries the path, and getPath returns it unchanged.
     */
    public InvalidLocationException(final String pathString) {
        super("Invalid location: " + pathString);
        fPath = pathString;
    }

    /**
     * The detail is appended after a comma, e.g. "Invalid location: C:\x, not found".
     */
    public InvalidLocationException(final String pathString, final String detail) {
        super("Invalid location: " + pathString + ", " + detail);
        fPath = pathString;
    }
    
    /**
     * @return string representation of the invalid path.
     */
    public String getPath() {
        return fPath;
    }
}
