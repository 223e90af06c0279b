package com.mathworks.mde.cmdhist;

import com.jidesoft.swing.StyleRange;
import com.mathworks.widgets.Tokenizer;
import com.mathworks.widgets.Tokenizer.TokenInfo;
import com.mathworks.widgets.TokenizerFactory;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * <B>CommandStyleInfo</B> is an immutable object that records token 
 * positions and colors.  
 * Offsets and lengths are specified in Java characters (char).
 */
public class CommandStyleInfo
{    
   /**
    * One entry per token from the M tokenizer, in the order it returns them; the per-index
    * accessors below read this array directly.
    */
   private final TokenInfo [] fTokens;
      
   /**
    * Shared by all instances so each color gets a single attribute set; entries are never removed
    * and access is not synchronized.
    */
   private static Map<Color, AttributeSet> sForegroundAttributeMap = new HashMap<Color,AttributeSet>();
   
   public static final Color HIGHLIGHT_FOREGROUND = new Color(0, 0, 32);
   public static final Color HIGHLIGHT_BACKGROUND = new Color(255, 255, 150);
   
   /**
    * Creates a new instance of <code>CommandStyleInfo</code>
    * @param pString
    */
   public CommandStyleInfo(String pString)
   {
      this(pString.toCharArray());
   }
   
   /**
    * Creates a new instance of <code>CommandStyleInfo</code>
    * @param pCharacters
    */
    public CommandStyleInfo(char[] pCharacters)
    {        
       Tokenizer lTokenizer = TokenizerFactory.getMTokenizer();
       fTokens = lTokenizer.tokenize(pCharacters);
    }
        
    /**
     * Return an array of StyleRanges, containing all styling elements
     * for this command.  The StyleRanges are constructed on demand from 
     * the offset/length pairs stored by the tokenizer.
     * @return  StyleRange []
     */
    public StyleRange [] getStyleRanges()
    {
       // Sized for the worst case; tokens with no color preference name are skipped, so the result
       // may be shorter than getAttributesCount().
       List<StyleRange> lReturn = new ArrayList<StyleRange>(fTokens.length);
       for( TokenInfo lToken : fTokens ) {
          Color lForegroundColor = getTokenColor(lToken);     
          if (lForegroundColor != null){
             StyleRange lRange = new StyleRange(lToken.getOffset(), lToken.getLength(), lForegroundColor);
             lReturn.add(lRange);
          } 
       }
       return lReturn.toArray(new StyleRange [lReturn.size()]);
    }
        
   /**
    * returns the number of attribute spans recorded
    * @return int
    */
    public int getAttributesCount()
    {
        return fTokens.length;
    }
    
    /**
     * @param pIndex
     * @return int
     */
    public int getAttributesStart(int pIndex)
    {
        return fTokens[pIndex].getOffset();
    }

    /**
     * @param pIndex
     * @return int
     */
    public int getAttributesLength(int pIndex)
    {
        return fTokens[pIndex].getLength();
    }

    /**
     * @param pIndex
     * @return AttributeSet for the span at pIndex
     */
    public AttributeSet getAttributes(int pIndex)
    {
        // Returns null for a token without a color, so callers must handle null spans even though
        // they are counted.
        Color lTokenColor = getTokenColor(fTokens[pIndex]);
        if( lTokenColor != null ) {
            AttributeSet lReturn = sForegroundAttributeMap.get(lTokenColor);
            if( lReturn == null ) {
                lReturn = new SimpleAttributeSet();
                StyleConstants.setForeground((MutableAttributeSet)lReturn, lTokenColor);
                sForegroundAttributeMap.put(lTokenColor, lReturn);
            }
            return lReturn;
        } else {
            return null;
        }
    }
    
    private Color getTokenColor(TokenInfo pToken)
    {
        Color lReturn;
        String lColor = pToken.getColorPreferenceName();
        if( lColor == null ) {
            lReturn = null;
        } else {
            lReturn = TokenizerFactory.getColorFromName(lColor);
        }
        return lReturn;
    }
    
    @Override
	public boolean equals(Object pObject)
    {
    	boolean retVal = true;
    
    	if(!(pObject instanceof CommandStyleInfo))
    	{
    		retVal = false;
    	}
    	else
    	{
    		CommandStyleInfo other = (CommandStyleInfo)pObject;
    		
    		// Compares offsets, lengths and color names position by position, so two commands that
    		// tokenize identically are equal even if their text differs.
    		if(this.fTokens.length != other.fTokens.length)
    		{
    			retVal = false;
    		}
    		else 
    		{
    			for(int i = 0; i < this.fTokens.length; i++)
    			{
    				// Color names are compared by reference, not with equals, so equal strings
    				// from different instances count as different.
    				if(this.fTokens[i].getOffset() != other.fTokens[i].getOffset() ||
					   this.fTokens[i].getLength() != other.fTokens[i].getLength() ||
					   this.fTokens[i].getColorPreferenceName() != other.fTokens[i].getColorPreferenceName())
    				{
    					retVal = false;
    					break;
    				}
    			}
    		}
    	}
    	
    	return retVal;
    }
    
    @Override
    public int hashCode()
    {
       int retVal = 11;
       
       for(TokenInfo token : fTokens)
       {
           String colorName = token.getColorPreferenceName();
           // Sums per-token terms, so the result does not depend on token order; it stays
           // consistent with equals because equal token lists give equal sums.
           retVal += 17 * token.getOffset() + 17 * token.getLength() + 17 * (colorName == null ? 0 : colorName.hashCode());
       }
       
       return retVal;
    }
    
