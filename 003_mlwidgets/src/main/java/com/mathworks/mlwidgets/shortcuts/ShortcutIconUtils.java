/*
 * Builds, once at class load, a table from localized icon names to icons and an ordered list of
 * those names, picking one of two icon sets by whether the desktop uses a toolstrip. In toolstrip
 * mode the list grows beyond the four base names with one labelled entry per letter and digit,
 * each mapped to its own image. getIcon resolves a shortcut's stored icon string by trying this
 * table first, then the editor name, then a file path or class resource scaled to 16x16, and
 * finally falls back to the general shortcut icon.
 */
package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.common.icons.ShortcutIcon;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Image;
import java.awt.MediaTracker;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * {@code ShortcutIconUtils} is a utility class for handling icon loading for shortcuts.
 */
public class ShortcutIconUtils {

    /**
     * Every name below is read from this bundle, so the map keys, and the names shortcuts must
     * store to match them, depend on the current locale.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");
    //Standard icon names
    public static final String GENERAL_ICON_NAME = sRes.getString("icon.General");
    public static final String MATLAB_ICON_NAME = sRes.getString("icon.Matlab");
    public static final String HELP_ICON_NAME = sRes.getString("icon.Help");
    public static final String SIMULINK_ICON_NAME = sRes.getString("icon.Simulink");
    /**
     * This order is the order getStandardIconNames returns; the static block may replace this
     * array with a longer copy.
     */
    private static String[] sStandardNames = new String[]{
            GENERAL_ICON_NAME,
            MATLAB_ICON_NAME,
            HELP_ICON_NAME,
            SIMULINK_ICON_NAME
    };
    private static Map<String, ImageIcon> sStandardIconMap = new HashMap<String, ImageIcon>();

    static {
        // Checked once during class initialization; a later change of desktop mode does not
        // rebuild the map.
        if (! usingToolstrip()) {
            sStandardIconMap.put(GENERAL_ICON_NAME, ShortcutIcon.SHORTCUT.getIcon());
            sStandardIconMap.put(MATLAB_ICON_NAME, ApplicationIcon.MATLAB.getIcon());
            sStandardIconMap.put(HELP_ICON_NAME, ShortcutIcon.HELP.getIcon());
            sStandardIconMap.put(SIMULINK_ICON_NAME, ApplicationIcon.SIMULINK.getIcon());
        } else {
            sStandardIconMap.put(GENERAL_ICON_NAME, ShortcutIcon.SHORTCUT_16.getIcon());
            sStandardIconMap.put(MATLAB_ICON_NAME, ShortcutIcon.MATLAB_16.getIcon());
            sStandardIconMap.put(HELP_ICON_NAME, ShortcutIcon.HELP_16.getIcon());
            sStandardIconMap.put(SIMULINK_ICON_NAME, ShortcutIcon.SIMULINK_16.getIcon());

            //add the toolstrip shortcuts
            int origLength = sStandardNames.length;
            // With the four base names this gives 4 + 26 + 26 + 10 = 66 slots; the three loops
            // fill indices 4 to 29, 30 to 55 and 56 to 65.
            int newLength = origLength + 26/*upper case*/ + 26/*lower case*/ + 10/*numbers*/;
            String[] newStandardNames = new String[newLength];
            System.arraycopy(sStandardNames, 0, newStandardNames, 0, origLength);

            //upper case
            for (int i = 0; i < 26; i++)
            {
                char c = (char)(65 + i);
                // The formatted label is both the listed name and the map key, so two labels that
                // format alike would share one map entry while both stay in the array.
                String description = MessageFormat.format(sRes.getString("label.UpperCase"), c);
                newStandardNames[origLength + i] = description;
                ImageIcon icon = IconEnumerationUtils.getIcon("shortcut_" + c + ".png");
                sStandardIconMap.put(description, icon);
            }

            //lower case
            for (int i = 0; i < 26; i++)
            {
                char c = (char)(97 + i);
                String description = MessageFormat.format(sRes.getString("label.LowerCase"), c);
                newStandardNames[origLength + 26 + i] = description;
                ImageIcon icon = IconEnumerationUtils.getIcon("shortcut_lower_" + c + ".png");
                sStandardIconMap.put(description, icon);
            }

            //numbers
            for (int i = 0; i < 10; i++)
            {
                String description = MessageFormat.format(sRes.getString("label.Number"), i);
                // Offset 52 skips both letter blocks; for digit 3 the entry lands at index 4 + 52
                // + 3 = 59.
                newStandardNames[origLength + 52 + i] = description;
                ImageIcon icon = IconEnumerationUtils.getIcon("shortcut_" + i + ".png");
                sStandardIconMap.put(description, icon);
            }

            // Replaces the four-name array; the map already holds an entry for every listed name.
            sStandardNames = newStandardNames;
        }
    }

    private ShortcutIconUtils() {
    }

    // Returns an array of the standard icon names
    static String[] getStandardIconNames() {
        return sStandardNames;
    }

    // Returns an ImageIcon of the standard icon specified by "iconName"
    static ImageIcon getStandardIcon(String iconName) {
        // Returns null for any name not in the table, including null itself, since HashMap allows
        // a null key lookup.
        return sStandardIconMap.get(iconName);
    }

    // Given a string for a specific icon name (which may be a path or standard name), returns the relevant
    // ImageIcon. A loaded user-specified image is scaled to 16x16
    static ImageIcon getIcon(String iconName) {
        // Check standard icons
        ImageIcon standardIcon = getStandardIcon(iconName);
        // A standard name always wins, so a file whose path equals a localized label is never
        // loaded.
        if (standardIcon != null) {
            return standardIcon;
        }
        //Editor is a special case
        if (iconName != null && iconName.equals(sRes.getString("icon.Editor"))) {
            return ApplicationIcon.EDITOR.getIcon();
        }

        ImageIcon icon = null;
        if (iconName != null) {

            // Check user specified icon
            icon = new ImageIcon(iconName);
            // The string is first tried as a file-system path; if that does not fully load, it is
            // retried as a resource relative to this class's package.
            if (icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
                if (ShortcutIconUtils.class.getResource(iconName) != null) {
                    icon = new ImageIcon(ShortcutIconUtils.class.getResource(iconName));
                }
            }
            // Only a fully loaded image is scaled; errored or aborted loads skip straight to the
            // check below.
            if (icon.getImageLoadStatus() == MediaTracker.COMPLETE) {
                Image finalImage = icon.getImage();
                // Make sure 16x16
                finalImage = finalImage.getScaledInstance(16, 16,
                        Image.SCALE_DEFAULT);
                icon = new ImageIcon(finalImage);
            }
            // Any icon still not complete, such as one for a missing file, is dropped so the
            // general icon is returned instead.
            if (icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
                icon = null;
            }

        }

        if (icon == null) {
            icon = sStandardIconMap.get(GENERAL_ICON_NAME);
        }
        return icon;
    }

    private static boolean usingToolstrip() {
        Desktop desktop = MatlabDesktopServices.getDesktop();
        // A null desktop counts as no toolstrip, which selects the original four icons.
        return desktop == null ? false: desktop.useToolstrip();
    }
}
