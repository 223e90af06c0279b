package com.mathworks.mlwidgets.explorer.address;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Paint;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A wrapper around an MJButton with custom gradient painting whose look depends on hover, pressed
 * state and the left-rounding flag.
 */
final class SearchButton {
    private final MJButton fButton;
    private final Runnable fActionCode;

    private boolean fRoundedOnLeft;
    private boolean fPressed;

    SearchButton(Icon icon, Runnable actionCode) {
        fActionCode = actionCode;

        // Creates our button.
        fButton = new MJButton(icon) {
            @Override
            public void paint(Graphics g) {
                // Set the background to the background color of the Container it is sitting in.
                Graphics2D g2 = (Graphics2D) g.create();
                // Fills the whole bounds with the parent color first so that transparent corners
                // of the rounded shapes blend with the container.
                g2.setColor(getParent().getBackground());
                g2.fillRect(0, 0, getWidth(), getHeight());

                // Determine whether the mouse pointer is currently over the button.
                boolean isInside = false;
                // Hover is computed from the actual pointer position at paint time rather than
                // tracked with enter and exit events; getPointerInfo may return null, in which
                // case the button counts as not hovered.
                PointerInfo agnosticInfo = MouseInfo.getPointerInfo();
                if (agnosticInfo != null && agnosticInfo.getLocation() != null) {
                    isInside = true;
                    Point pointOfTextField = new Point(agnosticInfo.getLocation());
                    SwingUtilities.convertPointFromScreen(pointOfTextField, this);
                    if (!contains(pointOfTextField)) {
                        isInside = false;
                    }
                }

                // Paint the background of our button then the matte boundaries.
                g2.setColor(UIManager.getColor("control"));
                g2.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
                if (!MJUtilities.isHighContrast()) {
                    // Shapes start at x = -3 and are 2 pixels wider so the rounded right side and
                    // a square-cut left edge fall outside the bounds unless rounding on the left
                    // is requested.
                    RoundRectangle2D.Double topRect =
                            new RoundRectangle2D.Double(-3, 0, getWidth() + 2, getHeight() / 2, 5, 5);
                    RoundRectangle2D.Double bottomRect =
                            new RoundRectangle2D.Double(-3, getHeight() / 2f, getWidth() + 2,
                                    (getHeight() - 1) / 2f, 5, 5);
                    // The two thin rectangles cover the rounded inner corners where the halves
                    // meet, so the middle seam stays straight.
                    Rectangle2D.Double topBottomRect =
                            new Rectangle2D.Double(-3, getHeight() / 2.0 - 3.5, getWidth() + 2, 2.5);
                    Rectangle2D.Double bottomTopRect =
                            new Rectangle2D.Double(-3, getHeight() / 2.0, getWidth() + 2, 2.5);
                    Paint topPainter;
                    Paint bottomPainter;
                    // The pressed look is used only while the pointer is still inside; dragging
                    // out shows the normal state again.
                    if (fPressed && isInside) {
                        topPainter =
                                createVerticalGradient(topRect.getBounds2D(), new Color(230, 240, 249), new Color(197, 208,
                                        219));
                        bottomPainter =
                                createVerticalGradient(bottomRect.getBounds2D(), new Color(158, 175, 186),
                                        new Color(193, 204, 212));
                    } else {
                        topPainter = createVerticalGradient(topRect.getBounds2D(), new Color(237, 239, 243), new Color(223, 228, 243));
                        if (isInside) {
                            bottomPainter =
                                    createVerticalGradient(bottomRect.getBounds2D(), new Color(193, 200, 220), new Color(231, 234, 241));
                        } else {
                            bottomPainter =
                                    createVerticalGradient(bottomRect.getBounds2D(), new Color(212, 218, 239), new Color(237, 240, 246));
                        }
                    }

                    // Fill the top and bottom halves with their gradients.
                    Paint oldPaint = g2.getPaint();
                    g2.setPaint(topPainter);
                    g2.fill(topRect);
                    g2.fill(topBottomRect);
                    g2.setPaint(bottomPainter);
                    g2.fill(bottomRect);
                    g2.fill(bottomTopRect);
                    g2.setPaint(oldPaint);
                }
                RoundRectangle2D.Double background;
                // Starting the outline at 0 keeps the left rounded corners visible; at -3 they are
                // clipped off.
                if (fRoundedOnLeft) {
                    background = new RoundRectangle2D.Double(0, 0, getWidth() + 2, getHeight() - 1, 5, 5);
                } else {
                    background = new RoundRectangle2D.Double(-3, 0, getWidth() + 2, getHeight() - 1, 5, 5);
                }
                if (isInside && MJUtilities.isHighContrast()) {
                    g2.setStroke(new BasicStroke(2));
                }
                if (fPressed && isInside) {
                    g2.setColor(ColorUtils.convertToCurrentColorScheme(new Color(113, 123, 146), UIManager.getColor("control")));
                    g2.draw(background);
                } else {
                    g2.setColor(ColorUtils.convertToCurrentColorScheme(new Color(168, 173, 185), UIManager.getColor("control")));
                    g2.draw(background);
                }

                // Paint the icon
                getIcon().paintIcon(this, g2, (getWidth() / 2) - (getIcon().getIconWidth() / 2),
                        (getHeight() / 2) - (getIcon().getIconHeight() / 2));
                g2.dispose();
            }

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(22, 22);
            }
        };
        fButton.setBorder(null);
        fButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent mouseEvent) {
                // Repaints on every mouse event because hover is only read during paint.
                fButton.revalidate();
                fButton.repaint();
            }

            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                fPressed = true;
                fButton.revalidate();
                fButton.repaint();
            }

            @Override
            public void mouseReleased(MouseEvent mouseEvent) {
                fPressed = false;
                fButton.revalidate();
                fButton.repaint();
            }
        });
        fButton.addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent mouseEvent) {
            }

            @Override
            public void mouseMoved(MouseEvent mouseEvent) {
                fButton.revalidate();
                fButton.repaint();
            }
        });
        fButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fActionCode.run();
            }
        });
    }

    /**
     * Sets the icon used by our button.
     *
     * @param icon the icon that will be used by our button.
     */
    public void setIcon(Icon icon) {
        fButton.setIcon(icon);
        fButton.revalidate();
        fButton.repaint();
    }

    /**
     * Sets the text our button will use as a tool tip.
     *
     * @param value the tool tip text.
     */
    public void setToolTipText(String value) {
        fButton.setToolTipText(value);
    }

    /**
     * Sets whether our SearchButton is drawn with rounded corners on the left side of the
     * button bounds.
     *
     * @param applyHack true to give the button rounded corners on the left hand side.
     */
    public void setRoundedOnLeft(boolean applyHack) {
        fRoundedOnLeft = applyHack;
    }

    /**
     * Returns the underlying JComponent that this object is representing.
     *
     * @return the inner JComponent.
     */
    public JComponent getComponent() {
        return fButton;
    }

    /**
     * Helper method that returns a vertical gradient spanning the given rectangle.
     *
     * @param rectangle the rectangle this vertical gradient will be painting within.
     * @param topColor the top color of the gradient.
     * @param bottomColor the bottom color of the gradient.
     * @return a GradientPaint object that can be used to change the state of a Graphics2D object.
     */
    private static GradientPaint createVerticalGradient(Rectangle2D rectangle, Color topColor, Color bottomColor) {
        // The gradient ends one pixel above the bottom edge, so the last row already has the full
        // bottom color.
        return new GradientPaint((int) rectangle.getX(), (int) rectangle.getY(), topColor,
                (int) rectangle.getX(), (int) (rectangle.getY() + rectangle.getHeight() - 1), bottomColor);
    }
}
