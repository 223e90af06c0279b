/*
 * Supplies the XML settings page with the XML language singleton, a freshly built kit reporting
 * that language's MIME type, the shared highlighting singleton and a fixed three-line sample. None
 * of the getters keep state, and the build step adds nothing.
 */
package com.mathworks.mde.editor.plugins.xml;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.xml.XMLKit;
import com.mathworks.widgets.text.xml.XMLLanguage;
import com.mathworks.widgets.text.xml.XMLSyntaxHighlighting;

/*
 * This class is the 'page' shown in the Editor preferences dialog for XML
 */
public class XMLPreferencesPanel extends AbstractEditorLanguagePanel {
    
    @Override
    protected void build() {
    }

    @Override
    public MWKit getModifiableKit() {
        // Return a derived kit that reports the XML content type
        return new XMLKit() {
    
           // The content type comes from the language singleton, keeping it equal to what
           // getLanguage reports.
           @Override
           public String getContentType() {
               return XMLLanguage.INSTANCE.getMimeType();
           }
        };
    }
  
    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        // One shared instance is returned on every call, while the kit is rebuilt each time.
        return XMLSyntaxHighlighting.INSTANCE;
    }

    @Override
    public String getSampleCode() {
        return
                "<?xml version=\"1.0\"?> <!-- Comment -->\n" +
                "<!DOCTYPE filesystem \"-//MATLAB\">\n" +
                "<tag name=\"value\"><![CDATA[text]]></tag error>";
    }

    @Override
    public EditorLanguage getLanguage() {
        return XMLLanguage.INSTANCE;
    }
    
}
