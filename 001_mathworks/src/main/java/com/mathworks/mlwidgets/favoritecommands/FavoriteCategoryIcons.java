package com.mathworks.mlwidgets.favoritecommands;

import com.mathworks.common.icons.FavoriteIcon;
import com.mathworks.mwswing.FontUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * FavoriteCategoryIcons provides an interface to an icon being used in a category
 */
class FavoriteCategoryIcons {
    /**
     * Icon names for the four picture icons. Each also forms the resource key "label." + name used
     * for its description.
     */
    static final String DEFAULT_NAME = "favorite_category";
    static final String MATLAB_NAME = "matlab_category";
    static final String SIMULINK_NAME = "simulink_category";
    static final String HELP_NAME = "help_category";
    /**
     * Letter and digit icons are keyed by this prefix plus the character, e.g. 'B' gives
     * "favorite_category_B".
     */
    static final String ALPHA_NUMERIC_PREFIX = "favorite_category_";

    // maps with icon names as the key for factory/stock icons, and paths as the key for custom icons

    private static final Map<String, FavoriteIconContainer> sFactoryIconMap = new HashMap<String, FavoriteIconContainer>();
    private static final Map<String, FavoriteIconContainer> sCustomIconMap = new HashMap<String, FavoriteIconContainer>();

    // list of factory icon names

    private static final List<String> sFactoryNames = new ArrayList<String>();

    // size of the factory icons

    private static final int sIconSize;

    static {
        addFactoryIcon(FavoriteIcon.FAVORITE_CATEGORY.getIcon(), DEFAULT_NAME);
        addFactoryIcon(FavoriteIcon.MATLAB_CATEGORY.getIcon(), MATLAB_NAME);
        addFactoryIcon(FavoriteIcon.SIMULINK_CATEGORY.getIcon(), SIMULINK_NAME);
        addFactoryIcon(FavoriteIcon.HELP_CATEGORY.getIcon(), HELP_NAME);

        // Add icons for "A" to "Z"
        for (int ii = 0; ii < 26; ii++) {
            // Each character icon gets its description by formatting the given resource pattern
            // with the character itself.
            addFactoryIcon((char) ('A' + ii), "label.UpperCase");
        }

        // Add icons for "a" to "z"
        for (int ii = 0; ii < 26; ii++) {
            addFactoryIcon((char) ('a' + ii), "label.LowerCase");
        }

        // Add icons for "0" to "9"
        for (int ii = 0; ii < 10; ii++) {
            addFactoryIcon((char) ('0' + ii), "label.Number");
        }

        // Custom icons are scaled to this height so they match the stock icons in the combo box.
        sIconSize = FavoriteIcon.FAVORITE_CATEGORY.getIcon().getIconHeight();
    }

    private FavoriteCategoryIcons() {
    }

    // returns an icon based on the icon name or icon path - for both factory (stock) and custom icons

    static FavoriteIconContainer getIcon(String iconName, String iconPath) {
        // check if the icon is an external custom or a factory icon
        // if the path is null, then it's a factory icon, else it's a custom icon
        if (iconPath == null) {
            return getFactoryIcon(iconName);
        } else {
            // A custom icon is cached by its full file path, built here from the directory path
            // and the file name.
            return getCustomIcon(iconPath + File.separator + iconName);
        }
    }

    // returns the unmodifiable list of factory names

    static List<String> getFactoryNames()
    {
        return Collections.unmodifiableList(sFactoryNames);
    }

    static FavoriteIconContainer getFactoryIcon(String pKey) {
        return sFactoryIconMap.get(pKey);
    }

    /**
     * Loads and caches a custom icon on first use. A failed load is not cached, so it is tried
     * again next time, and the default stock icon is returned instead. The result is never null
     * while the default is registered.
     */
    static FavoriteIconContainer getCustomIcon(String pPath) {
        FavoriteIconContainer customIcon = sCustomIconMap.get(pPath);

        // Create an icon if one does not exist for the specified path
        if (customIcon == null) {
            customIcon = FavoriteCommandUtilities.createCustomIcon(pPath, sIconSize);

            if (customIcon != null) {
                sCustomIconMap.put(pPath, customIcon);
            }
        }

        // If the icon was not found, look up the default
        if (customIcon == null) {
            customIcon = sFactoryIconMap.get(DEFAULT_NAME);
        }

        return customIcon;
    }

    static Collection<FavoriteIconContainer> getCustomIcons() {
        // This is a live view of the cache, so icons loaded later show up in it.
        return sCustomIconMap.values();
    }

    // add an icon from a given key - the icon is added as a FavoriteIconContainer

    private static void addFactoryIcon(Icon pIcon, String pKey) {
        FavoriteIconContainer favItemIcon = new FavoriteIconContainer(pIcon, FavoriteCommandResources.getString("label." + pKey), pKey, null);  //NON-NLS
        sFactoryNames.add(pKey);
        sFactoryIconMap.put(pKey, favItemIcon);
    }

    private static void addFactoryIcon(char pLetter, String pTipKey) {
        String key = ALPHA_NUMERIC_PREFIX + pLetter;
        FavoriteIconContainer favItemIcon = new FavoriteIconContainer(createAlphaNumericIcon(pLetter), MessageFormat.format(FavoriteCommandResources.getString(pTipKey), pLetter), key, null);    //NON-NLS
        sFactoryNames.add(key);
        sFactoryIconMap.put(key, favItemIcon);
    }

    private static ImageIcon createAlphaNumericIcon(char pLetter) {
        // Use the stock icon as the background of our new icon
        ImageIcon favIcon = FavoriteIcon.FAVORITE_CATEGORY.getIcon();
        Image baseImage = favIcon.getImage();

        int width = favIcon.getIconWidth();
        int height = favIcon.getIconHeight();

        // ARGB keeps the transparency of the base image around the glyph.
        BufferedImage newIcon = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = newIcon.createGraphics();

        // Draw the base image on our new icon
        g2d.drawImage(baseImage, 0, 0, null);

        // Create a font
        g2d.setColor(Color.black);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // A bold font at three quarters of the icon height; e.g. a 16-pixel icon gets a 12-point
        // font.
        g2d.setFont(FontUtils.getSystemUIFont().deriveFont(Font.BOLD, (3 * height) / 4));

        // Grab relevant font metrics
        FontMetrics metrics = g2d.getFontMetrics();
        String text = "" + pLetter;

        int textHeight = metrics.getHeight();
        int ascent = metrics.getAscent();
        // Draw the text on top of the base image
        g2d.drawString(text, width / 12, ((height - textHeight) / 2) + ascent - 1);

        g2d.dispose();

        return new ImageIcon(newIcon);
    }
}
