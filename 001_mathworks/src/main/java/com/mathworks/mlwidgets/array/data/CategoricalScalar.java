/*
 * Wraps one category value for a spreadsheet cell: the text is shown bare or in single quotes, and
 * the label list is stored without the undefined marker and handed back with that marker appended
 * last.
 */
package com.mathworks.mlwidgets.array.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CategoricalScalar objects are used to display data into spreadsheet cells.
 * We need to hold on to the String representation as well as to maintain the labels.
 */
public class CategoricalScalar {
    private String fStringValue;
    private String[] fLabels;

    private boolean fQuotify = false;
    /**
     * Public, mutable and shared by every instance; removal and appending both read its value at
     * the moment they run.
     */
    public static String UNDEFINED = "<undefined>";

    public static void setUndefinedString(String undefinedString) {
        UNDEFINED = undefinedString;
    }

    public void setQuotify(boolean quotify) {
        fQuotify = quotify;
    }

    public CategoricalScalar(String value, String[] labels) {
        fStringValue = value;
        if (labels != null) {
            List<String> llabels = new ArrayList<>(Arrays.asList(labels));
            // List.remove(Object) drops only the first entry equal to the marker.
            llabels.remove(UNDEFINED);
            fLabels = llabels.toArray(new String[1]);
        }
        else {
            fLabels = new String[0];
        }
    }

    public CategoricalScalar(String value) {
        this(value, null);
    }

    public String toString() {
        if (fQuotify) {
            return "'" + fStringValue + "'";
        }
        else {
            return fStringValue;
        }
    }

    public void setLabels(String[] labels) {
        if (labels != null) {
            List<String> llabels = new ArrayList<>(Arrays.asList(labels));
            llabels.remove(UNDEFINED);
            fLabels = llabels.toArray(new String[1]);
        }
        else {
            fLabels = new String[0];
        }
    }

    public String[] getLabels() {
        // Make a copy and add in "<undefined>"
        String[] varOut = Arrays.copyOf(fLabels, fLabels.length + 1);
        varOut[fLabels.length] = UNDEFINED;
        return varOut;
    }
}
