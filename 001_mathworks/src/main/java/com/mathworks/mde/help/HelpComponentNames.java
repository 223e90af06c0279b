/*
 * Defines constant names for help UI components. Each one is the shared prefix plus a suffix,
 * except SEARCH_PANEL, which is a literal containing a space.
 */
package com.mathworks.mde.help;

/**
 * internal use only
 */
public interface HelpComponentNames {
    /**
     * The other constants are compile-time concatenations of this prefix, so changing it renames
     * every derived name at once, e.g. SEARCH_FIELD becomes prefix plus "SearchField".
     */
    static final String HELP_PREFIX = "Help";
    static final String ONLINE_SUPPORT_LINK = HELP_PREFIX + "SearchOnlineSupportLink";
    static final String SEARCH_FIELD = HELP_PREFIX + "SearchField";
    static final String ACTIONS_BUTTON = HELP_PREFIX + "ActionsButton";
    static final String CLOSE_NAVIGATOR_BUTTON = HELP_PREFIX + "CloseNavigatorButton";
    static final String RELATED_SEARCH_LINK = HELP_PREFIX + "RelatedSearchLink";
    static final String VIEW_MENU = HELP_PREFIX + "ViewMenu";
    static final String GO_MENU = HELP_PREFIX + "GoMenu";
    static final String FAVORITES_MENU = HELP_PREFIX + "FavoritesMenu";
    static final String REFRESH_DEMOS_MENU_ITEM = HELP_PREFIX + "RefreshDemosMenuItem";
    static final String EDIT_DEMOS_XML_MENU_ITEM = HELP_PREFIX + "EditDemosMenuItem";
    static final String COLLAPSE_ALL_MENU_ITEM = HELP_PREFIX + "CollapseAllMenuItem";
    /**
     * This value does not start with the prefix and contains a space.
     */
    static final String SEARCH_PANEL = "Help Search";
}
