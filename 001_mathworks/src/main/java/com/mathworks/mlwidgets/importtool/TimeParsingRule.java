package com.mathworks.mlwidgets.importtool;

/**
 * The time column of a time series: dates read in the rule's format that become the series'
 * time vector.
 */
public class TimeParsingRule extends DateParsingRule {

    public TimeParsingRule() {
        // The format stays empty until setFormat. The ID selects the resource string that toString
        // shows.
        super("");
        setID("datatypes.time");
    }

    public SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType getColumnTargetType() {
        return SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType.TIME_ARRAY;
    }

    public boolean isSupportedByTargetType(ImportClient.TargetType type) {
        // Only time series accept this rule.
        return type == ImportClient.TargetType.TIMESERIES;
    }

    /**
     * Copies only the format onto a new rule, whose constructor sets the ID again.
     */
    public Object clone() {
        TimeParsingRule rule = new TimeParsingRule();
        rule.setFormat(getFormat());
        return rule;
    }

    public String toString() {
        return ImportToolUtils.getResourceString(getID());
    }
}
