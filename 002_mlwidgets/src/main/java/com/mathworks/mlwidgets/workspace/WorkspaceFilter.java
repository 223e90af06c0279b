package com.mathworks.mlwidgets.workspace;

import com.mathworks.widgets.recordlist.IRecordFilter;

/**
 * Static factory methods for IRecordFilters which are appropriate for
 * the WorkspaceTable.
 *
 */
public final class WorkspaceFilter implements IRecordFilter {
    /**
     * Selects which test accept() runs; any value that no case matches makes every record
     * rejected.
     */
    private int fCode = 0;

    // Filter types
    private static final int CLASS_DOUBLE   =   1;
    /**
     * Class codes sit in the 1..52 range and size codes from 100 up; the values only need to be
     * distinct, since accept() switches on them.
     */
    private static final int CLASS_NUMERIC  =  50;
    private static final int CLASS_LOGICAL  =   2;
    private static final int CLASS_COMPLEX  =  51;
    private static final int CLASS_SPARSE   =  52;
    private static final int SIZE_SCALAR    = 100;
    private static final int SIZE_ROW       = 101;
    private static final int SIZE_COLUMN    = 102;
    private static final int SIZE_2D        = 103;
    private static final int SIZE_EMPTY     = 104;

    // Static instances
    private static IRecordFilter sNumericFilter  = null;
    private static IRecordFilter sDoubleFilter   = null;
    private static IRecordFilter sLogicalFilter  = null;
    private static IRecordFilter sComplexFilter  = null;
    private static IRecordFilter sSparseFilter   = null;

    private static IRecordFilter sScalarFilter   = null;
    private static IRecordFilter sRowFilter      = null;
    private static IRecordFilter sColumnFilter   = null;
    private static IRecordFilter s2DFilter       = null;
    private static IRecordFilter sEmptyFilter    = null;

    //--------------------------------------------------------------
    /**
     * WorkspaceFilter class constructor
     *
     * @param int filter code identifying a filter methodology
     */
    private WorkspaceFilter(int type) {
        fCode = type;
    }

    //--------------------------------------------------------------
    /**
     * Returns true if accepted
     *
     * @param Object object to be filtered
     * @return boolean was accepted or not
     */
    public final boolean accept(Object obj) {
        // Only String records are examined; a null or any non-String is rejected before the
        // switch.
        String objectString;
        boolean filterAccepted = false;

        if (obj instanceof String) {
            // Never true here, because instanceof is already false for null.
            if (obj == null) {
                return filterAccepted;
            }
            objectString = (String) obj;
        } else {
            return filterAccepted;
        }

        // Class tests look at a class string and size tests at a dimensions string such as "3x4",
        // so a filter only makes sense on the matching column.
        switch(fCode) {
        case CLASS_DOUBLE:
            filterAccepted = private_double(objectString);
            break;
        case CLASS_LOGICAL:
            filterAccepted = private_logical(objectString);
            break;
        case CLASS_NUMERIC:
            filterAccepted = private_numeric(objectString);
            break;
        case CLASS_COMPLEX:
            filterAccepted = private_complex(objectString);
            break;
        case CLASS_SPARSE:
            filterAccepted = private_sparse(objectString);
            break;
        case SIZE_EMPTY:
            filterAccepted = private_empty(objectString);
            break;
        case SIZE_SCALAR:
            filterAccepted = private_scalar(objectString);
            break;
        case SIZE_ROW:
            filterAccepted = private_row(objectString);
            break;
        case SIZE_COLUMN:
            filterAccepted = private_column(objectString);
            break;
        case SIZE_2D:
            filterAccepted = private_2d(objectString);
            break;
        }

        return filterAccepted;
    }

    //--------------------------------------------------------------
    /**
     * Returns current double filter instance
     *
     * @return IRecordFilter double filter instance
     */
    public final static IRecordFilter getDoubleFilter() {
        if (sDoubleFilter == null) {
            sDoubleFilter = new WorkspaceFilter(CLASS_DOUBLE);
        }
        return sDoubleFilter;
    }

