package com.mathworks.mlwidgets.favoritecommands;

/**
 * Commonly used properties of favorite commands.
 */
public class FavoriteCommandProperties
{
    // Required properties.
    private String fName;
    /**
     * Name and tool set name are not part of equals, so two properties differing only there
     * compare equal.
     */
    private String fToolSetName;
    private String fLabel;

    // Category properties.
    private String fCategoryName = "default_category";
    /**
     * Defaults refer to the built-in category; setCategoryLabel clears the name when a label is
     * given.
     */
    private String fCategoryToolSetName = "favorite_commands_toolset";
    private String fCategoryLabel;

    // Icon properties.  Both the icon name and path uniquely identifies a custom icon.
    private String fIconName = FavoriteCommandIcons.DEFAULT_NAME;
    /**
     * Null path means the icon name is a factory icon; otherwise name and path together select a
     * custom file.
     */
    private String fIconPath;

    // The actual top level code represented by the favorite command.
    private String fCode = FavoriteCommandResources.getString("defaultCode");

    // Quick access properties.
    private boolean fIsOnQuickAccessToolBar;
    private boolean fIsShowingLabelOnToolBar;

    /**
     * Constructor that defaults the common properties of a favorite command.
     */
    public FavoriteCommandProperties()
    {
    }

    /**
     * Clone specified properties to and create a new this properties instance.
     *
     * @param properties holds source property values.
     */
    FavoriteCommandProperties(FavoriteCommandProperties properties)
    {
        // Field-by-field copy; all fields are strings or booleans, so the copy shares no mutable
        // state with the source.
        fName = properties.fName;
        fToolSetName = properties.fToolSetName;
        fLabel = properties.fLabel;

        fCategoryName = properties.fCategoryName;
        fCategoryToolSetName = properties.fCategoryToolSetName;
        fCategoryLabel = properties.fCategoryLabel;

        fIconName = properties.fIconName;
        fIconPath = properties.fIconPath;

        fCode = properties.fCode;

        fIsOnQuickAccessToolBar = properties.fIsOnQuickAccessToolBar;
        fIsShowingLabelOnToolBar = properties.fIsShowingLabelOnToolBar;
    }

    public String getName()
    {
        return fName;
    }

    public String getToolSetName()
    {
        return fToolSetName;
    }

    public String getLabel()
    {
        return fLabel;
    }

    public String getCategoryName()
    {
        return fCategoryName;
    }

    public String getCategoryToolSetName()
    {
        return fCategoryToolSetName;
    }

    public String getCategoryLabel()
    {
        return fCategoryLabel;
    }

    public String getIconName()
    {
        return fIconName;
    }

    public String getIconPath()
    {
        return fIconPath;
    }

    public String getCode()
    {
        return fCode;
    }

    public boolean getIsOnQuickAccessToolBar()
    {
        return fIsOnQuickAccessToolBar;
    }

    public boolean getIsShowingLabelOnToolBar()
    {
        return fIsShowingLabelOnToolBar;
    }

    public FavoriteCommandProperties setName(String name)
    {
        fName = name;
        return this;
    }

    public FavoriteCommandProperties setToolSetName(String toolSetName)
    {
        fToolSetName = toolSetName;
        return this;
    }

    public FavoriteCommandProperties setLabel(String label)
    {
        fLabel = label;
        return this;
    }

    /**
     * Set the category name.
     * The default category is assumed if this method is not called.
     *
     * @param categoryName identifies the category.
     * @return Reference to modified object.  The calling object is modified and no copy is made.
     */
    public FavoriteCommandProperties setCategoryName(String categoryName)
    {
        fCategoryName = categoryName;
        return this;
    }

    public FavoriteCommandProperties setCategoryToolSetName(String categoryToolSetName)
    {
        fCategoryToolSetName = categoryToolSetName;
        return this;
    }

    /**
     * Set the category label of a user defined category.
     * This null parameter value or not calling this method is required for the default model category.
     *
     * @param categoryLabel to assign to user defined category name.
     * @return Reference to modified object.  The calling object is modified and no copy is made.
     */
    public FavoriteCommandProperties setCategoryLabel(String categoryLabel)
    {
        // Passing null keeps the current category name, which stays the default unless changed
        // elsewhere.
        fCategoryLabel = categoryLabel;

        // Identity comparison: only the default literal value (or an interned equal string) is
        // cleared, so a user-set category name is kept.
        if (fCategoryLabel != null && fCategoryName == "default_category")
        {
            // Clear category name so the model provides a unique identifier
            fCategoryName = null;
        }

        return this;
    }

    public FavoriteCommandProperties setIconName(String iconName)
    {
        fIconName = iconName;
        return this;
    }

    public FavoriteCommandProperties setIconPath(String iconPath)
    {
        fIconPath = iconPath;
        return this;
    }

    public FavoriteCommandProperties setCode(String code)
    {
        fCode = code;
        return this;
    }

    public FavoriteCommandProperties setIsOnQuickToolBar(boolean isOnQuickToolBar)
    {
        fIsOnQuickAccessToolBar = isOnQuickToolBar;
        return this;
    }

    public FavoriteCommandProperties setIsShowingLabelOnToolBar(boolean isShowingLabelOnToolBar)
    {
        fIsShowingLabelOnToolBar = isShowingLabelOnToolBar;
        return this;
    }

    boolean labelsMatch(FavoriteCommandProperties properties)
    {
        // Null-safe equality: two null labels match, and a null never matches a non-null label.
        return fLabel == properties.fLabel || fLabel != null && fLabel.equals(properties.fLabel);
    }

    boolean categoryLabelsMatch(FavoriteCommandProperties properties)
    {
        return fCategoryLabel == properties.fCategoryLabel ||
               fCategoryLabel != null && fCategoryLabel.equals(properties.fCategoryLabel);
    }

    boolean iconsMatch(FavoriteCommandProperties properties)
    {
        // Both name and path must match, so the same file name in different directories is a
        // different icon.
        return FavoriteCommandUtilities.iconsMatch(fIconName, fIconPath, properties.fIconName, properties.fIconPath);
    }

    boolean codeMatchs(FavoriteCommandProperties properties)
    {
        return fCode == properties.fCode ||
               fCode != null && fCode.equals(properties.fCode);
    }

    /**
     * hashCode is not overridden, so these objects compare equal here but hash by identity in
     * hash-based collections.
     */
    @Override
    public boolean equals(Object object)
    {
        if (!(object instanceof FavoriteCommandProperties))
        {
            return false;
        }

        FavoriteCommandProperties properties = (FavoriteCommandProperties)object;

        // The label-on-toolbar setting only matters when the command is on the quick access toolbar.
        return labelsMatch(properties) && categoryLabelsMatch(properties) && iconsMatch(properties) && codeMatchs(properties) &&
               fIsOnQuickAccessToolBar == properties.fIsOnQuickAccessToolBar &&
               (!fIsOnQuickAccessToolBar || fIsShowingLabelOnToolBar == properties.fIsShowingLabelOnToolBar);
    }
}
