// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/** Icons of this set: each a blank placeholder, sized by the number at the end of its name (16 when none). */
public class MiscellaneousIcon implements IconContainer {
    public static final MiscellaneousIcon ADD_ENTRY = new MiscellaneousIcon("ADD_ENTRY");
    public static final MiscellaneousIcon VIEW_XML = new MiscellaneousIcon("VIEW_XML");
    public static final MiscellaneousIcon CLOSE_ARROW = new MiscellaneousIcon("CLOSE_ARROW");
    public static final MiscellaneousIcon OPEN_ARROW = new MiscellaneousIcon("OPEN_ARROW");
    public static final MiscellaneousIcon CANCEL_15x15 = new MiscellaneousIcon("CANCEL_15x15");
    public static final MiscellaneousIcon REMOVE_ENTRY = new MiscellaneousIcon("REMOVE_ENTRY");
    public static final MiscellaneousIcon MAGNIFYING_GLASS = new MiscellaneousIcon("MAGNIFYING_GLASS");
    public static final MiscellaneousIcon DIRTY_MARKER = new MiscellaneousIcon("DIRTY_MARKER");
    public static final MiscellaneousIcon DIRTY_MARKER_INVERTED = new MiscellaneousIcon("DIRTY_MARKER_INVERTED");
    public static final MiscellaneousIcon DROP_DOWN_ARROW_5x3 = new MiscellaneousIcon("DROP_DOWN_ARROW_5x3");
    public static final MiscellaneousIcon KEYBOARD_KEY = new MiscellaneousIcon("KEYBOARD_KEY");
    public static final MiscellaneousIcon KEYBOARD_KEY_WITH_DROPDOWN = new MiscellaneousIcon("KEYBOARD_KEY_WITH_DROPDOWN");
    public static final MiscellaneousIcon MAGNIFYING_GLASS_BLUE = new MiscellaneousIcon("MAGNIFYING_GLASS_BLUE");

    private final String fName;
    private ImageIcon fIcon;

    private MiscellaneousIcon(String name) {
        fName = name;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.placeholder(fName);
        }
        return fIcon;
    }
}
