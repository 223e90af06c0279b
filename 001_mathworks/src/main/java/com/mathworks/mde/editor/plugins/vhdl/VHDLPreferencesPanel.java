/*
 * Supplies the VHDL settings page with the VHDL language singleton, a freshly built kit reporting
 * that language's MIME type, the shared highlighting singleton and a fixed four-line code sample.
 * None of the getters keep state, and the build step adds nothing.
 */
package com.mathworks.mde.editor.plugins.vhdl;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.vhdl.VHDLKit;
import com.mathworks.widgets.text.vhdl.VHDLLanguage;
import com.mathworks.widgets.text.vhdl.VHDLSyntaxHighlighting;

/*
 * This class is the 'page' shown in the Editor preferences dialog for VHDL
 */
public class VHDLPreferencesPanel extends AbstractEditorLanguagePanel {
    
    @Override
    protected void build() {
    }

    @Override
    public MWKit getModifiableKit() {
        // Return a derived kit that reports the VHDL content type
        return new VHDLKit() {
    
           // The content type is read from the language singleton, so the kit and getLanguage name
           // the same MIME type.
           @Override
           public String getContentType() {
               return VHDLLanguage.INSTANCE.getMimeType();
           }
        };
    }
 
    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        // The same shared instance comes back on every call, while the kit is rebuilt each time.
        return VHDLSyntaxHighlighting.INSTANCE;
    }

    @Override
    public String getSampleCode() {
        // The last two lines form one IF ... THEN statement split across a line break.
        return
                "SIGNAL add_cast : signed(3 DOWNTO 0);  -- sfix4_En4\n" +
                "Sum_out1 <= add_cast + add_cast_1;  -- some comments\n" +
                "IF newx(i DOWNTO (i-3)) = \"0000\"\n" +
                "    THEN result(j) := '0';";
    }

    @Override
    public EditorLanguage getLanguage() {
        return VHDLLanguage.INSTANCE;
    }
    
}
