/*
 * Supplies the TLC settings page with the TLC language singleton, a kit reporting that language's
 * MIME type, a highlighter and a fixed four-line code sample. Each getter builds or returns its
 * value on demand, no state is kept, and the build step adds nothing.
 */
package com.mathworks.mde.editor.plugins.tlc;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.tlc.TLCKit;
import com.mathworks.widgets.text.tlc.TLCLanguage;
import com.mathworks.widgets.text.tlc.TLCSyntaxHighlighting;

/*
 * This class is the 'page' shown in the Editor preferences dialog for TLC
 */
public class TLCPreferencesPanel extends AbstractEditorLanguagePanel {
    
    @Override
    protected void build() {
    }

    @Override
    public MWKit getModifiableKit() {
        // Each call builds a new anonymous kit, so no kit instance is shared between callers.
        return new TLCKit() {
           public String getContentType() {
               return TLCLanguage.INSTANCE.getMimeType();
           }
        };
    }

    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        // Unlike the other language panels, this creates a new highlighting object on every call.
        return new TLCSyntaxHighlighting();
    }

    @Override
    public String getSampleCode() {
        return 
            "%% Function: multiTasking\n"+
            "%function multiTasking(eventFlagsVar, indexVar)\n"+
            "  sprintf(\"index: %i\", indexVar)\n"+
            "  boolean_T %<eventFlagsVar>[%<numSubrateTasks>];";
    }

    @Override
    public EditorLanguage getLanguage() {
        return TLCLanguage.INSTANCE;
    }

}
