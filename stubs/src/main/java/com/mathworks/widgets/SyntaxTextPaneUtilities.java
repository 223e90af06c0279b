// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class SyntaxTextPaneUtilities {
    /** True when pane (a text pane or view) holds code of the engine's language (its content type is that language's). */
    public static boolean isMCode(java.lang.Object pane) {
        String type = pane instanceof com.mathworks.widgets.text.STPInterface ? ((com.mathworks.widgets.text.STPInterface) pane).getContentType()
                : pane instanceof javax.swing.JEditorPane ? ((javax.swing.JEditorPane) pane).getContentType() : null;
        return SyntaxTextPane.M_MIME_TYPE.equals(type);
    }
    /** The text pane that last had the focus: the one that find and replace work on. */
    static javax.swing.text.JTextComponent sLastActive;

    /** While override (a find dialog is active), the selection of pane stays shown though the pane lost the focus. */
    public static void setSelFocusOverride(java.lang.Object pane, boolean override) {
        if (override && pane instanceof com.mathworks.widgets.text.STPInterface) {
            ((com.mathworks.widgets.text.STPInterface) pane).getActiveTextComponent().getCaret().setSelectionVisible(true);
        }
    }
    public static javax.swing.text.JTextComponent getLastActiveComponent() { return sLastActive; }
    public static boolean isSimscapeCode(com.mathworks.widgets.text.STPInterface pane) { return false; }
    /** The encoding that the text declares (an XML declaration's encoding="..."), else the given defaultCharset. */
    public static java.nio.charset.Charset getContentBasedEncodingOrGivenDefault(com.mathworks.widgets.text.STPInterface pane, java.nio.charset.Charset defaultCharset) {
        try {
            javax.swing.text.Document doc = pane.getDocument();
            String start = doc.getText(0, Math.min(200, doc.getLength()));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^<\\?xml[^>]*encoding=[\"']([\\w.:-]+)[\"']").matcher(start);
            if (m.find() && java.nio.charset.Charset.isSupported(m.group(1))) return java.nio.charset.Charset.forName(m.group(1));
        } catch (javax.swing.text.BadLocationException | java.nio.charset.IllegalCharsetNameException e) {
            // no declaration to read
        }
        return defaultCharset;
    }
    public static void scrollSelToView(com.mathworks.widgets.text.STPInterface pane, java.awt.Rectangle areaToAvoid) {  }
    /** Makes component (a text component) the active one and gives it the focus. */
    public static void activate(java.lang.Object component) {
        if (component instanceof javax.swing.text.JTextComponent) {
            sLastActive = (javax.swing.text.JTextComponent) component;
            sLastActive.requestFocusInWindow();
        }
    }

    /** Replaces each findText in the active text by replaceText (whole words when wholeWord, matching case when matchCase; wrap, wrapping, changes nothing here). */
    public static void replaceAll(java.lang.String findText, java.lang.String replaceText, boolean wholeWord, boolean wrap, boolean matchCase) {
        javax.swing.text.JTextComponent c = sLastActive;
        if (c == null || findText == null || findText.isEmpty()) return;
        try {
            for (int i = find(c.getText(), findText, 0, false, wholeWord, matchCase); i >= 0; i = find(c.getText(), findText, i + replaceText.length(), false, wholeWord, matchCase)) {
                c.getDocument().remove(i, findText.length());
                c.getDocument().insertString(i, replaceText, null);
            }
        } catch (javax.swing.text.BadLocationException e) {
            // the offsets come from the text itself
        }
    }

    /** Replaces the selection by replaceText where it is findText, then finds the next findText (backwards when backwards, whole words when wholeWord, wrapping when wrap, matching case when matchCase). */
    public static boolean replaceString(java.lang.String findText, java.lang.String replaceText, boolean backwards, boolean wholeWord, boolean wrap, boolean matchCase) {
        javax.swing.text.JTextComponent c = sLastActive;
        String sel = c == null ? null : c.getSelectedText();
        if (sel != null && (matchCase ? sel.equals(findText) : sel.equalsIgnoreCase(findText))) c.replaceSelection(replaceText);
        return findString(findText, backwards, wholeWord, wrap, matchCase);
    }

    /** Selects the next findText in the active text after its selection (before it when backwards), whole words when wholeWord, wrapping round when wrap, matching case when matchCase. */
    public static boolean findString(java.lang.String findText, boolean backwards, boolean wholeWord, boolean wrap, boolean matchCase) {
        javax.swing.text.JTextComponent c = sLastActive;
        if (c == null || findText == null || findText.isEmpty()) return false;
        String text = c.getText();
        int i = find(text, findText, backwards ? c.getSelectionStart() - 1 : c.getSelectionEnd(), backwards, wholeWord, matchCase);
        if (i < 0 && wrap) i = find(text, findText, backwards ? text.length() : 0, backwards, wholeWord, matchCase);
        if (i >= 0) c.select(i, i + findText.length());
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
