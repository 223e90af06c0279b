// Stand-in for the platform's text widgets (com.mathworks.widgets.text): the editor kit of the syntax text pane, on the NetBeans editor kit.
package com.mathworks.widgets.text;

public class MWKit extends org.netbeans.editor.ext.ExtKit {
    private final String fContentType;

    public MWKit() { this("text/plain"); }
    public MWKit(String contentType) { fContentType = contentType; }

    public String getContentType() { return fContentType; }

    /** Builds the tool tip over the text under the mouse. */
    public static class MWBuildToolTipAction extends org.netbeans.editor.ext.ExtKit.BuildToolTipAction {
        public MWBuildToolTipAction() { super(); }
    }

    /** What the Tab key does: inserts a tab. */
    public static class TabKeyAction extends org.netbeans.editor.BaseAction {
        public TabKeyAction() { super("tab-key"); }
        public TabKeyAction(String name) { super(name); }
        public void actionPerformed(java.awt.event.ActionEvent e, javax.swing.text.JTextComponent target) {
            if (target != null && target.isEditable()) target.replaceSelection("\t");
        }
    }
}
