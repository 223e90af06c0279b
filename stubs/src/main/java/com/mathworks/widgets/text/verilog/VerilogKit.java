// Stand-in for the platform's Verilog text widgets (com.mathworks.widgets.text.verilog): the editor kit of Verilog text.
package com.mathworks.widgets.text.verilog;

public class VerilogKit extends com.mathworks.widgets.text.MWKit {
    public VerilogKit() { super("text/x-verilog"); }
}
