/*
 * Maps the display names of shortcut icons to ImageIcons and turns the icon string stored for a
 * shortcut into an icon. A static initializer runs once, at class load, and fills a name list and
 * a name-to-icon map. It picks one icon set when the desktop does not use the toolstrip, and a
 * 16x16 set otherwise; the 16x16 set also adds 62 letter and digit icons. getIcon tries that map
 * first, then the localized editor name, then treats the string as a file or class resource path,
 * falling back to the general icon.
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

public class ShortcutIconUtils {
    private ShortcutIconUtils() {}
    
    /**
     * Standard names and letter/number labels all come from this bundle, so the map keys are
     * localized strings.
     */
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");
    
    //standard icon names
    public static final String GENERAL_ICON_NAME = sRes.getString("icon.General");
    public static final String MATLAB_ICON_NAME = sRes.getString("icon.Matlab");
    public static final String HELP_ICON_NAME = sRes.getString("icon.Help");
    public static final String SIMULINK_ICON_NAME  = sRes.getString("icon.Simulink");
    
    //Lists used within Shortcut Manager
    private static String[] sStandardNames =
        new String[] {
            GENERAL_ICON_NAME,
            MATLAB_ICON_NAME,
            HELP_ICON_NAME,
            SIMULINK_ICON_NAME            
    };
    
    /**
     * Filled only by the static block below and not changed afterwards; its keys are the names
     * returned by getStandardIconNames.
     */
    private static Map<String, ImageIcon> sStandardIconMap = new HashMap<String, ImageIcon>();
    static {
    
        // Evaluated once at class load, so a later switch of desktop mode does not rebuild the map
        // or the name list.
        if (!usingToolstrip()) {
            sStandardIconMap.put(GENERAL_ICON_NAME, ShortcutIcon.SHORTCUT.getIcon());
            sStandardIconMap.put(MATLAB_ICON_NAME, ApplicationIcon.MATLAB.getIcon());
            sStandardIconMap.put(HELP_ICON_NAME, ShortcutIcon.HELP.getIcon());
            sStandardIconMap.put(SIMULINK_ICON_NAME, ApplicationIcon.SIMULINK.getIcon());

        } else { // 16 x 16 icons
            // add standard names
            sStandardIconMap.put(GENERAL_ICON_NAME, ShortcutIcon.SHORTCUT_16.getIcon());
            sStandardIconMap.put(MATLAB_ICON_NAME, ShortcutIcon.MATLAB_16.getIcon());
            sStandardIconMap.put(HELP_ICON_NAME, ShortcutIcon.HELP_16.getIcon());
            sStandardIconMap.put(SIMULINK_ICON_NAME, ShortcutIcon.SIMULINK_16.getIcon());

            int curLength = sStandardNames.length;
            // construct letter and number messages in a numerical order
            String[] names = new String[curLength + (26 * 2) + 10];
            System.arraycopy(sStandardNames, 0, names, 0, curLength);


            // the Uppercase alphabetical icons
            for (int i = 0; i < 26; i++) {
                // 65 is the code of 'A', so i = 0 gives 'A' and i = 25 gives 'Z'; the char fills
                // both the label pattern and the file name, e.g. shortcut_A.png.
                char uc = (char) (65 + i);
                String uLabel = MessageFormat.format(sRes.getString("label.UpperCase"), uc);
                names[i + curLength] = uLabel;
                String upCaseIcon = "shortcut_" + uc + ".png";
                sStandardIconMap.put(uLabel, IconEnumerationUtils.getIcon(upCaseIcon));
            }
            // the lowercase icons
            for (int i = 0; i < 26; i++) {
                char lc = (char) ('a' + i);
                String lLabel = MessageFormat.format(sRes.getString("label.LowerCase"), lc);
                names[i + curLength + 26] = lLabel;
                String lowCaseIcon = "shortcut_lower_" + lc + ".png";
                sStandardIconMap.put(lLabel, IconEnumerationUtils.getIcon(lowCaseIcon));
            }
            // the numbers
            for (int i = 0; i < 10; i++) {
                String nLabel = MessageFormat.format(sRes.getString("label.Number"), i);
                // Digits follow the standard names and the 52 letters, so digit 0 lands at index
                // curLength + 52 = 56.
                names[i + curLength + 52] = nLabel;
                String numIcon = "shortcut_" + i + ".png";
                sStandardIconMap.put(nLabel, IconEnumerationUtils.getIcon(numIcon));
            }
            // Replaces the 4-entry array, so in this mode getStandardIconNames returns all 66
            // labels in display order.
            sStandardNames = names;
        }
    }
            
    static String[] getStandardIconNames() {
        return sStandardNames;
    }
    
    static ImageIcon getStandardIcon(final String iconName) {
        return sStandardIconMap.get(iconName);
    }

    /**
     * Resolves a stored icon string: a standard name gives its mapped icon, the localized editor
     * name gives the editor application icon, and any other non-null string is loaded as an image
     * path.
     */
    static ImageIcon getIcon(final String iconFile) {
        ImageIcon icon = getStandardIcon(iconFile);
        if (icon != null) {
            return icon;
        } else if (iconFile != null && iconFile.equals(sRes.getString("icon.Editor"))) {
            return ApplicationIcon.EDITOR.getIcon();
        } else {
           // all other contents of the list are assumed to be paths to icons
            icon = null;
            if (iconFile != null) {
                icon = new ImageIcon(iconFile);
                // The string is first read as a file name; if that load does not complete, the
                // same string is tried as a resource relative to this class.
                if ((icon.getImageLoadStatus() != MediaTracker.COMPLETE) && (ShortcutIconUtils.class.getResource(iconFile) != null)) {
                    icon = new ImageIcon(ShortcutIconUtils.class.getResource(iconFile));
                }
                if (icon.getImageLoadStatus() == MediaTracker.COMPLETE) {
                    Image img = icon.getImage();
                    // Images loaded this way are scaled to 16x16 in both desktop modes.
                    img = img.getScaledInstance(16, 16, Image.SCALE_DEFAULT);
                    icon = new ImageIcon(img);
                }
                
                // Any icon whose status is not COMPLETE here is dropped, including the one
                // wrapping the scaled image.
                if (icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
                    icon = null;
                }
            }
            // A null string or a failed load falls back to the icon mapped under the general name.
            if (icon == null) {
                icon = sStandardIconMap.get(GENERAL_ICON_NAME);
            }
            
            return icon;
        }
    }
    
    private static boolean usingToolstrip() {
        Desktop desktop = MatlabDesktopServices.getDesktop();
        // With no desktop available, the code behaves as if the toolstrip is not used.
        return desktop == null ? false : desktop.useToolstrip(); 
    }
}
