/*
 * Provides a hand-painted button that runs a given Runnable when clicked, used to jump to search
 * mode. Mouse listeners only record the pressed state and request repaints. Each paint call works
 * out the hover state itself from the pointer position, so the look always follows where the mouse
 * is now. The look is built from two-part gradients unless high contrast is on, then a rounded
 * border that is left- or right-rounded, then the centred icon.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.ResolutionUtils;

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
 * A custom button for jumping to search mode.
 *
 */
final class SearchButton
{

    private final MJButton fButton;
    private final Runnable fActionCode;
    /**
     * Picks which side of the border keeps its rounded corners. It is read only during paint, so a
     * change shows up at the next repaint.
     */
    private boolean fRoundedOnLeft;
    /**
     * Set on mouse press and cleared on release. The pressed look also requires the pointer to be
     * over the button.
     */
    private boolean fPressed;
    private static final int ICON_PADDING = ResolutionUtils.scaleSize(6);

    /**
     * Creates a new SearchButton with the given icon and code to run when the button is clicked.
     */
    SearchButton(Icon icon, final Runnable actionCode)
    {

        fActionCode = actionCode;

        fButton = new MJButton(icon)
        {
            @Override
            public void paint(Graphics g)
            {
                // Painting uses a copy of the graphics context, so the stroke and paint changes
                // stay local. The copy is disposed at the end.
                Graphics2D g2d = (Graphics2D) g.create();
                //clear button area with panel color:
                g2d.setColor(this.getParent().getBackground());
                g2d.fillRect(0, 0, getWidth(), getHeight());

                //Check whether mouse is still inside this button:
                //
                PointerInfo info = MouseInfo.getPointerInfo();
                boolean hover = false;
                // Hover is recomputed on every paint by converting the screen pointer position
                // into button coordinates. It stays false when no pointer information is
                // available.
                if (info != null && info.getLocation() != null)
                {
                    hover = true;
                    Point p = new Point(info.getLocation());
                    SwingUtilities.convertPointFromScreen(p, this);
                    if (!contains(p))
                    {
                        hover = false;
                    }
                }

                //set regular background to control color:
                g2d.setColor(UIManager.getColor("control"));
                g2d.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));

                if (!MJUtilities.isHighContrast())
                {
                    // Paint the upper and lower halves of the raised button with gradients:
                    RoundRectangle2D.Double upperRect =
                        new RoundRectangle2D.Double(-3, 0, getWidth() + 2, getHeight() / 2, 5, 5);
                    RoundRectangle2D.Double lowerRect =
                        new RoundRectangle2D.Double(-3, getHeight() / 2f, getWidth() + 2, (getHeight() - 1) / 2f, 5, 5);
                    Rectangle2D.Double upperPatch =
                        new Rectangle2D.Double(-3, getHeight() / 2d - 3.5, getWidth() + 2, 2.5);
                    Rectangle2D.Double lowerPatch =
                        new Rectangle2D.Double(-3, getHeight() / 2d, getWidth() + 2, 2.5);

                    GradientPaint upperGradient;
                    GradientPaint lowerGradient;

                    // The darker pressed gradients apply only while the pointer is still over the
                    // button. Dragging out of the button after pressing shows the normal look
                    // again.
                    if (fPressed && hover)
                    {
                        upperGradient = createVerticalGradient(upperRect.getBounds2D(), new Color(230, 240, 249),
                                                               new Color(197, 208, 219));
                        lowerGradient = createVerticalGradient(lowerRect.getBounds2D(), new Color(158, 175, 186),
                                                               new Color(193, 204, 212));
                    }
                    else
                    {
                        upperGradient = createVerticalGradient(upperRect.getBounds2D(), new Color(237, 239, 243),
                                                               new Color(223, 228, 243));
                        if (hover)
                        {
                            lowerGradient = createVerticalGradient(lowerRect.getBounds2D(), new Color(193, 200, 220),
                                                                   new Color(231, 234, 241));
                        }
                        else
                        {
                            lowerGradient = createVerticalGradient(lowerRect.getBounds2D(), new Color(212, 218, 239),
                                                                   new Color(237, 240, 246));
                        }
                    }
                    Paint oldPaint = g2d.getPaint();
                    g2d.setPaint(upperGradient);
                    g2d.fill(upperRect);
                    g2d.fill(upperPatch);
                    g2d.setPaint(lowerGradient);
                    g2d.fill(lowerRect);
                    g2d.fill(lowerPatch);
                    g2d.setPaint(oldPaint);
                }

                RoundRectangle2D.Double border;
                // The shape is 2 pixels wider than the button, and the clip cuts off whichever
                // rounded side lies off-canvas. With a width of 24, starting at 0 puts the right
                // edge at 26, so only the left corners show as rounded. Starting at −3 puts the
                // left edge off-canvas and the right edge at 23, so only the right corners show as
                // rounded.
                if (fRoundedOnLeft)
                {
                    border = new RoundRectangle2D.Double(0, 0, getWidth() + 2, getHeight() - 1, 5, 5);
                }
                else
                {
                    border = new RoundRectangle2D.Double(-3, 0, getWidth() + 2, getHeight() - 1, 5, 5);
                }

                // In high contrast the hover state is shown by a thicker 2-pixel border, because
                // no gradient is drawn.
                if (hover && MJUtilities.isHighContrast())
                {
                    g2d.setStroke(new BasicStroke(2));
                }

                if (fPressed && hover)
                {
                    g2d.setColor(ColorUtils.convertToCurrentColorScheme(new Color(113, 123, 146),
                                                                        UIManager.getColor("control")));
                    g2d.draw(border);
                }
                else
                {
                    g2d.setColor(ColorUtils.convertToCurrentColorScheme(new Color(168, 173, 185),
                                                                        UIManager.getColor("control")));
                    g2d.draw(border);
                }
                // The icon is centred with integer division. A width of 28 and a 16-pixel icon
                // give x = 6.
                getIcon().paintIcon(this,
                                    g2d,
                                    (getWidth() / 2 - getIcon().getIconWidth() / 2),
                                    (getHeight() / 2 - getIcon().getIconHeight() / 2));
                g2d.dispose();
            }

