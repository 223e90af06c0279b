// Stand-in for the comparison framework's exact string comparer (com.mathworks.comparisons.difference.text), written from its callers.
package com.mathworks.comparisons.difference.text;

public class StrictStringCompare extends StringCompare {
    @Override
    public boolean equals(String firstString, String secondString) {
        return firstString.equals(secondString);
    }
}
