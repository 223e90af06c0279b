package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.common.icons.FolderIcon;
import com.mathworks.common.icons.ShortcutIcon;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * This class maintains a name for a category, a Vector of
 * shortcut items in the category, and a standard category icon.
 */

public class Category extends Shortcut {

    /**
     * Kept apart from the superclass label, so setLabel here and the Shortcut label can diverge.
     */
    private String fName;
    private Vector fObjects;
    /**
     * Static but reassigned by every constructor, so all categories share whichever folder icon
     * was loaded last.
     */
    private static ImageIcon sFolderIcon;
    private String fIconPath;
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");
    /**
     * constructor for category objects
     * @param theName the name of the category
     * @param theObjects the shortcut objects this category will contain
     * @param theIconPath the icon path of the category
     */
    public Category(String theName, Vector theObjects, String theIconPath) {
        super(theName, null, theIconPath, true);
        fName = theName;
        sFolderIcon = FolderIcon.CLOSED.getIcon();
        fIconPath = theIconPath;
        // A null list becomes an empty Vector, so the item methods below never see a null list.
        if (theObjects == null) {
            fObjects = new Vector();
        }
        else {
            // The caller's Vector is kept rather than copied, so edits through this category are
            // visible to the caller, and the reverse.
            fObjects = theObjects;
        }
    }

    /**
     * this method returns the name of the category associated with this object
     * @return the name of the category
     */
    public String getLabel() {
        return fName;
    }

   /**
    * this method sets the name of the category associated with this object
    * @param theNewName the new name of the category
    */
    public void setLabel(String theNewName) {
        fName = theNewName;
    }

    public String toString() {
        return fName;
    }

    /**
     * this method returns the icon to be used for this category
     * @return an ImageIcon containing the icon to be used for this category
     */
    public ImageIcon getIcon() {
        // Category icons are keyed by the xml.* resource strings, unlike Shortcut, which uses
        // icon.* keys.
        if ((fIconPath != null) && (fIconPath.equals(sRes.getString("xml.Help")))) {
            return ShortcutIcon.HELP_CATEGORY.getIcon();
        }
        if ((fIconPath != null) && (fIconPath.equals(sRes.getString("xml.Toolbar")))) {
            return ShortcutIcon.TOOLBOX_CATEGORY.getIcon();
        }
        // Any other path, including null, gets the shared folder icon; fIconPath is never loaded
        // as an image here.
        return sFolderIcon;
    }

    public boolean isCategory() {
        return true;
    }

    /**
     * this routine returns the vector of objects which are part of the
     * category
     * @return the vector of objects contained by the category - could be subcats
     * or shortcuts
     */
    public Vector getItems() {
        return fObjects;
    }

    /**
     * return the index for a specified object within the category
     * @param theObj the object to return the index for
     * @return the objects integer index within the category
     */
    int getItemIndex(Object theObj) {

        // Uses equals, so this returns -1 when the object is absent.
        return fObjects.indexOf(theObj);
    }

    /**
     * returns the number of objects within the category
     * @return the number of objects contained by the category
     */
    int getItemCount() {
        return fObjects.size();
    }

    /**
     * method does nothing.
     * @param obj method does nothing
     * @return always returns false.
     */
    boolean moveUp(Shortcut obj) {
        return false;
    }

    /**
     * method does nothing.
     * @param obj method does nothing
     * @return always returns false.
     */
    boolean moveDown(Shortcut obj) {
        return false;
    }



    /**
     * adds an object to the end of the category
     * @param theObject the object to add
     */
    void addItem(Object theObject) {
        fObjects.addElement(theObject);
    }


    /**
     * removes an object from the category
     * @param theObject the object to remove
     */
    void removeItem(Object theObject) {

        // Removes only the first matching element and does nothing when the object is absent.
        fObjects.removeElement(theObject);
    }


    /**
     * inserts an object into the category at the given index
     * @param theObject the object to insert
     * @param theIndex the index to insert at
     */
    void insertItem(Object theObject, int theIndex) {

        // Vector throws ArrayIndexOutOfBoundsException unless 0 <= theIndex <= getItemCount().
        fObjects.insertElementAt(theObject, theIndex);
    }


    /**
     * returns the first object with the given label, or null if none
     * @param theLabel the label to look for
     */
    Object getObject(String theLabel) {
        for (int i = 0; i < fObjects.size(); i++) {
            // Every item must be a Shortcut with a non-null label, or this throws
            // ClassCastException or NullPointerException; a null theLabel never matches.
            if (((Shortcut)fObjects.elementAt(i)).getLabel().equals(theLabel)) {
                return (Object)fObjects.elementAt(i);
            }
        }
        return null;

    }
}
