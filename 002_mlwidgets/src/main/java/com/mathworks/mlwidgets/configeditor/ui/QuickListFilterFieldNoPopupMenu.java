package com.mathworks.mlwidgets.configeditor.ui;

import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.swing.JidePopupMenu;
import com.mathworks.common.icons.MiscellaneousIcon;

/**
 * Filter field showing a magnifying-glass icon, with its context menu suppressed.
 */
class QuickListFilterFieldNoPopupMenu extends QuickListFilterField
{
    public QuickListFilterFieldNoPopupMenu()
    {
        super();
        setIcon(MiscellaneousIcon.MAGNIFYING_GLASS.getIcon());
    }

    /**
     * Overrides the method in super class so that context menu is not shown
     * for this field
     * @return null, so that no popup menu is shown
     */
    protected JidePopupMenu createContextMenu()
    {
        return null;
    }
}