    /**
     * Return an array of StyleRanges for the command to highlight the searched text
     * @param pCommand
     * @param pSearchText
     * @param pIsMatchCase
     * @param pIsExactMatch
     * @return  StyleRange []
     */
    public static StyleRange [] getHighlightRanges(String pCommand, String pSearchText, boolean pIsMatchCase, boolean pIsExactMatch)
    {
        StyleRange[] lReturn = null;
        
        // Length is taken before any upper-casing and used for every range.
        int lSearchLength = pSearchText.length();
        if( pIsExactMatch ) {
            // Exact match means a prefix match at offset 0 only; with an empty search text this
            // always matches and yields a zero-length range.
            if( (pIsMatchCase && pCommand.startsWith(pSearchText)) || (!pIsMatchCase && pCommand.regionMatches(true, 0, pSearchText, 0, pSearchText.length())) ) {
                lReturn = new StyleRange[] {new StyleRange(0, lSearchLength, 0, HIGHLIGHT_FOREGROUND, HIGHLIGHT_BACKGROUND, 0)};
            }
        } else {
            if( !pIsMatchCase ) {
                // Both strings are upper-cased so indexOf ignores case; offsets are assumed to
                // line up with the original command, which can fail when upper-casing changes
                // string length.
                pCommand = pCommand.toUpperCase();
                pSearchText = pSearchText.toUpperCase();
            }
            // Matches do not overlap: each search resumes just past the previous match, e.g. "aa"
            // in "aaaa" gives offsets 0 and 2.
            int nOffset = pCommand.indexOf(pSearchText);
            if( nOffset >= 0 && lSearchLength > 0 ) {
                StyleRange lRange = new StyleRange(nOffset, lSearchLength, 0, HIGHLIGHT_FOREGROUND, HIGHLIGHT_BACKGROUND, 0);
                nOffset = pCommand.indexOf(pSearchText, nOffset + lSearchLength);
                if( nOffset < 0 ) {
                    lReturn = new StyleRange[] {lRange};
                } else {
                    List<StyleRange> lRanges = new ArrayList<StyleRange>();
                    lRanges.add(lRange);
                    while( nOffset >= 0 ) {
                        lRanges.add(new StyleRange(nOffset, lSearchLength, 0, HIGHLIGHT_FOREGROUND, HIGHLIGHT_BACKGROUND, 0));
                        nOffset = pCommand.indexOf(pSearchText, nOffset + lSearchLength);
                    }
                    lReturn = lRanges.toArray(new StyleRange[lRanges.size()]);
                }
            }
        }
        
        // Null when nothing matched, not an empty array.
        return lReturn;
    }

    /**
     * Return an array of StyleRanges that combines highlights and colors
     * @param pRanges, pHighlights
     * @return  StyleRange []
     */
    public static StyleRange [] addHighlightRanges(StyleRange [] pRanges, StyleRange [] pHighlights)
    {
        StyleRange [] lReturn = null;
        
        if( pHighlights == null || pHighlights.length == 0 ) {
            lReturn = pRanges;
        } else {
            if( pRanges == null || pRanges.length == 0 ) {
                lReturn = pHighlights;
            } else {
                List<StyleRange> lReturnList = new ArrayList<StyleRange>();
                // Copied because partly covered ranges are replaced in place with their trailing
                // remainder.
                StyleRange[] lRanges = Arrays.copyOf(pRanges, pRanges.length);
                int nRange = 0;
                for( StyleRange lHighlight : pHighlights ) {
                    int nHighlightStart = lHighlight.getStart();
                    int nHighlightEnd = nHighlightStart + lHighlight.getLength();
                    while( nRange < lRanges.length ) {
                        StyleRange lRange = lRanges[nRange];
                        int nStart = lRange.getStart();
                        int nEnd = nStart + lRange.getLength();
                        // A range ending exactly at the highlight start falls through to the next
                        // branch and is split with zero length remaining before it.
                        if( nEnd < nHighlightStart ) { // if this range ends before the highlight, add it and go to the next range
                            lReturnList.add(lRange);
                        } else if( nStart < nHighlightStart ) { // if this range starts before the highlight, add the part before the highlight
                            lReturnList.add(new StyleRange(nStart, nHighlightStart - nStart, lRange.getFontColor()));
                        } else if( nStart > nHighlightEnd ) { // if this range starts after the end of the highlight, done with this range
                            break;
                        }
                        if( nEnd > nHighlightEnd ) { // if this range ends after the end of the highlight, update it
                            // Keeps the part past the highlight, e.g. range 2..10 with highlight
                            // 4..7 leaves 7..10, and that remainder is tested against the next
                            // highlight.
                            int nOffset = nHighlightEnd - nStart;
                            lRanges[nRange] = new StyleRange(nStart + nOffset, lRange.getLength() - nOffset, lRange.getFontColor());
                            break;
                        } else { // else go to the next range
                            ++nRange;
                        }
                    }
                    lReturnList.add(lHighlight);
                }
                // Remaining color ranges after the last highlight are appended unchanged.
                while( nRange < lRanges.length ) {
                    lReturnList.add(lRanges[nRange++]);
                }
                lReturn = lReturnList.toArray(new StyleRange[lReturnList.size()]);
            }
        }
        
        return lReturn;
    }

}
