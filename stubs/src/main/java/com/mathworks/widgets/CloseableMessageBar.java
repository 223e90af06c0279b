// Stand-in for the platform's widget library (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A message bar: an icon, the message component and a close button that calls the close listener. */
public class CloseableMessageBar {

    private final JPanel fBar = new JPanel(new BorderLayout(6, 0));

    public CloseableMessageBar(Component message, Icon icon, ActionListener closeListener) {
        fBar.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 3));
        if (icon != null) {
            fBar.add(new JLabel(icon), BorderLayout.WEST);
        }
        fBar.add(message, BorderLayout.CENTER);
        JButton close = new JButton("x");
        close.setName("CloseableMessageBarCloseButton");
        close.setBorderPainted(false);
        close.setContentAreaFilled(false);
        if (closeListener != null) {
            close.addActionListener(closeListener);
        }
        fBar.add(close, BorderLayout.EAST);
    }

    public JComponent getBar() {
        return fBar;
    }
}
