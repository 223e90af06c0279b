// Stand-in for the platform's ext classes (org.netbeans.editor.ext), written from their callers.
package org.netbeans.editor.ext;

public class ExtUtilities {
    public static java.lang.Object getExtEditorUI(javax.swing.text.JTextComponent a0) { return null; }
}
