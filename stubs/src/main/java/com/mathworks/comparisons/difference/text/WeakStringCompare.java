// Stand-in for the comparison framework's similar string comparer (com.mathworks.comparisons.difference.text), written from its callers.
package com.mathworks.comparisons.difference.text;

/** Strings match when they are similar: the score is the share of characters in their longest common subsequence. */
public class WeakStringCompare extends StringCompare {
    public WeakStringCompare() { }

    @Override
    public boolean equals(String firstString, String secondString) {
        return score(firstString, secondString) >= 0.5;
    }

    public double score(String a, String b) {
        if (a.isEmpty() && b.isEmpty()) {
            return 1.0;
        }
        int[][] l = new int[a.length() + 1][b.length() + 1];
        for (int i = a.length() - 1; i >= 0; i--) {
            for (int j = b.length() - 1; j >= 0; j--) {
                l[i][j] = a.charAt(i) == b.charAt(j) ? l[i + 1][j + 1] + 1 : Math.max(l[i + 1][j], l[i][j + 1]);
            }
        }
        return 2.0 * l[0][0] / (a.length() + b.length());
    }
}
