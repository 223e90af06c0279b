// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing): a radio button with wrapped text, written from its callers.
package com.mathworks.mwswing;

import java.awt.BorderLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/** A radio button whose text wraps over several lines. */
public class MJMultilineRadioButton extends JPanel {
    private final JRadioButton fButton = new JRadioButton();

    public MJMultilineRadioButton(String text, Icon icon, boolean selected, boolean unused) {
        super(new BorderLayout(4, 0));
        fButton.setSelected(selected);
        JTextArea label = new JTextArea(text);
        label.setLineWrap(true);
        label.setWrapStyleWord(true);
        label.setEditable(false);
        label.setOpaque(false);
        label.setFocusable(false);
        add(fButton, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);
    }

    public JRadioButton getRadioButton() { return fButton; }
}
