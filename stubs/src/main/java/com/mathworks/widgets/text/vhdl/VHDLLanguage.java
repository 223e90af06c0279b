// Stand-in for the platform's VHDL text widgets (com.mathworks.widgets.text.vhdl): the VHDL language of the editor.
package com.mathworks.widgets.text.vhdl;

public class VHDLLanguage implements com.mathworks.matlab.api.editor.EditorLanguage {
    public static final VHDLLanguage INSTANCE = new VHDLLanguage();
    public String getName() { return "VHDL"; }
    public String getInternalName() { return "VHDL"; }
    public String getDescription() { return "VHDL"; }
    public String getMimeType() { return "text/x-vhdl"; }
    public javax.swing.text.EditorKit createDefaultKit() { return new VHDLKit(); }
}
