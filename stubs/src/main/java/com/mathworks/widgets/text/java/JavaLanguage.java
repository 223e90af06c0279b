// Stand-in for the platform's Java text widgets (com.mathworks.widgets.text.java): the Java language of the editor.
package com.mathworks.widgets.text.java;

public class JavaLanguage implements com.mathworks.matlab.api.editor.EditorLanguage {
    public static final JavaLanguage INSTANCE = new JavaLanguage();
    public String getName() { return "Java"; }
    public String getInternalName() { return "Java"; }
    public String getDescription() { return "Java"; }
    public String getMimeType() { return "text/x-java"; }
    public javax.swing.text.EditorKit createDefaultKit() { return new JavaKit(); }
}
