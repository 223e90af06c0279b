package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.difference.text.WeakStringCompare;

/**
 * This is a modified version of String Compare to change the criteria for the definition of
 * equality.
 * Used in TOC comparison to remove newline characters.
 */
public class CustomWeakStringCompare extends WeakStringCompare {

    /**
     * The options are ignored.
     */
    public CustomWeakStringCompare(Object... options){
        super();
    }
    
    @Override
    public boolean equals(final String firstString, final String secondString) {
        assert (firstString != null && secondString != null);
        // Strings count as equal when their score is at least 0.5, so partial matches also pass;
        // subclasses change the result by overriding score.
        return score(firstString, secondString) >= 0.5;
    }
}
