// Stand-in for the comparison framework's word tokenizer (com.mathworks.comparisons.difference.text), written from its callers.
package com.mathworks.comparisons.difference.text;

import java.util.ArrayList;
import java.util.List;

/** Splits a text into words and the runs of other characters between them; the tokens joined give the text back. */
public class TextToWordTokenizer implements TextTokenizer {
    @Override
    public List<String> tokenize(String text) {
        List<String> tokens = new ArrayList<String>();
        int i = 0;
        while (i < text.length()) {
            boolean word = Character.isLetterOrDigit(text.charAt(i));
            int j = i + 1;
            while (j < text.length() && Character.isLetterOrDigit(text.charAt(j)) == word && (word || !Character.isWhitespace(text.charAt(j)) == !Character.isWhitespace(text.charAt(i)))) {
                j++;
            }
            tokens.add(text.substring(i, j));
            i = j;
        }
        return tokens;
    }
}
