package com.mathworks.mlwidgets.array;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * Makes Tab step through date and time parts of the text, selecting each part in turn.
 */
public class DatetimeEditingKeyListener implements KeyListener {

    @Override
    public void keyTyped(KeyEvent e) {
        // nothing to do
    }

    @Override
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        switch (keyCode) {
            case KeyEvent.VK_TAB:
                // never move focus out of the text field, otherwise tab key moves user out of tabular object editing
                e.consume();
                
                JTextField field = (JTextField)e.getSource();
                String text = field.getText();
                
                // Starts from the selection end, so a part already selected by the previous Tab is
                // skipped.
                int caretPosition = field.getSelectionEnd();
                // if caret at end of text, return
                if (caretPosition == text.length() ) {
                    return;
                }

                int nextSeparatorPos = getIndexOfNextSeparator(text, caretPosition);
                // if a separator follows, move past it
                if (nextSeparatorPos < text.length()) {
                    field.setCaretPosition(nextSeparatorPos + 1);
                    
                    // set the selection start and end so the next section is selected
                    field.setSelectionStart(nextSeparatorPos + 1);
                    nextSeparatorPos = getIndexOfNextSeparator(text, nextSeparatorPos + 1);
                    field.setSelectionEnd(nextSeparatorPos);
                }
                break;
            default:
        }
    }

    /**
     * Returns the index of the first character at or after startPosition that is
     * not a letter or digit, or is a space; the text length if there is none.
     * @param text
     * @param startPosition
     * @return
     */
    private static int getIndexOfNextSeparator(String text, int startPosition) {
        int index = text.length();
        for (int i= startPosition; i < text.length(); i++) {
            char c = text.charAt(i);
            // Spaces count as separators explicitly; any other non-letter, non-digit character
            // such as '-' or ':' is also a separator.
            if ( ! Character.isLetterOrDigit(c) || Character.isSpaceChar(c)) {
                index = i;
                break;
            }
        }
        
        return index;
    }
    
    @Override
    public void keyReleased(KeyEvent e) {
        // nothing to do
    }

}
