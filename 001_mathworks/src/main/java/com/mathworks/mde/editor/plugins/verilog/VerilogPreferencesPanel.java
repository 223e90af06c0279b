/*
 * Supplies the Verilog settings page with the Verilog language singleton, a freshly built kit
 * reporting that language's MIME type, the shared highlighting singleton and a fixed three-line
 * code sample. None of the getters keep state, and the build step adds nothing.
 */
package com.mathworks.mde.editor.plugins.verilog;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.verilog.VerilogKit;
import com.mathworks.widgets.text.verilog.VerilogLanguage;
import com.mathworks.widgets.text.verilog.VerilogSyntaxHighlighting;

/*
 * This class is the 'page' shown in the Editor preferences dialog for VERILOG
 */
public class VerilogPreferencesPanel extends AbstractEditorLanguagePanel {

    @Override
    protected void build() {
    }

    @Override
    public MWKit getModifiableKit() {
        // Return a derived kit that reports the Verilog content type
        return new VerilogKit() {
    
           // The content type is taken from the language singleton, so the kit and getLanguage
           // agree on the same MIME type.
           @Override
           public String getContentType() {
               return VerilogLanguage.INSTANCE.getMimeType();
           }
        };
    }

    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        // The same singleton is returned on every call, while the kit is rebuilt each time.
        return VerilogSyntaxHighlighting.INSTANCE;
    }

    @Override
    public String getSampleCode() {
        return
                "wire signed [3:0] Sum_RTW_out1;  // sfix4_En4\n" +
                "assign Sum_RTW_out1 = add_cast + add_cast_1;\n" +
                "$display(\"***TEST COMPLETED (PASSED)***\");";
    }

    @Override
    public EditorLanguage getLanguage() {
        return VerilogLanguage.INSTANCE;
    }

}
