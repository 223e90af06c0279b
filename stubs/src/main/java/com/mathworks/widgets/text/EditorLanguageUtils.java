// Stand-in for the platform's text classes (com.mathworks.widgets.text), written from their callers.
package com.mathworks.widgets.text;

public class EditorLanguageUtils {
    public static java.util.List<com.mathworks.matlab.api.editor.EditorLanguage> getLanguages() {
        return java.util.Arrays.asList(com.mathworks.widgets.text.mcode.MLanguage.INSTANCE, com.mathworks.widgets.text.cplusplus.CPlusPlusLanguage.INSTANCE,
                com.mathworks.widgets.text.java.JavaLanguage.INSTANCE, com.mathworks.widgets.text.xml.XMLLanguage.INSTANCE, com.mathworks.widgets.text.tlc.TLCLanguage.INSTANCE,
                com.mathworks.widgets.text.verilog.VerilogLanguage.INSTANCE, com.mathworks.widgets.text.vhdl.VHDLLanguage.INSTANCE, com.mathworks.widgets.text.cuda.CudaLanguage.INSTANCE);
    }
    /** The language whose file extensions hold the file's; the code language for any other file. */
    public static com.mathworks.matlab.api.editor.EditorLanguage getLanguageFromFilename(java.lang.String fileName) {
        String ext = fileName == null || !fileName.contains(".") ? "" : fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        for (com.mathworks.matlab.api.editor.EditorLanguage l : getLanguages()) {
            if (EditorPreferences.getFileExtensions(l).contains(ext)) return l;
        }
        return com.mathworks.widgets.text.mcode.MLanguage.INSTANCE;
    }
    /** The language whose mime type (or internal name) is contentType, the content type of a text pane; null for none. */
    public static com.mathworks.matlab.api.editor.EditorLanguage findLanguage(java.lang.Object contentType) {
        for (com.mathworks.matlab.api.editor.EditorLanguage l : getLanguages()) {
            if (l.getMimeType().equals(contentType) || l.getInternalName().equals(contentType)) return l;
        }
        return null;
    }
    public static int compareLanguages(java.lang.Object first, java.lang.Object second) { return 0; }

    /**
     * Indents code text by its block structure, four spaces a level: a line opening a block
     * (function, if, for, while, switch, try, classdef, properties, methods, events, enumeration,
     * parfor, spmd) indents what follows; end closes it; else, elseif, case, otherwise and catch
     * stand one level out.
     */
    public static String indentText(Object language, String text) {
        StringBuilder out = new StringBuilder();
        int level = 0;
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            String word = line.replaceAll("^([A-Za-z]+).*", "$1");
            if (line.startsWith("%")) {
                word = "";
            }
            boolean closes = word.equals("end");
            boolean middle = word.matches("else|elseif|case|otherwise|catch");
            if (closes) {
                level = Math.max(0, level - 1);
            }
            int indent = middle ? Math.max(0, level - 1) : level;
            if (!line.isEmpty()) {
                for (int k = 0; k < indent; k++) {
                    out.append("    ");
                }
                out.append(line);
            }
            if (i < lines.length - 1) {
                out.append('\n');
            }
            if (word.matches("function|if|for|while|switch|try|classdef|properties|methods|events|enumeration|parfor|spmd")
                    && !line.matches(".*[;,]\\s*end\\s*;?$")) {
                level++;
            }
        }
        return out.toString();
    }

}
