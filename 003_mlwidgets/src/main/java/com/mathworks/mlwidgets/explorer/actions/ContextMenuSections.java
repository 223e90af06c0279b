package com.mathworks.mlwidgets.explorer.actions;

import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.widgets.DynamicMenuSection;

import java.util.List;
import java.util.Vector;

/**
 * Defines all of the possible sections for the context menu. This ordering is important and it
 * defines the order where the sections are actually placed in the context menu for the
 * GroupedTable, DocumentBrowser, and other components that listen on this structure.
 */
public enum ContextMenuSections {
    // The order that things show up in the menu is specified here.
    OPEN(new DynamicMenuSection("open")),
    /**
     * The declaration order of constants is the order the sections appear in the menu; indexOf
     * relies on it.
     */
    NEW_RENAME_DELETE(new DynamicMenuSection("new/rename/delete")),
    DIFF_SCM(new DynamicMenuSection("diff/scm")),
    DATA_TRANSFER(new DynamicMenuSection("data transfer")),
    MISC(new DynamicMenuSection("misc")),
    REFRESH(new DynamicMenuSection("refresh")),
    MANIPULATE_PROJECT_FROM_CWD(new DynamicMenuSection("manipulate project from CWD")),

    // The order is important for these menus (must be defined after the MISC and NEW_RENAME_DELETE sections).
    ADD_TO_PATH(new DynamicMenuSection(ExplorerResources.getString("context.submenu.addtopath"),
                                       MISC.getSection(), true, true)),
    NEW_FILE(new DynamicMenuSection(ExplorerResources.getString("tooltip.newfile"),
                                    NEW_RENAME_DELETE.getSection(), true, true)),
    REPORTS(new DynamicMenuSection(ExplorerResources.getString("context.submenu.reports"),
                                   MISC.getSection(), true, true));

    private ContextMenuSections(final DynamicMenuSection section) {
        fSection = section;
    }

    public DynamicMenuSection getSection() {
        return fSection;
    }

    /**
     * Builds the lookup list lazily on first call; synchronized so two threads cannot build it at
     * once.
     */
    public static synchronized int indexOf(final DynamicMenuSection section) {
        if (sSections == null) {
            sSections = new Vector<DynamicMenuSection>();

            for (ContextMenuSections ordering : values()) {
                sSections.add(ordering.fSection);
            }
        }

        // Returns -1 for a section not defined in this enum.
        return sSections.indexOf(section);
    }

    private final DynamicMenuSection fSection;
    private static List<DynamicMenuSection> sSections;
}
