// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJButton extends javax.swing.JButton {

    private boolean fFlyOver;

    public MJButton() {
    }

    /** A "&" in the text marks the mnemonic (shown underlined, not as "&"). */
    public MJButton(String text) {
        super(MJUtilities.exciseMnemonic(text));
        if (MJUtilities.findMnemonic(text) != 0) setMnemonic(MJUtilities.findMnemonic(text));
    }

    public MJButton(javax.swing.Icon icon) {
        super(icon);
    }

    public MJButton(String text, javax.swing.Icon icon) {
        super(text, icon);
    }

    public MJButton(javax.swing.Action action) {
        super(action);
    }

    public void setFlyOverAppearance(boolean flyOver) {
        fFlyOver = flyOver;
        setContentAreaFilled(!flyOver);
        setBorderPainted(!flyOver);
        setRolloverEnabled(flyOver);
    }

    public boolean getFlyOverAppearance() {
        return fFlyOver;
    }

    public void setFocusTraversable(boolean focusable) {
        setFocusable(focusable);
    }

    /** Shows only the icon: the text is dropped and stays off when the action changes. */
    public void hideText() {
        setHideActionText(true);
        setText(null);
    }
}
