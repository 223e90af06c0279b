package com.mathworks.mlwidgets.favoritecommands;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Container for an icon, its tool tip text, name and path.
 */
public class FavoriteIconContainer implements Icon
{
    private final Icon fIcon;
    private final String fLabel;
    private final String fName;
    private final String fPath;

    /**
     * Construct a container with a given icon, its tool tip label, name and path.
     */
    FavoriteIconContainer(Icon icon, String iconLabel, String name, String path)
    {
        // The wrapped icon must be non-null; all Icon methods delegate to it.
        fIcon = icon;
        fLabel = iconLabel;
        fName = name;
        fPath = path;
    }

    /**
     * Delegating lets the container be used directly wherever a Swing Icon is expected.
     */
    public void paintIcon(java.awt.Component component, java.awt.Graphics graphics, int x, int y)
    {
        fIcon.paintIcon(component, graphics, x, y);
    }

    public int getIconWidth()
    {
        return fIcon.getIconWidth();
    }

    public int getIconHeight()
    {
        return fIcon.getIconHeight();
    }

    public Icon getIcon()
    {
        return fIcon;
    }

    public String getLabel()
    {
        return fLabel;
    }

    String getName()
    {
        return fName;
    }

    String getPath()
    {
        return fPath;
    }
}
