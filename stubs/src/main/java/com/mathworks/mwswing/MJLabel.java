// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJLabel extends javax.swing.JLabel {

    private boolean fTipWhenTruncated = true;
    private boolean fArmed;

    public MJLabel() {
    }

    public MJLabel(String text) {
        super(text);
    }

    public MJLabel(javax.swing.Icon icon) {
        super(icon);
    }

    public MJLabel(String text, int alignment) {
        super(text, alignment);
    }

    public MJLabel(String text, javax.swing.Icon icon, int alignment) {
        super(text, icon, alignment);
    }

    public void setTipWhenTruncatedEnabled(boolean enabled) {
        fTipWhenTruncated = enabled;
    }

    public void setArmed(boolean armed) {
        fArmed = armed;
        repaint();
    }

    public boolean isArmed() {
        return fArmed;
    }

    public MJLabel(javax.swing.Icon icon, int alignment) {
        super(icon, alignment);
    }

    /** A label whose text is shown as given: with htmlEnabled false, text starting with "<html>" is not read as HTML. */
    public MJLabel(String text, boolean htmlEnabled) {
        super(text);
        if (!htmlEnabled) {
            putClientProperty("html.disable", Boolean.TRUE);
        }
    }

    /** Labels the component for mnemonics and accessibility without taking its focus. */
    public void setLabelForWithoutGrabbingFocus(java.awt.Component c) {
        setLabelFor(c);
    }
}
