package com.mathworks.mlwidgets.workspace;

import com.mathworks.widgets.recordlist.IRecordFilter;

/**
 * This class implements a number of function object predicates that can be
 * applied to determine if workspace entries can be accepted (used for
 * filtering).
 */
public final class WorkspaceFilter implements IRecordFilter {

    /**
     * The code picks which predicate accept runs. It is fixed at construction, and each shared
     * instance below relies on that.
     */
    private int fCode = 0;

    /**
     * Class codes and size codes are distinct values, so a single switch in accept can dispatch on
     * either. A new code must not reuse an existing value.
     */
    private static final int CLASS_DOUBLE = 1;

    private static final int CLASS_LOGICAL = 2;
    
    private static final int CLASS_NUMERIC = 50;
    
    private static final int CLASS_COMPLEX = 51;
    
    private static final int CLASS_SPARSE = 52;    

    private static final int CLASS_OBJECT = 4;

    private static final int SIZE_SCALAR = 100;

    private static final int SIZE_ROW = 101;

    private static final int SIZE_COLUMN = 102;

    private static final int SIZE_2D = 103;

    private static final int SIZE_EMPTY = 104;

    /**
     * These are the dimension numbers that getLengthDimensionFilter accepts; LengthDimensionFilter
     * rejects any value outside 1 to 3.
     */
    public static final int ROWS = 1;

    public static final int COLUMNS = 2;

    public static final int PAGES = 3;

    /**
     * Each shared filter is built on its first request and reused afterwards, so callers get the
     * same instance every time.
     */
    private static IRecordFilter sNumericFilter = null;

    private static IRecordFilter sDoubleFilter = null;

    private static IRecordFilter sLogicalFilter = null;

    private static IRecordFilter sComplexFilter = null;
    
    private static IRecordFilter sSparseFilter = null;
    
    private static IRecordFilter sScalarFilter = null;

    private static IRecordFilter sRowFilter = null;

    private static IRecordFilter sColumnFilter = null;

    private static IRecordFilter s2DFilter = null;
    
    private static IRecordFilter sEmptyFilter = null;
    
    private static IRecordFilter sObjectFilter = null;

    private WorkspaceFilter(int code) {
        this.fCode = code;
    }

    /**
     * This method is the function object's okay method. It returns true if the
     * workspace entry satisfies the test function object, else it returns
     * false.
     * 
     * @param objectToTest
     *            The workspace entry to test
     * @return True if entry matches the requested class or size, false
     *         otherwise.
     */
    public final boolean accept(Object objectToTest) {
        // Anything that is not a String, including null, is rejected.
        boolean result = false;

        if (objectToTest instanceof String) {
            String data = (String) objectToTest;
            switch (fCode) {
            case CLASS_DOUBLE:
                result = pDouble(data);
                break;
            case CLASS_LOGICAL:
                result = pLogical(data);
                break;
            case CLASS_OBJECT:
                result = pObject(data);
                break;
            case SIZE_SCALAR:
                result = pScalar(data);
                break;
            case SIZE_ROW:
                result = pRow(data);
                break;
            case SIZE_COLUMN:
                result = pColumn(data);
                break;
            case SIZE_2D:
                result = p2D(data);
                break;
            case SIZE_EMPTY:
                result = pEmpty(data);
                break;
            case CLASS_NUMERIC:
            	result = pNumeric(data);
            	break;
            case CLASS_COMPLEX:
            	result = pComplex(data);
            	break;
            case CLASS_SPARSE:
            	result = pSparse(data);
            default:
                break;
            }
        }

        return result;
    }

    /**
     * This is a constructor for a function object identifying doubles
     * (including integers).
     * 
     * @return A filter for selecting doubles
     */
    public static IRecordFilter getDoubleFilter() {
        if (sDoubleFilter == null) {
            sDoubleFilter = new WorkspaceFilter(CLASS_DOUBLE);
        }
        return sDoubleFilter;
    }

    /**
     * This is a constructor for a function object identifying booleans.
     * 
     * @return A filter for selecting logicals
     */
    public static IRecordFilter getLogicalFilter() {
        if (sLogicalFilter == null) {
            sLogicalFilter = new WorkspaceFilter(CLASS_LOGICAL);
        }
        return sLogicalFilter;
    }
    
    /**
     * This is a constructor for a function object identifying complex data.
     * @return A filter for selecting complex data.
     */
    public static IRecordFilter getComplexFilter() {
    	if (sComplexFilter == null) {
    		sComplexFilter = new WorkspaceFilter(CLASS_COMPLEX);
    	}
    	return sComplexFilter;
    }
    
