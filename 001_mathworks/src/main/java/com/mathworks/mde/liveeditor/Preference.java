/*
 * Enumerates the live editor preferences, each as an identifier string, the class of its value and
 * a default value, all read through package-private getters. Every default is a fixed literal
 * except the animation throttle, which is computed from the processor count when the enum class
 * loads.
 */
package com.mathworks.mde.liveeditor;

/**
 * <p>
 * List of all Live Code Preference identifiers and their associated metadata.
 *
 * Each enumerated instance describes one Live Code preference via a String 'name', a Class describing
 * the type of the preference value (i.e. Boolean.class), and an Object describing the
 * default preference value (i.e. true).
 *
 * An example Preference for whose state is a boolean with a default value of true:
 * <br/>
 * DATATIPS("DataTips", Boolean.class, true)
 * <br/>
 * An example Preference for whose state is a double with a default value of -1.0:
 * <br/>
 * HORIZONTAL_WIDTH("HorizontalWidth", Double.class, -1.0)
 *
 */
public enum Preference {
    /**
     * Each Boolean default is an autoboxed literal, so its runtime class matches the declared
     * value class.
     */
    DATATIPS("DataTips", Boolean.class,
            true),
    AUTOMATIC_CODING("AutomaticCoding", Boolean.class,
            true),
    AUTOMATIC_CODING_CURLY_PARENTHESES("AutomaticCodingCurlyParentheses", Boolean.class,
            true),
    AUTOMATIC_CODING_DOUBLE_QUOTES("AutomaticCodingDoubleQuotes", Boolean.class,
            true),
    AUTOMATIC_CODING_ROUND_PARENTHESES("AutomaticCodingRoundParentheses", Boolean.class,
            true),
    AUTOMATIC_CODING_SINGLE_QUOTES("AutomaticCodingSingleQuotes", Boolean.class,
            true),
    AUTOMATIC_CODING_SPLIT_COMMENT("AutomaticCodingSplitComment", Boolean.class,
            true),
    AUTOMATIC_CODING_SPLIT_DOUBLE_QUOTE_STRING("AutomaticCodingSplitDoubleQuoteString", Boolean.class,
            true),
    AUTOMATIC_CODING_SPLIT_SINGLE_QUOTE_STRING("AutomaticCodingSplitSingleQuoteString", Boolean.class,
            true),
    AUTOMATIC_CODING_SPLIT_PARENTHESES("AutomaticCodingSplitParentheses", Boolean.class,
            true),
    AUTOMATIC_CODING_SQUARE_PARENTHESES("AutomaticCodingSquareParentheses", Boolean.class,
            true),
    AUTOMATIC_CODING_COMPLETE_CONTROL_FLOWS("AutomaticCodingCompleteControlFlows", Boolean.class,
            true),
    AUTOMATIC_CODING_COMPLETE_DEFINITIONS("AutomaticCodingCompleteDefinitions", Boolean.class,
            true),
    SMART_FORMATTING("SmartFormatting", Boolean.class,
            true),
    SMART_FORMATTING_EQUATION("SmartFormattingEquation", Boolean.class,
            true),
    SMART_FORMATTING_HYPERLINK_AUTOMATIC("SmartFormattingHyperlink", Boolean.class,
            true),
    SMART_FORMATTING_HYPERLINK_URLTAG("SmartFormattingHyperlinkUrltag", Boolean.class,
            true),
    SMART_FORMATTING_HYPERLINK_LABELURL("SmartFormattingHyperlinkLabelurl", Boolean.class,
            true),
    SMART_FORMATTING_SYMBOL_TRADEMARKCOPYRIGHT("SmartFormattingSymbolTrademarkCopyright", Boolean.class,
            true),
    SMART_FORMATTING_ITALICBOLDSTAR("SmartFormattingItalicBoldStar", Boolean.class,
            true),
    SMART_FORMATTING_ITALICBOLDUNDERSCORE("SmartFormattingItalicBoldUnderscore", Boolean.class,
            true),
    SMART_FORMATTING_MONOSPACE("SmartFormattingMonospace", Boolean.class,
            true),
    SMART_FORMATTING_TITLE("SmartFormattingTitle", Boolean.class,
            true),
    SMART_FORMATTING_HEADING("SmartFormattingHeading", Boolean.class,
            true),
    SMART_FORMATTING_BULLETEDLIST("SmartFormattingBulletedlist", Boolean.class,
            true),
    SMART_FORMATTING_NUMBEREDLIST("SmartFormattingNumberedlist", Boolean.class,
            true),
    SMART_FORMATTING_SECTIONBREAK_SEPARATOR("SmartFormattingSectionBreakSeparator", Boolean.class,
            true),
    SMART_FORMATTING_SECTIONBREAK_HEADING("SmartFormattingSectionBreakHeading", Boolean.class,
            true),
    /**
     * This runs once at class initialization: with 4 available processors the default is true,
     * with 8 it is false, and it does not follow later changes in the count.
     */
    EMBEDDEDOUTPUTS_ANIMATION_THROTTLE("EmbeddedOutputsThrottleFrameRate", Boolean.class,
            Runtime.getRuntime().availableProcessors() <= 4),
    /**
     * This is the only default given as a literal false.
     */
    SMOOTH_SCROLLING("SmoothScrolling", Boolean.class,
            false),
    DEBUGGING_STEP_IN_ENABLED("EnableInlineStepInButtons", Boolean.class,
            true),
    DEBUGGING_STEP_IN_USER_ONLY("StepIntoUserFunctionsOnly", Boolean.class,
            true),
    SHOW_AUTOMATICALLY("ShowAutomatically", Boolean.class,
            true),
    SHOW_ON_TAB("ShowOnTab", Boolean.class,
            true),
    ACCEPT_ON_RIGHT_ARROW("AcceptOnRightArrow", Boolean.class,
            true),
    /**
     * The default is written as -1.0 so it boxes to Double and matches Double.class; a bare -1
     * would box to Integer instead.
     */
    HORIZONTAL_WIDTH("HorizontalWidth", Double.class,
            -1.0),
    VERTICAL_HEIGHT("VerticalHeight", Double.class,
            -1.0);

    /**
     * The identifier string is independent of the constant name, so renaming a constant leaves
     * getName unchanged. For example, SMART_FORMATTING_HYPERLINK_AUTOMATIC carries
     * SmartFormattingHyperlink.
     */
    private final String fName;
    /**
     * Every constant passes a Class literal here, but the field is typed as Object.
     */
    private final Object fValueClass;
    private final Object fDefaultValue;

    /**
     * Values are stored exactly as given, with no check that the default is an instance of the
     * value class.
     */
    Preference(String name, Object valueClass, Object defaultValue) {
        this.fName = name;
        this.fValueClass = valueClass;
        this.fDefaultValue = defaultValue;
    }

    /**
     * Like the other two getters, this is package-private, so only code in this package can read
     * preference metadata.
     */
    String getName() {
        return fName;
    }

    Object getValueClass() {
        return fValueClass;
    }

    Object getDefaultValue() {
        return fDefaultValue;
    }
}
