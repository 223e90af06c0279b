/*
 * Sizes an undecorated, always-on-top window to a drag image and paints the image at its top-left
 * corner.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.mwswing.MJWindow;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A small window that follows the mouse while a rule panel is dragged, showing a picture of the
 * panel.
 */
class DragWindow extends MJWindow {

    DragWindow(final Component owner, final BufferedImage image) {
        super(SwingUtilities.getWindowAncestor(owner));
        setName("DragWindow");
        setAlwaysOnTop(true);
        // Not focusable, so showing it does not take focus from the window that the drag started
        // in.
        setFocusableWindowState(false);
        JComponent picture = new JComponent() {
            protected void paintComponent(Graphics g) {
                if (image != null) {
                    g.drawImage(image, 0, 0, null);
                }
            }
        };
        if (image != null) {
            // The preferred size is taken from the image, so pack() makes the window exactly the
            // size of the image.
            picture.setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
        }
        setContentPane(picture);
        pack();
    }
}
