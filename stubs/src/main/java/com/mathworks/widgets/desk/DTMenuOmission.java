// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import javax.swing.JMenuItem;

/** An invisible menu entry that tells the merge to leave out the menu with the given tag. */
public class DTMenuOmission extends JMenuItem {
    private final DTMenuMergeTag fTag;

    public DTMenuOmission(DTMenuMergeTag tag) {
        fTag = tag;
        setVisible(false);
    }

    public DTMenuMergeTag getTag() { return fTag; }
}
