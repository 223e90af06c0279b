/*
 * Finds word boundaries for caret movement using a locale word BreakIterator run over a copy of
 * one line or paragraph after fixDelimiters. Adding the line or paragraph start turns iterator
 * indexes back into document offsets. getWordStart and getWordEnd stay in the caret's line, while
 * getPreviousWord and getNextWord walk across paragraphs through helpers that return
 * BreakIterator.DONE for "none here" and throw BadLocationException when no paragraph remains.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.text.TextUtils;

import java.text.BreakIterator;

import javax.swing.text.BadLocationException;

public class CmdWinTextUtilities {
    
    /**
     * Returns the first word boundary after pos in its line, or pos for an empty line; in "abc
     * def", index 1 gives 3, the end of "abc".
     */
    public static int getWordEnd(javax.swing.text.JTextComponent c, int pos) throws BadLocationException {
        int[] lineStartAndEnd = TextUtils.getLineStartAndEnd(c, pos);
        int start = lineStartAndEnd[0];
        int end = lineStartAndEnd[1];
        String line = c.getDocument().getText(start, end - start);
        if ((line != null) && (line.length() > 0)) {
            line = fixDelimiters(line);
            java.text.BreakIterator wordIterator = java.text.BreakIterator.getWordInstance(c.getLocale());
            wordIterator.setText(line);
            int seekPos = pos - start;
            // following() yields DONE at the last boundary, so index 7 in "abc def" is pulled back
            // to 6 and still returns 7.
            if (seekPos >= wordIterator.last()) {
                seekPos = wordIterator.last() - 1;
            }
            seekPos = wordIterator.following(seekPos);
            pos = start + seekPos;
        }
        return pos;
    }
    
    /**
     * Returns the last boundary at or before pos: following() passes pos and previous() steps back
     * one. In "abc def", index 5 gives 7 then 4, the start of "def"; index 4 also returns 4.
     */
    public static int getWordStart(javax.swing.text.JTextComponent c, int pos) throws BadLocationException {
        int[] lineStartAndEnd = TextUtils.getLineStartAndEnd(c, pos);
        int start = lineStartAndEnd[0];
        int end = lineStartAndEnd[1];
        String line = c.getDocument().getText(start, end - start);
        if ((line != null) && (line.length() > 0)) {
            line = fixDelimiters(line);
            java.text.BreakIterator wordIterator = java.text.BreakIterator.getWordInstance(c.getLocale());
            wordIterator.setText(line);
            int seekPos = pos - start;
            if (seekPos >= wordIterator.last()) {
                seekPos = wordIterator.last() - 1;
            }
            wordIterator.following(seekPos);
            seekPos = wordIterator.previous();
            pos = start + seekPos;
        }
        return pos;
    }
    
    /**
     * Same-length replacements keep iterator indexes aligned with document offsets; dots become
     * '?' and digits and underscores become 'x', so dots split words and digits and underscores
     * count as letters.
     */
    private static String fixDelimiters(String line) {
        return line.replaceAll("\\.", "?").replaceAll("[0-9]", "x").replaceAll("_", "x");
    }
    
    /**
     * Returns the start of the nearest word strictly before dest, or DONE if the paragraph has
     * none; throws if e is null or dest lies outside the paragraph.
     */
    static int getPrevWordInParagraph(javax.swing.text.JTextComponent c, javax.swing.text.Element e, int dest) throws BadLocationException {
        if (e == null) {
            throw new BadLocationException("No more words", dest);
        }
        javax.swing.text.Document doc = e.getDocument();
        int start = e.getStartOffset();
        int end = e.getEndOffset();
        if ((dest <= end) && (dest >= start)) {
            String line = doc.getText(start, end - start);
            line = fixDelimiters(line);
            java.text.BreakIterator words = java.text.BreakIterator.getWordInstance(c.getLocale());
            words.setText(line);
            // DONE means dest is at or past the last boundary, so the iterator is parked on the
            // last one for previous() to work.
            if (words.following(dest - start) == BreakIterator.DONE) {
                words.last();
            }
            int lastWordEnd;
            lastWordEnd = words.previous();
            // A boundary exactly at dest is not earlier, so step back again.
            if (lastWordEnd == dest - start) {
                lastWordEnd = words.previous();
            }
            if (lastWordEnd == BreakIterator.DONE) {
                return BreakIterator.DONE;
            }
            // Whitespace here starts a blank run, so one more step reaches the word; in "foo bar"
            // from index 4 the steps give 4, then 3 (a space), then 0.
            if (Character.isWhitespace(line.charAt(lastWordEnd))) {
                lastWordEnd = words.previous();
                if (lastWordEnd != BreakIterator.DONE) {
                    return start + lastWordEnd;
                } 
                return BreakIterator.DONE;
            } else {
                return start + lastWordEnd;
            }
        } else {
            throw new BadLocationException("No more words", dest);
        }
    }
    
    public static final int getPreviousWord(javax.swing.text.JTextComponent c, int pos) throws BadLocationException {
        int retVal;
        javax.swing.text.Element e = javax.swing.text.Utilities.getParagraphElement(c, pos);
        retVal = getPrevWordInParagraph(c,e, pos); 
        // On DONE, moves to the paragraph ending just before this one; the walk stops with the
        // helper's BadLocationException once the element is null or pos lies outside it.
        while (retVal == BreakIterator.DONE) {
            pos = (e.getStartOffset() - 1);                
            e = javax.swing.text.Utilities.getParagraphElement(c, pos);
            retVal = getPrevWordInParagraph(c,e, pos); 
        }
        return retVal;
    }
    
    public static final int getNextWord(javax.swing.text.JTextComponent c, int pos) throws BadLocationException {
        int retVal;
        javax.swing.text.Element e = javax.swing.text.Utilities.getParagraphElement(c, pos);
        retVal = getNextWordInParagraph(c,e, pos, false); 
        // Retries start at the next paragraph's start and pass true, so a word beginning exactly
        // there counts.
        while (retVal == BreakIterator.DONE) {
            pos = e.getEndOffset();
            e = javax.swing.text.Utilities.getParagraphElement(c, pos);
            retVal = getNextWordInParagraph(c,e, pos, true); 
        }
        return retVal;
    }
    
    static int getNextWordInParagraph(javax.swing.text.JTextComponent c, javax.swing.text.Element e, int dest, boolean findPrevWord) throws BadLocationException {
        
        if (e == null) {
            throw new BadLocationException("No more words", dest);
        }
        javax.swing.text.Document doc = e.getDocument();
        int start = e.getStartOffset();
        // The last paragraph can end one past getLength(), so end is clamped before getText.
        int end = Math.min(e.getEndOffset(),doc.getLength());
        if ((dest < end) && (dest >= start)) {
            String line = doc.getText(start, end - start);
            line = fixDelimiters(line);
            java.text.BreakIterator words = java.text.BreakIterator.getWordInstance(c.getLocale());
            words.setText(line);
            if (findPrevWord) {
                // first() is 0, so this holds only when dest is the paragraph start with a
                // non-blank character there.
                if (words.first() == dest - start) {
                    if (!Character.isWhitespace(line.charAt(words.first()))) {
                        return dest;
                    }
                }
            }
            int nextWordStart = words.following(dest - start);
            if (nextWordStart == BreakIterator.DONE || nextWordStart >= line.length()) {
                return BreakIterator.DONE;
            }
            
            // Whitespace means the word starts after the blank run, so next() skips it; reaching
            // the paragraph end means no word is left.
            if (Character.isWhitespace(line.charAt(nextWordStart))) {
                nextWordStart = words.next(); 
                if (nextWordStart != BreakIterator.DONE) {
                    nextWordStart += start;
                    if (nextWordStart != end) {
                        return nextWordStart;
                    }
                }
                return BreakIterator.DONE;
            } else {
                return start + nextWordStart;
            }
        } else {
            throw new BadLocationException("No more words", dest);
        }
    }
}
