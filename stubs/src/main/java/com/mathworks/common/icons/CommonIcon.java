// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/** Icons of this set: each a blank placeholder, sized by the number at the end of its name (16 when none). */
public class CommonIcon implements IconContainer {
    public static final CommonIcon HELP_32x32 = new CommonIcon("HELP_32x32");
    public static final CommonIcon HELP_48x48 = new CommonIcon("HELP_48x48");
    public static final CommonIcon HELP = new CommonIcon("HELP");
    public static final CommonIcon COPY = new CommonIcon("COPY");
    public static final CommonIcon FIND = new CommonIcon("FIND");
    public static final CommonIcon BACKWARD = new CommonIcon("BACKWARD");
    public static final CommonIcon FORWARD = new CommonIcon("FORWARD");
    public static final CommonIcon HOME = new CommonIcon("HOME");
    public static final CommonIcon PRINT = new CommonIcon("PRINT");
    public static final CommonIcon REFRESH = new CommonIcon("REFRESH");
    public static final CommonIcon SAVE_AS = new CommonIcon("SAVE_AS");
    public static final CommonIcon UNDO = new CommonIcon("UNDO");
    public static final CommonIcon CUT = new CommonIcon("CUT");
    public static final CommonIcon DELETE = new CommonIcon("DELETE");
    public static final CommonIcon FIND_FILES = new CommonIcon("FIND_FILES");
    public static final CommonIcon INFO = new CommonIcon("INFO");
    public static final CommonIcon INFO_12 = new CommonIcon("INFO_12");
    public static final CommonIcon NEW = new CommonIcon("NEW");
    public static final CommonIcon PASTE = new CommonIcon("PASTE");
    public static final CommonIcon WEB = new CommonIcon("WEB");
    public static final CommonIcon WEB_32x32 = new CommonIcon("WEB_32x32");
    public static final CommonIcon WEB_48x48 = new CommonIcon("WEB_48x48");

    private final String fName;
    private ImageIcon fIcon;

    private CommonIcon(String name) {
        fName = name;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.placeholder(fName);
        }
        return fIcon;
    }
}
