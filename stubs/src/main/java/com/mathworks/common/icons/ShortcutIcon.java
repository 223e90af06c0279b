// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/** Icons of this set: each a blank placeholder, sized by the number at the end of its name (16 when none). */
public class ShortcutIcon implements IconContainer {
    public static final ShortcutIcon HELP = new ShortcutIcon("HELP");
    public static final ShortcutIcon HELP_16 = new ShortcutIcon("HELP_16");
    public static final ShortcutIcon HELP_CATEGORY = new ShortcutIcon("HELP_CATEGORY");
    public static final ShortcutIcon MATLAB_16 = new ShortcutIcon("MATLAB_16");
    public static final ShortcutIcon NEW = new ShortcutIcon("NEW");
    public static final ShortcutIcon NEW_16 = new ShortcutIcon("NEW_16");
    public static final ShortcutIcon NEW_24 = new ShortcutIcon("NEW_24");
    public static final ShortcutIcon ORGANIZE = new ShortcutIcon("ORGANIZE");
    public static final ShortcutIcon ORGANIZE_16 = new ShortcutIcon("ORGANIZE_16");
    public static final ShortcutIcon ORGANIZE_24 = new ShortcutIcon("ORGANIZE_24");
    public static final ShortcutIcon SHORTCUT = new ShortcutIcon("SHORTCUT");
    public static final ShortcutIcon SHORTCUT_16 = new ShortcutIcon("SHORTCUT_16");
    public static final ShortcutIcon SIMULINK_16 = new ShortcutIcon("SIMULINK_16");
    public static final ShortcutIcon TOOLBOX_CATEGORY = new ShortcutIcon("TOOLBOX_CATEGORY");

    private final String fName;
    private ImageIcon fIcon;

    private ShortcutIcon(String name) {
        fName = name;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.placeholder(fName);
        }
        return fIcon;
    }
}
