/*
 * Immutable display text for a cell that cannot be edited, compared by its text.
 */
package com.mathworks.mlwidgets.array.data;

/**
 * A readonly string representation of the cell
 */
public final class ReadOnlyValue {
    private final String fDescription;

    private ReadOnlyValue(final String value) {
        fDescription = value;
    }

    public static ReadOnlyValue valueOf( String value)  {
        // Only line feeds are removed, and a null value throws here.
        value = value.replace("\n", "");
        return new ReadOnlyValue(value);
    }

    @Override
    public boolean equals( Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ReadOnlyValue) ) {
            return false;
        }
        ReadOnlyValue rval = (ReadOnlyValue)obj;
        return fDescription.equals(rval.toString());
    }

    private static final int HASH_MULTIPLIER = 37;
    private static final int HASH_INIT = 13;

    @Override
    public int hashCode() {
        // Equal texts give equal hashes, as equals requires: the hash is 13*37 = 481 plus the
        // text's hash.
        return HASH_INIT * HASH_MULTIPLIER + fDescription.hashCode();
    }

     public String toString() {
        return fDescription;
    }
}
