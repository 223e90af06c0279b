/*
 * Provides a small painted component, placed in a window corner, that the user drags to resize the
 * enclosing top-level window or internal frame. The static block registers MacUI under a custom UI
 * class ID, so UIManager.getUI hands each grip a MacUI delegate; that delegate paints the stripes
 * and attaches the resize listener. On press, the listener finds the ancestor to resize and shows
 * a transparent ghost frame over its bounds. Drags resize only the ghost, and release copies the
 * ghost's bounds to the real window. All grips share one static ghost, created on the first press
 * and afterwards only hidden and shown again.
 */
package com.mathworks.mlwidgets.actionbrowser;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

/**
 * Creates a simple grip to hang on the corner of a window to resize it.
 *
 */
public class MACCornerGrip extends JComponent {

    private static GhostWindow fGhostWindow;
    private static final int MAC_HEIGHT = 16;
    private static final int MAC_WIDTH = 16;
    private static final String UI_CLASS_ID = "CornerGripUI";
    private static final Color MAC_STRIPE_COLOR = new Color(125, 125, 125);

    static {
        // Register new UIClassID and class.
        javax.swing.UIManager.getDefaults().put("CornerGripUI", "com.mathworks.mlwidgets.actionbrowser.MACCornerGrip$MacUI");
    }
    
        /**
     * Create an always visible corner grip.
     */
    public static MACCornerGrip createAlwaysVisibleCornerGrip() {
        return new MACCornerGrip();
    }

    /**
     * Creates a corner grip.
     */
    MACCornerGrip() {
        super();
        // The UI delegate must be installed here; otherwise the grip has no mouse listener and
        // paints nothing until a look-and-feel change calls updateUI.
        updateUI();
    }

    /**
     * Gets the parent component of this that needs to be resized (typically a top-level component).
     */
    private Component getComponentToResize() {
        Component c = getParent();
        while (c != null && !(c instanceof Window) && !(c instanceof JInternalFrame)) {
            c = c.getParent();
        }
        return c;
    }

