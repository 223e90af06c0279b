package com.mathworks.mlwidgets.array.data;

import com.mathworks.mlwidgets.array.ValueDataSection;

/**
 * Used to get the Cell data values from an array of ValueDataSection objects.
 */
public class CellArrayValue {

    private final ValueDataSection[][] fValueDataSections;

    protected CellArrayValue( ValueDataSection[][] valueDataSections) {
        fValueDataSections = valueDataSections;
    }

    public static CellArrayValue valueOf( ValueDataSection[][] value)  {
        return new CellArrayValue(value);
    }

    /**
     * String and tabular sections yield their quoted top-left value; any other section is returned
     * itself for the caller to render.
     */
    public Object getValueAt(final int row, final int col) {
        Object result;
        // Throws for a null array or out-of-range indices; there is no bounds handling here.
        ValueDataSection thisSection = fValueDataSections[row][col];
        if (thisSection.isStringClass()
            || thisSection.isTabularObjectArrayValue()) {
            result = thisSection.getValueAt(0, 0, true);
        }
        else {
            // Other contents are returned as the section itself
            result = thisSection;
        }
        return result;
    }
}
