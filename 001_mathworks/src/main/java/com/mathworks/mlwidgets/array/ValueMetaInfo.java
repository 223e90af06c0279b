/*
 * Holds the facts about a workspace value that the registry uses to choose a viewer: class ID,
 * attribute bits, class name, dimension count, row and column counts, an MCOS flag and a
 * system-object flag. All fields are set once in the constructor except the property count, which
 * starts at 0 and changes only through setNumProperties. A single shared instance stands for a
 * nonexistent value, and it is recognised by identity rather than by equals.
 */
package com.mathworks.mlwidgets.array;

/**
 * class contains meta information about a workspace value
 * used to decide which viewer to create
 */
public class ValueMetaInfo {

    private int fClassID;

    private int fAttributes;

    private String fClassString;

    private int fDims;

    private int fWidth;

    private int fHeight;

    private boolean fIsMCOS;

    private boolean fIsSystemObject;

    private int fNumProperties = 0;

    /**
     * Shared marker with -1 for dimensions, width and height. Another instance built with the same
     * arguments is equal to it but not reported as nonexistent, because isNonexistentInstance
     * compares references.
     */
    private static final ValueMetaInfo sNonexistent = new ValueMetaInfo(0, 0, "", false, false, -1, -1, -1);

    /**
     * Width (the column count) comes before height (the row count) in the arguments; the property
     * count is not a parameter and stays 0.
     */
    public ValueMetaInfo(int classID, int attributes, String classString, boolean isMCOS, boolean isSystemObject,
                         int dims, int width, int height) {
        fClassID = classID;
        fAttributes = attributes;
        fClassString = classString;
        fDims = dims;
        fWidth = width;
        fHeight = height;
        fIsMCOS = isMCOS;
        fIsSystemObject = isSystemObject;
    }

    public static ValueMetaInfo getNonExistentInstance() {
        return sNonexistent;
    }

    public boolean isNonexistentInstance() {
        return this == sNonexistent;
    }

    public int getClassID() {
        return fClassID;
    }

    public int getAttributes() {
        return fAttributes;
    }

    public String getClassString() {
        return fClassString;
    }

    public int getDims() {
        return fDims;
    }

    public int getColumnCount() {
        return fWidth;
    }

    public int getRowCount() {
        return fHeight;
    }

    /**
     * Prints rows before columns, the reverse of the constructor order; for example, width 3 and
     * height 2 gives (2x3).
     */
    public String toString() {
        if (isNonexistentInstance()) {
            return "ValueMetaInfo: nonexistent instance";
        }

        String m = "";
        if (isMCOS()) {
            m = " (MCOS) ";
        } else {
            m = " ";
        }
        return "ValueMetaInfo: " + getDims() + "-dimensional (" + getRowCount() + 'x' + getColumnCount() + ") " +
               getClassID() + m + "with attributes " + getAttributes();
    }

    public boolean isMCOS() {
        return fIsMCOS;
    }

    public boolean isSystemObject() {
        return fIsSystemObject;
    }

    public int getNumProperties() {
        return fNumProperties;
    }

    public void setNumProperties(int num) {
        fNumProperties = num;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares every field, including the mutable property count, so calling setNumProperties
        // can change whether two instances are equal.
        if (!(obj instanceof ValueMetaInfo)) {
            return false;
        }

        ValueMetaInfo info = (ValueMetaInfo)obj;
        if (fClassID != info.fClassID) {
            return false;
        }
        if (fAttributes != info.fAttributes) {
            return false;
        }
        // Two null class strings count as equal; one null and one non-null do not.
        if ((fClassString == null && info.fClassString != null) || (fClassString != null && info.fClassString == null)) {
            return false;
        }
        if (fClassString != null && info.fClassString != null) {
            if (!fClassString.equals(info.fClassString)) {
                return false;
            }
        }
        if (fDims != info.fDims) {
            return false;
        }
        if (fWidth != info.fWidth) {
            return false;
        }
        if (fHeight != info.fHeight) {
            return false;
        }
        if (fNumProperties != info.fNumProperties) {
            return false;
        }
        if (fIsMCOS != info.fIsMCOS) {
            return false;
        }
        if (fIsSystemObject != info.fIsSystemObject) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Leaves out fNumProperties, which keeps equal objects on the same hash. Each false flag
        // adds 100 or 10; for example, class ID 1, all other ints 0, both flags false and a null
        // class string gives 1 + 100 + 10 = 111.
        int val = fClassID + fAttributes + fDims + fWidth + fHeight + (fIsMCOS ? 0 : 100) +
                   (fIsSystemObject ? 0 : 10);
        if (fClassString != null) {
            val += 100 * fClassString.hashCode();
        }
        return val;
    }
}
