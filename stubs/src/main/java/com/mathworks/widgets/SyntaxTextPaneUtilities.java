// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class SyntaxTextPaneUtilities {
    /** True when the text pane (or view) a0 holds code of the engine's language (its content type is that language's). */
    public static boolean isMCode(java.lang.Object a0) {
        String type = a0 instanceof com.mathworks.widgets.text.STPInterface ? ((com.mathworks.widgets.text.STPInterface) a0).getContentType()
                : a0 instanceof javax.swing.JEditorPane ? ((javax.swing.JEditorPane) a0).getContentType() : null;
        return SyntaxTextPane.M_MIME_TYPE.equals(type);
    }
    public static void setSelFocusOverride(java.lang.Object a0, boolean a1) {  }
    public static javax.swing.text.JTextComponent getLastActiveComponent() { return null; }
    public static boolean isSimscapeCode(com.mathworks.widgets.text.STPInterface a0) { return false; }
    /** The encoding that the text declares (an XML declaration's encoding="..."), else the given default a1. */
    public static java.nio.charset.Charset getContentBasedEncodingOrGivenDefault(com.mathworks.widgets.text.STPInterface a0, java.nio.charset.Charset a1) {
        try {
            javax.swing.text.Document doc = a0.getDocument();
            String start = doc.getText(0, Math.min(200, doc.getLength()));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^<\\?xml[^>]*encoding=[\"']([\\w.:-]+)[\"']").matcher(start);
            if (m.find() && java.nio.charset.Charset.isSupported(m.group(1))) return java.nio.charset.Charset.forName(m.group(1));
        } catch (javax.swing.text.BadLocationException | java.nio.charset.IllegalCharsetNameException e) {
            // no declaration to read
        }
        return a1;
    }
    public static void scrollSelToView(com.mathworks.widgets.text.STPInterface a0, java.awt.Rectangle a1) {  }
    public static void activate(java.lang.Object a0) {  }
    public static void replaceAll(java.lang.String a0, java.lang.String a1, boolean a2, boolean a3, boolean a4) {  }
    public static boolean replaceString(java.lang.String a0, java.lang.String a1, boolean a2, boolean a3, boolean a4, boolean a5) { return false; }
    public static boolean findString(java.lang.String a0, boolean a1, boolean a2, boolean a3, boolean a4) { return false; }
}
