// Stand-in for the platform's text component helpers (com.mathworks.mwswing.text), written from its callers.
package com.mathworks.mwswing.text;

public class TextUtils {

    /** The offsets of the start and the end (before the newline) of the line holding pos. */
    public static int[] getLineStartAndEnd(javax.swing.text.JTextComponent c, int pos) {
        javax.swing.text.Element root = c.getDocument().getDefaultRootElement();
        javax.swing.text.Element line = root.getElement(root.getElementIndex(pos));
        int end = line.getEndOffset();
        if (end > line.getStartOffset() && end - 1 < c.getDocument().getLength() + 1) end = end - 1;
        return new int[]{line.getStartOffset(), Math.min(end, c.getDocument().getLength())};
    }
}