    //--------------------------------------------------------------
    /**
     * Returns current logical filter instance
     *
     * @return IRecordFilter logical filter instance
     */
    public final static IRecordFilter getLogicalFilter() {
        if (sLogicalFilter == null) {
            sLogicalFilter = new WorkspaceFilter(CLASS_LOGICAL);
        }
        return sLogicalFilter;
    }

    //--------------------------------------------------------------
    /**
     * Returns current complex filter instance
     *
     * @return IRecordFilter complex filter instance
     */
    public final static IRecordFilter getComplexFilter() {
        if (sComplexFilter == null) {
            sComplexFilter = new WorkspaceFilter(CLASS_COMPLEX);
        }
        return sComplexFilter;
    }

    //--------------------------------------------------------------
    /**
     * Returns current sparse filter instance
     *
     * @return IRecordFilter sparse filter instance
     */
    public final static IRecordFilter getSparseFilter() {
        if (sSparseFilter == null) {
            sSparseFilter = new WorkspaceFilter(CLASS_SPARSE);
        }
        return sSparseFilter;
    }

    //--------------------------------------------------------------
    /**
     * Returns current numeric filter instance
     *
     * @return IRecordFilter numeric filter instance
     */
    public final static IRecordFilter getNumericFilter() {
        if (sNumericFilter == null) {
            sNumericFilter = new WorkspaceFilter(CLASS_NUMERIC);
        }
        return sNumericFilter;
    }

    //--------------------------------------------------------------
    /**
     * Returns current scalar filter instance
     *
     * @return IRecordFilter scalar filter instance
     */
    public final static IRecordFilter getScalarFilter() {
        if (sScalarFilter == null) {
            sScalarFilter = new WorkspaceFilter(SIZE_SCALAR);
        }
        return sScalarFilter;
    }

    //--------------------------------------------------------------
    /**
     * Returns current row filter instance
     *
     * @return IRecordFilter row filter instance
     */
    public final static IRecordFilter getRowFilter() {
        if (sRowFilter == null) {
            sRowFilter = new WorkspaceFilter(SIZE_ROW);
        }
        return sRowFilter;
    }

    //--------------------------------------------------------------
    /**
     * Returns current column filter instance
     *
     * @return IRecordFilter column filter instance
     */
    public final static IRecordFilter getColumnFilter() {
        if (sColumnFilter == null) {
            sColumnFilter = new WorkspaceFilter(SIZE_COLUMN);
        }
        return sColumnFilter;
    }

    //--------------------------------------------------------------
    /**
     * Returns current 2D filter instance
     *
     * @return IRecordFilter 2D filter instance
     */
    public final static IRecordFilter get2DFilter() {
        if (s2DFilter == null) {
            s2DFilter = new WorkspaceFilter(SIZE_2D);
        }
        return s2DFilter;
    }

    //--------------------------------------------------------------
    /**
     * Returns current empty filter instance
     *
     * @return IRecordFilter empty filter instance
     */
    public final static IRecordFilter getEmptyFilter() {
        if (sEmptyFilter == null) {
            sEmptyFilter = new WorkspaceFilter(SIZE_EMPTY);
        }
        return sEmptyFilter;
    }

    //--------------------------------------------------------------
    /**
     * Find the number of embedded 'x' characters
     *
     * @param String dimensions string
     * @return int number of 'x' chars found
     */
    private static final int private_numOfXs(String dimString) {
        // Uses the platform default charset; 'x' is a single byte in ASCII-compatible encodings,
        // so the count matches the character count there.
        byte[] byteArr = dimString.getBytes();
        int numOfXs = 0;

        for (int a = 0; a < byteArr.length; a ++) {
            if (byteArr[a] == (byte) 'x') {
                numOfXs += 1;
            }
        }

        return numOfXs;
    }

    //--------------------------------------------------------------
    /**
     * Returns true if double
     *
     * @param String object class
     * @return boolean true if double
     */
    private static final boolean private_double(String objClass) {
        // A prefix match, so a class string with a suffix such as "double (complex)" is still
        // accepted.
        return objClass.startsWith("double");
    }

