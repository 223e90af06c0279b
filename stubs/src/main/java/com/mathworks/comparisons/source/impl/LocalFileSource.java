// Stand-in for the platform's impl classes (com.mathworks.comparisons.source.impl), written from their callers.
package com.mathworks.comparisons.source.impl;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourceProperty;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

/** A file on the local disk as a comparison source; it must exist. */
public class LocalFileSource implements ComparisonSource {
    private java.io.File file;
    private String name;
    private long lastModified;

    public LocalFileSource() { }
    public LocalFileSource(java.io.File sourceFile, java.lang.String sourceName) throws java.io.FileNotFoundException {
        if (sourceFile == null || !sourceFile.isFile()) {
            throw new java.io.FileNotFoundException(String.valueOf(sourceFile));
        }
        file = sourceFile;
        name = sourceName;
        lastModified = sourceFile.lastModified();
    }

    public String getName() { return name; }

    @Override
    public boolean hasProperty(ComparisonSourceProperty<?> property) {
        return property == CSPropertyReadableLocation.getInstance();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getPropertyValue(ComparisonSourceProperty<T> property, ComparisonSourcePropertyInfo... info) {
        return property == CSPropertyReadableLocation.getInstance() ? (T) file : null;
    }

    /** True when the file changed on disk since it was read. */
    public boolean isDirty() { return file.lastModified() != lastModified; }

    public void refreshDirtyStatus() { }

    @Override
    public void refresh() { lastModified = file.lastModified(); }

    @Override
    public boolean isOutOfSync() { return isDirty(); }

    @Override
    public void sync() { refresh(); }

    @Override
    public void dispose() { }
}
