// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/** Icons of this set: each a blank placeholder, sized by the number at the end of its name (16 when none). */
public class ProvisionalIcon implements IconContainer {
    public static final ProvisionalIcon NEW_24 = new ProvisionalIcon("NEW_24");
    public static final ProvisionalIcon SAVE_DIRTY_16 = new ProvisionalIcon("SAVE_DIRTY_16");
    public static final ProvisionalIcon SAVE_DIRTY_24 = new ProvisionalIcon("SAVE_DIRTY_24");
    public static final ProvisionalIcon SAVE_16 = new ProvisionalIcon("SAVE_16");
    public static final ProvisionalIcon SAVE_24 = new ProvisionalIcon("SAVE_24");
    public static final ProvisionalIcon RUN_24 = new ProvisionalIcon("RUN_24");
    public static final ProvisionalIcon RUN_16 = new ProvisionalIcon("RUN_16");
    public static final ProvisionalIcon RUN_AUGMENTED_16 = new ProvisionalIcon("RUN_AUGMENTED_16");
    public static final ProvisionalIcon RUN_AUGMENTED_24 = new ProvisionalIcon("RUN_AUGMENTED_24");

    private final String fName;
    private ImageIcon fIcon;

    private ProvisionalIcon(String name) {
        fName = name;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.placeholder(fName);
        }
        return fIcon;
    }
}
