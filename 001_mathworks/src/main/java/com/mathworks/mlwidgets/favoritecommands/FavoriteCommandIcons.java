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
 * Provides access to factory and user defined icons for favorite commands.
 */
class FavoriteCommandIcons
{
    static final String DEFAULT_NAME = "favorite_command";
    static final String MATLAB_NAME = "matlab_command";
    static final String SIMULINK_NAME = "simulink_command";
    static final String HELP_NAME = "help_command";

    // Alphanumeric icon identifier prefix suitable as part of a property key.
    static final String ALPHA_NUMERIC_PREFIX = DEFAULT_NAME + "_";

    // Maps to store factory and hot picked icon loaded from user location.
    private static final Map<String, FavoriteIconContainer> sFactoryIconMap =
        new HashMap<String, FavoriteIconContainer>();
    private static final Map<String, FavoriteIconContainer> sCustomIconMap =
        new HashMap<String, FavoriteIconContainer>();

    // List of factory icon identifiers in the same order as they were added.
    private static final List<String> sFactoryNames = new ArrayList<String>();

    /**
     * Assigned last in the static block, after every factory icon is built; custom icons are
     * scaled to this square size.
     */
    private static final int sIconSize;

    static
    {
        // Add prebuilt icons
        addFactoryIcon(FavoriteIcon.FAVORITE_COMMAND.getIcon(), DEFAULT_NAME);
        // Insertion order here is the order getFactoryNames reports, so moving a line reorders the
        // factory list.
        addFactoryIcon(FavoriteIcon.MATLAB_FAVORITE.getIcon(), MATLAB_NAME);
        addFactoryIcon(FavoriteIcon.SIMULINK_FAVORITE.getIcon(), SIMULINK_NAME);
        addFactoryIcon(FavoriteIcon.HELP_FAVORITE.getIcon(), HELP_NAME);

        // Add alphabetic and numeric icons
        for (int i = 0; i < 26; ++i) {
            // Codes 65 to 90 are the ASCII upper case letters, so this adds the names
            // favorite_command_A through favorite_command_Z in order.
            addFactoryIcon((char)(65 + i), "label.UpperCase");
        }
        for (int i = 0; i < 26; ++i) {
            // Codes 97 to 122 are the lower case letters; the prefixed names stay distinct from
            // the upper case ones because map keys are case sensitive.
            addFactoryIcon((char)(97 + i), "label.LowerCase");
        }
        for (int i = 0; i < 10; ++i) {
            // Codes 48 to 57 are the digits 0 to 9, giving 62 alphanumeric icons after the four
            // prebuilt ones.
            addFactoryIcon((char)(48 + i), "label.Number");
        }

        // Standardize the size of user-defined icons to the size of the default icon
        sIconSize = FavoriteIcon.FAVORITE.getIcon().getIconHeight();
    }

    // Prevent instantiation.
    private FavoriteCommandIcons()
    {
    }

    /**
     * Fetch the icon identified by the name parameter.
     *
     * @param iconName the name identifying the icon of interest.
     * @param iconPath icon file path if a hot picked icon is of interest or
     *                 <code>null</code> if a factory icon is of interest.
     * @return the specified icon; a missing custom icon falls back to the default icon,
     *         an unknown factory icon yields <code>null</code>.
     */
    static FavoriteIconContainer getIcon(String iconName, String iconPath)
    {
        if (iconPath == null)
        {
            // A null path selects the factory map, where an unknown name yields null rather than
            // the default icon.
            return getFactoryIcon(iconName);
        }
        else
        {
            // The cache key is directory plus separator plus name, so the same file name in two
            // directories gives two entries.
            return getCustomIcon(iconPath + File.separator + iconName);
        }
    }

    /**
     * @return a list of factory icon names.
     */
    static List<String> getFactoryNames()
    {
        // Read-only view over the live list; callers cannot add names, but the view reflects any
        // later addition.
        return Collections.unmodifiableList(sFactoryNames);
    }

    /**
     * Fetch the factory icon identified by the name parameter.
     *
     * @param name identifies the icon to be fetched.
     * @return the specified icon, or <code>null</code> if the name does not identify a known icon.
     */
    static FavoriteIconContainer getFactoryIcon(String name)
    {
        return sFactoryIconMap.get(name);
    }

