// Stand-in for the platform's ArrayUtils (com.mathworks.util), written from its callers.
package com.mathworks.util;

/** Shared empty arrays and array sizes. */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static final class EmptyObjects {
        public static final String[] STRING = new String[0];
        public static final Object[] OBJECT = new Object[0];

        private EmptyObjects() {
        }
    }

    public static final class EmptyPrimitives {
        public static final boolean[] BOOLEAN = new boolean[0];
        public static final int[] INT = new int[0];
        public static final long[] LONG = new long[0];

        private EmptyPrimitives() {
        }
    }

    /** The lengths of a two-level array: {rows, columns of the first row}. */
    public static int[] getArrayLengths(Object[][] data) {
        return new int[] { data.length, data.length == 0 ? 0 : data[0].length };
    }
}
