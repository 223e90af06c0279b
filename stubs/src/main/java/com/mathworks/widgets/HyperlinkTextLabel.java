// Stand-in for the platform's widget library (com.mathworks.widgets): a label of HTML text whose links run a handler, written from its callers.
package com.mathworks.widgets;

/**
 * A read-only HTML pane that looks like a label. A click on a link gives the link's target
 * (href) to the handler; hovering gives it to the status bar handler, null when the pointer leaves.
 */
public class HyperlinkTextLabel {

    /** Runs a link's target when the user clicks it. */
    public interface HyperlinkHandler {
        void processHyperlink(String target);
    }

    /** Shows where a link goes while the pointer is over it (null: off the link). */
    public interface HyperlinkStatusBarHandler {
        void hoveredOverLink(String link);
    }

    private final javax.swing.JEditorPane fPane = new javax.swing.JEditorPane();
    private HyperlinkHandler fHandler;
    private HyperlinkStatusBarHandler fStatusBarHandler;
    private String fHtml = "";

    public HyperlinkTextLabel() {
        this("", null);
    }

    public HyperlinkTextLabel(java.lang.String html, com.mathworks.widgets.HyperlinkTextLabel.HyperlinkHandler handler) {
        this(html, handler, false, null, null);
    }

    /** html: the text with links; focusable: whether the label takes the keyboard focus; name and accessible description of the component. */
    public HyperlinkTextLabel(java.lang.String html, com.mathworks.widgets.HyperlinkTextLabel.HyperlinkHandler handler, boolean focusable, java.lang.String name, java.lang.String description) {
        fHandler = handler;
        fPane.setContentType("text/html");
        fPane.setEditable(false);
        fPane.setOpaque(false);
        fPane.setFocusable(focusable);
        fPane.putClientProperty(javax.swing.JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        fPane.setFont(javax.swing.UIManager.getFont("Label.font"));
        if (name != null) fPane.setName(name);
        if (description != null) fPane.getAccessibleContext().setAccessibleDescription(description);
        setText(html);
        fPane.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent e) {
                String target = e.getDescription();
                if (e.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) {
                    processHyperlink(target);
                } else if (fStatusBarHandler != null) {
                    fStatusBarHandler.hoveredOverLink(e.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ENTERED ? target : null);
                }
            }
        });
    }

    public void setText(String html) {
        fHtml = html == null ? "" : html;
        fPane.setText(fHtml.toLowerCase().startsWith("<html") ? fHtml : "<html><body>" + fHtml + "</body></html>");
    }

    public String getText() {
        return fHtml;
    }

    public javax.swing.JComponent getComponent() {
        return fPane;
    }

    public void setFont(java.awt.Font font) {
        fPane.setFont(font);
    }

    public void cleanup() {
        fHandler = null;
        fStatusBarHandler = null;
    }

    public void setStatusBarHandler(HyperlinkStatusBarHandler handler) {
        fStatusBarHandler = handler;
    }

    public void setMargin(java.awt.Insets insets) {
        fPane.setMargin(insets);
    }

    /** Wraps the text at the width; returns the size the label then needs. */
    public java.awt.Dimension constrainSize(int width, int height) {
        fPane.setSize(new java.awt.Dimension(width, Short.MAX_VALUE));
        java.awt.Dimension d = fPane.getPreferredSize();
        d.width = Math.min(d.width, width);
        if (height > 0) d.height = Math.min(d.height, height);
        fPane.setPreferredSize(d);
        return d;
    }

    public void setBackgroundColor(java.lang.Object color) {
        fPane.setOpaque(color != null);
        fPane.setBackground((java.awt.Color) color);
    }

    public void setFontColor(java.lang.Object color) {
        fPane.setForeground((java.awt.Color) color);
    }

    /** Gives the target to the handler. */
    public void processHyperlink(java.lang.String target) {
        if (fHandler != null) fHandler.processHyperlink(target);
    }

    /** The pane that shows the HTML text. */
    public javax.swing.JEditorPane getHTMLPane() {
        return fPane;
    }

    public void setAccessibleName(String name) {
        fPane.getAccessibleContext().setAccessibleName(name);
    }

    public HyperlinkTextLabel(java.lang.String html) {
        this(html, null);
    }

    public void setHyperlinkHandler(HyperlinkHandler handler) {
        fHandler = handler;
    }
}
