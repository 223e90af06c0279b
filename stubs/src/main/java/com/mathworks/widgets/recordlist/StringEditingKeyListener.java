// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.text.JTextComponent;

/** In a string cell editor, Shift+Enter types a line break and Ctrl+Tab a tab, as glyphs. */
public class StringEditingKeyListener extends KeyAdapter
{
    public void keyPressed(KeyEvent e)
    {
        if (!(e.getSource() instanceof JTextComponent))
            return;
        JTextComponent text = (JTextComponent) e.getSource();
        if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isShiftDown()) {
            text.replaceSelection(String.valueOf(StringClassUtils.NEWLINE_GLYPH));
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_TAB && e.isControlDown()) {
            text.replaceSelection(String.valueOf(StringClassUtils.TAB_GLYPH));
            e.consume();
        }
    }
}
