/*
 * Icons for kinds of help pages. Each constant loads its image once, when the enum is initialized,
 * from the help resources folder by an absolute resource path; EXAMPLES and DEMOS use the same
 * file.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.common.icons.IconEnumerationUtils;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum HelpIcon {
    FUNCTION ("help_fx.png"),
    USER_GUIDE ("help_ug.png"),
    EXAMPLES ("help_ex.png"),
    BLOCK ("help_block.png"),
    GETTING_STARTED ("help_gs.png"),
    DEMOS("help_ex.png"),
    RELEASE_NOTES ("help_rn.png");

    private Icon fIcon;
    HelpIcon(String iconFile) {
        fIcon = new ImageIcon(IconEnumerationUtils.class.getResource("/com/mathworks/mlwidgets/help/resources/"+ iconFile));
    }

    public Icon getIcon() {
        return fIcon;
    }
}
