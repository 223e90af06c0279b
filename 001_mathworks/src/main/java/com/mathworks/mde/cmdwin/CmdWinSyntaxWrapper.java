/*
 * Turns one line of text into token start offsets and color preference names with the M tokenizer,
 * carrying tokenizer state from line to line. getTokens remembers the last token it produced;
 * saveState makes that the starting state for the next getTokens call, and cleanState drops it so
 * the next line starts fresh. The state fields are static, so every caller shares them.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.widgets.Tokenizer;
import com.mathworks.widgets.TokenizerFactory;

public class CmdWinSyntaxWrapper
{
    private static CmdWinSyntaxWrapper sWrapper = null;

    static CmdWinSyntaxWrapper getInstance()
    {
        if (sWrapper == null)
        {
            sWrapper = new CmdWinSyntaxWrapper();
        }
        return sWrapper;
    }
    private static Tokenizer.TokenInfo fStateInfo = null;
    private static Tokenizer.TokenInfo fLineState = null;

    static void cleanState()
    {
        fLineState = null;
    }

    /**
     * Returns null when no tokens come back; otherwise it returns an int[] of offsets and a
     * String[] of names, index-aligned, where a token with no color gets a null name.
     */
    public Object[] getTokens(String lLine, int lIndex)
    {

        Tokenizer.TokenInfo[] tokens = null;
        Object[] value = null;
        if (fLineState == null)
        {
            tokens = TokenizerFactory.getMTokenizer().tokenize(lLine);
        }
        else
        {
            tokens = TokenizerFactory.getMTokenizer().tokenize(lLine.toCharArray(), fLineState);
        }
        if (tokens != null && tokens.length > 0)
        {



            int[] startOffSets = new int[tokens.length];
            String[] prefNames = new String[tokens.length];

            for (int i = 0; i < tokens.length; i++)
            {
                startOffSets[i] = tokens[i].getOffset();
                if (tokens[i].getColor() == null)
                {
                    prefNames[i] = null;
                }
                else
                {
                    prefNames[i] = tokens[i].getColorPreferenceName();
                }
            }
            fStateInfo = tokens[tokens.length - 1];
            value = new Object[2];
            value[0] = startOffSets;
            value[1] = prefNames;

        }

        return value;

    }

    static void saveState()
    {
        fLineState = fStateInfo;
    }
}
