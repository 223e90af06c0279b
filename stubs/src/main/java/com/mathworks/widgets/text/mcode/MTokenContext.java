// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class MTokenContext {
    public static com.mathworks.widgets.text.mcode.MTokenContext NEWLINE;
    public java.lang.Object getNumericID() { return null; }
}
