package com.mathworks.mlwidgets.array.data;

/**
 * Used to get the char data value from a 2 dimensional char array.
 * A whole row of the char array is returned as a string.
 */
public class CharArrayValue {

    private final char[][] fCharArray;

    protected CharArrayValue( char[][] value) {
        fCharArray = value;
    }

    public static CharArrayValue valueOf( char[][] value)  {
        return new CharArrayValue(value);
    }

    /**
     * The column is ignored; the whole row is returned as one string, and a null array gives ""
     * for any cell.
     */
    public Object getValueAt(final int row, final int col) {
        String result;
        if (fCharArray == null) {
            result = "";
        }
        else {
            result = new String(fCharArray[row]);
        }
        return result;
    }
}
