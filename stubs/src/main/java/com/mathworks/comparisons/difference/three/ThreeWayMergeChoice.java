// Stand-in for the comparison framework's three-way merge choice (com.mathworks.comparisons.difference.three), written from its callers.
package com.mathworks.comparisons.difference.three;

/** Which side a merge takes a difference from. */
public enum ThreeWayMergeChoice {
    TARGET
}
