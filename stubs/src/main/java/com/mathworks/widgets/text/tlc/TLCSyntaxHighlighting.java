// Stand-in for the platform's tlc classes (com.mathworks.widgets.text.tlc), written from their callers.
package com.mathworks.widgets.text.tlc;

public class TLCSyntaxHighlighting extends com.mathworks.matlab.api.editor.EditorSyntaxHighlighting {
    public TLCSyntaxHighlighting() { super("Colors_TLC_"); }
}
