// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

/** A named piece of information about a file (icon, description, ...) that providers supply; ordered by name (callers key sorted maps by it). */
public class FileDecoration<T> implements Comparable<FileDecoration<?>> {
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
    public int compareTo(FileDecoration<?> other) {
        int byName = fName.compareTo(other.fName);
        // Two decorations of one name are still two keys, as equals (identity) has it.
        return byName != 0 ? byName : Integer.compare(System.identityHashCode(this), System.identityHashCode(other));
    }

    @Override
    public String toString() {
        return fName;
    }
}
