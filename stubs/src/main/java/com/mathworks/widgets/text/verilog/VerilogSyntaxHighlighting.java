// Stand-in for the platform's verilog classes (com.mathworks.widgets.text.verilog), written from their callers.
package com.mathworks.widgets.text.verilog;

public class VerilogSyntaxHighlighting extends com.mathworks.matlab.api.editor.EditorSyntaxHighlighting {
    public VerilogSyntaxHighlighting() { super("Colors_Verilog_"); }
    public static final VerilogSyntaxHighlighting INSTANCE = new VerilogSyntaxHighlighting();
}