    /**
     * This is a constructor for a function object identifying sparse data.
     * @return A filter for selecting sparse data.
     */
    public static IRecordFilter getSparseFilter() {
    	if(sSparseFilter == null) {
    		sSparseFilter = new WorkspaceFilter(CLASS_SPARSE);
    	}
    	return sSparseFilter;
    }
    
    /**
     * This is a constructor for a function object identifying numeric data.
     * @return A filter for selecting numeric data.
     */
    public static IRecordFilter getNumericFilter() {
    	if (sNumericFilter == null) {
    		sNumericFilter = new WorkspaceFilter(CLASS_NUMERIC);
    	}
    	return sNumericFilter;
    }

    /**
     * This is a constructor for a function object identifying datetime and
     * timeseries objects.
     * 
     * @return A filter for selecting objects
     */
    public static IRecordFilter getObjectFilter() {
        if (sObjectFilter == null) {
            sObjectFilter = new WorkspaceFilter(CLASS_OBJECT);
        }
        return sObjectFilter;
    }

    /**
     * This is a constructor for a function object identifying scalars
     * (including integers).
     * 
     * @return A filter for selecting scalars
     */
    public static IRecordFilter getScalarFilter() {
        if (sScalarFilter == null) {
            sScalarFilter = new WorkspaceFilter(SIZE_SCALAR);
        }
        return sScalarFilter;
    }

    /**
     * This is a constructor for a function object identifying row vectors
     * (including integers).
     * 
     * @return A filter for selecting row vectors
     */
    public static IRecordFilter getRowFilter() {
        if (sRowFilter == null) {
            sRowFilter = new WorkspaceFilter(SIZE_ROW);
        }
        return sRowFilter;
    }

    /**
     * This is a constructor for a function object identifying column vectors
     * (including integers).
     * 
     * @return A filter for selecting column vectors
     */
    public static IRecordFilter getColumnFilter() {
        if (sColumnFilter == null) {
            sColumnFilter = new WorkspaceFilter(SIZE_COLUMN);
        }
        return sColumnFilter;
    }

    /**
     * This is a constructor for a function object identifying 2-D arrays
     * (including integers).
     * 
     * @return A filter for selecting 2-D arrays
     */
    public static IRecordFilter get2DFilter() {
        if (s2DFilter == null) {
            s2DFilter = new WorkspaceFilter(SIZE_2D);
        }
        return s2DFilter;
    }

    /**
     * This is a constructor for a function object identifying arrays
     * (including integers) that match the input length along the input
     * dimension.
     * 
     * @param length
     *            A length to match.
     * @param dimension
     *            The dimension along which to examine the length.
     * @return A filter capable of identifying only arrays of the input
     *         length/dimension specification.
     */
    public static IRecordFilter getLengthDimensionFilter(final int length,
            final int dimension) {
        // Each call returns a new instance, because length and dimension vary per caller. A
        // dimension outside 1 to 3 throws IllegalArgumentException here.
        return new LengthDimensionFilter(length, dimension);
    }

    /**
     * This is a constructor for a function object identifying empties.
     * 
     * @return A filter for selecting empties.
     */
    public static IRecordFilter getEmptyFilter() {
        if (sEmptyFilter == null) {
            sEmptyFilter = new WorkspaceFilter(SIZE_EMPTY);
        }
        return sEmptyFilter;
    }

    // Utility method: returns the number of 'x' characters in the supplied
    // string.
    private static int getNumOfXs(String data) {
        // The count of 'x' is one less than the number of dimensions: "2x3x4" holds 2, so it has 3
        // dimensions.
        int Xs = 0;
        for (int n = 0; n < data.length(); n++) {
            if (data.charAt(n) == 'x') {
                Xs++;
            }
        }
        return Xs;
    }

    // Private predicate functions
    private static boolean pDouble(final String data) {
        // This is a prefix match, so any text that begins with "double" passes, whatever follows
        // it.
        return data.startsWith("double");
    }

    private static boolean pLogical(final String data) {
        return data.startsWith("logical");
    }
    
    private static boolean pComplex(final String data) {
    	return data.contains("(complex)");
    }
    
    private static boolean pSparse(final String data) {
    	return data.contains("(sparse)");
    }
    