    /**
     * Fetch user-defined icon identified by path name parameter.
     *
     * @param path is the full path name of the specified icon.
     * @return the specified icon, or the default icon if requested icon is not available.
     */
    static FavoriteIconContainer getCustomIcon(String path)
    {
        // Only successful loads are cached, so a missing or unreadable file is retried on every
        // call.
        FavoriteIconContainer icon = sCustomIconMap.get(path);

        if (icon == null)
        {
            icon = FavoriteCommandUtilities.createCustomIcon(path, sIconSize);

            if (icon != null)
            {
                sCustomIconMap.put(path, icon);
            }
        }

        // Ensure that function result is never null and fall back to the default if necessary.
        return icon == null ? sFactoryIconMap.get(DEFAULT_NAME) : icon;
    }

    /**
     * @return a list of icons that are not associated with factory icons.
     */
    static Collection<FavoriteIconContainer> getCustomIcons()
    {
        // Live view of the cache; it grows as getCustomIcon loads new paths and is not safe to
        // iterate during such loads.
        return sCustomIconMap.values();
    }

    /**
     * Add a prebuilt factory icon to the lists of known icons.
     *
     * @param icon is the icon to add.
     * @param name identifies the added icon.
     */
    private static void addFactoryIcon(Icon icon, String name)
    {
        FavoriteIconContainer factoryIcon = new FavoriteIconContainer(icon,
            FavoriteCommandResources.getString("label." + name), name, null);
        sFactoryNames.add(name);
        sFactoryIconMap.put(name, factoryIcon);
    }

    /**
     * Create factory icon from specified character and add it to the lists of known icons.
     *
     * @param text is the character from which the factory icon should be created.
     * @param labelKey is the resource key of the label format for the added icon.
     */
    private static void addFactoryIcon(char text, String labelKey)
    {
        // Concatenate the alphanumeric character into a prefixed name.
        String name = ALPHA_NUMERIC_PREFIX + text;
        // The resource pattern receives the character as argument {0}, for example 'A' for
        // label.UpperCase.
        String tooltip = MessageFormat.format(FavoriteCommandResources.getString(labelKey), text);

        FavoriteIconContainer icon = new FavoriteIconContainer(createAlphaNumericIcon(text), tooltip, name, null);
        sFactoryNames.add(name);
        sFactoryIconMap.put(name, icon);
    }

    /**
     * Create an icon that contains a letter or digit and the star icon.
     *
     * @param text is letter (case sensitive) or digit that should appear in the icon.
     * @return the icon containing the letter or digit.
     */
    private static ImageIcon createAlphaNumericIcon(char text)
    {
        // The favorite star is drawn at half size in the lower right corner.
        ImageIcon javaIcon = FavoriteIcon.FAVORITE.getIcon();
        Image javaImage = javaIcon.getImage();
        int iconWide = javaIcon.getIconWidth();
        int iconHigh = javaIcon.getIconHeight();

        BufferedImage image = new BufferedImage(iconWide, iconHigh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics2D = image.createGraphics();

        graphics2D.setColor(java.awt.Color.black);
        graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Font size is three quarters of the star height, for example 12 for a 16 pixel icon,
        // leaving room for the star.
        graphics2D.setFont(FontUtils.getSystemUIFont().deriveFont(Font.BOLD, 3 * iconHigh / 4));
        FontMetrics fontMetrics = graphics2D.getFontMetrics();
        // Drawing at the ascent puts the glyph's top at the image's top edge.
        graphics2D.drawString("" + text, 0, fontMetrics.getAscent());

        //             dstX1,      dstY1,       dstX2,     dstY2,
        int scale2 = iconWide / 2;
        // For a 16 pixel wide icon scale2 is 8, so the star fills the 8 by 8 square from (8,8) to
        // (16,16).
        graphics2D.drawImage(javaImage, iconWide - scale2, iconHigh - scale2, iconWide, iconHigh,
        //             srcX1, srcY1, srcX2,  srcY2,
                              0,    0, iconWide, iconHigh, null);
        // Releases the graphics context; the image is complete only after all drawing above.
        graphics2D.dispose();
        return new ImageIcon(image);
    }
}
