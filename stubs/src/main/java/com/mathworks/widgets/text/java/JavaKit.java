// Stand-in for the platform's Java text widgets (com.mathworks.widgets.text.java): the editor kit of Java text.
package com.mathworks.widgets.text.java;

public class JavaKit extends com.mathworks.widgets.text.MWKit {
    public JavaKit() { super("text/x-java"); }
}
