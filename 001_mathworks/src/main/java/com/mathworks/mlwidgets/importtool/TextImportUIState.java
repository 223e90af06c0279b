/*
 * Holds the text import settings as plain fields with getters and setters, on top of the common
 * import state. No setter checks or copies its argument. A list or array passed in is kept by
 * reference, and a getter returns it by reference. A caller that changes such an object afterwards
 * therefore changes this state too.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of the text import tool that the code generation reads: the file's delimiters or
 * fixed widths, encoding and textscan format, and the selected columns with their parse rules.
 */
public class TextImportUIState extends ImportUIState {
    /**
     * Empty until set. It matters for delimited files, while fFixedWidthColumnPositions holds the
     * splitter positions used when fFixedWidth is true.
     */
    private List<String> fDelimiters = new ArrayList<String>();
    private boolean fFixedWidth;
    private List<Integer> fFixedWidthColumnPositions = new ArrayList<Integer>();
    private int fEmptyRowCount;
    /**
     * Defaults to a dot.
     */
    private String fDecimalSeparator = ".";
    /**
     * Null until a caller sets it.
     */
    private String fFileEncoding;
    private int fEncodingBOMLength;
    private boolean fUseFastPath;
    private boolean fMultipleDelimsAsOne;
    /**
     * Empty string until set, never null by default.
     */
    private String fTextscanFormat = "";
    /**
     * Empty by default, so code that reads the state before any selection sees no columns rather
     * than null.
     */
    private int[] fSelectedColumns = new int[0];
    /**
     * Empty list by default, kept separate from fSelectedColumns. Nothing here ties their lengths
     * together.
     */
    private List<ParseRule> fSelectedColumnParseRules = new ArrayList<ParseRule>();

    public List<String> getDelimiters() {
        return fDelimiters;
    }

    public void setDelimiters(List<String> delimiters) {
        fDelimiters = delimiters;
    }

    public boolean isFixedWidth() {
        return fFixedWidth;
    }

    public void setFixedWidth(boolean fixedWidth) {
        fFixedWidth = fixedWidth;
    }

    public List<Integer> getFixedWidthColumnPositions() {
        return fFixedWidthColumnPositions;
    }

    public void setFixedWidthColumnPositions(List<Integer> positions) {
        fFixedWidthColumnPositions = positions;
    }

    public int getEmptyRowCount() {
        return fEmptyRowCount;
    }

    public void setEmptyRowCount(int emptyRowCount) {
        fEmptyRowCount = emptyRowCount;
    }

    public String getDecimalSeparator() {
        return fDecimalSeparator;
    }

    public void setDecimalSeparator(String decimalSeparator) {
        fDecimalSeparator = decimalSeparator;
    }

    public String getFileEncoding() {
        return fFileEncoding;
    }

    public void setFileEncoding(String fileEncoding) {
        fFileEncoding = fileEncoding;
    }

    public int getEncodingBOMLength() {
        return fEncodingBOMLength;
    }

    public void setEncodingBOMLength(int length) {
        fEncodingBOMLength = length;
    }

    public boolean useFastPath() {
        return fUseFastPath;
    }

    public void setUseFastPath(boolean useFastPath) {
        fUseFastPath = useFastPath;
    }

    public boolean isMultipleDelimsAsOne() {
        return fMultipleDelimsAsOne;
    }

    public void setMultipleDelimsAsOne(boolean multipleDelimsAsOne) {
        fMultipleDelimsAsOne = multipleDelimsAsOne;
    }

    public String getTextscanFormat() {
        return fTextscanFormat;
    }

    public void setTextscanFormat(String textscanFormat) {
        fTextscanFormat = textscanFormat;
    }

    public int[] getSelectedColumns() {
        return fSelectedColumns;
    }

    public void setSelectedColumns(int[] selectedColumns) {
        fSelectedColumns = selectedColumns;
    }

    public List<ParseRule> getSelectedColumnParseRules() {
        return fSelectedColumnParseRules;
    }

    public void setSelectedColumnParseRules(List<ParseRule> rules) {
        fSelectedColumnParseRules = rules;
    }
}
