// Stand-in for the platform's widgets (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/** A tool-bar button that opens a menu which the customizer fills each time it opens. */
public final class ActionButton {
    private final MJButton fButton;

    private ActionButton(final PopupMenuCustomizer customizer) {
        fButton = new MJButton();
        fButton.setFocusable(false);
        fButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MJPopupMenu menu = new MJPopupMenu();
                customizer.customize(menu);
                if (menu.getComponentCount() > 0) {
                    menu.show(fButton, 0, fButton.getHeight());
                }
            }
        });
    }

    public static ActionButton createToolBarStyle(PopupMenuCustomizer customizer) {
        return new ActionButton(customizer);
    }

    public JComponent getComponent() {
        return fButton;
    }
}
