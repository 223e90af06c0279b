// Stand-in for the platform's xml classes (com.mathworks.widgets.text.xml), written from their callers.
package com.mathworks.widgets.text.xml;

public class XMLSyntaxHighlighting extends com.mathworks.matlab.api.editor.EditorSyntaxHighlighting {
    public XMLSyntaxHighlighting() { super("Colors_XML_"); }
    public static final XMLSyntaxHighlighting INSTANCE = new XMLSyntaxHighlighting();
}
