// Stand-in for the comparison framework's sequence matcher (com.mathworks.comparisons.algorithms), written from its callers.
package com.mathworks.comparisons.algorithms;

import com.mathworks.comparisons.difference.text.StringCompare;
import com.mathworks.comparisons.difference.text.TextSnippet;

import java.util.Arrays;
import java.util.List;

/**
 * Pairs the items of two sequences along a longest common subsequence (items compared by their
 * text: a TextSnippet's text, else the item's string form).
 */
public class GreedyMyersMatcher<T> implements MatchingAlgorithm<T> {
    @Override
    public MatchingResult<T> match(List<T> left, List<T> right, StringCompare compare) {
        int n = left.size();
        int m = right.size();
        int[][] l = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                l[i][j] = same(left.get(i), right.get(j), compare) ? l[i + 1][j + 1] + 1 : Math.max(l[i + 1][j], l[i][j + 1]);
            }
        }
        int[] leftToRight = new int[n];
        int[] rightToLeft = new int[m];
        Arrays.fill(leftToRight, -1);
        Arrays.fill(rightToLeft, -1);
        int i = 0;
        int j = 0;
        while (i < n && j < m) {
            if (same(left.get(i), right.get(j), compare) && l[i][j] == l[i + 1][j + 1] + 1) {
                leftToRight[i] = j;
                rightToLeft[j] = i;
                i++;
                j++;
            } else if (l[i + 1][j] >= l[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        return new MatchingResult<T>(leftToRight, rightToLeft);
    }

    private static boolean same(Object a, Object b, StringCompare compare) {
        return compare.equals(text(a), text(b));
    }

    private static String text(Object item) {
        return item instanceof TextSnippet ? ((TextSnippet) item).getText() : String.valueOf(item);
    }
}
