// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/** Icons of this set: each a blank placeholder, sized by the number at the end of its name (16 when none). */
public class FavoriteIcon implements IconContainer {
    public static final FavoriteIcon ADD_TO_QUICK_ACCESS_BAR = new FavoriteIcon("ADD_TO_QUICK_ACCESS_BAR");
    public static final FavoriteIcon DELETE = new FavoriteIcon("DELETE");
    public static final FavoriteIcon EDIT = new FavoriteIcon("EDIT");
    public static final FavoriteIcon FAVORITE = new FavoriteIcon("FAVORITE");
    public static final FavoriteIcon FAVORITE_CATEGORY = new FavoriteIcon("FAVORITE_CATEGORY");
    public static final FavoriteIcon FAVORITE_COMMAND = new FavoriteIcon("FAVORITE_COMMAND");
    public static final FavoriteIcon HELP_CATEGORY = new FavoriteIcon("HELP_CATEGORY");
    public static final FavoriteIcon HELP_FAVORITE = new FavoriteIcon("HELP_FAVORITE");
    public static final FavoriteIcon MATLAB_CATEGORY = new FavoriteIcon("MATLAB_CATEGORY");
    public static final FavoriteIcon MATLAB_FAVORITE = new FavoriteIcon("MATLAB_FAVORITE");
    public static final FavoriteIcon NEW_FAVORITE = new FavoriteIcon("NEW_FAVORITE");
    public static final FavoriteIcon NEW_FAVORITE_CATEGORY = new FavoriteIcon("NEW_FAVORITE_CATEGORY");
    public static final FavoriteIcon REMOVE_FROM_QUICK_ACCESS_BAR = new FavoriteIcon("REMOVE_FROM_QUICK_ACCESS_BAR");
    public static final FavoriteIcon SIMULINK_CATEGORY = new FavoriteIcon("SIMULINK_CATEGORY");
    public static final FavoriteIcon SIMULINK_FAVORITE = new FavoriteIcon("SIMULINK_FAVORITE");
    public static final FavoriteIcon TRANSLUCENT_FAVORITE = new FavoriteIcon("TRANSLUCENT_FAVORITE");

    private final String fName;
    private ImageIcon fIcon;

    private FavoriteIcon(String name) {
        fName = name;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.placeholder(fName);
        }
        return fIcon;
    }
}
