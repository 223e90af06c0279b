// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJMultilineLabel extends javax.swing.JTextArea {

    /** A label whose text wraps on several lines; wrapAtWords wraps between words. */
    public MJMultilineLabel(String text, boolean wrapAtWords) {
        super(text);
        setEditable(false);
        setFocusable(false);
        setOpaque(false);
        setLineWrap(true);
        setWrapStyleWord(wrapAtWords);
        setFont(javax.swing.UIManager.getFont("Label.font"));
        setBorder(null);
    }

    public MJMultilineLabel(String text) {
        this(text, true);
    }

    public MJMultilineLabel(boolean wrapAtWords) {
        this("", wrapAtWords);
    }

    public MJMultilineLabel() {
        this("", true);
    }

    /** Wraps the text at this width (pixels). */
    public void setMaxWidth(int width) {
        setSize(new java.awt.Dimension(width, Short.MAX_VALUE));
        java.awt.Dimension d = getPreferredSize();
        setPreferredSize(new java.awt.Dimension(Math.min(width, d.width), d.height));
    }

    /** Before it is laid out, wraps at its widest line, so that its first size shows all its text. */
    @Override
    public java.awt.Dimension getPreferredSize() {
        if (getWidth() == 0 && !isPreferredSizeSet()) {
            int w = 1;
            for (String line : getText().split("\n")) w = Math.max(w, getFontMetrics(getFont()).stringWidth(line) + 1);
            setSize(w, Short.MAX_VALUE);
        }
        return super.getPreferredSize();
    }
}
