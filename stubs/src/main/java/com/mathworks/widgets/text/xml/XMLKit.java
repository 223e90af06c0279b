// Stand-in for the platform's XML text widgets (com.mathworks.widgets.text.xml): the editor kit of XML text.
package com.mathworks.widgets.text.xml;

public class XMLKit extends com.mathworks.widgets.text.MWKit {
    public XMLKit() { super("text/xml"); }
}
