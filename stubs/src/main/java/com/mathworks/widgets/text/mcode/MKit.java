// Stand-in for the platform's code widgets (com.mathworks.widgets.text.mcode): the editor kit of code.
package com.mathworks.widgets.text.mcode;

public class MKit extends com.mathworks.widgets.text.MWKit {
    public static final String M_MIME_TYPE = com.mathworks.widgets.SyntaxTextPane.M_MIME_TYPE;
    public MKit() { super(M_MIME_TYPE); }
}
