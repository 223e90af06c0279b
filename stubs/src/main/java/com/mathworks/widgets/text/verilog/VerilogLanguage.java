// Stand-in for the platform's Verilog text widgets (com.mathworks.widgets.text.verilog): the Verilog language of the editor.
package com.mathworks.widgets.text.verilog;

public class VerilogLanguage implements com.mathworks.matlab.api.editor.EditorLanguage {
    public static final VerilogLanguage INSTANCE = new VerilogLanguage();
    public String getName() { return "Verilog"; }
    public String getInternalName() { return "Verilog"; }
    public String getDescription() { return "Verilog"; }
    public String getMimeType() { return "text/x-verilog"; }
    public javax.swing.text.EditorKit createDefaultKit() { return new VerilogKit(); }
}
