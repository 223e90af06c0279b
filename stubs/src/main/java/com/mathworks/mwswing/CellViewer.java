// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

public class CellViewer {
    public static boolean shouldShow(java.awt.Rectangle visibleRect, java.awt.Rectangle cellRect, java.awt.Dimension viewerSize) { return false; }

    /** True when the painted content (paintSize) does not fit the cell as it shows, allowing a margin. */
    public static boolean shouldShow(java.awt.Rectangle visibleRect, java.awt.Rectangle cellRect, java.awt.Dimension paintSize, int margin) {
        java.awt.Rectangle shown = visibleRect.intersection(cellRect);
        return paintSize.width + margin > shown.width || paintSize.height > shown.height + margin;
    }

}
