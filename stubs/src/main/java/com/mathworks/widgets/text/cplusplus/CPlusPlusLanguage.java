// Stand-in for the platform's C++ text widgets (com.mathworks.widgets.text.cplusplus): the C++ language of the editor.
package com.mathworks.widgets.text.cplusplus;

public class CPlusPlusLanguage implements com.mathworks.matlab.api.editor.EditorLanguage {
    public static final CPlusPlusLanguage INSTANCE = new CPlusPlusLanguage();
    public String getName() { return "C++"; }
    public String getInternalName() { return "C++"; }
    public String getDescription() { return "C++"; }
    public String getMimeType() { return "text/x-c++"; }
    public javax.swing.text.EditorKit createDefaultKit() { return new CCKit(); }
}
