// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

import javax.swing.JLabel;

/**
 * Shows strings that hold line breaks and tabs on one line: a line break shows as U+21B5, a tab
 * as U+2192, and back.
 */
public class StringClassUtils
{
    public static final char NEWLINE_GLYPH = '\u21b5';
    public static final char TAB_GLYPH = '\u2192';

    private StringClassUtils()
    {
    }

    /** The one-line form of a string, as the table shows it for editing. */
    public static String updateStringEscapesForEditor(String s)
    {
        if (s == null)
            return null;
        return s.replace("\r\n", "\n").replace('\n', NEWLINE_GLYPH).replace('\t', TAB_GLYPH);
    }

    public static String updateStringEscapesForEditor(Object value)
    {
        return value == null ? null : updateStringEscapesForEditor(value.toString());
    }

    public static void updateLabelForStringEscapes(String text, JLabel label)
    {
        label.setText(updateStringEscapesForEditor(text));
    }

    public static void updateLabelForStringEscapes(Object value, JLabel label, int width)
    {
        String text = updateStringEscapesForEditor(value);
        label.setText(text);
        label.setToolTipText(text != null && label.getFontMetrics(label.getFont()).stringWidth(text) > width ? text : null);
    }

    /**
     * The content of a double-quoted string literal, with each glyph turned back into the
     * character it stands for as a concatenated piece: a"b U+21B5 c becomes a" + newline + "c.
     */
    public static String getRHSWithReplacedCharacters(String content)
    {
        return content.replace(String.valueOf(NEWLINE_GLYPH), "\" + newline + \"")
                      .replace(String.valueOf(TAB_GLYPH), "\" + char(9) + \"");
    }
}