    @Override
    public void updateUI() {
        // UIManager finds the delegate class using the key returned by getUIClassID, which the
        // static block mapped to MacUI.
        setUI(UIManager.getUI(this));
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    /**
     * Implementation for MAC.
     */
    public static class MacUI extends ComponentUI {

        protected MouseInputListener fMouseListener;

        public MacUI() {
            super();
            // createUI builds a new MacUI for each grip, so each grip has its own listener and
            // drag state; only the ghost window is shared.
            fMouseListener = new CornerMouseListener();
        }

        @Override
        public void installUI(JComponent c) {
            c.addMouseListener(fMouseListener);
            c.addMouseMotionListener(fMouseListener);
        }

        @Override
        public void uninstallUI(JComponent c) {
            c.removeMouseListener(fMouseListener);
            c.removeMouseMotionListener(fMouseListener);
        }

        /**
         * @param c the component to create the UI for
         * @return the corner grip UI implementation for MAC
         */
        public static ComponentUI createUI(JComponent c) {
            return new MacUI();
        }

        @Override
        public Dimension getPreferredSize(JComponent c) {
            // The grip always asks for 16x16, whatever its content.
            return new Dimension(MAC_WIDTH, MAC_HEIGHT);
        }

        /**
         * Paints the mac corner grip.
         */
        @Override
        public void paint(Graphics g, JComponent c) {
            Color tmpColor = g.getColor();
            int width = c.getWidth();
            int height = c.getHeight();
            g.setColor(MAC_STRIPE_COLOR);

            Graphics2D g2 = (Graphics2D) g;
            // The previous hint is saved and put back after drawing, so later painting with the
            // same Graphics keeps its antialiasing setting.
            Object oldAntiAlias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Each pass shortens the line from both ends toward the bottom-right corner. For a
            // 16x16 grip the lines run (5,14)-(14,5), then (9,14)-(14,9), then (13,14)-(14,13).
            int x1 = width - 11;
            int y1 = height - 2;
            int x2 = width - 2;
            int y2 = height - 11;
            for (int i = 0; i < 3; ++i) {
                g.drawLine(x1, y1, x2, y2);
                x1 += 4;
                y2 += 4;
            }
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntiAlias);
            g.setColor(tmpColor);
        }

        /**
         * Mouse listener to support resizing.
         */
        class CornerMouseListener extends MouseInputAdapter {

            /**
             * Holds the last handled mouse point in screen coordinates. fResizeComponent is set on
             * press and cleared on release. fChangedBounds records whether any drag has resized
             * the ghost.
             */
            Point fLastPoint;
            Component fResizeComponent;
            boolean fChangedBounds;

            /**
             * Records the location of the user's mouse press.
             *
             * @param evt the mouse event triggering the resize interaction
             */
            @Override
            public void mousePressed(MouseEvent evt) {
                fLastPoint = evt.getPoint();
                MACCornerGrip cButtent = (MACCornerGrip) evt.getSource();
                // Screen coordinates make the drag deltas independent of where the grip sits
                // inside its window.
                SwingUtilities.convertPointToScreen(fLastPoint, cButtent);
                fResizeComponent = cButtent.getComponentToResize();
                MJDialog parent = (MJDialog) fResizeComponent;

                if (fGhostWindow == null) {
                    fGhostWindow = new GhostWindow();
                }
                // The ghost starts exactly over the window, so the drag deltas below grow or
                // shrink it from the window's current size.
                fGhostWindow.setBounds(parent.getBounds());
                fGhostWindow.setVisible(true);
            }

            /**
             * Stops the interactive resize operation.
             *
             * @param evt The mouse event.
             */
            @Override
            public void mouseReleased(MouseEvent evt) {
                if (fGhostWindow != null) {
                    fGhostWindow.setVisible(false);
                    // The window takes the ghost's bounds even without a drag; in that case they
                    // equal its own bounds.
                    fResizeComponent.setBounds(fGhostWindow.getBounds());
                }
                // Layout and repaint of the real window happen only when a drag actually changed
                // the ghost's size.
                if (fChangedBounds) {
                    // Actual resize.
                    fResizeComponent.invalidate();
                    fResizeComponent.validate();
                    fResizeComponent.repaint();
                    fChangedBounds = false;
                }
                fResizeComponent = null;
                fLastPoint = null;
            }

            /**
             * Update the dimensions of the resize container based on where the user has dragged the corner grip.
             *
             * @param evt The mouse event.
             */
            @Override
            public void mouseDragged(MouseEvent evt) {
                if (fResizeComponent == null) {
                    // No component to resize.
                    return;
                }
                MACCornerGrip cButtent = (MACCornerGrip) evt.getSource();
                // With no recorded point, this drag event only sets the reference point and
                // resizes nothing.
                if (fLastPoint == null) {
                    fLastPoint = evt.getPoint();
                    SwingUtilities.convertPointToScreen(fLastPoint, cButtent);
                    return;
                }
                Point newPoint = evt.getPoint();
                // The point is shifted one pixel down and right before conversion, so every delta
                // includes that offset.
                newPoint.x++;
                newPoint.y++;
                SwingUtilities.convertPointToScreen(newPoint, cButtent);
                int w = fGhostWindow.getWidth();
                int h = fGhostWindow.getHeight();
                // Example: ghost 400x300, last point (100,100), new screen point (110,95). Then
                // dx=10 and dy=-5, giving 410x295.
                int dx = newPoint.x - fLastPoint.x;
                int dy = newPoint.y - fLastPoint.y;

                w += dx;
                h += dy;
                fGhostWindow.setSize(w, h);
                fGhostWindow.invalidate();
                fGhostWindow.validate();
                fChangedBounds = true;
                fLastPoint = newPoint;
            }
        }
    }

    private static class GhostWindow extends MJFrame {

        GhostWindow() {
            super();
            setUndecorated(true);
            // A fully transparent background leaves only the 3-pixel gray border visible as the
            // resize outline.
            setBackground(new Color(0.0f, 0.0f, 0.0f, 0.0f));
            ((JPanel) this.getContentPane()).setBorder(javax.swing.BorderFactory.createLineBorder(Color.gray, 3));
            ((JPanel) this.getContentPane()).setOpaque(false);
            // Setting this macOS client property to false stops the ghost's background from acting
            // as a handle for dragging the window.
            getRootPane().putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
        }
    }
}
