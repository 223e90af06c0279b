package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.common.icons.FolderIcon;
import com.mathworks.common.icons.ShortcutIcon;
import com.mathworks.mlservices.MatlabDesktopServices;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * A shortcut that groups other shortcuts and categories.
 */
public class Category extends Shortcut {

    private String fName;
    private Vector fObjects;

    private static ImageIcon sFolderIcon;
    private String fIconPath;

    private static final ResourceBundle sRes = ResourceBundle.getBundle( "com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts" );

    /**
     * Category constructor
     *
     * @param label
     * @param items
     * @param iconPath
     */
    public Category(String label, Vector items, String iconPath) {
        // A category has no callback of its own and is always editable.
        super(label, null, iconPath, true);
        this.fName = label;

        // Initialize static objects
        sFolderIcon = FolderIcon.CLOSED.getIcon();

        fIconPath = iconPath;
        // A null items list becomes an empty vector so the item methods never have to check for
        // null. A list that is passed in is used as given, so later changes through it show up
        // here too.
        if (items == null) {
            fObjects = new Vector();
        } else {
            fObjects = items;
        }
    }

    /**
     * Gets the category label
     *
     * @return The label
     */
    public String getLabel() {
        return fName;
    }

    /**
     * Sets the category label
     *
     * @param label The label
     */
    public void setLabel(String label) {
        this.fName = label;
    }

    public String toString() {
        return fName;
    }

    /**
     * Gets the category icon
     *
     * @return The icon
     */
    public ImageIcon getIcon() {
        if (fIconPath != null && fIconPath.equals(ShortcutUtils.getHelpCategory())) {
            return ShortcutIcon.HELP_CATEGORY.getIcon();
        }

        // The toolbar category gets its own icon only when the desktop is not using the toolstrip;
        // otherwise it falls back to the folder icon.
        if (fIconPath != null && fIconPath.equals(ShortcutUtils.getToolbarCategory())
                && !MatlabDesktopServices.getDesktop().useToolstrip()) {
            return ShortcutIcon.TOOLBOX_CATEGORY.getIcon();
        }

        return sFolderIcon;
    }

    /**
     * Adds an item to the category.
     *
     * @param object AppDef or Category
     */
    void addItem(Object object) {
        fObjects.addElement(object);
    }

    /**
     * Removes an item from the category.
     *
     * @param object AppDef or Category
     */
    void removeItem(Object object) {
        fObjects.removeElement(object);
    }

    /**
     * Inserts an item into the category at the given index.
     *
     * @param movingApp AppDef or Category
     * @param index     index to insert at
     */
    void insertItem(Object movingApp, int index) {
        // The index must lie between 0 and the item count inclusive; otherwise Vector throws
        // ArrayIndexOutOfBoundsException.
        fObjects.insertElementAt(movingApp, index);    // add at index
    }

    /**
     * Moving items up is not supported.
     *
     * @param shortcut the app/script to move up
     * @return false
     */
    boolean moveUp(Shortcut shortcut) {
        return false;
    }

    /**
     * Moving items down is not supported.
     *
     * @param shortcut the app/script to move down
     * @return false
     */
    boolean moveDown(Shortcut shortcut) {
        return false;
    }

    /**
     * @return true
     */
    public boolean isCategory() {
        return true;
    }

    /**
     * Gets the list of items contained in the category.
     *
     * @return The items
     */
    public Vector getItems() {
        return fObjects;
    }

    /**
     * Gets the index of a specified item.
     *
     * @return The index
     */
    int getItemIndex(Object o) {
        return fObjects.indexOf(o);
    }

    /**
     * Gets the item count.
     *
     * @return The count
     */
    int getItemCount() {
        return fObjects.size();
    }

    /**
     * Returns the first item whose label matches, or null. Every item must be a Shortcut with a
     * non-null label, or this throws.
     */
    Object getObject(String selection) {
        for (int i = 0; i < fObjects.size(); i++) {
            if (((Shortcut) fObjects.elementAt(i)).getLabel().equals(selection)) {
                return fObjects.elementAt(i);
            }
        }
        return null;
    }
}
