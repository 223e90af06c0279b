package com.mathworks.mlwidgets.favoritecommands;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Class to centralize access to string resources.
 */
class FavoriteCommandResources
{
    /**
     * Loaded once at class initialization; a missing bundle makes every class that reads resources
     * fail to initialize.
     */
    private static final ResourceBundle sResources =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.favoritecommands.resources.RES_FavoriteCommands");

    /**
     * Return the string associated with the specified key.
     *
     * @param key defined in the resource bundle.
     * @return value associated with key.
     */
    static String getString(String key)
    {
        // Throws MissingResourceException for an unknown key instead of returning null.
        return sResources.getString(key);
    }

    /**
     * @param categoryName of the user defined category for which the description is needed.
     * @return with the description of the specified user defined category.
     */
    static String getUserCategoryDescription(String categoryName)
    {
        // The category name fills argument {0} of the description pattern.
        return MessageFormat.format(getString("Tool.user_category.Description"), categoryName);
    }
}
