// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class AttributedCharacters {

    private final StringBuilder fText = new StringBuilder();
    private final java.util.List<Object[]> fRuns = new java.util.ArrayList<Object[]>();

    public void append(char[] chars, java.awt.Font font, java.awt.Color color) {
        append(chars, 0, chars.length, font, color);
    }

    public void append(char[] chars, int offset, int length, java.awt.Font font, java.awt.Color color) {
        int start = fText.length();
        fText.append(chars, offset, length);
        fRuns.add(new Object[]{start, fText.length(), font, color});
    }

    /** An iterator over the text with the font and colour of each appended run as attributes. */
    public java.text.AttributedCharacterIterator iterator() {
        String text = fText.length() == 0 ? " " : fText.toString();
        java.text.AttributedString as = new java.text.AttributedString(text);
        for (Object[] r : fRuns) {
            int s = (Integer) r[0], e = (Integer) r[1];
            if (e > s) {
                if (r[2] != null) as.addAttribute(java.awt.font.TextAttribute.FONT, r[2], s, e);
                if (r[3] != null) as.addAttribute(java.awt.font.TextAttribute.FOREGROUND, r[3], s, e);
            }
        }
        return as.getIterator();
    }
}
