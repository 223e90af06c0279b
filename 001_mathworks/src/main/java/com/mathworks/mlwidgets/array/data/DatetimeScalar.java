package com.mathworks.mlwidgets.array.data;

/**
 * DatetimeScalar objects are used to display data into spreadsheet cells.
 * We need to hold on to the String representation.
 */
public class DatetimeScalar {
    private String fStringValue;

    private boolean fQuotify = false;

    public void setQuotify(boolean quotify) {
        fQuotify = quotify;
    }

    public DatetimeScalar(String value) {
        fStringValue = value;
    }

    public String toString() {
        if (fQuotify) {
            return "'" + fStringValue + "'";
        }
        else {
            return fStringValue;
        }
    }
}
