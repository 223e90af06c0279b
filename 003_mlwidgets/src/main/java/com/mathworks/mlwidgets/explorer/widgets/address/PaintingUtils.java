/*
 * Paints the hovered and pressed look of the address bar's buttons straight onto a Graphics2D.
 * paintHoveredButton chooses a background painter (high contrast, pressed gradient or regular
 * gradient), then draws an optional label, grey border lines and an optional icon aligned to the
 * right edge. isBlackBackground decides the foreground colours for both the label and the
 * high-contrast fill.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.AntialiasedFontPrefs;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

final class PaintingUtils
{
    private PaintingUtils()
    {
    }

    static boolean isBlackBackground()
    {
        // Only an exact match with Color.BLACK counts as a black background.
        return UIManager.getColor("Button.background").equals(Color.BLACK);
    }

    static void paintHoveredButton(Graphics g,
                                   JComponent component,
                                   Icon unpressedIcon,
                                   Icon pressedIcon,
                                   String label,
                                   Font font,
                                   boolean pressed,
                                   boolean rightBorder)
    {
        // The background is painted first, so the text, lines and icon that follow are drawn on
        // top of it.
        Icon icon = pressed ? pressedIcon : unpressedIcon;
        Graphics2D g2d = (Graphics2D) g;

        if (MJUtilities.isHighContrast())
        {
            paintHighContrastHover(g2d, component);
        }
        else if (pressed)
        {
            paintRegularPressedHover(g2d, component);
        }
        else
        {
            paintRegularHover(g2d, component);
        }

        // Black text on light backgrounds, and white text when the button background is black.
        g2d.setColor(isBlackBackground() ? Color.WHITE : Color.BLACK);

        // Draw the text label, if present.
        if (label != null)
        {
            g2d.setFont(font);
            // The hint is saved here so that enabling antialiasing for the label does not carry
            // over to later painting on the same context.
            Object oldAntialiasing = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            if (AntialiasedFontPrefs.isDesktopFontAntialiased())
            {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            else if (AntialiasedFontPrefs.isJavaUsingSystemAntialiasing()
                          && GraphicsUtils.getAntialiasingRenderingHints() != null)
            {
                g2d.addRenderingHints(GraphicsUtils.getAntialiasingRenderingHints());
            }

            // The baseline is centred roughly by adding half the ascent to half the height, minus
            // one. For example, height 20 and ascent 12 give 10 + 6 − 1 = 15. Integer division
            // truncates each half.
            g2d.drawString(label, 3.0f,
                           (component.getHeight() / 2 + g2d.getFontMetrics().getAscent() / 2) - 1);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasing);
        }

        g2d.setColor(new Color(190, 190, 192));

        //Draw a left-hand (and possibly right-hand) border line:
        g2d.drawLine(0, 0, 0, component.getHeight());
        if (rightBorder)
        {
            g2d.drawLine(component.getWidth() - 1, 0, component.getWidth() - 1, component.getHeight());
        }

        if (icon != null)
        {
            if (label != null)
            {
                // With both a label and an icon, a separator is drawn just inside the icon's left
                // edge. For example, width 100 and icon width 16 put the line at x = 85 and the
                // icon at x = 84.
                g2d.drawLine(component.getWidth() - icon.getIconWidth() + 1, 0,
                             component.getWidth() - icon.getIconWidth() + 1, component.getHeight());
            }
            // The icon is right-aligned and vertically centred. Height 20 with a 16-pixel icon
            // gives y = 2.
            icon.paintIcon(component, g, component.getWidth() - icon.getIconWidth(),
                           component.getHeight() / 2 - icon.getIconHeight() / 2);
        }
    }

    private static void paintHighContrastHover(Graphics2D context, JComponent component)
    {
        // On a black theme the button is filled black and outlined in white. On other themes it is
        // filled white with no outline, and the grey border lines drawn later frame it.
        if (isBlackBackground())
        {
            context.setColor(Color.BLACK);
            context.fill(new Rectangle2D.Double(0, 0, component.getWidth(), component.getHeight()));
            context.setColor(Color.WHITE);
            context.draw(new Rectangle2D.Double(0, 0, component.getWidth() - 1, component.getHeight() - 1));
        }
        else
        {
            context.setColor(Color.WHITE);
            context.fill(new Rectangle2D.Double(0, 0, component.getWidth(), component.getHeight()));
        }
    }

    private static void paintRegularPressedHover(Graphics2D context, JComponent component)
    {
        // The previous paint is saved and restored after the fill, so the gradient does not leak
        // into the label or border drawing in paintHoveredButton.
        Paint oldPaint = context.getPaint();
        // Both gradient ends are mapped through the current "control" colour, so the warm pressed
        // shades adapt to the active colour scheme.
        Color topColor = ColorUtils.convertToCurrentColorScheme(new Color(255, 241, 215),
                                                                UIManager.getColor("control"));
        Color bottomColor = ColorUtils.convertToCurrentColorScheme(new Color(156, 151, 141),
                                                                   UIManager.getColor("control"));
        context.setPaint(new GradientPaint(0, 0, topColor,
                                           0, component.getHeight(), bottomColor));
        context.fill(new Rectangle2D.Double(0, 0, component.getWidth(), component.getHeight()));
        context.setPaint(oldPaint);
    }

    private static void paintRegularHover(Graphics2D context, JComponent component)
    {
        Paint oldPaint = context.getPaint();
        // These are lighter shades than the pressed gradient, mapped the same way, giving the
        // hover-but-not-pressed look.
        Color topColor = ColorUtils.convertToCurrentColorScheme(new Color(255, 250, 241),
                                                                UIManager.getColor("control"));
        Color bottomColor = ColorUtils.convertToCurrentColorScheme(new Color(187, 183, 176),
                                                                   UIManager.getColor("control"));

        context.setPaint(new GradientPaint(0, 0, topColor,
                                           0, component.getHeight(), bottomColor));
        context.fill(new Rectangle2D.Double(0, 0, component.getWidth(), component.getHeight()));
        context.setPaint(oldPaint);
    }
}
