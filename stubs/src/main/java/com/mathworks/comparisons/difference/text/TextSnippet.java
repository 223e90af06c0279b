// Stand-in for the comparison framework's text snippet (com.mathworks.comparisons.difference.text), written from its callers.
package com.mathworks.comparisons.difference.text;

/** A piece of text of one side: its text and its position (the line or token index). */
public interface TextSnippet {
    String getText();
    int getPosition();
}
