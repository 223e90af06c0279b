/*
 * Holds a shortcut's label, callback text, icon path and editable flag. The icon is loaded from
 * the path on first request and cached. Changing the path clears that cache. The tooltip is taken
 * from the callback text rather than stored separately.
 */
package com.mathworks.mlwidgets.shortcuts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.ImageIcon;

/**
 * A shortcut with a label, a callback and an icon.
 */
public class Shortcut {

    private ImageIcon fIcon;
    private String fIconPath;
    private String fCallback;
    private String fLabel;
    private boolean fEditable;

    Shortcut(String label, String callback, String iconFile, boolean editable) {
        this.fLabel = label;
        this.fCallback = callback;
        this.fEditable = editable;
        this.fIconPath = iconFile;
    }

    /**
     * @return The Label
     */
    public String getLabel() {
        return fLabel;
    }


    public String getIconPath() {
        return fIconPath;
    }

    /**
     * @return The Icon  for the shortcut
     */
    public ImageIcon getIcon() {
        // The icon is built only once. It is then reused until setIconPath clears it.
        if( fIcon == null ) {
            fIcon = ShortcutIconUtils.getIcon( fIconPath );
        }
        return fIcon;
    }

    /**
     * @return The callback string to run the application/MATLAB commands associated with the shortcut
     */
    public String getCallback() {
        return fCallback;
    }


    public boolean isEditable() {
        return fEditable;
    }

    public boolean isCategory() {
        return false;
    }

    void setIconPath(String iconPath) {
        fIconPath = iconPath;
        // Resetting the cached icon makes the next getIcon call load from the new path instead of
        // returning the stale image.
        fIcon = null;
    }

    void setCallback(String callback) {
        this.fCallback = callback;
    }

    void setLabel(String label) {
        this.fLabel = label;
    }

    void setEditable(boolean editable) {
        this.fEditable = editable;
    }

    public String toString() {
        return fLabel;
    }

    /**
     * @return The first non-empty line of the callback, without a leading comment marker, or null
     */
    public String getToolTip() {

        String callback = fCallback;
        if (callback != null) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new StringReader(callback));
                String s;
                while ((s = reader.readLine()) != null) {
                    // Trimming first lets an indented comment marker still be recognised. For
                    // example, "   % Plot data" becomes "Plot data".
                    s = s.trim();
                    if (s.startsWith("% ")) {
                        s = s.substring(1).trim();
                    } else if (s.startsWith("%% ")) {
                        s = s.substring(2).trim();
                    }
                    // Blank lines are skipped, so the tooltip is the first line with visible text.
                    if (s.length() > 0) {
                        return s;
                    }
                }
            } catch (IOException e) {
                //Swallow
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        //Swallow
                    }
                }
            }
        }
        // Reached when the callback is null or every line is blank.
        return null;
    }

}
