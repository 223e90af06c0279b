// Stand-in for the platform's icon utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.awt.Image;
import javax.swing.ImageIcon;

/** Icon helpers. */
public class IconUtils {
    /** The icon's image drawn at the given size. */
    public static ImageIcon createScaledIcon(ImageIcon icon, int width, int height) {
        return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
    }

    /** The icon scaled for the screen resolution (96 dots per inch is size 1); unchanged on a standard or headless screen. */
    public static ImageIcon scaleForDPI(ImageIcon icon) {
        if (icon == null) return null;
        int dpi;
        try {
            dpi = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
        } catch (java.awt.HeadlessException e) {
            return icon;
        }
        double scale = dpi / 96.0;
        if (scale <= 1.0) return icon;
        int w = (int) Math.round(icon.getIconWidth() * scale);
        int h = (int) Math.round(icon.getIconHeight() * scale);
        return new ImageIcon(icon.getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH));
    }
}