    //--------------------------------------------------------------
    /**
     * Returns true if logical
     *
     * @param String object class
     * @return boolean true if logical
     */
    private static final boolean private_logical(String objClass) {
        return objClass.startsWith("logical");
    }

    //--------------------------------------------------------------
    /**
     * Returns true if complex
     *
     * @param String object class
     * @return boolean true if complex
     */
    private static final boolean private_complex(String objClass) {
        // A substring match, so the marker may follow any class name.
        return (objClass.indexOf("(complex)") != -1);
    }

    //--------------------------------------------------------------
    /**
     * Returns true if sparse
     *
     * @param String object class
     * @return boolean true if sparse
     */
    private static final boolean private_sparse(String objClass) {
        return (objClass.indexOf("(sparse)") != -1);
    }

    //--------------------------------------------------------------
    /**
     * Returns true if numeric
     *
     * @param String object class
     * @return boolean true if numeric
     */
    private static final boolean private_numeric(String objClass) {
        // Uses non-short-circuit '|', so every startsWith runs; the result is the same as with
        // '||'. "int8" etc. cannot match a "uint" prefix, so each prefix is tested separately.
        return ( (private_double(objClass))  |

        (objClass.startsWith("uint8"))  |
        (objClass.startsWith("uint16")) |
        (objClass.startsWith("uint32")) |
        (objClass.startsWith("uint64")) |

        (objClass.startsWith("int8"))   |
        (objClass.startsWith("int16"))  |
        (objClass.startsWith("int32"))  |
        (objClass.startsWith("int64"))  |

        (objClass.startsWith("single")) );
    }

    //--------------------------------------------------------------
    /**
     * Scalar
     *
     * @param String size
     * @return boolean true if scalar
     */
    private static final boolean private_scalar(String objScalar) {
        // Only the exact string "1x1" counts as scalar; "1x1x1" does not.
        return "1x1".equals(objScalar);
    }

    //--------------------------------------------------------------
    /**
     * Column
     *
     * @param String size
     * @return boolean true if column
     */
    private static final boolean private_column(String objColumn) {
        // Requires exactly one 'x', so "5x1" passes but "5x1x1" and "1x1" fail; "0x1" fails as
        // empty.
        return (objColumn.endsWith("x1") &

        !private_scalar(objColumn)   &
        (private_numOfXs(objColumn) == 1) &
        !private_empty(objColumn));
    }

    //--------------------------------------------------------------
    /**
     * Row
     *
     * @param String size
     * @return boolean true if row
     */
    private static final boolean private_row(String objRow) {
        // "1x5" passes; "1x1" fails as scalar, "1x0" as empty, and "1x5x2" because it has two
        // 'x's.
        return (objRow.startsWith("1x") &

        !private_scalar(objRow)  &
        (private_numOfXs(objRow) == 1) &
        !private_empty(objRow));
    }

    //--------------------------------------------------------------
    /**
     * 2D
     *
     * @param String size
     * @return boolean true if 2D
     */
    private static final boolean private_2d(String obj2D) {
        // Excludes any size with a dimension of 1 on either side, so "3x4" passes while "1x4",
        // "4x1" and "1x1" fail; N-D sizes fail the single 'x' count.
        return ( (private_numOfXs(obj2D) == 1) &

        !obj2D.startsWith("1x")       &
        !obj2D.endsWith("x1")         &
        !private_empty(obj2D)          );
    }

    //--------------------------------------------------------------
    /**
     * Empty object
     *
     * @param String size
     * @return boolean true if empty
     */
    private static final boolean private_empty(String objEmpty) {
        // Empty when any dimension is 0: leading ("0x3"), trailing ("3x0") or middle ("2x0x3").
        // Note "10x3" does not start with "0x", but "3x10" would not end with "x0" either; only an
        // exact 0 dimension matches.
        return ( (objEmpty.startsWith("0x"))       ||
        (objEmpty.endsWith("x0"))         ||
        (objEmpty.indexOf("x0x") != -1)   );
    }

}
