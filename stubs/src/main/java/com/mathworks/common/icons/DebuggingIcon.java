// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;

/** Icons of this set: each a blank placeholder, sized by the number at the end of its name (16 when none). */
public class DebuggingIcon implements IconContainer {
    public static final DebuggingIcon PLAY_DOCUMENT = new DebuggingIcon("PLAY_DOCUMENT");

    private final String fName;
    private ImageIcon fIcon;

    private DebuggingIcon(String name) {
        fName = name;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            java.util.regex.Matcher size = java.util.regex.Pattern.compile("(\\d+)(x\\d+)?$").matcher(fName);
            int side = size.find() ? Math.max(1, Integer.parseInt(size.group(1))) : 16;
            fIcon = new ImageIcon(new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB), fName);
        }
        return fIcon;
    }
}
