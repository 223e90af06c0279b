/*
 * Wraps a WhosInformation snapshot of workspace variables and formats each variable's fields for
 * display. Size arrays become strings such as 3x4 or 4-D, and class names become forms such as
 * double (global sparse complex). Construction counts the entries at the deepest nesting level
 * found, and size() reports that count rather than the total in the snapshot. A null snapshot is
 * replaced by one built from zero-length arrays. The no-argument getInstance returns one shared
 * instance built from WhosInformation.getInstance().
 */
package com.mathworks.mlwidgets.workspace;

public final class ClassicWhosInformation {
    private WhosInformation fWhosInformation;
    /**
     * Holds the number of entries whose level equals the deepest level found; size() returns it.
     */
    private int fNonNestedCount; // count of top-level variables

    /**
     * Built once at class load. The no-argument getInstance returns this object, so all its
     * callers share it.
     */
    private final static ClassicWhosInformation EMPTY_INSTANCE = ClassicWhosInformation
                                                                                       .getInstance(WhosInformation
                                                                                                                     .getInstance());

    /**
     * Constructs a ClassicWhosInformation with the given WhosInformation.
     * If the whosInformation is null, an empty WhosInformation is used
     * instead.
     * 
     * @param whosInformation
     *            the WhosInformation to wrap
     */
    private ClassicWhosInformation(WhosInformation whosInformation) {
        fNonNestedCount = 0;

        // With a null argument the count stays 0 and every per-index getter reads from zero-length
        // arrays.
        if (whosInformation == null) {
            // Empty case is only used to prevent crash
            String[] names = {};
            Object classNames[] = {};
            long sizes[] = {};
            boolean isSparse[] = {};
            boolean isComplex[] = {};
            boolean isNested[] = {};
            fWhosInformation = new WhosInformation(names, classNames, sizes,
                                                   names, isSparse, isComplex,
                                                   isNested);
        } else {
            if (whosInformation.size() > 0) { // Non-empty case

                // Count the variables at the deepest nesting level
                int deepestNesting = getDeepestNestingLevel(whosInformation);
                // Example: levels {0, 1, 1, 2, 2} give a deepest level of 2 and a count of 2. When
                // every entry is at level 0, all of them are counted.
                for (int i = 0; i < whosInformation.size(); i++) {
                    NestingInformation nestingInfo = whosInformation
                                                          .getNestingInformation(i);
                    if (nestingInfo.getLevel() == deepestNesting) {
                        fNonNestedCount++;
                    }
                }
            }
            fWhosInformation = whosInformation;
        }
    }

    /**
     * Returns the largest nesting level across all entries, or 0 for a null or empty snapshot.
     * Because it starts from 0, negative levels never lower the result.
     */
    public static int getDeepestNestingLevel(WhosInformation whosInfo) {
        int deepestNesting = 0;
        if ((whosInfo != null) && (whosInfo.size() > 0)) {
            for (int i = 0; i < whosInfo.size(); i++) {
                NestingInformation nestingInfo = whosInfo
                                                         .getNestingInformation(i);
                deepestNesting = Math.max(deepestNesting, nestingInfo
                                                                     .getLevel());
            }
        }
        return deepestNesting;
    }

    public static ClassicWhosInformation getInstance(WhosInformation whosInfo) {
        return new ClassicWhosInformation(whosInfo);
    }

    public static ClassicWhosInformation getInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Returns the name for the variable at the given index
     * 
     * @param index
     * @return String the name for the variable
     */
    public String getName(int index) {
        return fWhosInformation.getName(index);

    }

    /**
     * Two dimensions give rows x columns, with Long.MIN_VALUE shown as NaN and Long.MAX_VALUE as
     * Inf. Three dimensions give three values joined by x. Any other count gives N-D.
     */
    public String getSize(int index) {
        long size[] = fWhosInformation.getSize(index);
        // Both leading values are read before the length is checked, so the size array must have
        // at least two elements.
        String value1 = getStringForSizeVal(size[0]);
        String value2 = getStringForSizeVal(size[1]);
        if (size.length == 2) {
            // A -1 in either of two dimensions marks an unknown shape. If the snapshot reports a
            // positive length of sizes, that length is shown, so 5 gives 5-D. Otherwise the -1 is
            // printed as it is, as in -1x3.
            if ((size[0] == -1L)
                    || (size[1] == -1L)) {
                // Could be ND-array check shape size
                long shapesize = fWhosInformation.getLengthOfSizes(index);
                if (shapesize > 0)
                {
                    return Long.toString(shapesize) + "-D";
                }
                if (size[0] == -1L)
                    return value1 + 'x' + value2;
                else
                    return value1 + 'x' + value2;
            } else // Size is known
                return value1 + 'x' + value2;
        } else if (size.length == 3) {
            value1 = getStringForSizeVal(size[0]);
            value2 = getStringForSizeVal(size[1]);
            String value3 = getStringForSizeVal(size[2]);
            return value1 + 'x' + value2 + 'x' + value3;
        }

        // Example: a four-element size array yields 4-D and does not show its values.
        return size.length + "-D";
    }

    private static String getStringForSizeVal(long val) {
        if (val == Long.MIN_VALUE) {
            return "NaN";
        } else if (val == Long.MAX_VALUE) {
            return "Inf";
        } else {
            return Long.toString(val);
        }
    }

    // getDimensions() avoids having to deal with String parsing and other
    // hackery
    public long[] getDimensions(int index) {
        // Returns the raw size array, with -1 and the MIN/MAX markers left as numbers.
        return fWhosInformation.getSize(index);
    }

    public boolean isSparse(int index) {
        return fWhosInformation.isSparse(index);
    }

    public boolean isComplex(int index) {
        return fWhosInformation.isComplex(index);
    }

    public long getBytes(int index) {
        return fWhosInformation.getBytes(index);
    }

    public String getClass(int index) {

        // Example: a global complex double yields double (global complex). A separating space is
        // added only when a later qualifier follows.
        String aClass = fWhosInformation.getClass(index);
        boolean isComplex = fWhosInformation.isComplex(index);
        boolean isGlobal = fWhosInformation.isGlobal(index);
        boolean isSparse = fWhosInformation.isSparse(index);
        // Append the global/sparse/complex qualifiers in parentheses
        if (isGlobal || isSparse || isComplex) {
            StringBuilder classNameBuf = new StringBuilder(aClass);
            classNameBuf.append(" (");
            if (isGlobal) {
                classNameBuf.append("global");
                if (isSparse || isComplex)
                    classNameBuf.append(' ');
            }
            if (isSparse) {
                classNameBuf.append("sparse");
                if (isComplex)
                    classNameBuf.append(' ');
            }
            if (isComplex)
                classNameBuf.append("complex");
            classNameBuf.append(')');
            aClass = classNameBuf.toString();
        }
        return aClass;
    }

    /**
     * Counts only deepest-level entries, so it can be smaller than the number of indexes the
     * getters accept.
     */
    public int size() {
        return fNonNestedCount;
    }
}
