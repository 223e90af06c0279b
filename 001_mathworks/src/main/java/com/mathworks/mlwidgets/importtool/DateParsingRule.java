package com.mathworks.mlwidgets.importtool;

import java.util.List;

/**
 * Columns that use this rule are read as datetimes in the rule's format (e.g. "yyyy-MM-dd"),
 * with textscan's %{format}D.
 */
public class DateParsingRule extends ParseRule {

    private String fFormat;
    private String fDatetimeLocale;

    public DateParsingRule() {
        // The empty format gives the textscan format "%{}D".
        this("");
    }

    public DateParsingRule(String format) {
        super();
        fFormat = format;
        setID("datatypes.datetime");
    }

    public String getFormat() {
        return fFormat;
    }

    public void setFormat(String format) {
        fFormat = format;
    }

    /**
     * The locale the dates are written in, e.g. "en_US"; null for the default.
     */
    public String getDatetimeLocale() {
        return fDatetimeLocale;
    }

    public void setDatetimeLocale(String locale) {
        fDatetimeLocale = locale;
    }

    /**
     * Dates take no decimal separator: always null, and setting one is ignored.
     */
    public String getDecimalSeparator() {
        return null;
    }

    public void setDecimalSeparator(String separator) {
        // dates have no decimal separator
    }

    public String getTextscanFormat() {
        // Format "yyyy-MM-dd" gives "%{yyyy-MM-dd}D".
        return "%{" + fFormat + "}D";
    }

    public SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType getColumnTargetType() {
        return SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType.DATETIME_ARRAY;
    }

    public boolean isSupportedByTargetType(ImportClient.TargetType type) {
        // Accepts every target type except matrix and string array.
        return type != ImportClient.TargetType.MATRIX
                && type != ImportClient.TargetType.STRINGARRAY;
    }

    public String getApplyFcn() {
        return "internal.matlab.importtool.TextFileImporter.parseDatetimeFcn";
    }

    public String getStringApplyFcn() {
        return "internal.matlab.importtool.TextFileImporter.parseDatetimeFcnStrings";
    }

    public String getSummaryComment() {
        return "";
    }

    public boolean codeGenUsesDates() {
        return true;
    }

    /**
     * Generates no code; the format returned by getTextscanFormat has textscan read the dates.
     */
    public void generateMatlabCode(List<WorksheetRule> importRules, GeneratedCode generatedCode) {
    }

    public boolean equals(Object obj) {
        // Only the format is compared beyond super. The datetime locale is not, so rules differing
        // only in locale are equal.
        return super.equals(obj) && (fFormat == null ? ((DateParsingRule) obj).fFormat == null
                : fFormat.equals(((DateParsingRule) obj).fFormat));
    }

    public int hashCode() {
        // Uses the same fields as equals, so equal rules hash alike.
        return super.hashCode() + (fFormat == null ? 0 : fFormat.hashCode());
    }

    public Object clone() {
        // Builds a new rule rather than calling super.clone(); only the format and locale are
        // carried over.
        DateParsingRule rule = new DateParsingRule(fFormat);
        rule.setDatetimeLocale(fDatetimeLocale);
        return rule;
    }

    public String toString() {
        return fFormat;
    }
}