    private static boolean pNumeric(final String data) {
    	// Signed and unsigned types are listed separately because "uint8" does not start with
    	// "int8".
    	return pDouble(data) || data.startsWith("uint8") || data.startsWith("uint16") || 
    				data.startsWith("uint32") || data.startsWith("uint64") || 
    				data.startsWith("int8") || data.startsWith("int16") ||
    				data.startsWith("int32") || data.startsWith("int64") || 
    				data.startsWith("single");
    }

    static boolean pObject(final String data) {
        // This is an exact match, ignoring case, so only the bare class names "datetime" and
        // "timeseries" pass.
        return (data.equalsIgnoreCase("datetime") ||
            data.equalsIgnoreCase("timeseries"));
    }

    private static boolean pScalar(final String data) {
        // Only the exact text "1x1" counts, so "1x1x1" is not a scalar here.
        return "1x1".equals(data);
    }

    private static boolean pColumn(final String data) {
        // A column has exactly two dimensions and a last size of 1. "5x1" passes; "1x1", "0x1" and
        // "2x3x1" are excluded.
        return (data.endsWith("x1") && !pScalar(data) && getNumOfXs(data) == 1 && !pEmpty(data));
    }

    private static boolean pRow(final String data) {
        // A row has exactly two dimensions and a first size of 1. "1x10" passes, while "10x5"
        // fails because it starts with "10x".
        return (data.startsWith("1x") && !pScalar(data) && getNumOfXs(data) == 1 && !pEmpty(data));
    }

    private static boolean p2D(final String data) {
        // Exactly two dimensions, neither of which is 1, and none zero. "3x4" passes; "1x5", "5x1"
        // and "3x0" do not.
        return (getNumOfXs(data) == 1 && !data.startsWith("1x") && !data.endsWith("x1") && !pEmpty(data));
    }
    
    private static boolean pEmpty(final String data) {
        // An entry is empty if any size is zero, whether leading ("0x3"), trailing ("3x0") or in
        // the middle ("3x0x2").
        return (data.startsWith("0x") || data.endsWith("x0") || data.contains("x0x"));
    }

    // Function object to filter workspace vars by length along a particular
    // dimension.
    private static class LengthDimensionFilter implements IRecordFilter {
        
        /**
         * The length is compared as decimal text against the size string, not as a parsed number.
         */
        private int iLength = 0;

        private int iDimension = 0;

        private LengthDimensionFilter(final int length, final int dimension) {
            super();
            // Only dimensions 1 to 3 (ROWS, COLUMNS, PAGES) are allowed.
            if (dimension < 1) {
                throw new IllegalArgumentException(Integer.toString(dimension)
                        + " is not a legal MATLAB array dimension specification.");
            }
            if (dimension > 3) {
                throw new IllegalArgumentException("MATLAB array dimension specifiers supplied to this class must be < 4. "
                        + Integer.toString(dimension) + " is not an allowed value.");
            }
            iLength = length;
            iDimension = dimension;
        }

        // Predicate function to filter only those items of a specific length
        // along a dimension.
        public boolean accept(final Object objectToTest) {
            boolean result = false;
            // Get the dimension of the entry to be tested.
            if (objectToTest instanceof String) {
                String itemToTest = (String) objectToTest;
                // Text without an 'x' has no dimensions and is rejected. Otherwise the dimension
                // count is the 'x' count plus one.
                int itemDimension = getNumOfXs(itemToTest);
                if (itemDimension != 0) {
                    itemDimension++;
                    // Asking for a dimension the item lacks rejects it. For example, dimension 3
                    // on "2x3" gives false.
                    if (iDimension <= itemDimension) {
                        switch (iDimension) {
                        case ROWS:
                            // The first size is the leading field. A length of 3 matches "3x4" but
                            // not "13x4".
                            result = itemToTest.startsWith(Integer.toString(iLength) + "x");
                            break;
                        case COLUMNS:
                            // In a 2-D item the second size is the last field. With more
                            // dimensions it sits between two 'x' characters.
                            if (itemDimension == 2) {
                                result = itemToTest.endsWith("x" + Integer.toString(iLength));
                            } else {
                                result = itemToTest.contains("x" + Integer.toString(iLength) + "x");
                            }
                            break;
                        case PAGES:
                            // The third size is read from the trailing field, so a length of 4
                            // matches "2x3x4".
                            result = itemToTest.endsWith("x" + Integer.toString(iLength));
                            break;
                        default:
                            break; // Never reached.
                        }
                    }

                }
            }
            return result;
        }

        public String toString() {
            return getClass().getName() + "(length " + iLength
                    + " along dimension " + iDimension + ")";
        }
    }
}
