// Stand-in for the platform's toolstrip look (com.mathworks.toolstrip.plaf): sizes in pixels.
package com.mathworks.toolstrip.plaf;

/**
 * Fixed pixel sizes: get returns the constructor's number unchanged.
 */
public class ToolstripSize {
    public static final ToolstripSize VERTICAL_BUTTON_TEXT_HORIZONTAL_MARGIN = new ToolstripSize(4);
    public static final ToolstripSize CONTROL_CONTENT_HEIGHT = new ToolstripSize(20);
    public static final ToolstripSize LIST_HEADER_HORIZONTAL_GAP = new ToolstripSize(6);
    public static final ToolstripSize LIST_HEADER_VERTICAL_GAP = new ToolstripSize(3);

    private final int fSize;
    public ToolstripSize(int size) { fSize = size; }
    public int get() { return fSize; }
}
