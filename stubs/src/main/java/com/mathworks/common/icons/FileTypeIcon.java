// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/** Icons of this set: each a blank placeholder, sized by the number at the end of its name (16 when none). */
public class FileTypeIcon implements IconContainer {
    public static final FileTypeIcon RUN_CONFIGURATION = new FileTypeIcon("RUN_CONFIGURATION");
    public static final FileTypeIcon PUBLISH_CONFIGURATION = new FileTypeIcon("PUBLISH_CONFIGURATION");
    public static final FileTypeIcon DOCUMENT = new FileTypeIcon("DOCUMENT");
    public static final FileTypeIcon GENERIC = new FileTypeIcon("GENERIC");
    public static final FileTypeIcon LIVE_FUNCTION = new FileTypeIcon("LIVE_FUNCTION");
    public static final FileTypeIcon LIVE_SCRIPT = new FileTypeIcon("LIVE_SCRIPT");
    public static final FileTypeIcon M = new FileTypeIcon("M");
    public static final FileTypeIcon M_CLASS = new FileTypeIcon("M_CLASS");
    public static final FileTypeIcon M_FUNCTION = new FileTypeIcon("M_FUNCTION");

    private final String fName;
    private ImageIcon fIcon;

    private FileTypeIcon(String name) {
        fName = name;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.placeholder(fName);
        }
        return fIcon;
    }
}
