// Stand-in for the comparison framework's collection of a file source (com.mathworks.comparisons.source.impl), written from its callers.
package com.mathworks.comparisons.source.impl;

import com.mathworks.comparisons.collection.ComparisonCollection;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourceProperty;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.property.CSPropertyComparisonCollection;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

import java.io.File;

/** A file source seen as a collection of the given kind (e.g. a zip). */
public class FileSourceCollection {
    private final ComparisonSource fileSource;
    private final Class<? extends ComparisonCollection> collectionClass;

    public FileSourceCollection(ComparisonSource fileSource, Class<? extends ComparisonCollection> collectionClass) {
        this.fileSource = fileSource;
        this.collectionClass = collectionClass;
    }

    public boolean hasProperty(ComparisonSourceProperty<?> property) {
        return property == CSPropertyComparisonCollection.getInstance();
    }

    public Object getPropertyValue(ComparisonSourceProperty<?> property, ComparisonSourcePropertyInfo... info) {
        if (property != CSPropertyComparisonCollection.getInstance()) {
            return null;
        }
        File file = fileSource.getPropertyValue(CSPropertyReadableLocation.getInstance());
        try {
            return collectionClass.getConstructor(File.class).newInstance(file);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No collection of kind " + collectionClass.getName(), e);
        }
    }

    public void dispose() { }
}
