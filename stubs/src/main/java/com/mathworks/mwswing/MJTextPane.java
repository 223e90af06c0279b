// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing): the styled text pane, written from its callers.
package com.mathworks.mwswing;

/** A styled text pane. */
public class MJTextPane extends javax.swing.JTextPane {
    public MJTextPane() {
    }

    public MJTextPane(javax.swing.text.StyledDocument doc) {
        super(doc);
    }

    private boolean fWrapping = true;

    /** Whether long lines wrap at the pane's width (true) or run on and scroll. */
    public void setWrapping(boolean wrap) {
        fWrapping = wrap;
        revalidate();
    }

    public boolean getScrollableTracksViewportWidth() {
        return fWrapping ? super.getScrollableTracksViewportWidth()
                         : getParent() == null || getUI().getPreferredSize(this).width <= getParent().getSize().width;
    }
}
