package com.mathworks.mlwidgets.array.data;

import com.mathworks.mlwidgets.array.ValueDataSection;
import com.mathworks.util.StringUtils;

/**
 * Used to get the Cell string values from a 2 dimensional String array.
 * Each string value is quoted for cell array display ('this is data' versus this is data).
 */
public class CellStrValue extends CellArrayValue {

    private String[][] fStringVals;

    private CellStrValue( String[][] stringVals)  {
        // The parent's section array is null, so the inherited lookup must never be used; this
        // class overrides it.
        super(null);
        fStringVals = stringVals;
    }

    public static CellStrValue valueOf( String[][] value)  {
        return new CellStrValue(value);
    }

    public Object getValueAt(int row, int col) {
        // Embedded single quotes are doubled before wrapping, e.g. it's becomes 'it''s'.
        return quotify(fStringVals[row][col], true);
    }

    private static String quotify(String value, boolean quotify) {
        if (quotify) {
            return '\'' + StringUtils.quoteSingleQuotes(value) + '\'';
        } else {
            return value;
        }
    }


}
