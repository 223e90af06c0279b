// Stand-in for the platform's Swing utilities (com.mathworks.mwswing): shortens a string to a width, cutting its beginning.
package com.mathworks.mwswing;

public class SimpleStringTrimmer {
    private static final SimpleStringTrimmer BEGINNING = new SimpleStringTrimmer();
    public static SimpleStringTrimmer getSharedBeginningTrimmer() { return BEGINNING; }
    public java.lang.String shortenString(java.lang.String s, java.awt.FontMetrics fm, int width) {
        if (s == null || fm == null || fm.stringWidth(s) <= width) return s;
        String dots = "...";
        for (int i = 1; i < s.length(); i++) {
            String t = dots + s.substring(i);
            if (fm.stringWidth(t) <= width) return t;
        }
        return dots;
    }
}
