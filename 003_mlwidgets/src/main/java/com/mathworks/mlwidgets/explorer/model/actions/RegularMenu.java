package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;

import java.awt.Component;

import javax.swing.Action;

/**
 * {@link MJMenu} specific implementation of the Menu interface
 * used to support the creation of dynamic context menus.
 */
public class RegularMenu implements Menu
{
    private MJMenu fComponent;

    /**
     * Wrap a {@link MJMenu} in a RegularMenu.
     *
     * @param argMenu the menu to wrap
     */
    public RegularMenu(MJMenu argMenu)
    {
        fComponent = argMenu;
    }

    /**
     * Create an empty {@link MJMenu}
     *
     * @param argName the name of menu to construct
     */
    public RegularMenu(String argName)
    {
        fComponent = new MJMenu(argName);
    }

    /**
     * Add a menu item to the current menu. Will be added to the current section.
     *
     * @param argItem the item to add to the menu
     */
    public void add(Object argItem)
    {
        if (argItem instanceof Action) {
            // Actions are wrapped in an MJMenuItem explicitly, rather than added as an Action.
            fComponent.add(new MJMenuItem((Action) argItem));
        }
        else if (argItem instanceof Component) {
            // Components such as nested submenus are added unchanged.
            fComponent.add((Component) argItem);
        }
        else {
            // Anything that is neither an Action nor a Component is rejected.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Number of components in {@link MJMenu}
     *
     * @return number of components
     */
    public int getCount()
    {
        // Uses the menu component count, which counts the items in the popup rather than the
        // menu's own children.
        return fComponent.getMenuComponentCount();
    }

    /**
     * Add a separator to the {@link MJMenu}
     */
    public void addSeparator()
    {
        fComponent.addSeparator();
    }

    /**
     * Remove item from {@link MJMenu}
     *
     * @param item the item to remove from the menu
     */
    public void remove(int item)
    {
        // The index refers to the same item order that getCount counts.
        fComponent.remove(item);
    }

    /**
     * Get the Swing component containing the {@link MJMenu}
     *
     * @return abstract representation of the menu
     */
    public MJMenu getComponent()
    {
        return fComponent;
    }
}
