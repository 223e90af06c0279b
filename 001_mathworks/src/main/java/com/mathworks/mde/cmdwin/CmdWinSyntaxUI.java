/*
 * Paints command window text with per-token colors, bold runs and link underlines. create picks a
 * wrapped or unwrapped view for a text area. Each view's drawLine stores the current line
 * element's start offset and attributes in static fields; the overridden drawUnselectedText, which
 * the base drawLine calls, reads the token arrays from those attributes, shifts them to document
 * offsets and draws each run through drawColoredTextSegment. getColorFromPrefs turns color
 * preference names into colors. Text is token-colored only while drawLine is running, because
 * drawLine clears the attributes afterward.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.services.ColorPrefs;
import com.mathworks.util.Log;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.WrappedPlainView;

public class CmdWinSyntaxUI extends BasicTextAreaUI
{
    @Override
    public View create(Element element)
    {
        // Any component that is not a JTextArea gets null, so no view is built for it. For a text
        // area, the line-wrap flag picks the view, and the word-wrap flag is passed on so wrapped
        // lines break at word boundaries when it is set.
        JTextComponent component = getComponent();
        if (component instanceof JTextArea)
        {
            JTextArea textarea = (JTextArea)component;
            if (textarea.getLineWrap())
            {
                return new SyntaxWrappedPlainView(element, textarea.getWrapStyleWord());
            }
            else
            {
                return new SyntaxPlainView(element);
            }
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Unwrapped view: each line element is one painted line, so drawLine gets the element index
     * directly.
     */
    private static class SyntaxPlainView extends PlainView
    {
        private SyntaxPlainView(Element element)
        {
            super(element);
        }

        @Override
        public void paint(Graphics graphics, Shape shape)
        {
            // True Antialiasing for Strings.
            Map desktopHints =
                    (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");

            // When the toolkit reports no desktop font hints, the graphics keeps its own; the cast
            // expects a Graphics2D.
            if (desktopHints != null)
            {
                ((Graphics2D) graphics).addRenderingHints(desktopHints);
            }

            super.paint(graphics, shape);
        }

        @Override
        protected int drawUnselectedText(Graphics graphics, int x, int y, int p0, int p1) throws BadLocationException
        {
            // p0 and p1 are the document offsets of the run, and the result is the x after it;
            // with no stored attributes, as when called outside drawLine, the run is drawn
            // plainly.
            if (sAttributes == null)
            {
                return super.drawUnselectedText(graphics, x, y, p0, p1);
            }
            Object[] tokens;
            if ((tokens = (Object[]) sAttributes.getAttribute("SyntaxTokens")) != null)
            {

                int indexOfLastStartOffset;
                int indexOfStartOffset;

                int tempStartPoint = x;

                // The attribute holds two index-aligned arrays: line-relative token start offsets
                // and color preference names. The offsets are copied before being shifted by the
                // line start, so the arrays held in the element's attributes stay line-relative.
                int[] startOffsets = new int[((int[]) tokens[0]).length]; 
                System.arraycopy(((int[]) tokens[0]), 0, startOffsets, 0, ((int[]) tokens[0]).length);
                String[] startOffsetColors = (String[]) tokens[1];

                for (int i = 0; i < startOffsets.length; i++)
                {
                    startOffsets[i] = startOffsets[i] + sLineStart;
                }
                
                // The link and bold arrays are index-aligned with the tokens; -1 marks a token
                // that is not a link or not bold, and it is left unshifted so the marker survives.
                int[] linkStartTokens = (int[]) sAttributes.getAttribute("LinkStartTokens");
                int[] linkStartStartOffsets = null;
                if (linkStartTokens != null)
                {
                    linkStartStartOffsets = new int[linkStartTokens.length]; 
                    System.arraycopy(linkStartTokens, 0, linkStartStartOffsets, 0, linkStartTokens.length);
                    for (int i = 0; i < linkStartStartOffsets.length; ++i)
                    {
                        if (linkStartStartOffsets[i] != -1)
                            linkStartStartOffsets[i] = linkStartStartOffsets[i] + sLineStart;
                    }
                }
                
                int[] boldStartTokens = (int[]) sAttributes.getAttribute("BoldStartTokens");
                int[] boldStartStartOffsets = null;
                if (boldStartTokens != null)
                {
                    boldStartStartOffsets = new int[boldStartTokens.length];
                    System.arraycopy(boldStartTokens, 0, boldStartStartOffsets, 0, boldStartTokens.length);
                    for (int i = 0; i < boldStartStartOffsets.length; ++i)
                    {
                        if (boldStartStartOffsets[i] != -1)
                            boldStartStartOffsets[i] = boldStartStartOffsets[i] + sLineStart;
                    }
                }

                // Find out which index contains the start word.
                indexOfStartOffset = -1;
                // Find the first token starting at or after p0, and the last one before it.
                // Example: offsets 0, 4, 9 on a line starting at 100 become 100, 104, 109; with p0
                // = 106 the first is index 2 and the last is index 1.
                indexOfLastStartOffset = -1;
                for (int i = 0; i < startOffsets.length; i++)
                {
                    if (startOffsets[i] >= p0)
                    {
                        indexOfStartOffset = i;
                        break;
                    }
                    indexOfLastStartOffset = i;

                }


                // No token starts at or after p0. With no tokens at all the run is plain;
                // otherwise it lies inside the last token and takes its color, as with p0 = 110,
                // p1 = 115, which is drawn whole in token 2's color.
                if (indexOfStartOffset == -1)
                {
                    if (indexOfLastStartOffset == -1)
                    {
                        return super.drawUnselectedText(graphics, x, y, p0, p1);
                    }
                    else
                    {
                        return drawColoredTextSegment(getColorFromPrefs(startOffsetColors[indexOfLastStartOffset]), graphics, x, y, p0, p1, linkStartStartOffsets, boldStartStartOffsets, indexOfLastStartOffset);
                    }
                }

                // draw the stuff before indexOfStartOffset. Draw with the color of the
                // preceding token
                if (p0 < startOffsets[indexOfStartOffset])
                {
                    // The gap from p0 to the first token belongs to the preceding token and is
                    // clipped at p1 when that token starts beyond the run. With p0 = 106 and p1 =
                    // 107, 106 to 107 is drawn in token 1's color, and the loop then draws nothing
                    // because 109 is not below 107.
                    if (indexOfStartOffset > 0)
                    {
                        if (startOffsets[indexOfStartOffset] > p1)
                        {
                            tempStartPoint = drawColoredTextSegment(getColorFromPrefs(startOffsetColors[indexOfStartOffset - 1]), graphics, x, y, p0, p1, linkStartStartOffsets, boldStartStartOffsets, indexOfStartOffset - 1);
                        }
                        else
                        {
                            tempStartPoint = drawColoredTextSegment(getColorFromPrefs(startOffsetColors[indexOfStartOffset - 1]), graphics, x, y, p0, startOffsets[indexOfStartOffset], linkStartStartOffsets, boldStartStartOffsets, indexOfStartOffset - 1);
                        }
                    }
                    else
                    {
                        // Text before the very first token has no color entry, so the base view
                        // draws it.
                        if (startOffsets[indexOfStartOffset] > p1)
                        {
                            tempStartPoint = super.drawUnselectedText(graphics, x, y, p0, p1);
                        }
                        else
                        {
                            tempStartPoint = super.drawUnselectedText(graphics, x, y, p0, startOffsets[indexOfStartOffset]);
                        }
                    }
                }

                // draw the stuff after the matched token.

                for (int i = indexOfStartOffset; i < startOffsets.length; i++)
                {
                    // Each token runs to the next token's start while that start is below p1 and
                    // strictly after the current one; otherwise the last piece runs to p1 and the
                    // loop stops. Example: tokens 100, 104, 109 with p0 = 104 and p1 = 112 draw
                    // 104 to 109 in color 1, then 109 to 112 in color 2. A token sharing the
                    // previous start ends the loop, so the earlier token colors the rest of the
                    // run.
                    if ((i + 1 < startOffsets.length) && (startOffsets[i + 1] < p1) && (startOffsets[i + 1] > startOffsets[i]))
                    {
                        tempStartPoint = drawColoredTextSegment(getColorFromPrefs(startOffsetColors[i]), graphics, tempStartPoint, y, startOffsets[i], startOffsets[i + 1], linkStartStartOffsets, boldStartStartOffsets, i);
                    }
                    else
                    {
                        if (startOffsets[i] < p1)
                        {
                            tempStartPoint = drawColoredTextSegment(getColorFromPrefs(startOffsetColors[i]), graphics, tempStartPoint, y, startOffsets[i], p1, linkStartStartOffsets, boldStartStartOffsets, i);
                        }
                        break;
                    }

                }

                // This is the x the caller continues from; it stays at x when no piece was drawn.
                return tempStartPoint;
            }
            else
            {
                return super.drawUnselectedText(graphics, x, y, p0, p1);
            }
        }
    
        /**
         * Draws document text from p0 to p1 in the given color. It switches to bold for this call
         * when the token's bold entry is not -1, and when its link entry is not -1 it underlines
         * two pixels below the baseline across the string's width in the current font. Tabs are
         * expanded from x. Returns the x after the text, or x itself when fetching or drawing
         * throws, which is logged.
         */
        private int drawColoredTextSegment(Color color, Graphics graphics, int x, int y, int p0, int p1, int[] linkOffsets, int[] boldOffsets, int currentIndex)
        {
            int lTempX = x;
            try
            {
                graphics.setColor(color);
                Document doc = getDocument();
                Segment text = new Segment();
                doc.getText(p0, p1 - p0, text);
                Font oldFont = graphics.getFont();
                if (boldOffsets != null && currentIndex < boldOffsets.length &&
                    boldOffsets[currentIndex] != -1)
                {
                    graphics.setFont(oldFont.deriveFont(Font.BOLD));
                }
                if (linkOffsets != null && currentIndex < linkOffsets.length  &&
                    linkOffsets[currentIndex] != -1)
                {
                    graphics.drawLine(x, y + 2, x + graphics.getFontMetrics().stringWidth(text.toString()), y + 2);
                }
                lTempX = Utilities.drawTabbedText(text, x, y, graphics, this, p0);
                graphics.setFont(oldFont);
            }
            catch (Exception e)
            {
                Log.logException(e);
            }
            return lTempX;
        }
        
        @Override
        protected void drawLine(int lineIndex, Graphics graphics, int i, int j)
        {
            try
            {
                // Stores the line's start and attributes before the base drawLine, which calls
                // drawUnselectedText, then clears the attributes so later calls draw plainly; an
                // IllegalArgumentException skips the line silently, while other failures are
                // logged.
                Element element = getElement().getElement(lineIndex);
                sLineStart = element.getStartOffset();
                sAttributes = element.getAttributes();
                super.drawLine(lineIndex, graphics, i, j);
                sAttributes = null;
            }
            catch (IllegalArgumentException e)
            {
                // Ignore
            }
            catch (Exception e)
            {
                Log.logException(e);
            }
        }
        
        /**
         * Static, so shared by every instance of this view; meaningful only while drawLine runs.
         */
        private static int sLineStart; 
        private static AttributeSet sAttributes;
    }
    
    /**
     * Wrapped view: a line element may be painted as several fragments, each drawn by its own
     * drawLine call with that fragment's document offsets.
     */
    private static class SyntaxWrappedPlainView extends WrappedPlainView
    {
        private SyntaxWrappedPlainView(Element element, boolean word)
        {
            super(element, word);
        }

        /**
         * Uses the antialiasing hints from GraphicsUtils rather than the desktop property that the
         * unwrapped view reads; no hints are added when it returns null.
         */
        @Override
        public void paint(Graphics graphics, Shape shape)
        {
            // True Antialiasing for Strings.
            RenderingHints rh = GraphicsUtils.getAntialiasingRenderingHints();

            if (rh != null)
            {
                ((Graphics2D) graphics).addRenderingHints(rh);
            }

            super.paint(graphics, shape);
        }

        /**
         * Same token drawing as the unwrapped view. Since sLineStart is the start of the whole
         * line element, the tokens stay line-relative, and any fragment of a wrapped line finds
         * the tokens covering it.
         */
        @Override
        protected int drawUnselectedText(Graphics graphics, int x, int y, int p0, int p1) throws BadLocationException
        {
            if (sAttributes == null)
            {
                return super.drawUnselectedText(graphics, x, y, p0, p1);
            }
            Object[] tokens;
            if ((tokens = (Object[]) sAttributes.getAttribute("SyntaxTokens")) != null)
            {

                int indexOfLastStartOffset;
                int indexOfStartOffset;

                int tempStartPoint = x;

                int[] startOffsets = new int[((int[]) tokens[0]).length];
                System.arraycopy(((int[]) tokens[0]), 0, startOffsets, 0, ((int[]) tokens[0]).length);
                String[] startOffsetColors = (String[]) tokens[1];

                for (int i = 0; i < startOffsets.length; i++)
                {
                    startOffsets[i] = startOffsets[i] + sLineStart;
                }
                
                int[] linkStartTokens = (int[]) sAttributes.getAttribute("LinkStartTokens");
                int[] linkStartStartOffsets = null;
                if (linkStartTokens != null)
                {
                    linkStartStartOffsets = new int[linkStartTokens.length]; 
                    System.arraycopy(linkStartTokens, 0, linkStartStartOffsets, 0, linkStartTokens.length);
                    for (int i = 0; i < linkStartStartOffsets.length; ++i)
                    {
                        if (linkStartStartOffsets[i] != -1)
                            linkStartStartOffsets[i] = linkStartStartOffsets[i] + sLineStart;
                    }
                }
                
                int[] boldStartTokens = (int[]) sAttributes.getAttribute("BoldStartTokens");
                int[] boldStartStartOffsets = null;
                if (boldStartTokens != null)
                {
                    boldStartStartOffsets = new int[boldStartTokens.length];
                    System.arraycopy(boldStartTokens, 0, boldStartStartOffsets, 0, boldStartTokens.length);
                    for (int i = 0; i < boldStartStartOffsets.length; ++i)
                    {
                        if (boldStartStartOffsets[i] != -1)
                            boldStartStartOffsets[i] = boldStartStartOffsets[i] + sLineStart;
                    }
                }

                // Find out which index contains the start word.
                indexOfStartOffset = -1;
                indexOfLastStartOffset = -1;
                for (int i = 0; i < startOffsets.length; i++)
                {
                    if (startOffsets[i] >= p0)
                    {
                        indexOfStartOffset = i;
                        break;
                    }
                    indexOfLastStartOffset = i;

                }


                // Example for a second fragment: with line start 100, tokens 100, 104, 109 and a
                // fragment from 110 to 115, no token starts at or after 110, so the whole fragment
                // takes token 2's color.
                if (indexOfStartOffset == -1)
                {
                    if (indexOfLastStartOffset == -1)
                    {
                        return super.drawUnselectedText(graphics, x, y, p0, p1);
                    }
                    else
                    {
                        return drawColoredTextSegment(getColorFromPrefs(startOffsetColors[indexOfLastStartOffset]), graphics, x, y, p0, p1, linkStartStartOffsets, boldStartStartOffsets, indexOfLastStartOffset);
                    }
                }

                // draw the stuff before indexOfStartOffset. Draw with the color of the
                // preceding token
                if (p0 < startOffsets[indexOfStartOffset])
                {
                    // A fragment that starts mid-token picks up that token's color here. With
                    // tokens 100 and 109 and a fragment from 105 to 120, 105 to 109 is drawn in
                    // token 0's color before the loop draws 109 to 120 in token 1's.
                    if (indexOfStartOffset > 0)
                    {
                        if (startOffsets[indexOfStartOffset] > p1)
                        {
                            tempStartPoint = drawColoredTextSegment(getColorFromPrefs(startOffsetColors[indexOfStartOffset - 1]), graphics, x, y, p0, p1, linkStartStartOffsets, boldStartStartOffsets, indexOfStartOffset - 1);
                        }
                        else
                        {
                            tempStartPoint = drawColoredTextSegment(getColorFromPrefs(startOffsetColors[indexOfStartOffset - 1]), graphics, x, y, p0, startOffsets[indexOfStartOffset], linkStartStartOffsets, boldStartStartOffsets, indexOfStartOffset - 1);
                        }
                    }
                    else
                    {
                        if (startOffsets[indexOfStartOffset] > p1)
                        {
                            tempStartPoint = super.drawUnselectedText(graphics, x, y, p0, p1);
                        }
                        else
                        {
                            tempStartPoint = super.drawUnselectedText(graphics, x, y, p0, startOffsets[indexOfStartOffset]);
                        }
                    }
                }

                // draw the stuff after the matched token.

                for (int i = indexOfStartOffset; i < startOffsets.length; i++)
                {
                    // The run loop ends at p1, the fragment end, so a token crossing a wrap point
                    // is split and drawn on both fragments in the same color.
                    if ((i + 1 < startOffsets.length) && (startOffsets[i + 1] < p1) && (startOffsets[i + 1] > startOffsets[i]))
                    {
                        tempStartPoint = drawColoredTextSegment(getColorFromPrefs(startOffsetColors[i]), graphics, tempStartPoint, y, startOffsets[i], startOffsets[i + 1], linkStartStartOffsets, boldStartStartOffsets, i);
                    }
                    else
                    {
                        if (startOffsets[i] < p1)
                        {
                            tempStartPoint = drawColoredTextSegment(getColorFromPrefs(startOffsetColors[i]), graphics, tempStartPoint, y, startOffsets[i], p1, linkStartStartOffsets, boldStartStartOffsets, i);
                        }
                        break;
                    }

                }

                return tempStartPoint;
            }
            else
            {
                return super.drawUnselectedText(graphics, x, y, p0, p1);
            }
        }
        
        /**
         * Same as the unwrapped view's helper; drawTabbedText gets this view as the tab expander
         * and p0 as the start offset for tab stops.
         */
        private int drawColoredTextSegment(Color color, Graphics graphics, int x, int y, int p0, int p1, int[] linkOffsets, int[] boldOffsets, int currentIndex)
        {
            int lTempX = x;
            try
            {
                graphics.setColor(color);
                Document doc = getDocument();
                Segment text = new Segment();
                doc.getText(p0, p1 - p0, text);
                Font oldFont = graphics.getFont();
                if (boldOffsets != null && currentIndex < boldOffsets.length &&
                    boldOffsets[currentIndex] != -1)
                {
                    graphics.setFont(oldFont.deriveFont(Font.BOLD));
                }
                if (linkOffsets != null && currentIndex < linkOffsets.length  &&
                    linkOffsets[currentIndex] != -1)
                {
                    graphics.drawLine(x, y + 2, x + graphics.getFontMetrics().stringWidth(text.toString()), y + 2);
                }
                lTempX = Utilities.drawTabbedText(text, x, y, graphics, this, p0);
                graphics.setFont(oldFont);
            }
            catch (Exception e)
            {
                Log.logException(e);
            }
            return lTempX;
        }
        
        @Override
        protected void drawLine(int p0, int p1, Graphics graphics, int x, int y)
        {
            try
            {
                Element rootElement = getElement();
                // getElementIndex maps p0, which can be mid-line for a wrapped fragment, to its
                // line element.
                Element element = rootElement.getElement(rootElement.getElementIndex(p0));
                sLineStart = element.getStartOffset();
                sAttributes = element.getAttributes();
                super.drawLine(p0, p1, graphics, x, y);
                sAttributes = null;
            }
            catch (IllegalArgumentException e)
            {
                // Ignore
            }
            catch (Exception e)
            {
                Log.logException(e);
            }
        }
        
        /**
         * Separate from the unwrapped view's fields and shared by all wrapped views.
         */
        private static int sLineStart; 
        private static AttributeSet sAttributes;
    }
    
    /**
     * A null name gives the default text color; the link name is matched exactly, including case.
     */
    private static Color getColorFromPrefs(String colorPrefName)
    {
        // Link colors come from the command window prefs, all others from the color prefs.
        if (colorPrefName == null)
        {
            return ColorPrefs.getTextColor();
        }
        else
        {
            return 
                colorPrefName.equals("CWLink") ? CmdWinPrefs.getHtmlLinkColor() : ColorPrefs.getColorPref(colorPrefName);
        }

    }
}
