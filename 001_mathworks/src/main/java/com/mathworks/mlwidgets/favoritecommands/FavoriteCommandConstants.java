package com.mathworks.mlwidgets.favoritecommands;

/**
 * Names that tie favorite commands into the toolstrip. Changing one breaks lookups by name and any
 * saved layout that refers to it.
 */
public interface FavoriteCommandConstants {
    /**
     * Name of root favorite_commands toolstrip group
     */
    public static final String ROOT_TOOL_SET_NAME =
                "favorite_commands_toolset"; //$NON-NLS-1$

    /**
     * Name of user gallery
     */
    public static final String USER_TOOL_SET_NAME =
            "user_favorite_commands_toolset"; //$NON-NLS-1$

    /**
     * Name of Default category
     */
    public static final String DEFAULT_CATEGORY_NAME =
                "default_category"; //$NON-NLS-1$

    /**
     * Name of Help category
     */
    public static final String HELP_CATEGORY_NAME =
                "help_category"; //$NON-NLS-1$

    /**
     * Name of favorite commands toolstrip button
     */
    public static final String GALLERY_BUTTON_NAME =
            "favorite_commands"; //$NON-NLS-1$


    /**
     * Name of favorite commands gallery
     */
    public static final String GALLERY_TOOL_NAME =
            "favorite_commands_gallery"; //$NON-NLS-1$
}
