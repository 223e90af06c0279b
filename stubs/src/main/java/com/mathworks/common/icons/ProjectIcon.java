// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/** Icons of this set: each a blank placeholder, sized by the number at the end of its name (16 when none). */
public class ProjectIcon implements IconContainer {
    public static final ProjectIcon CELL = new ProjectIcon("CELL");
    public static final ProjectIcon ENUMERATION_ELEMENT = new ProjectIcon("ENUMERATION_ELEMENT");
    public static final ProjectIcon EVENT = new ProjectIcon("EVENT");
    public static final ProjectIcon FOLDER_CLOSED = new ProjectIcon("FOLDER_CLOSED");
    public static final ProjectIcon FUNCTION = new ProjectIcon("FUNCTION");
    public static final ProjectIcon PROPERTY = new ProjectIcon("PROPERTY");

    private final String fName;
    private ImageIcon fIcon;

    private ProjectIcon(String name) {
        fName = name;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.placeholder(fName);
        }
        return fIcon;
    }
}
