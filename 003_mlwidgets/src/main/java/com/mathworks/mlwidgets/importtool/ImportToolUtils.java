/*
 * Provides static helpers for the import tool: message lookup from a lazily loaded resource
 * bundle, conversion between spreadsheet-style cell or range text and 1-based positions, and
 * MATLAB subscript text built from 0-based selection intervals. fromExcelRange parses each piece
 * through fromCell, which relies on columnStringToInt. toExcelRange builds text with
 * intToColumnString, the inverse letter mapping. toMatlabSubsref turns each interval into text
 * with toMatlabInterval and wraps rows and columns as (rows,cols).
 */
package com.mathworks.mlwidgets.importtool;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Utilities to aid those in the Import Tool infrastructure.
 *
 */
public class ImportToolUtils {

    private static final String RES = "com.mathworks.mlwidgets.importtool.resources.RES_ImportTool";
    
    /**
     * Loaded on the first getResourceString call and reused afterwards.
     */
    private static ResourceBundle sBundle = null;

    /**
     * Quick access to all the message strings in RES_ImportTool.properties.
     * 
     * @param resourceKey
     * @return resource string that maps to resourceKey in RES_ImportTool.properties
     */

    public static String getResourceString(String resourceKey) {
        if (sBundle == null) {
            sBundle = ResourceBundle.getBundle(RES);
        }
        return sBundle.getString(resourceKey);
    }

    /**
     * The argument replaces the {0} placeholder of the looked-up pattern.
     */
    public static String getResourceString(String resourceKey, String argument) {
        return MessageFormat.format(getResourceString(resourceKey), argument);
    }

    /**
     * Creates an excel style range that starts at srow, scol and ends at erow, ecol.
     * 
     * @param srow 1-based start row index
     * @param erow 1-based end row index
     * @param scol 1-based start column index
     * @param ecol 1-based end column index
     * 
     * @return the excel style range given a start row number and col number.
     */
    public static String toExcelRange(int srow, int erow, int scol, int ecol) {

        StringBuilder selRange = new StringBuilder();
        selRange.append(intToColumnString(scol)).append(Integer.toString(srow)).append(":").append(intToColumnString(ecol)).append(Integer.toString(erow));
        return selRange.toString();
    }
    
    /**
     * Returns {row, column}, both 1-based, or null unless the trimmed text is letters followed by
     * digits; "b12" gives {12, 2}. A row too large for an int makes parseInt fail, and the row is
     * then stored as Integer.MAX_VALUE.
     */
    public static int[] fromCell(String cellStr) {
    	cellStr = cellStr.trim();
    	if (!cellStr.matches("[a-zA-Z]+\\d+")) {
    		return null;
    	}
    	String colStr = cellStr.replaceAll("[\\d\\s\\W]", "").toUpperCase();
    	String rowStr = cellStr.replaceAll("[a-zA-Z\\s\\W]", "");
    	if (colStr.isEmpty() || rowStr.isEmpty()) {
    		return null;
    	} else {
    		int[] result = new int[2];
    		result[1] = columnStringToInt(colStr);
    		try {
    			result[0] = Integer.parseInt(rowStr);
    		} catch (Exception e) {
    			result[0] = Integer.MAX_VALUE;
    		}
    		return result;
    	}
    }
    
