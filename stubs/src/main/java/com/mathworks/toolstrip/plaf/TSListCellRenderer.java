// Stand-in for the platform's plaf classes (com.mathworks.toolstrip.plaf), written from their callers.
package com.mathworks.toolstrip.plaf;

public class TSListCellRenderer {
    public static final int RIGHT_TEXT_GAP = 1001;
    public static final int LEFT_TEXT_GAP = 1001;
    public static final int VERTICAL_TEXT_GAP = 1002;
}
