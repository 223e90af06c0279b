// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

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
            fIcon = IconEnumerationUtils.placeholder(fName);
        }
        return fIcon;
    }
}
