// Stand-in for the platform's plaf classes (com.mathworks.toolstrip.plaf), written from their callers.
package com.mathworks.toolstrip.plaf;

/** The gaps, in pixels, around the text of a toolstrip list item. */
public class TSListCellRenderer {
    public static final int RIGHT_TEXT_GAP = 6;
    public static final int LEFT_TEXT_GAP = 6;
    public static final int VERTICAL_TEXT_GAP = 2;
}
