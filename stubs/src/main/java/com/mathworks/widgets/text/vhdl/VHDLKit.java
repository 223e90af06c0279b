// Stand-in for the platform's VHDL text widgets (com.mathworks.widgets.text.vhdl): the editor kit of VHDL text.
package com.mathworks.widgets.text.vhdl;

public class VHDLKit extends com.mathworks.widgets.text.MWKit {
    public VHDLKit() { super("text/x-vhdl"); }
}
