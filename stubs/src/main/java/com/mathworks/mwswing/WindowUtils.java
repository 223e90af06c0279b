// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class WindowUtils {

    public enum TextPopupLocation { ABOVE_PREFERRED, BELOW_PREFERRED }

    public static java.awt.Rectangle getScreenBounds() {
        return java.awt.GraphicsEnvironment.isHeadless() ? new java.awt.Rectangle(0, 0, 1024, 768)
                : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }

    public static java.awt.Rectangle getVirtualScreenBounds() {
        if (java.awt.GraphicsEnvironment.isHeadless()) return getScreenBounds();
        java.awt.Rectangle r = new java.awt.Rectangle();
        for (java.awt.GraphicsDevice d : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
            r = r.union(d.getDefaultConfiguration().getBounds());
        return r;
    }

    public static java.awt.Rectangle getScreenBoundsWithOrNearestToPoint(java.awt.Point p) {
        if (java.awt.GraphicsEnvironment.isHeadless()) return getScreenBounds();
        java.awt.Rectangle best = null;
        double bestDist = Double.MAX_VALUE;
        for (java.awt.GraphicsDevice d : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            java.awt.Rectangle b = d.getDefaultConfiguration().getBounds();
            if (b.contains(p)) return b;
            double dist = p.distance(b.getCenterX(), b.getCenterY());
            if (dist < bestDist) { bestDist = dist; best = b; }
        }
        return best != null ? best : getScreenBounds();
    }

    public static java.awt.Window getTopmostWindow(java.awt.Component c) {
        java.awt.Window w = c == null ? null : (c instanceof java.awt.Window ? (java.awt.Window) c : javax.swing.SwingUtilities.getWindowAncestor(c));
        while (w != null && w.getOwner() != null) w = w.getOwner();
        return w;
    }

    public static java.awt.Frame getFrameForComponent(java.awt.Component c) {
        return javax.swing.JOptionPane.getFrameForComponent(c);
    }

    /** Sizes the window in dialog units (about a quarter of the average character width and an eighth of its height). */
    public static void setSizeInDlus(java.awt.Window w, int xDlus, int yDlus) {
        java.awt.FontMetrics fm = w.getFontMetrics(FontUtils.getSystemUIFont());
        w.setSize(xDlus * fm.charWidth('x') / 4 * 2, yDlus * fm.getHeight() / 8);
    }

    public static void centerWindowOnScreen(java.awt.Window w) {
        java.awt.Rectangle s = getScreenBounds();
        w.setLocation(s.x + (s.width - w.getWidth()) / 2, s.y + (s.height - w.getHeight()) / 2);
    }

    public static void setChildLocationWithinParent(java.awt.Window parent, java.awt.Window child) {
        if (parent == null || !parent.isShowing()) { centerWindowOnScreen(child); return; }
        child.setLocation(parent.getX() + (parent.getWidth() - child.getWidth()) / 2, parent.getY() + (parent.getHeight() - child.getHeight()) / 2);
    }

    /** Bounds for a popup of the preferred size next to a text line at host (line height lineHeight), kept on the screen. */
    public static java.awt.Rectangle computeTextPopupBounds(java.awt.Rectangle screen, java.awt.Dimension preferred, java.awt.Dimension minimum,
                                                            java.awt.Point host, int lineHeight, TextPopupLocation where) {
        int w = Math.min(preferred.width, screen.width), h = preferred.height;
        int below = host.y + lineHeight, spaceBelow = screen.y + screen.height - below, spaceAbove = host.y - screen.y;
        boolean putBelow = where == TextPopupLocation.BELOW_PREFERRED ? (spaceBelow >= Math.min(h, minimum.height) || spaceBelow >= spaceAbove)
                : !(spaceAbove >= Math.min(h, minimum.height) || spaceAbove >= spaceBelow);
        h = Math.min(h, putBelow ? spaceBelow : spaceAbove);
        int y = putBelow ? below : host.y - h;
        int x = Math.max(screen.x, Math.min(host.x, screen.x + screen.width - w));
        return new java.awt.Rectangle(x, y, w, h);
    }

    /** The same, next to the caret of the text component (the caret in screen coordinates). */
    public static java.awt.Rectangle computeTextPopupBounds(java.awt.Dimension preferred, java.awt.Dimension minimum, javax.swing.text.JTextComponent c, TextPopupLocation where) {
        java.awt.Point host = new java.awt.Point(0, 0);
        int lineHeight = c.getFontMetrics(c.getFont()).getHeight();
        try {
            java.awt.Rectangle r = c.modelToView(c.getCaretPosition());
            if (r != null) { host = r.getLocation(); lineHeight = r.height; }
        } catch (javax.swing.text.BadLocationException e) {
            // the component's origin
        }
        if (c.isShowing()) javax.swing.SwingUtilities.convertPointToScreen(host, c);
        return computeTextPopupBounds(getScreenBoundsWithOrNearestToPoint(host), preferred, minimum, host, lineHeight, where);
    }

    /** Moves the window so it lies on the one screen that holds most of it. */
    public static void ensureOnSingleScreen(java.awt.Window window) {
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        java.awt.Rectangle bounds = window.getBounds();
        java.awt.Rectangle screen = getScreenBoundsWithOrNearestToPoint(new java.awt.Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2));
        int x = Math.max(screen.x, Math.min(bounds.x, screen.x + screen.width - bounds.width));
        int y = Math.max(screen.y, Math.min(bounds.y, screen.y + screen.height - bounds.height));
        window.setLocation(x, y);
    }

    public static java.awt.Rectangle computeTextPopupBounds(java.awt.Dimension preferred, java.awt.Dimension minimum, java.awt.Point location, int lineHeight, TextPopupLocation where) { java.awt.Rectangle screen = getScreenBoundsWithOrNearestToPoint(location); int y = location.y + lineHeight; if (y + preferred.height > screen.y + screen.height) y = Math.max(screen.y, location.y - preferred.height); int x = Math.max(screen.x, Math.min(location.x, screen.x + screen.width - preferred.width)); return new java.awt.Rectangle(x, y, preferred.width, preferred.height); }

    /** Places the window just below its owner's title bar, centred on the owner. */
    public static void positionUnderneathParentTitle(java.awt.Window owner, java.awt.Window window) {
        if (owner == null || !owner.isShowing()) { window.setLocationRelativeTo(null); return; }
        java.awt.Point p = owner.getLocationOnScreen();
        int top = owner.getInsets().top;
        window.setLocation(p.x + Math.max(0, (owner.getWidth() - window.getWidth()) / 2), p.y + top);
    }

}
