// Stand-in for the comparison framework's line of text (com.mathworks.comparisons.difference.text), written from its callers.
package com.mathworks.comparisons.difference.text;

/** One line of a text, by its index (0-based) in that text. */
public class LineTextSnippet implements TextSnippet {
    private final String text;
    private final int position;

    public LineTextSnippet(String text, int position) {
        this.text = text;
        this.position = position;
    }

    @Override
    public String getText() { return text; }

    @Override
    public int getPosition() { return position; }

    @Override
    public String toString() { return text; }
}
