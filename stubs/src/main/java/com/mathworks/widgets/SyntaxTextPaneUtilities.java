// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class SyntaxTextPaneUtilities {
    /** True when the text pane (or view) a0 holds code of the engine's language (its content type is that language's). */
    public static boolean isMCode(java.lang.Object a0) {
        String type = a0 instanceof com.mathworks.widgets.text.STPInterface ? ((com.mathworks.widgets.text.STPInterface) a0).getContentType()
                : a0 instanceof javax.swing.JEditorPane ? ((javax.swing.JEditorPane) a0).getContentType() : null;
        return SyntaxTextPane.M_MIME_TYPE.equals(type);
    }
    /** The text pane that last had the focus: the one that find and replace work on. */
    static javax.swing.text.JTextComponent sLastActive;

    /** While a1 (a find dialog is active), the selection of the pane a0 stays shown though the pane lost the focus. */
    public static void setSelFocusOverride(java.lang.Object a0, boolean a1) {
        if (a1 && a0 instanceof com.mathworks.widgets.text.STPInterface) {
            ((com.mathworks.widgets.text.STPInterface) a0).getActiveTextComponent().getCaret().setSelectionVisible(true);
        }
    }
    public static javax.swing.text.JTextComponent getLastActiveComponent() { return sLastActive; }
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
    /** Makes the text component a0 the active one and gives it the focus. */
    public static void activate(java.lang.Object a0) {
        if (a0 instanceof javax.swing.text.JTextComponent) {
            sLastActive = (javax.swing.text.JTextComponent) a0;
            sLastActive.requestFocusInWindow();
        }
    }

    /** Replaces each a0 in the active text by a1 (whole words a2, matching case a4; a3, wrapping, changes nothing here). */
    public static void replaceAll(java.lang.String a0, java.lang.String a1, boolean a2, boolean a3, boolean a4) {
        javax.swing.text.JTextComponent c = sLastActive;
        if (c == null || a0 == null || a0.isEmpty()) return;
        try {
            for (int i = find(c.getText(), a0, 0, false, a2, a4); i >= 0; i = find(c.getText(), a0, i + a1.length(), false, a2, a4)) {
                c.getDocument().remove(i, a0.length());
                c.getDocument().insertString(i, a1, null);
            }
        } catch (javax.swing.text.BadLocationException e) {
            // the offsets come from the text itself
        }
    }

    /** Replaces the selection by a1 where it is a0, then finds the next a0 (backwards a2, whole words a3, wrapping a4, matching case a5). */
    public static boolean replaceString(java.lang.String a0, java.lang.String a1, boolean a2, boolean a3, boolean a4, boolean a5) {
        javax.swing.text.JTextComponent c = sLastActive;
        String sel = c == null ? null : c.getSelectedText();
        if (sel != null && (a5 ? sel.equals(a0) : sel.equalsIgnoreCase(a0))) c.replaceSelection(a1);
        return findString(a0, a2, a3, a4, a5);
    }

    /** Selects the next a0 in the active text after its selection (before it when a1), whole words a2, wrapping round a3, matching case a4. */
    public static boolean findString(java.lang.String a0, boolean a1, boolean a2, boolean a3, boolean a4) {
        javax.swing.text.JTextComponent c = sLastActive;
        if (c == null || a0 == null || a0.isEmpty()) return false;
        String text = c.getText();
        int i = find(text, a0, a1 ? c.getSelectionStart() - 1 : c.getSelectionEnd(), a1, a2, a4);
        if (i < 0 && a3) i = find(text, a0, a1 ? text.length() : 0, a1, a2, a4);
        if (i >= 0) c.select(i, i + a0.length());
        return i >= 0;
    }

    private static int find(String text, String s, int from, boolean back, boolean words, boolean matchCase) {
        String t = matchCase ? text : text.toLowerCase(), p = matchCase ? s : s.toLowerCase();
        for (int i = back ? t.lastIndexOf(p, from) : t.indexOf(p, from); i >= 0; i = back ? t.lastIndexOf(p, i - 1) : t.indexOf(p, i + 1)) {
            if (!words || !isWordChar(t, i - 1) && !isWordChar(t, i + p.length())) return i;
        }
        return -1;
    }

    private static boolean isWordChar(String t, int i) {
        return i >= 0 && i < t.length() && Character.isJavaIdentifierPart(t.charAt(i));
    }
}
