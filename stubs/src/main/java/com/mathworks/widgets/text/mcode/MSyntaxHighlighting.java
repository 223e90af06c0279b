// Stand-in for the platform's MSyntaxHighlighting (com.mathworks.widgets.text.mcode), written from its callers.
package com.mathworks.widgets.text.mcode;

public class MSyntaxHighlighting extends com.mathworks.matlab.api.editor.EditorSyntaxHighlighting {
    /** The code colours of the language, with the keys and defaults of the colour preferences. */
    public MSyntaxHighlighting() {
        super(new com.mathworks.matlab.api.editor.SyntaxHighlightingColor("Colors_M_Keywords", "Keywords", new java.awt.Color(0, 0, 255)),
              new com.mathworks.matlab.api.editor.SyntaxHighlightingColor("Colors_M_Comments", "Comments", new java.awt.Color(34, 139, 34)),
              new com.mathworks.matlab.api.editor.SyntaxHighlightingColor("Colors_M_Strings", "Strings", new java.awt.Color(160, 32, 240)),
              new com.mathworks.matlab.api.editor.SyntaxHighlightingColor("Colors_M_UnterminatedStrings", "Unterminated strings", new java.awt.Color(178, 0, 0)),
              new com.mathworks.matlab.api.editor.SyntaxHighlightingColor("Colors_M_SystemCommands", "System commands", new java.awt.Color(178, 140, 0)),
              new com.mathworks.matlab.api.editor.SyntaxHighlightingColor("Colors_M_Errors", "Syntax errors", new java.awt.Color(230, 0, 0)));
    }
    public static com.mathworks.widgets.text.mcode.MSyntaxHighlighting INSTANCE;
}