            @Override
            public Dimension getPreferredSize()
            {
                // The preferred size is the icon size plus a resolution-scaled padding in each
                // dimension. For example, a 16-pixel icon with 6 pixels of padding gives a 22 × 22
                // button.
                return new Dimension(getIcon().getIconWidth() + ICON_PADDING,
                                     getIcon().getIconHeight() + ICON_PADDING);
            }
        };

        fButton.setBorder(null);
        // Each handler only updates fPressed, if at all, and repaints. The hover test in paint
        // then picks up the new pointer position.
        fButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseExited(MouseEvent e)
            {
                fButton.revalidate();
                fButton.repaint();
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
                fPressed = true;
                fButton.revalidate();
                fButton.repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                fPressed = false;
                fButton.revalidate();
                fButton.repaint();
            }

        });
        fButton.addMouseMotionListener(new MouseMotionListener()
        {
            public void mouseDragged(MouseEvent e)
            {
            }

            // Repainting on every move lets the hover look appear and disappear as the pointer
            // crosses the button's edge.
            public void mouseMoved(MouseEvent e)
            {
                fButton.revalidate();
                fButton.repaint();
            }
        });
        fButton.setName("SearchButton");
        fButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fActionCode.run();
            }
        });
    }

    /**
     * Sets a new icon.
     */
    public void setIcon(Icon icon)
    {
        fButton.setIcon(icon);
        fButton.revalidate();
        fButton.repaint();
    }

    public void setToolTipText(String text)
    {
        fButton.setToolTipText(text);
    }

    public void setRoundedOnLeft(boolean roundedOnLeft)
    {
        fRoundedOnLeft = roundedOnLeft;
    }

    public JComponent getComponent()
    {
        return fButton;
    }

    /**
     * The gradient runs straight down, from the rectangle's top to one pixel above its bottom,
     * with coordinates truncated to int. A lower half starting at y = 11 with height 10.5 ends at
     * y = 20.
     */
    private static GradientPaint createVerticalGradient(Rectangle2D rectangle, Color upperColor, Color lowerColor)
    {
        return new GradientPaint((int) rectangle.getX(), (int) rectangle.getY(), upperColor,
                                 (int) rectangle.getX(),
                                 (int) (rectangle.getY() + rectangle.getHeight() - 1), lowerColor);
    }
}
