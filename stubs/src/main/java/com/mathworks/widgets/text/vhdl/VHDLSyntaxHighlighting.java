// Stand-in for the platform's vhdl classes (com.mathworks.widgets.text.vhdl), written from their callers.
package com.mathworks.widgets.text.vhdl;

public class VHDLSyntaxHighlighting extends com.mathworks.matlab.api.editor.EditorSyntaxHighlighting {
    public VHDLSyntaxHighlighting() { super("Colors_VHDL_"); }
    public static final VHDLSyntaxHighlighting INSTANCE = new VHDLSyntaxHighlighting();
}
