/*
 * Names the menu sections that File Browser actions are grouped into, and each constant wraps one
 * MenuSection whose id is the constant's name. Top-level sections carry only that id. Sub sections
 * also get a localized label and a parent, and are flagged to allow and force a submenu.
 */
package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import org.jetbrains.annotations.NotNull;

public enum CoreMenuSection
{
    // Top Level Sections
    OPEN,
    NEW_RENAME_DELETE,
    MATLAB_DRIVE,
    DIFF_SCM,
    DATA_TRANSFER,
    PATH,
    MISC,
    REFRESH,

    // Sub sections
    ADD_TO_PATH(ExplorerResources.getString("context.submenu.addtopath"), PATH, true, true),
    REMOVE_FROM_PATH(ExplorerResources.getString("context.submenu.removefrompath"), PATH, true, true),
    REPORTS(ExplorerResources.getString("context.submenu.reports"), MISC, true, true);

    private final MenuSection fSection;

    CoreMenuSection()
    {
        fSection = new MenuSection(this.toString());
    }

    CoreMenuSection(@NotNull String label, @NotNull CoreMenuSection parent, boolean allowSubMenu, boolean forceSubMenu)
    {
        fSection = new MenuSection(this.toString(), label, parent.getSection(), allowSubMenu, forceSubMenu);
    }

    @NotNull
    public MenuSection getSection()
    {
        return fSection;
    }
}
