// Stand-in for the comparison framework's base source (com.mathworks.comparisons.source.impl), written from its callers.
package com.mathworks.comparisons.source.impl;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourceProperty;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.ComparisonSourceType;
import com.mathworks.comparisons.source.property.CSPropertyComparisonCollection;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

import java.io.File;

/** A source of a type; it has the readable location and, for a collection file, the collection. */
public abstract class ComparisonSourceImpl implements ComparisonSource {
    private final ComparisonSourceType type;

    protected ComparisonSourceImpl(ComparisonSourceType type) {
        this.type = type;
    }

    public ComparisonSourceType getType() {
        return type;
    }

    @Override
    public boolean hasProperty(ComparisonSourceProperty<?> property) {
        return getter(property) != null || property == CSPropertyReadableLocation.getInstance() || property == CSPropertyComparisonCollection.getInstance();
    }

    /**
     * A property's value comes from the source's own getter for it ("CSPropertyTitle" from
     * getTitle()), else from what the source answers itself (its collection).
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getPropertyValue(ComparisonSourceProperty<T> property, ComparisonSourcePropertyInfo... info) {
        throwExceptionIfSourceDoesNotHaveProperty(property);
        java.lang.reflect.Method getter = getter(property);
        if (getter != null) {
            try {
                getter.setAccessible(true);
                return (T) getter.invoke(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The source cannot give " + property.getClass().getSimpleName(), e);
            }
        }
        return (T) getLocalPropertyValue(this, property, info);
    }

    private java.lang.reflect.Method getter(ComparisonSourceProperty<?> property) {
        String name = "get" + property.getClass().getSimpleName().replaceFirst("^CSProperty", "");
        for (Class<?> c = getClass(); c != null && c != ComparisonSourceImpl.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    protected void throwExceptionIfSourceDoesNotHaveProperty(ComparisonSourceProperty<?> property) {
        if (!hasProperty(property)) {
            throw new IllegalArgumentException("The source has no property " + property.getClass().getSimpleName());
        }
    }

    /** A property that the source itself answers: its collection, from the file it reads. */
    protected static Object getLocalPropertyValue(ComparisonSource source, ComparisonSourceProperty<?> property, ComparisonSourcePropertyInfo... info) {
        if (property == CSPropertyComparisonCollection.getInstance()) {
            File file = source.getPropertyValue(CSPropertyReadableLocation.getInstance());
            return new com.mathworks.comparisons.collection.impl.ZipFileCollection(file);
        }
        return null;
    }

    @Override
    public void refresh() { }

    @Override
    public boolean isOutOfSync() { return false; }

    @Override
    public void sync() { }

    @Override
    public void dispose() { }
}
