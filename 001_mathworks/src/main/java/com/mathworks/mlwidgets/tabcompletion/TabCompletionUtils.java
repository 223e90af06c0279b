/*
 * Decides whether a tab press should start completion: there must be no selection, and the caret
 * must sit at the end of a word as found by the NetBeans editor utilities. The word before the
 * caret qualifies when it starts with a letter and ends in a letter, digit or underscore. It also
 * qualifies when it is a lone period, or when it ends in a quote or colon while the current line
 * has an open string up to the caret.
 */
package com.mathworks.mlwidgets.tabcompletion;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

public class TabCompletionUtils {

    private static final /*@NotNull*/ char SINGLE_QUOTE = '\'';
    private static final /*@NotNull*/ char DOUBLE_QUOTE = '\"';
    private static final /*@NotNull*/ char UNDERSCORE = '_';
    private static final /*@NotNull*/ char COLON = ':';
    private static final /*@NotNull*/ String PERIOD = ".";

    public static boolean shouldInvokeTabCompletion(/*@NotNull*/ JTextComponent component) {
        return isAtEndOfWord(component) && noSelection(component);
    }

    private static boolean isAtEndOfWord(/*@NotNull*/ JTextComponent component) {
        boolean startEndCoincide = false;

        try {
            int caretOffset = component.getCaretPosition();
            int startOffset = Utilities.getWordStart(component, caretOffset);
            int endOffset;

            if ((startOffset != -1) && (caretOffset > 0)) {

                // Looked up from caretOffset - 1; the caretOffset > 0 test above keeps this from
                // going negative.
                endOffset = Utilities.getWordEnd(component, caretOffset - 1);

                // Utilities.getWordEnd will return the beginning of the next word if the current word is punctuation
                // (e.g. a|.| instead of a.|), breaking tab completion because the caret offset won't match the end
                // Try to back off to what we want it to be
                while (endOffset > caretOffset && !Character.isLetterOrDigit(component.getDocument().
                        getText(endOffset - 1, 1).charAt(0)))
                    endOffset--;

                String selectedWord = component.getDocument().getText(startOffset, caretOffset - startOffset);

                // The bounds count only when the word ends exactly at the caret. For example,
                // foo_bar with the caret after r qualifies, while a word starting with a digit
                // such as 2x does not unless the quote rule applies.
                if ((caretOffset == endOffset) && (selectedWord.length() > 0)) {
                    char lastChar = selectedWord.charAt(selectedWord.length() - 1);
                    startEndCoincide = ((Character.isLetter(selectedWord.charAt(0)) && (Character.isLetterOrDigit(lastChar) || lastChar == UNDERSCORE))
                            || selectedWord.equals(PERIOD)
                            || ((lastChar == SINGLE_QUOTE || lastChar == COLON || lastChar == DOUBLE_QUOTE) &&
                            isUnterminatedString(component.getDocument(), caretOffset)));
                }


            }
        } catch (BadLocationException ble) {
            // With assertions enabled, a bad offset fails loudly; otherwise the method reports
            // false.
            assert (false) : "BadLocationException: " + ble;
            startEndCoincide = false;
        }
        return startEndCoincide;
    }

    private static boolean isUnterminatedString(/*@NotNull*/ Document doc,
                                                int caretOffset) throws BadLocationException {
        boolean openSingleString = false;
        boolean openDoubleString = false;
        // The cast requires the component's document to be a NetBeans BaseDocument. Only the
        // current line up to the caret is scanned.
        int lineStart = Utilities.getRowStart((BaseDocument) doc, caretOffset);
        String line = doc.getText(lineStart, caretOffset - lineStart);
        // Each quote toggles its own flag, so doubled quotes cancel out: the line x = 'it''s has
        // three single quotes and leaves a string open, while 'ab' has two and leaves none.
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == SINGLE_QUOTE) {
                openSingleString = !openSingleString;
            }
            if (line.charAt(i) == DOUBLE_QUOTE) {
                openDoubleString = !openDoubleString;
            }
        }
        return (openSingleString || openDoubleString);
    }

    private static boolean noSelection(/*@NotNull*/ JTextComponent component) {
        return component.getSelectionStart() == component.getSelectionEnd();
    }
}
