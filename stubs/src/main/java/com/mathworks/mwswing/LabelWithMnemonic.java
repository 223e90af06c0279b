// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing): a label-like button whose text marks its mnemonic, written from its callers.
package com.mathworks.mwswing;

/**
 * A button drawn as a plain label, whose text marks the mnemonic with '&' ("&Name" shows "Name"
 * with N as mnemonic; "&&" is a plain '&'). Pressing the mnemonic clicks it.
 */
public class LabelWithMnemonic extends MJButton
{
    public LabelWithMnemonic(String text)
    {
        super();
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setFocusable(false);
        setMargin(new java.awt.Insets(0, 0, 0, 0));
        setText(text);
    }

    public void setText(String text)
    {
        if (text == null) {
            super.setText(null);
            return;
        }
        StringBuilder shown = new StringBuilder();
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&' && i + 1 < text.length()) {
                i++;
                c = text.charAt(i);
                if (c != '&' && mnemonicIndex < 0) mnemonicIndex = shown.length();
            }
            shown.append(c);
        }
        super.setText(shown.toString());
        if (mnemonicIndex >= 0) {
            setMnemonic(shown.charAt(mnemonicIndex));
            setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
