package com.mathworks.mlwidgets.explorer.address;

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

/**
 * Small collection of utility methods used to paint hovered address bar buttons.
 */
final class PaintingUtils {
    // Ensures that this static utility class cannot be instantiated.
    private PaintingUtils() {
    }

    /**
     * Indicates if the button background color that is currently set is pure black.
     */
    static boolean isBlackBackground() {
        // Throws if the look and feel defines no Button.background color.
        return UIManager.getColor("Button.background").equals(Color.BLACK);
    }

    /**
     * Paint a hover over a button with defined metrics.  Assumes that the passed in the icon
     * will just fit within the passed in object with a little space.
     */
    static void paintHoveredButton(final Graphics graphics, final JComponent component,
            final Icon regularIcon, final Icon pressedIcon, final String text,
            final Font font, final boolean isPressed, final boolean drawFinalLine) {
        // The icon follows the pressed state, so callers must pass both icons or accept a null
        // icon being skipped.
        Icon currentIcon = (isPressed ? pressedIcon : regularIcon);
        final Graphics2D g2 = (Graphics2D) graphics;
        if (MJUtilities.isHighContrast()) {
            paintHighContrastHover(g2, component);
        } else if (isPressed) {
            paintRegularPressedHover(g2, component);
        } else {
            paintRegularHover(g2, component);
        }
        // Text color contrasts with the background: white on a black theme, black otherwise.
        g2.setColor(isBlackBackground() ? Color.WHITE : Color.BLACK);
        if (text != null) {
            g2.setFont(font);
            // The original hint is saved and restored after drawing so antialiasing does not leak
            // into later painting with this Graphics.
            Object renderer = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            if (AntialiasedFontPrefs.isDesktopFontAntialiased()) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }

            else if (AntialiasedFontPrefs.isJavaUsingSystemAntialiasing() && GraphicsUtils.getAntialiasingRenderingHints() != null) {
                g2.addRenderingHints(GraphicsUtils.getAntialiasingRenderingHints());
            }
            // The baseline is placed so the text is roughly centered; for height 22 and ascent 12
            // the y is 11 + 6 - 1 = 16.
            g2.drawString(text, 3.0f, (component.getHeight() / 2) + (g2.getFontMetrics().getAscent() / 2) - 1);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderer);
        }
        g2.setColor(new Color(190, 190, 192));
        // The left separator is always drawn; the right one only when the caller asks, so adjacent
        // buttons do not double a line.
        g2.drawLine(0, 0, 0, component.getHeight());
        if (drawFinalLine) {
            g2.drawLine(component.getWidth() - 1, 0, component.getWidth() - 1, component.getHeight());
        }
        if (currentIcon != null) {
            // With text present, an extra separator splits the text area from the right-aligned
            // icon.
            if (text != null) {
                g2.drawLine(component.getWidth() - currentIcon.getIconWidth() + 1, 0, component.getWidth()
                        - currentIcon.getIconWidth() + 1, component.getHeight());
            }
            // The icon sits flush against the right edge and is centered vertically.
            currentIcon.paintIcon(component, graphics, component.getWidth() - currentIcon.getIconWidth(), component.getHeight()
                    / 2 - currentIcon.getIconHeight() / 2);
        }
    }

    /**
     * Paints the hover background used in high contrast mode: a black background with a white
     * one line rectangle around it, or a plain white background.
     *
     * @param g2 the Graphics2D used by the Painter to do it's thing.
     * @param component the Swing component this object is representing.
     */
    private static void paintHighContrastHover(Graphics2D g2, JComponent component) {
        // On a black high-contrast theme a white outline marks the hover, because a black fill
        // alone would not show.
        if (isBlackBackground()) {
            g2.setColor(Color.BLACK);
            g2.fill(new Rectangle2D.Double(0, 0, component.getWidth(), component.getHeight()));
            g2.setColor(Color.WHITE);
            g2.draw(new Rectangle2D.Double(0, 0, component.getWidth() - 1, component.getHeight() - 1));
        } else {
            g2.setColor(Color.WHITE);
            g2.fill(new Rectangle2D.Double(0, 0, component.getWidth(), component.getHeight()));
        }
    }

    /**
     * Paints what the background of a Widget looks like when it is pressed.
     *
     * @param g2 the Graphics2D used by the Painter to do it's thing.
     * @param component the Swing component this object is representing.
     */
    private static void paintRegularPressedHover(Graphics2D g2, JComponent component) {
        Paint oldPaint = g2.getPaint();
        // The gradient colors are mapped to the current control color so the look follows the
        // active color scheme.
        Color exactGrey = ColorUtils.convertToCurrentColorScheme(new Color(156, 151, 141), UIManager.getColor("control"));
        Color exactLightOrange = ColorUtils.convertToCurrentColorScheme(new Color(255, 241, 215), UIManager.getColor("control"));
        // The gradient runs top to bottom over the full component height: light at the top, grey
        // at the bottom.
        g2.setPaint(new GradientPaint(0, 0, exactLightOrange, 0, component.getHeight(), exactGrey));
        g2.fill(new Rectangle2D.Double(0, 0, component.getWidth(), component.getHeight()));
        g2.setPaint(oldPaint);
    }

    /**
     * Paints what the background of a hovered over Widget looks like when it is not pressed.
     *
     * @param g2 the Graphics2D used by the Painter to do it's thing.
     * @param component the Swing component this object is representing.
     */
    private static void paintRegularHover(Graphics2D g2, JComponent component) {
        Paint oldPaint = g2.getPaint();
        Color exactGrey = ColorUtils.convertToCurrentColorScheme(new Color(187, 183, 176), UIManager.getColor("control"));
        Color exactLightOrange = ColorUtils.convertToCurrentColorScheme(new Color(255, 250, 241), UIManager.getColor("control"));
        g2.setPaint(new GradientPaint(0, 0, exactLightOrange, 0, component.getHeight(), exactGrey));
        g2.fill(new Rectangle2D.Double(0, 0, component.getWidth(), component.getHeight()));
        g2.setPaint(oldPaint);
    }
}