    public static List<int[]> fromExcelRange(String rangeStr) {
    	// Splits on commas and whitespace, and each valid piece yields {startRow, startCol,
    	// endRow, endCol}. "A1:B3, C5" gives {1,1,3,2} and {5,3,5,3}, and the empty piece between
    	// comma and space is skipped. Malformed pieces are dropped without failing the whole
    	// string.
    	String[] ranges = rangeStr.split("[,\\s]");
    	List<int[]> result = new ArrayList<int[]>();
    	for (String singleRangeStr : ranges) {
    		if (singleRangeStr.trim().isEmpty()) {
    			continue;
    		}
    		if (singleRangeStr.matches(".*:.*")) {
    			String[] startEnd = singleRangeStr.split(":");
    			int[] aResult = new int[4];
    			// A piece such as "A1:" splits into one part and is skipped, as is any piece whose
    			// halves do not both parse.
    			if (startEnd.length == 2 && startEnd[0].length() > 0 && startEnd[1].length() > 0) {
    				int[] start = fromCell(startEnd[0].trim());
    				int[] end = fromCell(startEnd[1].trim());
    				if (end == null || start == null) {
    					continue;
    				}
    				aResult[0] = start[0];
    				aResult[1] = start[1];
    				aResult[2] = end[0];
    				aResult[3] = end[1];
    				result.add(aResult);
    			} else {
    				continue;
    			}
    		} else {
    			int[] aResult = new int[4];
    			int[] cell = fromCell(singleRangeStr);
    			if (cell == null ) {
    				continue;
    			} else {
    				aResult[0] = cell[0];
    				aResult[1] = cell[1];
    				aResult[2] = cell[0];
    				aResult[3] = cell[1];
    				result.add(aResult);
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * Takes 1-based bounds and writes end for the last index. With max 10, 1..10 gives ":", 3..10
     * gives "3:end", 1..4 gives "1:4" and 2..5 gives "2:5", while a reversed interval gives an
     * empty string. The full span is tested first, so max 1 with 1..1 gives ":".
     */
    private static String toMatlabInterval(int start, int end, int max) {
        if (start == 1 && end == max) {
            return ":";
        } else if (start == 1) {
            if (end == start) {
                return "1";
            } else {
                return "1:"+Integer.toString(end);
            }
        } else if (end == max) {
            if (start == end)             {
                return "end";
            } else {
                return  Integer.toString(start)+":end";
            }
        } else if (start < end) {
            return  Integer.toString(start)+":"+Integer.toString(end);
        } else if (start == end) {
            return  Integer.toString(start);
        } else {
            return "";
        }
        
    }
    /**
     * Converts 0-based intervals to 1-based, and brackets the list when there is more than one
     * interval: {0,1} and {4,4} with max 10 give "[1:2,5]".
     */
    private static String toMatlabSubsref(List<int[]> intervals, int max) {
        StringBuilder result = new StringBuilder();
        if (intervals.size() == 1) {
            result.append(toMatlabInterval(intervals.get(0)[0] + 1, intervals.get(0)[1] + 1, max));
        } else {
            result.append("[");
            result.append(toMatlabInterval(intervals.get(0)[0] + 1, intervals.get(0)[1] + 1, max));
            for (int i = 1; i < intervals.size(); i++) {
                result.append(",");
                result.append(toMatlabInterval(intervals.get(i)[0] + 1, intervals.get(i)[1] + 1, max));
            }
            result.append("]");
        }
        return result.toString();
    }
    
    public static String toMatlabSubsref(List<int[]> selectedRows, List<int[]> selectedCols, int numRows, int numCols) {
        // Returns an empty string for a missing or empty list, and for a single interval that
        // covers every row and every column, since no subscript is needed then.
        if (selectedRows == null || selectedCols == null || selectedRows.isEmpty() || selectedCols.isEmpty()) {
            return "";
        } else if (selectedRows.size() == 1
                && selectedCols.size() == 1
                && selectedRows.get(0)[0] == 0
                && selectedCols.get(0)[0] == 0
                && selectedRows.get(0)[1] == numRows - 1
                && selectedCols.get(0)[1] == numCols - 1) {
                return "";
        } else {
            // Example: rows {0,9} of 10 and columns {1,2} of 5 give "(:,2:3)".
            StringBuilder result = new StringBuilder();
            result.append("(");
            result.append(toMatlabSubsref(selectedRows, numRows));
            result.append(",");
            result.append(toMatlabSubsref(selectedCols, numCols));
            result.append(")");
            return result.toString();
        }
    }
    /**
     * Get icon from resources based on filename
     * @param fileName
     * @return
     */
    static Icon getResourceIcon(String fileName) {
        return new ImageIcon(ImportToolUtils.class.getResource("/com/mathworks/mlwidgets/importtool/resources/" + fileName));
        
    }
    private static int columnStringToInt(String st) {
        // Reads the letters as base 26 with A as 1 and expects uppercase input; "AB" gives 1*26 +
        // 2 = 28.
        char[] chArr = st.toCharArray();
        int res = 0;
        for (int i = chArr.length-1; i>=0; i--) {
            int exp = chArr.length-i;
            res+= (int)( (chArr[i]-'A'+1)*Math.pow(26, exp-1));
        }
        return res;
    }
    
    /**
     * Converts on integer to its column equivalent (like in Excel)
     * @param colIndex
     * @return
     */
    public static String intToColumnString(long colIndex) {
        // Values 1 to 26 map to A to Z by adding 64. Larger values recurse on the quotient, and a
        // zero remainder means Z with the quotient reduced by one, so 28 gives "AB" and 52 gives
        // "AZ".
        StringBuilder resultBld = new StringBuilder();
        if (colIndex<=26) {
            resultBld.append(new String(new char[] {(char)(colIndex+64)}));
        } else {
            long mod = colIndex % 26;
            colIndex = colIndex/26;
            if (mod == 0) {
                resultBld.append(intToColumnString(colIndex-1)).append("Z");
            } else {
                resultBld.append((intToColumnString(colIndex))).append(new String(new char[] {(char)(mod+64)}));
            }
        }
        return resultBld.toString();
    }
    

}
