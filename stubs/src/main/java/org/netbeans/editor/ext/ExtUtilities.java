// Stand-in for the NetBeans editor library's ext utilities (org.netbeans.editor.ext.ExtUtilities), absent from the Maven Central release.
package org.netbeans.editor.ext;

public class ExtUtilities {
    /** The tool tip side of a text component's editor view. */
    public static final class ExtEditorUI {
        private final com.mathworks.widgets.text.MWToolTipSupport fToolTipSupport = new com.mathworks.widgets.text.MWToolTipSupport();
        public com.mathworks.widgets.text.MWToolTipSupport getToolTipSupport() { return fToolTipSupport; }
    }

    /** The extended view of a text component, one per component. */
    public static ExtEditorUI getExtEditorUI(javax.swing.text.JTextComponent c) {
        // Never null here, unlike NetBeans, which can return null.
        Object ui = c.getClientProperty(ExtEditorUI.class);
        if (!(ui instanceof ExtEditorUI)) {
            ui = new ExtEditorUI();
            c.putClientProperty(ExtEditorUI.class, ui);
        }
        return (ExtEditorUI) ui;
    }
}
