// Stand-in for the platform's balloon tool tips (com.mathworks.widgets.tooltip), written from its callers.
package com.mathworks.widgets.tooltip;

/**
 * A tool tip window with an arrow: it shows the content beside an anchor rectangle, to the east
 * or west of it (EAST_WEST) or above or below it (NORTH_SOUTH), within the maximum size.
 */
public class BalloonToolTip {
    public static final int EAST_WEST = 0;
    public static final int NORTH_SOUTH = 1;

    private final java.awt.Window fWindow;
    private final java.awt.Component fContent;
    private final int fOrientation;
    private final java.awt.Rectangle fAnchor;
    private final com.jidesoft.tooltip.BalloonTip fBalloon;
    private double fArrowSlide = 0.5;

    public BalloonToolTip() {
        this(null, new javax.swing.JLabel(), EAST_WEST, null, new java.awt.Rectangle(), null, false);
    }

    /** owner: the window the tip belongs to; balloon: the balloon to show the content in (one is made when null). */
    public BalloonToolTip(java.awt.Window owner, java.lang.Object content, int orientation, java.awt.Dimension maxSize, java.awt.Rectangle anchor,
                          java.lang.Object balloon, boolean focusable) {
        fContent = (java.awt.Component) content;
        fOrientation = orientation;
        fAnchor = anchor == null ? new java.awt.Rectangle() : new java.awt.Rectangle(anchor);
        fBalloon = balloon instanceof com.jidesoft.tooltip.BalloonTip ? (com.jidesoft.tooltip.BalloonTip) balloon : new com.jidesoft.tooltip.BalloonTip(fContent);
        if (maxSize != null) fContent.setMaximumSize(maxSize);
        fWindow = owner instanceof java.awt.Window ? owner : null;
        setFocusableWindowState(focusable);
    }

    /** The tip for a dialog that already holds the content. */
    public static BalloonToolTip specialFactoryForJames(java.awt.Window dialog, java.awt.Component content, int orientation,
                                                        java.awt.Dimension preferred, java.awt.Rectangle anchor, com.jidesoft.tooltip.BalloonTip balloon) {
        return new BalloonToolTip(dialog, content, orientation, preferred, anchor, balloon, isAlwaysFocusable());
    }

    /** Whether tip windows take the focus (where the window system needs it to be closable). */
    public static boolean isAlwaysFocusable() {
        return false;
    }

    public com.jidesoft.tooltip.BalloonTip getBalloon() {
        return fBalloon;
    }

    public java.awt.Window getDialog() {
        return fWindow;
    }

    public java.awt.Component getContent() {
        return fContent;
    }

    public boolean isShowing() {
        return fBalloon.isVisible();
    }

    public void setFocusableWindowState(boolean focusable) {
        if (fWindow != null) fWindow.setFocusableWindowState(focusable);
    }

    /** The outline the balloon draws around the content. */
    public static class Shape {
        private final java.awt.Insets fInsets;

        Shape(java.awt.Insets insets) {
            fInsets = insets;
        }

        /** The room the outline takes on each side (its arrow side is wider). */
        public java.awt.Insets getInsets(java.awt.Component c) {
            return (java.awt.Insets) fInsets.clone();
        }
    }

    public Shape getShape() {
        return new Shape(fOrientation == EAST_WEST ? new java.awt.Insets(4, 12, 4, 4) : new java.awt.Insets(12, 4, 4, 4));
    }

    /** Where along its side the arrow sits, from 0 (top or left) to 1. */
    public void setArrowSlide(double slide) {
        fArrowSlide = Double.isNaN(slide) ? 0.5 : Math.max(0, Math.min(1, slide));
    }

    /** Shows the balloon beside the anchor. */
    public void show() {
        int x = fOrientation == EAST_WEST ? fAnchor.x + fAnchor.width : fAnchor.x + (int) (fAnchor.width * fArrowSlide);
        int y = fOrientation == EAST_WEST ? fAnchor.y + (int) (fAnchor.height * fArrowSlide) : fAnchor.y + fAnchor.height;
        fBalloon.show(null, x, y);
    }

    public void hide() {
        fBalloon.hide();
    }
}
