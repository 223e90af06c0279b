// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.accessories;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Collections;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/** A balloon that shows content beside a component, on the side its directions give. */
public class CalloutToolTip {
    /** Where the balloon goes relative to its component. */
    public enum Direction { NORTH, SOUTH, EAST, WEST }

    public static final List<Direction> EAST_WEST_PLACEMENT = Collections.unmodifiableList(java.util.Arrays.asList(Direction.EAST, Direction.WEST));

    private final JComponent fAnchor;
    private final JComponent fContent;
    private final List<Direction> fDirections;
    private final Rectangle fTargetArea;
    private final Dimension fSize;
    private JWindow fWindow;

    public CalloutToolTip() {
        this(null, null, null, null, null);
    }

    public CalloutToolTip(JComponent anchor, JComponent content, List<Direction> directions) {
        this(anchor, null, content, null, directions);
    }

    public CalloutToolTip(JComponent anchor, Rectangle targetArea, JComponent content, Dimension size, List<Direction> directions) {
        fAnchor = anchor;
        fTargetArea = targetArea;
        fContent = content;
        fSize = size;
        fDirections = directions == null || directions.isEmpty() ? Collections.singletonList(Direction.SOUTH) : directions;
    }

    public void show() {
        if (fAnchor == null || !fAnchor.isShowing()) return;
        Window owner = SwingUtilities.getWindowAncestor(fAnchor);
        fWindow = new JWindow(owner);
        fContent.setBorder(BorderFactory.createLineBorder(java.awt.Color.gray));
        fWindow.getContentPane().add(fContent, BorderLayout.CENTER);
        if (fSize != null) fWindow.setSize(fSize); else fWindow.pack();
        Rectangle a = fTargetArea != null ? fTargetArea : new Rectangle(fAnchor.getLocationOnScreen(), fAnchor.getSize());
        Point p;
        switch (fDirections.get(0)) {
            case NORTH: p = new Point(a.x, a.y - fWindow.getHeight()); break;
            case EAST: p = new Point(a.x + a.width, a.y); break;
            case WEST: p = new Point(a.x - fWindow.getWidth(), a.y); break;
            default: p = new Point(a.x, a.y + a.height); break;
        }
        fWindow.setLocation(p);
        fWindow.setVisible(true);
    }

    public void hide() {
        if (fWindow != null) {
            fWindow.dispose();
            fWindow = null;
        }
    }

    public boolean isShowing() { return fWindow != null && fWindow.isShowing(); }

    /** The balloon's bounds on the screen (empty when hidden). */
    public Rectangle getBounds() { return fWindow == null ? new Rectangle() : fWindow.getBounds(); }
}
