package com.mathworks.mlwidgets.explorer.address;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mwswing.IconUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Utility class for icons used by the address bar.
 */
final class AddressBarIcon {

    /**
     * Recolored white versions are built once when the class loads and are used on a black
     * background.
     */
    private static final Icon HIGH_CONTRAST_RIGHT_ARROW =
            IconUtils.changeIconColor(DocumentIcon.BLACK_RIGHT_ARROW.getIcon(), Color.WHITE);
    private static final Icon HIGH_CONTRAST_DOWN_ARROW =
            IconUtils.changeIconColor(DocumentIcon.BLACK_DOWN_ARROW.getIcon(), Color.WHITE);
    private static final Icon HIGH_CONTRAST_LEFT_ARROW =
            IconUtils.changeIconColor(DocumentIcon.LEFT_ARROW.getIcon(), Color.WHITE);

    /** A 16x16 pause icon made of two vertical bars. */
    private static final Icon sPauseIcon;

    static {
        // Draw two vertical bars forming a pause symbol.
        BufferedImage pause = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        // Bars sit 6 pixels in from each side and 4 pixels from top and bottom, so on a 16x16
        // image they run from x 6 and 10, y 4 to 12.
        Graphics2D g2 = (Graphics2D) pause.getGraphics();
        g2.setColor(Color.BLACK);
        g2.setStroke(new BasicStroke(1.7f));
        g2.draw(new Line2D.Double(6, 4, 6, pause.getHeight() - 4));
        g2.draw(new Line2D.Double(pause.getWidth() - 6, 4, pause.getWidth() - 6, pause.getHeight() - 4));
        g2.dispose();
        sPauseIcon = new ImageIcon(pause);
    }

    // Not instantiable.
    private AddressBarIcon() {
    }

    /**
     * Convenience method for retrieving the correct "left-pointing" arrow icon,
     * which will differ if the system is in high-contrast mode.
     *
     * @return the icon
     */
    static Icon getLeftArrow() {
        // The background is checked on every call, so a change of background is picked up the next
        // time a button is built.
        return PaintingUtils.isBlackBackground() ?
                HIGH_CONTRAST_LEFT_ARROW : DocumentIcon.LEFT_ARROW.getIcon();
    }
    
    /**
     * Convenience method for retrieving the correct "right-pointing" arrow icon,
     * which will differ if the system is in high-contrast mode.
     * 
     * @return the icon
     */
    static Icon getRightArrow() {
        return PaintingUtils.isBlackBackground() ?
                HIGH_CONTRAST_RIGHT_ARROW : DocumentIcon.BLACK_RIGHT_ARROW.getIcon();
    }

    /**
     * Convenience method for retrieving the correct "down-pointing" arrow icon,
     * which will differ if the system is in high-contrast mode.
     *
     * @return the icon
     */
    static Icon getDownArrow() {
        return PaintingUtils.isBlackBackground() ?
                HIGH_CONTRAST_DOWN_ARROW : DocumentIcon.BLACK_DOWN_ARROW.getIcon();
    }

    /**
     * The same shared icon instance is returned on every call.
     */
    static Icon getPauseIcon() {
        return sPauseIcon;
    }
}
