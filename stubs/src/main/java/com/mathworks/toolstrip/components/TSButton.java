// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/** A toolstrip button. */
public class TSButton extends JButton {
    private ButtonOrientation fOrientation = ButtonOrientation.VERTICAL;
    private String fMnemonic;
    private boolean fAutoMnemonic = true;
    protected PopupListener fPopupListener;

    public TSButton() { }
    public TSButton(String text) { super(text); }
    public TSButton(Icon icon) { super(icon); }
    public TSButton(String text, Icon icon) { super(text, icon); }
    public TSButton(Action action) {
        super(action);
        Object label = action.getValue("ToolstripLabel");
        if (label != null) setText(label.toString());
    }

    public void setOrientation(ButtonOrientation orientation) {
        fOrientation = orientation;
        if (orientation == ButtonOrientation.VERTICAL) {
            setVerticalTextPosition(BOTTOM);
            setHorizontalTextPosition(CENTER);
        } else {
            setVerticalTextPosition(CENTER);
            setHorizontalTextPosition(TRAILING);
        }
    }

    public ButtonOrientation getOrientation() { return fOrientation; }
    public void setButtonMnemonic(String mnemonic) { fMnemonic = mnemonic; }
    /** The button's mnemonic, or null when it has none. */
    public com.mathworks.desktop.mnemonics.Mnemonic getComponentMnemonic() {
        if (fMnemonic == null) return null;
        return new com.mathworks.desktop.mnemonics.Mnemonic() {
            public String getMnemonic() { return fMnemonic; }
            public java.awt.Point getLocationOnComponent() { return new java.awt.Point(getWidth() / 2, getHeight()); }
            public javax.swing.JComponent getComponent() { return TSButton.this; }
        };
    }
    public void setAutoMnemonicEnabled(boolean enabled) { fAutoMnemonic = enabled; }
    public boolean isAutoMnemonicEnabled() { return fAutoMnemonic; }
    public void setPopupListener(PopupListener l) { fPopupListener = l; }
    public PopupListener getPopupListener() { return fPopupListener; }
}
