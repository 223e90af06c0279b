// Stand-in for the platform's C++ text widgets (com.mathworks.widgets.text.cplusplus): the editor kit of C++ text.
package com.mathworks.widgets.text.cplusplus;

public class CCKit extends com.mathworks.widgets.text.MWKit {
    public CCKit() { super("text/x-c++"); }
}
