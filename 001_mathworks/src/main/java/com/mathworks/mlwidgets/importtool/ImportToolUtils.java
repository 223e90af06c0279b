package com.mathworks.mlwidgets.importtool;

import com.mathworks.util.ResolutionUtils;

import java.awt.Image;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 *     Utilities for import tools
 * 
 */
public class ImportToolUtils {

    // Define the resource file location
    private static final String RES = "com.mathworks.mlwidgets.importtool.resources.RES_ImportTool";

    /**
     * Loaded lazily on first use and then reused.
     */
    private static ResourceBundle sBundle = null;

    /**
     * Builds a text string from the resource file.
     * 
     * @param componentKey
     *            <tt>String</tt> containing key to the RES file entry.
     * @return <tt>String</tt> containing value of resource entry.
     */
    public static String getResourceString(String componentKey) {
        if (sBundle == null) {
            sBundle = ResourceBundle.getBundle(RES);
        }
        return sBundle.getString(componentKey);
    }

    /**
     * Builds a text string from the resource file, with single string argument.
     * 
     * @param componentKey
     *            <tt>String</tt> containing key to the RES file entry.
     * @param value
     *            single string argument to add.
     * @return <tt>String</tt> containing value of resource entry.
     */
    public static String getResourceString(String componentKey, String value) {
        return MessageFormat.format(getResourceString(componentKey), value);
    }

    /**
     * Converts the row and column boundaries into an Excel cell range.
     * 
     * @param minRow
     *            minimum row
     * @param maxRow
     *            maximum row
     * @param minCol
     *            minimum column
     * @param maxCol
     *            maximum column
     * @return Excel Cell Range
     */
    public static String toExcelRange(int minRow, int maxRow, int minCol, int maxCol) {
        StringBuilder result = new StringBuilder();
        result.append(intToColumnString(minCol));
        result.append(Integer.toString(minRow));
        result.append(":");
        result.append(intToColumnString(maxCol));
        result.append(Integer.toString(maxRow));
        return result.toString();
    }

    /**
     * Converts a cell string such as "A1" into an int array. First element of the array will contain the row number
     * and the second one the column index. If the row number does not fit in an int, then it will return
     * Integer.MAX_VALUE in the row.
     */
    public static int[] fromCell(String cellstr) {
        cellstr = cellstr.trim();
        // Accepts only letters followed by digits, such as "AB12"; anything else returns null.
        if (!cellstr.matches("[a-zA-Z]+\\d+")) {
            return null;
        }
        String sx = cellstr.replaceAll("[\\d\\s\\W]", "").toUpperCase();
        String sy = cellstr.replaceAll("[a-zA-Z\\s\\W]", "");
        if (sx.isEmpty() || sy.isEmpty()) {
            return null;
        }
        int[] res = new int[2];
        res[1] = columnStringToInt(sx);
        try {
            // Digits too long for an int give Integer.MAX_VALUE rather than failing.
            res[0] = Integer.parseInt(sy);
        } catch (Exception e) {
            res[0] = Integer.MAX_VALUE;
        }
        return res;
    }

