// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Selections as intervals and as the engine's index expressions; tab-separated text as cells. */
public class SpreadsheetUtils {

    private SpreadsheetUtils() {
    }

    /** Sorted indices as intervals {first, last} (inclusive). */
    public static List<int[]> getSelectionIntervals(int[] indices) {
        List<int[]> list = new ArrayList<int[]>();
        if (indices == null || indices.length == 0)
            return list;
        int[] s = indices.clone();
        Arrays.sort(s);
        int start = s[0], prev = s[0];
        for (int i = 1; i < s.length; i++) {
            if (s[i] == prev || s[i] == prev + 1) {
                prev = s[i];
                continue;
            }
            list.add(new int[] { start, prev });
            start = prev = s[i];
        }
        list.add(new int[] { start, prev });
        return list;
    }

    /**
     * The 1-based index expression of zero-based intervals: "3", "1:4" or "[1:4,7]"; ":" when
     * they cover all of count items (a count of -1: never).
     */
    public static String getSelectionString(List intervals, int count) {
        if (count > 0 && intervals.size() == 1) {
            int[] iv = (int[]) intervals.get(0);
            if (iv[0] == 0 && iv[1] == count - 1)
                return ":";
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : intervals) {
            int[] iv = (int[]) o;
            if (sb.length() > 0)
                sb.append(',');
            sb.append(iv[0] + 1);
            if (iv[1] != iv[0])
                sb.append(':').append(iv[1] + 1);
        }
        return intervals.size() > 1 ? "[" + sb + "]" : sb.toString();
    }

    /** Lines of tab-separated text as rows of cells (strings). */
    public static Object[][] tabbedValuesToArray(String text) {
        String[] lines = text.replace("\r\n", "\n").split("\n", -1);
        int n = lines.length;
        if (n > 0 && lines[n - 1].isEmpty())
            n--;
        Object[][] rows = new Object[n][];
        for (int i = 0; i < n; i++)
            rows[i] = lines[i].split("\t", -1);
        return rows;
    }

    public static String getPasteDataMenuResource() {
        return "Paste &Excel Data";
    }
}
