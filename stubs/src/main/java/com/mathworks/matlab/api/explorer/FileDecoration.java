// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

/** A named piece of information about a file (icon, description, ...) that providers supply. */
public class FileDecoration<T> {
    private final String fName;
    private final T fDefaultValue;
    private final FileDecorationThreadingMode fDefaultThreadingMode;

    public FileDecoration(String name) {
        this(name, null, FileDecorationThreadingMode.BACKGROUND_THREAD);
    }

    public FileDecoration(String name, T defaultValue, FileDecorationThreadingMode defaultThreadingMode) {
        fName = name;
        fDefaultValue = defaultValue;
        fDefaultThreadingMode = defaultThreadingMode;
    }

    public T getDefaultValue() {
        return fDefaultValue;
    }

    public FileDecorationThreadingMode getDefaultThreadingMode() {
        return fDefaultThreadingMode;
    }

    @Override
    public String toString() {
        return fName;
    }
}
