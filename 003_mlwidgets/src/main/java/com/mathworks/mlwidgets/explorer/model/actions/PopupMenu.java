package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * {@link javax.swing.JPopupMenu} specific implementation of the Menu interface
 * used to support the creation of dynamic context menus.
 */
public class PopupMenu implements Menu
{
    private JPopupMenu fComponent;

    /**
     * Create an empty {@link MJPopupMenu}
     */
    public PopupMenu()
    {
        // The no-argument form always wraps an MJPopupMenu, so getComponent's cast holds for it.
        this(new MJPopupMenu());
    }

    /**
     * Wrap a {@link javax.swing.JPopupMenu} in this class so that it can be updated
     *
     * @param component the menu to update
     */
    public PopupMenu(JPopupMenu component)
    {
        fComponent = component;
    }

    /**
     * Add a menu item to the current menu
     *
     * @param argItem the item to add to the menu
     */
    public void add(Object argItem)
    {
        // Anything that is neither an Action nor a Component is rejected with
        // IllegalArgumentException.
        if (argItem instanceof Action) {
            // Swing builds the menu item from the Action.
            fComponent.add((Action) argItem);
        }
        else if (argItem instanceof Component) {
            fComponent.add((Component) argItem);
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Number of components in {@link MJPopupMenu}
     *
     * @return number of components
     */
    public int getCount()
    {
        // Counts every child, separators included.
        return fComponent.getComponentCount();
    }

    /**
     * Add a separator to the {@link MJPopupMenu}
     */
    public void addSeparator()
    {
        fComponent.addSeparator();
    }

    /**
     * Remove item from {@link MJPopupMenu}
     *
     * @param item the item to remove from the menu
     */
    public void remove(int item)
    {
        fComponent.remove(item);
    }

    /**
     * Get the Swing component containing the {@link MJPopupMenu}
     *
     * @return abstract representation of the menu
     */
    public MJPopupMenu getComponent()
    {
        // The cast throws ClassCastException if this wraps a JPopupMenu that is not an
        // MJPopupMenu.
        return (MJPopupMenu) fComponent;
    }
}
