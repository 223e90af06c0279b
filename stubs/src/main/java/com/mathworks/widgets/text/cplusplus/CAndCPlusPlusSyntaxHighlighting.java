// Stand-in for the platform's cplusplus classes (com.mathworks.widgets.text.cplusplus), written from their callers.
package com.mathworks.widgets.text.cplusplus;

public class CAndCPlusPlusSyntaxHighlighting extends com.mathworks.matlab.api.editor.EditorSyntaxHighlighting {
    public CAndCPlusPlusSyntaxHighlighting() { super("Colors_CPP_"); }
}
