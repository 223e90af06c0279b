/*
 * Defines the shared behaviour of rules that convert worksheet cells, all reporting the CONVERT
 * rule type. A rule's string ID doubles as a resource key: the ID alone gives the display name and
 * target type, and the ID with "description" or "header" appended gives the other texts.
 * Subclasses supply the textscan format, decimal separator and supported targets, and the static
 * methods pick which rules to offer for each import target type.
 */
package com.mathworks.mlwidgets.importtool;

/**
* The parse rule base class used to specify a common API for all parse rules. This
* class should be inherited by all classes that implement WorksheetParseRule specifics.
*/
public abstract class ParseRule extends WorksheetRule {

    /**
     * Subclasses set this through setID, and every resource lookup below builds its key from it.
     */
    private String fID = "";

    public String getID() {
        return fID;
    }

    protected void setID(String ID) {
        fID = ID;
    }

    public WorksheetRule.RuleType getType() {
        return getRuleType();
    }

    public static WorksheetRule.RuleType getRuleType() {
        return WorksheetRule.RuleType.CONVERT;
    }

    // i18n
    public String getParseTargetType() {
        return ImportToolUtils.getResourceString(fID);
    }

    // i18n
    public String getDescription() {
        return ImportToolUtils.getResourceString(fID + "description");
    }

    // i18n
    public String toString() {
        return ImportToolUtils.getResourceString(fID);
    }

    // i18n
    public String getHeader() {
        return ImportToolUtils.getResourceString(fID + "header");
    }

    public String getName() {
        return getID();
    }

    /**
     * Two rules are equal when they share a runtime class, textscan format and decimal separator.
     * A check is skipped when this rule's own value is null, so a rule with a null format matches
     * any format of the same class.
     */
    public boolean equals(Object obj) {
        boolean value = true;

        if (this == obj) {
            return true;
        }

        if (obj == null || obj.getClass() != this.getClass()) {
            value = false;
        } else {
            if (getTextscanFormat() != null && !this.getTextscanFormat().equals(((ParseRule) obj).getTextscanFormat())) {
                value = false;
            } else if (getDecimalSeparator() != null && !this.getDecimalSeparator().equals(((ParseRule) obj).getDecimalSeparator())) {
                value = false;
            }
        }
        return value;
    }

    @Override
    public int hashCode() {
        // Mixes the ID with a flag for a comma separator. Example: ID "x" with separator ","
        // hashes to 7 + 11 * "x".hashCode() + 101, and any other separator drops the 101.
        int hash = 7;
        hash += (null == fID ? 0 : 11 * fID.hashCode());
        hash += (",".equals(getDecimalSeparator()) ? 101 : 0);
        return hash;
    }

    public abstract String getDecimalSeparator();

    public abstract void setDecimalSeparator(String separator);

    public abstract String getTextscanFormat();

    public abstract SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType getColumnTargetType();

    public abstract boolean isSupportedByTargetType(ImportClient.TargetType targetType);

    /**
     * Only MATRIX and TIMESERIES get a default, a fresh numeric rule on each call; every other
     * type yields null.
     */
    public static ParseRule getDefaultRuleForTargetType(ImportClient.TargetType targetType) {
        switch (targetType) {
            case STRINGARRAY:
                return null;
            case CELLARRAY:
                return null;
            case COLUMNVECTORS:
                return null;
            case MATRIX:
                return new NumericParsingRule();
            case DATASET:
                return null;
            case TIMESERIES:
                return new NumericParsingRule();
            case TABLE:
                return null;
            default:
                return null;
        }
    }

    /**
     * Returns groups of candidate rules, one inner array per group, with null entries kept as
     * given. For column vectors, dataset, timeseries and table, the caller's customRules array is
     * appended unchanged as the last group; unknown types yield null.
     */
    public static ParseRule[][] getColumnParsingRules(ImportClient.TargetType targetType, ParseRule[] customRules) {

        switch (targetType) {
            case STRINGARRAY:
                return new ParseRule[][]{{null}};
            case CELLARRAY:
                return new ParseRule[][]{{null}, {new NumericParsingRule()}};
            case COLUMNVECTORS:
                return new ParseRule[][]{{null}, {new NumericParsingRule()}, {new CategoricalParsingRule()}, customRules};
            case MATRIX:
                return new ParseRule[][]{{new NumericParsingRule()}};
            case DATASET:
                return new ParseRule[][]{{null}, {new NumericParsingRule()}, {new CategoricalParsingRule()}, customRules};
            case TIMESERIES:
                return new ParseRule[][]{{new NumericParsingRule()}, {new TimeParsingRule()}, customRules};
            case TABLE:
                return new ParseRule[][]{{null}, {new NumericParsingRule()}, {new CategoricalParsingRule()}, customRules};
            default:
                return null;
        }
    }
}
