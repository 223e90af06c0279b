// Stand-in for the platform's XML text widgets (com.mathworks.widgets.text.xml): the XML language of the editor.
package com.mathworks.widgets.text.xml;

public class XMLLanguage implements com.mathworks.matlab.api.editor.EditorLanguage {
    public static final XMLLanguage INSTANCE = new XMLLanguage();
    public String getName() { return "XML"; }
    public String getInternalName() { return "XML"; }
    public String getDescription() { return "XML"; }
    public String getMimeType() { return "text/xml"; }
    public javax.swing.text.EditorKit createDefaultKit() { return new XMLKit(); }
}
