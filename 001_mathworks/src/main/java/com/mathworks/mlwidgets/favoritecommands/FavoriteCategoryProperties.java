/*
 * Holds the editable settings of one favorite category: name, toolset name, label, icon name and
 * path, and two toolbar flags. Setters return this so calls can be chained, and a package-private
 * copy constructor duplicates every field. equals compares only label, icon and toolbar state.
 */
package com.mathworks.mlwidgets.favoritecommands;

public class FavoriteCategoryProperties {
    private String fName;                     // name of the category
    private String fToolSetName;              // name of toolset it belongs to
    private String fLabel;                    // display label
    /**
     * New categories start with the default factory icon name and a null path;
     * FavoriteCategoryIcons.getIcon treats a null path as a factory icon and otherwise joins path
     * and name with the file separator.
     */
    private String fIconName = FavoriteCategoryIcons.DEFAULT_NAME;   // name of the icon
    private String fIconPath;    // path of the icon (if it's external)
    private boolean fIsOnQuickAccessToolBar;    // whether it's on the quick access toolbar
    private boolean fIsShowingLabelOnToolBar;   // whether the toolstrip button displays an icon and text

    public FavoriteCategoryProperties() {
    }

    /**
     * Field-by-field copy of all seven fields, so a later setter on either object leaves the other
     * unchanged.
     */
    FavoriteCategoryProperties(FavoriteCategoryProperties pProperties) {
        fName = pProperties.fName;
        fToolSetName = pProperties.fToolSetName;
        fLabel = pProperties.fLabel;
        fIconName = pProperties.fIconName;
        fIconPath = pProperties.fIconPath;
        fIsOnQuickAccessToolBar = pProperties.fIsOnQuickAccessToolBar;
        fIsShowingLabelOnToolBar = pProperties.fIsShowingLabelOnToolBar;
    }

    public String getName() {
        return fName;
    }

    public String getToolSetName() {
        return fToolSetName;
    }

    public String getLabel() {
        return fLabel;
    }

    public String getIconName() {
        return fIconName;
    }

    public String getIconPath() {
        return fIconPath;
    }

    public boolean getIsOnQuickAccessToolBar() {
        return fIsOnQuickAccessToolBar;
    }

    public boolean getIsShowingLabelOnToolBar() {
        return fIsShowingLabelOnToolBar;
    }

    public FavoriteCategoryProperties setName(String pName) {
        fName = pName;
        return this;
    }

    public FavoriteCategoryProperties setToolSetName(String pToolSetName) {
        fToolSetName = pToolSetName;
        return this;
    }

    public FavoriteCategoryProperties setLabel(String pLabel) {
        fLabel = pLabel;
        return this;
    }

    public FavoriteCategoryProperties setIconName(String pIconName) {
        fIconName = pIconName;
        return this;
    }

    public FavoriteCategoryProperties setIconPath(String pIconPath) {
        fIconPath = pIconPath;
        return this;
    }

    public FavoriteCategoryProperties setIsOnQuickToolBar(boolean pIsOnQuickAccessToolBar) {
        fIsOnQuickAccessToolBar = pIsOnQuickAccessToolBar;
        return this;
    }

    public FavoriteCategoryProperties setIsShowingLabelOnToolBar(boolean pIsShowingLabelOnToolBar) {
        fIsShowingLabelOnToolBar = pIsShowingLabelOnToolBar;
        return this;
    }

    boolean labelsMatch(FavoriteCategoryProperties pProperties) {
        // Null-safe: two null labels match, while a null and a non-null label do not.
        return fLabel == pProperties.fLabel || (fLabel != null && fLabel.equals(pProperties.fLabel));
    }

    boolean iconsMatch(FavoriteCategoryProperties pProperties) {
        return FavoriteCommandUtilities.iconsMatch(fIconName, fIconPath, pProperties.fIconName, pProperties.fIconPath);
    }

    @Override
    public boolean equals(Object pObj) {
        if (!(pObj instanceof FavoriteCategoryProperties)) {
            return false;
        }

        FavoriteCategoryProperties properties = (FavoriteCategoryProperties) pObj;

        // Name and toolset name are ignored, and the show-label flag counts only when the category
        // is on the quick access toolbar; two categories with equal label and icon, both off the
        // toolbar, are equal even if only one shows its label.
        return (labelsMatch(properties) && iconsMatch(properties) && fIsOnQuickAccessToolBar == properties.fIsOnQuickAccessToolBar
                && (!fIsOnQuickAccessToolBar || fIsShowingLabelOnToolBar == properties.fIsShowingLabelOnToolBar));
    }
}
