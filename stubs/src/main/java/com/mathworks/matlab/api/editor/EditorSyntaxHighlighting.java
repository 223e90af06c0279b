// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public class EditorSyntaxHighlighting {
    private final java.util.List<SyntaxHighlightingColor> fColors = new java.util.ArrayList<SyntaxHighlightingColor>();

    public EditorSyntaxHighlighting() {
    }

    protected EditorSyntaxHighlighting(SyntaxHighlightingColor... colors) {
        fColors.addAll(java.util.Arrays.asList(colors));
    }

    /** The colours of the language, in display order. */
    public java.util.List<SyntaxHighlightingColor> getColors() {
        return new java.util.ArrayList<SyntaxHighlightingColor>(fColors);
    }
}
