// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/** Icons of this set: each a blank placeholder, sized by the number at the end of its name (16 when none). */
public class DialogIcon implements IconContainer {
    public static final DialogIcon INFO = new DialogIcon("INFO");
    public static final DialogIcon ERROR_12x12 = new DialogIcon("ERROR_12x12");
    public static final DialogIcon QUESTION_32x32 = new DialogIcon("QUESTION_32x32");
    public static final DialogIcon INFO_32x32 = new DialogIcon("INFO_32x32");
    public static final DialogIcon WARNING_32x32 = new DialogIcon("WARNING_32x32");
    public static final DialogIcon WARNING_48x48 = new DialogIcon("WARNING_48x48");

    private final String fName;
    private ImageIcon fIcon;

    private DialogIcon(String name) {
        fName = name;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.placeholder(fName);
        }
        return fIcon;
    }
}
