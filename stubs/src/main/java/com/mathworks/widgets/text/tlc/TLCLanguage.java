// Stand-in for the platform's TLC text widgets (com.mathworks.widgets.text.tlc): the TLC language of the editor.
package com.mathworks.widgets.text.tlc;

public class TLCLanguage implements com.mathworks.matlab.api.editor.EditorLanguage {
    public static final TLCLanguage INSTANCE = new TLCLanguage();
    public String getName() { return "TLC"; }
    public String getInternalName() { return "TLC"; }
    public String getDescription() { return "TLC"; }
    public String getMimeType() { return "text/x-tlc"; }
    public javax.swing.text.EditorKit createDefaultKit() { return new TLCKit(); }
}
