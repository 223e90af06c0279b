/*
 * Filters workspace records by a class string such as "double" or a size string such as "3x4".
 * Each WorkspaceFilter instance carries one private code. accept switches on that code and
 * delegates to the matching string test, and the public getters hand out one lazily created shared
 * instance per code. Size tests count the "x" separators to tell vectors, matrices and higher
 * arrays apart, and look for a zero extent to spot empty arrays. LengthDimensionFilter is built
 * fresh per request and tests whether a size string has a given length along dimension 1, 2 or 3.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.widgets.recordlist.IRecordFilter;

public final class WorkspaceFilter implements IRecordFilter
{
    // Array dimensions
    public static final int ROWS  = 1;
    /**
     * ROWS, COLUMNS and PAGES are the values 1, 2 and 3, which LengthDimensionFilter accepts as
     * its dimension argument.
     */
    public static final int COLUMNS = 2;
    public static final int PAGES = 3;
    
    /**
     * These codes serve only as switch keys and must stay distinct from one another. The gaps
     * between the values carry no meaning in the code here.
     */
    private static final int CLASS_DOUBLE = 1;
    private static final int CLASS_NUMERIC = CLASS_DOUBLE+49; 	// double, uint, int, & single
    private static final int CLASS_LOGICAL = 2;
    private static final int CLASS_COMPLEX = CLASS_DOUBLE+50;
    private static final int CLASS_SPARSE = CLASS_DOUBLE+51;
    private static final int SIZE_SCALAR = CLASS_DOUBLE+99;
    private static final int SIZE_ROW = CLASS_DOUBLE+100;
    private static final int SIZE_COLUMN = CLASS_DOUBLE+101;
    private static final int SIZE_2D = CLASS_DOUBLE+102;
    private static final int SIZE_EMPTY = CLASS_DOUBLE+103;
    
    /**
     * Each cached instance is built by its getter on the first request and then returned on every
     * later call.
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
    
    private int fCode = 0;
    
    private WorkspaceFilter(int code)
    {
	fCode = code;
    }
  
    @Override
    public final boolean accept(Object objToFilter)
    {
    	boolean accept = false;
	// Any argument that is not a String, or a code the switch does not list, leaves accept false.
	if (objToFilter instanceof String)
	{
            String sToFilter = (String)objToFilter;
            switch (fCode)
            {
		// class filters
		case CLASS_DOUBLE:
                    accept = pDouble(sToFilter);
                    break;
		case CLASS_NUMERIC:
                    accept = pNumeric(sToFilter);
                    break;
                case CLASS_LOGICAL:
                    accept = pLogical(sToFilter);
                    break;
		case CLASS_COMPLEX:
                    accept = pComplex(sToFilter);
                    break;
		case CLASS_SPARSE:
                    accept = pSparse(sToFilter);
                    break;
		// size filters
		case SIZE_SCALAR:
                    accept = pScalar(sToFilter);
                    break;
		case SIZE_ROW:
                    accept = pRow(sToFilter);
                    break;
		case SIZE_COLUMN:
                    accept = pColumn(sToFilter);
                    break;
		case SIZE_2D:
                    accept = p2D(sToFilter);
                    break;
                case SIZE_EMPTY:
                    accept = pEmpty(sToFilter);
                    break;
            }
        }
        return accept;
    }
    
    // class filter
    public static IRecordFilter getDoubleFilter()
    {
		if (sDoubleFilter == null) 
		{
			sDoubleFilter = new WorkspaceFilter(CLASS_DOUBLE);
		}
		return sDoubleFilter;
    }

    public static IRecordFilter getLogicalFilter()
    {
		if (sLogicalFilter == null) 
		{
			sLogicalFilter = new WorkspaceFilter(CLASS_LOGICAL);
		}
		return sLogicalFilter;
    }

    public static IRecordFilter getComplexFilter()
    {
		if (sComplexFilter == null) 
		{
			sComplexFilter = new WorkspaceFilter(CLASS_COMPLEX);
		}
		return sComplexFilter;
    }

    public static IRecordFilter getSparseFilter()
    {
		if (sSparseFilter == null) 
		{
			sSparseFilter = new WorkspaceFilter(CLASS_SPARSE);
		}
		return sSparseFilter;
    }

    public static IRecordFilter getNumericFilter()
    {
		if (sNumericFilter == null) 
		{
			sNumericFilter = new WorkspaceFilter(CLASS_NUMERIC);
		}
		return sNumericFilter;
    }

    // size filter
    public static IRecordFilter getScalarFilter()
    {
		if (sScalarFilter == null) 
		{
			sScalarFilter = new WorkspaceFilter(SIZE_SCALAR);
		}
		return sScalarFilter;
    }

    public static IRecordFilter getRowFilter()
    {
		if (sRowFilter == null) 
		{
			sRowFilter = new WorkspaceFilter(SIZE_ROW);
		}
		return sRowFilter;
    }

    public static IRecordFilter getColumnFilter()
    {
		if (sColumnFilter == null) 
		{
			sColumnFilter = new WorkspaceFilter(SIZE_COLUMN);
		}
		return sColumnFilter;
    }

    public static IRecordFilter get2DFilter()
    {
		if (s2DFilter == null) 
		{
			s2DFilter = new WorkspaceFilter(SIZE_2D);
		}
		return s2DFilter;
    }

    /**
     * Not cached, because each filter holds its own length and dimension. The constructor rejects
     * dimensions outside 1 to 3.
     */
    public static IRecordFilter getLengthDimensionFilter(int length, int dimension)
    {
	return new LengthDimensionFilter(length, dimension);
    }

    public static IRecordFilter getEmptyFilter()
    {
		if (sEmptyFilter == null) 
		{
			sEmptyFilter = new WorkspaceFilter(SIZE_EMPTY);
		}
		return sEmptyFilter;
    }

    /**
     * Counts every 'x' character, so "2x3x4" gives 2 and "5" gives 0.
     */
    private static int getNumOfXs(String toFilter)
    {
    	int numOfXs = 0;
        for (int i = 0; i < toFilter.length(); i++)
        {
            if (toFilter.charAt(i) == 'x')
            {
                numOfXs++;
            }
        }
        return numOfXs;
    }

    // class filter strings
    private static boolean pDouble(String toFilter)
    {
        // A prefix test: any string beginning with "double" passes, whatever follows.
        return toFilter.startsWith("double"); 
    }

    private static boolean pLogical(String toFilter)
    {
        return toFilter.startsWith("logical"); 
    }

    private static boolean pComplex(String toFilter)
    {
        // Complex and sparse are detected by a marker anywhere in the string rather than by a
        // prefix.
        return toFilter.contains("(complex)"); 
    }

    private static boolean pSparse(String toFilter)
    {
        return toFilter.contains("(sparse)"); 
    }

    private static boolean pNumeric(String toFilter)
    {
        // True for double or for any of the listed integer and single prefixes; logical and all
        // other classes are rejected.
        return (pDouble(toFilter) || (toFilter.startsWith("uint8"))
                || (toFilter.startsWith("uint16"))||(toFilter.startsWith("uint32"))
                || (toFilter.startsWith("uint64")) || (toFilter.startsWith("int8"))
		|| (toFilter.startsWith("int16")) || (toFilter.startsWith("int32"))
                || (toFilter.startsWith("int64")) || (toFilter.startsWith("single")));
    }

    // size filter strings
    private static boolean pScalar(String toFilter)
    {
        // Only the exact string "1x1" counts as scalar.
        return ("1x1".equals(toFilter));
    }

    private static boolean pColumn(String toFilter)
   {
        // "5x1" ends in "x1", has one x and no zero extent, so it is a column. "1x1", "0x1" and
        // "2x3x1" are rejected by the scalar, empty and single-x checks respectively.
        return ((toFilter.endsWith("x1")) && (!(pScalar(toFilter)) && (getNumOfXs(toFilter) == 1) && !pEmpty(toFilter)));
    }

    private static boolean pRow(String toFilter)
    {
        // "1x5" is a row. "1x1", "1x0" and "1x2x3" fail the scalar, empty and single-x checks
        // respectively.
        return ((toFilter.startsWith("1x"))  &&  (!(pScalar(toFilter)) && (getNumOfXs(toFilter) == 1) && !pEmpty(toFilter)));
    }

    private static boolean p2D(String toFilter)
    {
        // Two-dimensional here means a matrix with neither extent equal to 1. "3x4" passes, while
        // "1x4", "4x1", "3x4x2" and "0x4" do not.
        return (getNumOfXs(toFilter) == 1 ) && !toFilter.startsWith("1x") && !toFilter.endsWith("x1") && !pEmpty(toFilter);
    }

    private static boolean pEmpty(String toFilter)
    {
        // A zero at the start, at the end or in a middle position marks an empty array, for
        // example "0x3", "3x0" or "2x0x4".
        return toFilter.startsWith("0x") || toFilter.endsWith("x0") || toFilter.contains("x0x");
    }

    private static class LengthDimensionFilter implements IRecordFilter
    {
        private int iLength;
        private int iDimension;
    
        private LengthDimensionFilter(int length, int dimension)
        {
            // Only 1, 2 and 3 are accepted; any other value throws IllegalArgumentException at
            // construction.
            if (dimension < 1)
            {
                throw new IllegalArgumentException(Integer.toString(dimension) + " is not a legal MATLAB array dimension" +
                                                   " specification.");
            }
            if (dimension > 3)
            {
                throw new IllegalArgumentException("MATLAB array dimension specifiers supplied to this class must be" +
                                                   " < 4. " + Integer.toString(dimension) +
						   " is not an allowed value.");
            }
            this.iLength = length;
            this.iDimension = dimension;
        }
    
        public boolean accept(Object objToFilter)
        {
            boolean accept = false;
            if (objToFilter instanceof String)
            {
                String sToFilter = (String)objToFilter;
                // The number of dimensions is one more than the count of 'x' separators, so
                // "2x3x4" gives 3.
                int arrayDim = getNumOfXs(sToFilter) + 1;
                if (arrayDim == 0){
                    return false;
                }
                if (iDimension > arrayDim){ 	// e.g. looking for a length-4 vector along the third
                    return false; 		// dimension and it's only a column vector
                }
                switch (iDimension)
                {
                    case 1:
                        // Length 4 along dimension 1 matches "4x3", because the string begins with
                        // "4x".
                        accept = sToFilter.startsWith(Integer.toString(iLength) + "x");
                        break;
                    case 2:
                        // In a 2-D string the second extent is the last one, so length 4 matches
                        // "3x4" by suffix. In a 3-D string it sits between two separators, so
                        // "3x4x2" matches through "x4x".
                        if (arrayDim == 2){ 	// check for a column vector
                            accept = sToFilter.endsWith("x" + Integer.toString(iLength));
                        }
                        else { 				// check for a 3D array
                            accept = sToFilter.contains("x" + Integer.toString(iLength) +"x");
                        }
                        break;
                    case 3:
                        // The third extent is the last one in a 3-D string, so length 2 matches
                        // "3x4x2".
                        accept = sToFilter.endsWith("x" + Integer.toString(iLength));
                        break;
                    }
                }
                return accept;
        }

	public String toString()
	{
	    // Gives the class name followed by the settings, for example
	    // "...WorkspaceFilter$LengthDimensionFilter(length 4 along dimension 2)".
	    return this.getClass().getName() + "(length " + iLength +
		   " along dimension " + iDimension + ")";
	}

    }
}
