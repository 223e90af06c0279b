// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing): a check box with wrapped text, written from its callers.
package com.mathworks.mwswing;

import java.awt.BorderLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/** A check box whose text wraps over several lines. */
public class MJMultilineCheckBox extends JPanel {
    private final JCheckBox fCheckBox = new JCheckBox();

    public MJMultilineCheckBox(String text, Icon icon, boolean selected, boolean unused) {
        super(new BorderLayout(4, 0));
        fCheckBox.setSelected(selected);
        JTextArea label = new JTextArea(text);
        label.setLineWrap(true);
        label.setWrapStyleWord(true);
        label.setEditable(false);
        label.setOpaque(false);
        label.setFocusable(false);
        add(fCheckBox, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);
    }

    public JCheckBox getCheckBox() { return fCheckBox; }
}
