package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.ShortcutIcon;

import java.awt.Image;
import java.awt.MediaTracker;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * The Shortcut class holds information for a
 * shortcut item, including its label, associated icon,
 * and the callback string to run when a shortcut is selected.
 */

public class Shortcut {

    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");

    private  ImageIcon fIcon;

    private  String fIconPath;

    private String fCallback;

    private String fLabel;

    private boolean fEditable;


    Shortcut(String theLabel, String theCallback, String theIconPath, boolean editable) {
        fLabel = theLabel;
        fCallback = theCallback;
        fEditable = editable;
        fIconPath = theIconPath;
    }


    /**
     * This method returns the label used by the node
     * @return The label used by the node
     */
    public String getLabel() {
        return fLabel;
    }

    /**
     * This method returns the icon path used by the node or Category
     * @return The icon path used by the node or Category
     */
    public String getIconPath() {
        return fIconPath;
    }

    /**
     * This method returns the icon used by the node
     * @return The icon used by the node
     */
    public ImageIcon getIcon() {
        // The resolved icon is cached; setIconPath clears it so the next call resolves it again.
        if (fIcon == null) { 
            // Well-known paths named in the resource bundle map to built-in icons before any
            // attempt is made to load a file.
            if ((fIconPath != null) && (fIconPath.equals(sRes.getString("icon.Help")))) {
                fIcon = ShortcutIcon.HELP.getIcon();
            }
            else if ((fIconPath != null) && (fIconPath.equals(sRes.getString("icon.Matlab")))) {
                fIcon = ApplicationIcon.MATLAB.getIcon();
            }
            else if ((fIconPath != null) && (fIconPath.equals(sRes.getString("icon.Editor")))) {
                fIcon = ApplicationIcon.EDITOR.getIcon();
            }
            else if ((fIconPath != null) && (fIconPath.equals(sRes.getString("icon.Simulink")))) {
                fIcon = ApplicationIcon.SIMULINK.getIcon();
            } 
            else if (fIconPath != null) {
                // The path is first tried as a file name; if that load does not complete, it is
                // retried as a class-path resource.
                ImageIcon iconToTest = new ImageIcon(fIconPath);
                if ((iconToTest.getImageLoadStatus() != MediaTracker.COMPLETE) &&
                    (this.getClass().getResource(fIconPath) != null)) {
                        iconToTest = new ImageIcon(this.getClass().getResource(fIconPath));
                }
                if (iconToTest.getImageLoadStatus() == MediaTracker.COMPLETE) {
                    // Custom images are scaled to 16x16 pixels to match the built-in shortcut
                    // icons.
                    Image img = iconToTest.getImage().getScaledInstance(16, 16, Image.SCALE_DEFAULT);
                    fIcon = new ImageIcon(img);
                    if (fIcon.getImageLoadStatus() != MediaTracker.COMPLETE) {
                        // A scaled image that does not finish loading falls back to the generic
                        // shortcut icon.
                        fIcon = ShortcutIcon.SHORTCUT.getIcon();
                    }
                }
                else {
                    fIcon = ShortcutIcon.SHORTCUT.getIcon();
                }
            }
        }
        // Null when fIconPath is null, and because nothing is cached then, the lookup runs again
        // on every call.
        return fIcon;
    }


    /**
     * This method returns the callback string used by the node
     * @return The callback string used by the node
     */
    public String getCallback() {
        return fCallback;
    }


    /**
     * This method returns flag used by editor window for node edits.
     * true = item is editable, false = item cannot be edited
     * @return The Editable
     */
    public boolean isEditable() {
        return fEditable;
    }


    public boolean isCategory() {
        return false;
    }

    void setIconPath(String theNewIconPath) {
        fIconPath = theNewIconPath;
        fIcon = null;
    }

    /**
     * This method changes the node's callback
     * @param theNewCallback the new callback for the node
     */
    void setCallback(String theNewCallback) {
        fCallback = theNewCallback;
    }


    /**
     * This method changes the node's label
     * @param theNewLabel the new label for the node
     */
    void setLabel(String theNewLabel) {
        fLabel = theNewLabel;
    }


    /**
     * This method changes the node's editablity state 
     * @param isEditable the new state for the node
     */
    void setEditable(boolean isEditable) {
        fEditable = isEditable;
    }
    
    /**
     * This method returns the label used by the node
     * @return The label used by the node
     */
    public String toString() {
        return fLabel;
    }
}
