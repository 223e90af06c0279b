// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/** Icons of this set: each a blank placeholder, sized by the number at the end of its name (16 when none). */
public class FolderIcon implements IconContainer {
    public static final FolderIcon BROWSE = new FolderIcon("BROWSE");
    public static final FolderIcon CLOSED = new FolderIcon("CLOSED");
    public static final FolderIcon DIR_UP = new FolderIcon("DIR_UP");

    private final String fName;
    private ImageIcon fIcon;

    private FolderIcon(String name) {
        fName = name;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.placeholder(fName);
        }
        return fIcon;
    }
}
