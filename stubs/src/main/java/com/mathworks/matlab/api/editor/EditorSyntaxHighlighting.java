// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public class EditorSyntaxHighlighting {
    private final java.util.List<SyntaxHighlightingColor> fColors = new java.util.ArrayList<SyntaxHighlightingColor>();

    public EditorSyntaxHighlighting() {
    }

    protected EditorSyntaxHighlighting(SyntaxHighlightingColor... colors) {
        fColors.addAll(java.util.Arrays.asList(colors));
    }

    /** A language's keyword, comment and string colours, stored under preference keys that start with the prefix. */
    protected EditorSyntaxHighlighting(String prefix) {
        this(new SyntaxHighlightingColor(prefix + "Keywords", "Keywords", new java.awt.Color(0, 0, 255)),
             new SyntaxHighlightingColor(prefix + "Comments", "Comments", new java.awt.Color(34, 139, 34)),
             new SyntaxHighlightingColor(prefix + "Strings", "Strings", new java.awt.Color(160, 32, 240)));
    }

    /** The colours of the language, in display order. */
    public java.util.List<SyntaxHighlightingColor> getColors() {
        return new java.util.ArrayList<SyntaxHighlightingColor>(fColors);
    }
}