    /**
     * Converts a list of Range string into list containing its start/end row and columns. For example "A1:B5,C6:E10"
     * will be converted in to a input list containing {[1,1,5,2],[6,3,10,5]}. Each row represents the starting row and
     * column, and ending row and column for each of the ranges.
     * 
     * @param range
     *            String containing cell range.
     * @return Input ranges is converted into a list containing start/end row and columns
     */
    public static List<int[]> fromExcelRange(final String range) {
        // Splits on commas and whitespace. Bad cells or bad ranges are skipped quietly; a single
        // cell becomes a range whose start and end are the same cell.
        String[] elems = range.split("[,\\s]");
        List<int[]> result = new ArrayList<int[]>();
        for (String elem : elems) {
            if (!elem.trim().isEmpty()) {
                if (elem.matches(".*:.*")) {
                    String[] rangeArray = elem.split(":");
                    int[] indices = new int[4];
                    if (rangeArray.length == 2 && rangeArray[0].length() > 0 && rangeArray[1].length() > 0) {
                        int[] start = fromCell(rangeArray[0].trim());
                        int[] end = fromCell(rangeArray[1].trim());
                        // if start and end cell are valid than they are added to result list.
                        // otherwise the whole range is ignored
                        if (end != null && start != null) {
                            indices[0] = start[0];
                            indices[1] = start[1];
                            indices[2] = end[0];
                            indices[3] = end[1];
                            result.add(indices);
                        }
                    }
                } else {
                    int[] indices = new int[4];
                    int[] start = fromCell(elem);
                    // if the cell is valid it is added to result list.
                    // otherwise it is ignored
                    if (start != null) {
                        indices[0] = start[0];
                        indices[1] = start[1];
                        indices[2] = start[0];
                        indices[3] = start[1];
                        result.add(indices);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Converts the indices into matlab interval. For instance [1], 1 will be converted into 1. For [1,3], 1:3 will be
     * the result.
     * 
     * @param min
     *            minimum row or column
     * @param max
     *            maximum row or column
     * @param maxSize
     *            maximum number of rows or columns
     * @return minimum and maximum index as Matlab interval
     */
    private static String toMatlabInterval(int min, int max, int maxSize) {
        String result = "";

        // Determine result by start and stop - 1 indexing
        if (min == 1 && max == maxSize) {
            result = ":";
        } else if (min == 1) {
            if (max == min) {
                result = "1";
            } else {
                result = "1:" + Integer.toString(max);
            }
        } else if (max == maxSize) {
            // Determine result by start and stop - end indexing
            if (min == max) {
                result = "end";
            } else {
                result = Integer.toString(min) + ":end";
            }
        } else if (min < max) {
            // Now do the same things for min and max which are
            // not equal to 1 and count.
            result = Integer.toString(min) + ":" + Integer.toString(max);
        } else if (min == max) {
            result = Integer.toString(min);
        }

        return result;
    }

    /**
     * Converts the zero based rows or columns boundaries into an equivalent Matlab subsref.
     * 
     * @param indices
     *            row or columns boundaries
     * @param maxSize
     *            maximum rows or columns available
     * @return String containing Matlab sub references.
     */
    private static String toMatlabSubsref(List<int[]> indices, int maxSize) {
        StringBuilder result = new StringBuilder();

        // Only one interval so no need for brackets
        if (indices.size() == 1) {
            // Indices are zero based, so 1 is added before building each interval.
            result.append(toMatlabInterval(indices.get(0)[0] + 1, indices.get(0)[1] + 1, maxSize));
        } else {
            // More than one so need to print the brackets and respect the order.
            result.append("[");

            // First element
            result.append(toMatlabInterval(indices.get(0)[0] + 1, indices.get(0)[1] + 1, maxSize));

            for (int i = 1; i < indices.size(); i++) {
                result.append(",");
                result.append(toMatlabInterval(indices.get(i)[0] + 1, indices.get(i)[1] + 1, maxSize));
            }

            result.append("]");
        }

        return result.toString();
    }

    /**
     * Converts the row and column boundaries list into matlab subsref. This covers the case of discrete selection
     * ranges.
     * 
     * @param rowIndices
     *            list containing row boundaries.
     * @param colIndices
     *            list containing col boundaries.
     * @param rowsCount
     *            total numbers of rows
     * @param colsCount
     *            total number of columns
     * @return string containing equivalent Matlab subsref
     */
    public static String toMatlabSubsref(List<int[]> rowIndices, List<int[]> colIndices, int rowsCount, int colsCount) {
        if (rowIndices != null && colIndices != null && !rowIndices.isEmpty() && !colIndices.isEmpty()) {
            // A single interval covering every row and every column means the whole data, which
            // needs no subscript, so "" is returned.
            if (rowIndices.size() == 1 && colIndices.size() == 1 && rowIndices.get(0)[0] == 0
                    && colIndices.get(0)[0] == 0 && rowIndices.get(0)[1] == rowsCount - 1
                    && colIndices.get(0)[1] == colsCount - 1) {
                // No range selection
                return "";
            } else {
                // For example, rows [0,4] and columns [1,1] out of 10 by 5 give "(1:5,2)".
                return "(" + toMatlabSubsref(rowIndices, rowsCount) + "," + toMatlabSubsref(colIndices, colsCount) + ")";
            }
        } else {
            return "";
        }
    }

    /**
     * set scaleable icons
     * 
     * @param resourcePath
     *            the icon path
     * @return the scaled icon
     */
    static Icon getResourceIcon(String resourcePath) {
        ImageIcon icon = new ImageIcon(
                ImportToolUtils.class.getResource("/com/mathworks/mlwidgets/importtool/resources/" + resourcePath));
        Image img = icon.getImage();
        // The icon is scaled to the display resolution so it matches the scaled table.
        Image scaledImg = img.getScaledInstance(ResolutionUtils.scaleSize(icon.getIconWidth()),
                ResolutionUtils.scaleSize(icon.getIconHeight()), Image.SCALE_SMOOTH);
        return new ImageIcon(scaledImg);

    }

    /**
     * Base 26 with A=1 and no zero digit: "AB" is 1*26 + 2 = 28. Expects upper case letters only.
     */
    private static int columnStringToInt(final String s) {
        char[] chars = s.toCharArray();
        int ret = 0;
        int idx = chars.length - 1;
        while (idx >= 0) {
            int powidx = chars.length - idx;
            int multiplier = chars[idx] - 64;
            ret = ret + (int) (multiplier * Math.pow(26, powidx - 1));
            idx--;
        }
        return ret;
    }

    public static String intToColumnString(long num) {
        StringBuilder columnStr = new StringBuilder();

        // A number from 1 to 26 maps directly to the letters A to Z.
        if (num <= 26) {
            char[] tmpStr = new char[1];
            tmpStr[0] = (char) (num + 64);
            columnStr.append(new String(tmpStr));
        } else {
            long modnum = num % 26;
            long divnum = num / 26;
            // There is no zero digit, so a multiple of 26 ends in Z with one taken from the higher
            // part: 52 is 26*2, giving "AZ".
            if (modnum == 0) {
                columnStr.append(intToColumnString(divnum - 1));
                columnStr.append("Z");
            } else {
                columnStr.append(intToColumnString(divnum));
                char[] tmpStr = new char[1];
                tmpStr[0] = (char) (modnum + 64);
                columnStr.append(new String(tmpStr));
            }
        }
        return columnStr.toString();
    }

}
