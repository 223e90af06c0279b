package com.mathworks.mde.liveeditor.comparison;

/**
 * This String Comparison method is used in TOC comparisons to ignore new line characters
 */
public class CustomTOCStringCompare extends CustomWeakStringCompare {

    /**
     * The options are ignored.
     */
    public CustomTOCStringCompare(Object... options){
        super();
    }
    
    @Override
    public double score(final String firstString, final String secondString) {
        assert (firstString != null && secondString != null);
        // Both CR and LF are removed, so texts that differ only in line breaks score as if they
        // were identical.
        String firstStringNoLineBreaks = firstString.replaceAll("[\n\r]", "");
        String secondStringNoLineBreaks = secondString.replaceAll("[\n\r]", "");
        return super.score(firstStringNoLineBreaks, secondStringNoLineBreaks);
    }
}
