package com.mathworks.mlwidgets.array;

/**
 * This class simply encapsulates some miscellaneous
 * information about a value in the MATLAB engine.
 */
public class ValueMetaInfo {
    private int fClassID;
    private int fAttributes;
    private String fClassString;
    private int fDims;
    private int fWidth;
    private int fHeight;
    /**
     * Shared sentinel for a variable that does not exist; dimensions of -1 mark it, but callers
     * should test identity through isNonexistentInstance rather than these values.
     */
    private final static ValueMetaInfo sNonexistent = new ValueMetaInfo(0, 0, "", -1, -1, -1);

    /**
     * Constructor; creates an instance of the ValueMetaInfo class
     * with the specified meta information about a value.
     * @param tClassID Numeric identifier for the Matlab type of this variable
     * @param attributes A packed set of flags describing this value.
     * @param classString The class of this value
     * @param dims The dimensionality of this value
     * @param width Width of this variable
     * @param height Height of this variable
     */
    public ValueMetaInfo(final int tClassID,
                         final int attributes,
                         final String classString,
                         final int dims,
                         final int width,
                         final int height) {
        this.fClassID = tClassID;
        this.fAttributes = attributes;
        this.fClassString = classString;
        this.fDims = dims;
        this.fWidth = width;
        this.fHeight = height;
    }

    /** Gets an instance of this class that represents non-existent variable */
    public static ValueMetaInfo getNonExistentInstance() {
        return sNonexistent;
    }

    /**
     * True only for the shared sentinel itself; an instance built with the same field values is
     * not treated as nonexistent.
     */
    public boolean isNonexistentInstance() {
        return (this == sNonexistent);
    }

    /** Returns the classId of this value */
    public int getClassID() {
        return fClassID;
    }

    /** Returns the attributes of this value */
    public int getAttributes() {
        return fAttributes;
    }

    /** Returns the classstring of this value */
    public String getClassString() {
        return fClassString;
    }

    /** Returns the number of dimensions of this value */
    public int getDims() {
        return fDims;
    }

    /** Returns the column count of this value */
    public int getColumnCount() {
        return fWidth;
    }

    /** Returns the row count of this value */
    public int getRowCount() {
        return fHeight;
    }

    /** Returns a string representation of this value */
    public String toString() {
        if (this.isNonexistentInstance()) {
            return "ValueMetaInfo: nonexistent instance";
        }
        // Example: a 3x4 value with 2 dimensions prints as "2-dimensional (3x4)" followed by its
        // class id and the attributes as a plain decimal number.
        return "ValueMetaInfo: " + getDims() + "-dimensional (" + getRowCount() + 'x' + getColumnCount() + ") " + getClassID() + " with attributes " + getAttributes();
    }            
}
