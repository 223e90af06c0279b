// Stand-in for the platform's code widgets (com.mathworks.widgets.text.mcode): the engine's language in the editor.
package com.mathworks.widgets.text.mcode;

public class MLanguage implements com.mathworks.matlab.api.editor.EditorLanguage {
    public static final MLanguage INSTANCE = new MLanguage();
    public static final String M_MIME_TYPE = MKit.M_MIME_TYPE;
    public String getName() { return "MATLAB"; }
    public String getInternalName() { return "MATLAB"; }
    public String getDescription() { return "Code"; }
    public String getMimeType() { return MKit.M_MIME_TYPE; }
    public javax.swing.text.EditorKit createDefaultKit() { return new MKit(); }
}
