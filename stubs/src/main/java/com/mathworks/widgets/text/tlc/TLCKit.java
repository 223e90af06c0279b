// Stand-in for the platform's TLC text widgets (com.mathworks.widgets.text.tlc): the editor kit of TLC text.
package com.mathworks.widgets.text.tlc;

public class TLCKit extends com.mathworks.widgets.text.MWKit {
    public TLCKit() { super("text/x-tlc"); }
}
