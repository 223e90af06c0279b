// Stand-in for the comparison framework's string comparer (com.mathworks.comparisons.difference.text), written from its callers.
package com.mathworks.comparisons.difference.text;

/** Decides whether two strings count as the same item in a match. */
public abstract class StringCompare {
    public abstract boolean equals(String firstString, String secondString);
}
