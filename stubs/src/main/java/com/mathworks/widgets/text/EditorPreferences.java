// Stand-in for the platform's text classes (com.mathworks.widgets.text), written from their callers.
package com.mathworks.widgets.text;

public class EditorPreferences {
    /** The extensions (without the dot) of the files that the editor opens in the language. */
    public static java.util.List<java.lang.String> getFileExtensions(com.mathworks.matlab.api.editor.EditorLanguage language) {
        switch (language.getInternalName()) {
            case "MATLAB": return java.util.Arrays.asList("m");
            case "C++": return java.util.Arrays.asList("c", "cpp", "cc", "cxx", "h", "hpp");
            case "Java": return java.util.Arrays.asList("java");
            case "XML": return java.util.Arrays.asList("xml");
            case "TLC": return java.util.Arrays.asList("tlc");
            case "Verilog": return java.util.Arrays.asList("v");
            case "VHDL": return java.util.Arrays.asList("vhd", "vhdl");
            case "CUDA": return java.util.Arrays.asList("cu", "cuh");
            default: return java.util.Collections.emptyList();
        }
    }
    public static void setSpacesPerTab(int spaces) { com.mathworks.services.Prefs.setIntegerPref("EditorSpacesPerTab", spaces); }
    public static void setTabChangedToSpaces(boolean changed) { com.mathworks.services.Prefs.setBooleanPref("EditorTabsToSpaces", changed); }
}
