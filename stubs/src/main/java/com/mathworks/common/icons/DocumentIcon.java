// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/** Icons of this set: each a blank placeholder, sized by the number at the end of its name (16 when none). */
public class DocumentIcon implements IconContainer {
    public static final DocumentIcon ACTIONS = new DocumentIcon("ACTIONS");
    public static final DocumentIcon BACK = new DocumentIcon("BACK");
    public static final DocumentIcon BLACK_DOWN_ARROW = new DocumentIcon("BLACK_DOWN_ARROW");
    public static final DocumentIcon BLACK_RIGHT_ARROW = new DocumentIcon("BLACK_RIGHT_ARROW");
    public static final DocumentIcon DOCUMENT_MAC = new DocumentIcon("DOCUMENT_MAC");
    public static final DocumentIcon DOCUMENT_NON_MAC = new DocumentIcon("DOCUMENT_NON_MAC");
    public static final DocumentIcon FOLDER = new DocumentIcon("FOLDER");
    public static final DocumentIcon FORWARD = new DocumentIcon("FORWARD");
    public static final DocumentIcon LEFT_ARROW = new DocumentIcon("LEFT_ARROW");
    public static final DocumentIcon NEW_FOLDER = new DocumentIcon("NEW_FOLDER");
    public static final DocumentIcon TOOLTIP = new DocumentIcon("TOOLTIP");

    private final String fName;
    private ImageIcon fIcon;

    private DocumentIcon(String name) {
        fName = name;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.placeholder(fName);
        }
        return fIcon;
    }
}
