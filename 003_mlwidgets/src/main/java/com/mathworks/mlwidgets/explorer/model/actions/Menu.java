package com.mathworks.mlwidgets.explorer.model.actions;

import javax.swing.JComponent;

/**
 * Provides an interface to abstract away {@link javax.swing.JMenu}
 * vs {@link javax.swing.JPopupMenu} specifics for updating menus.
 */
public interface Menu
{
    /**
     * Add a new {@link javax.swing.Action} or {@link java.awt.Component} to the current
     * menu, regardless of menu section.
     *
     * @param argItem the action or component to add
     */
    public void add(Object argItem);

    /**
     * Add a new menu separator to the current menu.
     */
    public void addSeparator();

    /**
     * Remove the item specified by the index from the menu
     *
     * @param item the item to be removed
     */
    public void remove(int item);

    /**
     * Get the Swing component which contains the menu
     *
     * @return abstract representation of the menu
     */
    public JComponent getComponent();

    /**
     * Get the number a of components in the menu
     *
     * @return number of displayable items in the menu
     */
    public int getCount();

}
