// Stand-in for the comparison framework's text tokenizer (com.mathworks.comparisons.difference.text), written from its callers.
package com.mathworks.comparisons.difference.text;

import java.util.List;

public interface TextTokenizer {
    List<String> tokenize(String text);
}
