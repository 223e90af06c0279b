// Stand-in for the platform's text classes (com.mathworks.widgets.text), written from their callers.
package com.mathworks.widgets.text;

public class EditorPreferences {
    public static java.util.List<java.lang.String> getFileExtensions(com.mathworks.matlab.api.editor.EditorLanguage a0) { return null; }
    public static void setSpacesPerTab(int a0) {  }
    public static void setTabChangedToSpaces(boolean a0) {  }
}
