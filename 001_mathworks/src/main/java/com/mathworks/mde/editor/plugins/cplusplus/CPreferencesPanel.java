/*
 * Supplies the C/C++ pieces that the shared editor-language preferences panel needs: an editor
 * kit, syntax highlighting, a sample snippet to preview the styles on, and the language object.
 * The base class calls these getters, and build adds nothing of its own.
 */
package com.mathworks.mde.editor.plugins.cplusplus;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.cplusplus.CAndCPlusPlusSyntaxHighlighting;
import com.mathworks.widgets.text.cplusplus.CCKit;
import com.mathworks.widgets.text.cplusplus.CPlusPlusLanguage;

public class CPreferencesPanel extends AbstractEditorLanguagePanel
{

    protected void build()
    {
        // Not implemented.
    }

    public MWKit getModifiableKit()
    {
        // The anonymous CCKit subclass reports the C++ language's MIME type as its content type.
        // That keeps the kit in step with the language that getLanguage returns.
        return new CCKit() {
            @Override
            public String getContentType()
            {
                return CPlusPlusLanguage.INSTANCE.getMimeType();
            }
        };
    }
    
    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        return new CAndCPlusPlusSyntaxHighlighting();
    }

    @Override
    public String getSampleCode() {
        return "#include \"util.h\"\n"+
               "int getlength(char type){\n"+
               "    if (type == 'a'){ @ // default case\n" +
               "        len = strlen(\"default\");";
    }

    public EditorLanguage getLanguage()
    {
        return CPlusPlusLanguage.INSTANCE;
    }
}
