// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import javax.swing.Action;
import javax.swing.Icon;

/** A toolstrip button with a main click and a drop-down part. */
public class TSSplitButton extends TSDropDownButton {
    /** The drop-down part: this many pixels at the right edge, marked with an arrow. */
    private static final int ARROW_WIDTH = 14;
    private boolean fOnArrow;

    public TSSplitButton() { init(); }
    public TSSplitButton(String text) { super(text); init(); }
    public TSSplitButton(String text, Icon icon) { super(text, icon); init(); }
    public TSSplitButton(Action action) { super(action); init(); }

    private void init() {
        java.awt.Insets m = getMargin();
        if (m != null) setMargin(new java.awt.Insets(m.top, m.left, m.bottom, m.right + ARROW_WIDTH));
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent e) { fOnArrow = e.getX() >= getWidth() - ARROW_WIDTH; }
        });
    }

    /** A click on the main part runs the action; on the arrow part it opens the popup. */
    protected void fireActionPerformed(java.awt.event.ActionEvent e) {
        if (fOnArrow) { fOnArrow = false; showPopup(); }
        else super.fireActionPerformed(e);
    }

    protected void paintComponent(java.awt.Graphics g) {
        super.paintComponent(g);
        int x = getWidth() - ARROW_WIDTH / 2, y = getHeight() / 2;
        g.setColor(isEnabled() ? getForeground() : java.awt.Color.GRAY);
        g.fillPolygon(new int[]{x - 4, x + 4, x}, new int[]{y - 2, y - 2, y + 2}, 3);
    }

    /** Does what a click on the drop-down part does. */
    public void doDropDownClick() { showPopup(); }
}
