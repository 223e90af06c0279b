package com.mathworks.mlwidgets.workspace;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * <code>ResourceBundle</code> functions for the Workspace Variable Browser.
 * Resource strings are located in com.mathworks.mlwidgets.workspace.resources
 */
public class WorkspaceResources {
    /**
     * Loaded once when the class is initialized; a missing bundle fails class initialization, so
     * every later use of this class fails too.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.workspace.resources.RES_Workspace");

    private WorkspaceResources() {}

    /**
     * Gets the resource bundle for the Workspace browser area.
     * @return the Workspace resource bundle
     */
    public static ResourceBundle getBundle() {
        return sRes;
    }

    /**
     * Attempts to retrieve the string associated with a key from a
     * particular locale's Workspace ResourceBundle.
     * @param key the key whose string you want
     */
    protected static String getResource(String key) {
        return getBundle().getString(key);
    }

    /**
     * As above, but specifically includes a variable name.  The
     * resource entry should have a format field ("{0}"), into which
     * the given string will be placed.
     * @param key the key whose string you want
     * @param name the name to insert into the localized text
     */
    protected static String getResource(String key, String name) {
        // ResourceBundle.getString throws MissingResourceException for an unknown key rather than
        // returning null, so the null check only covers a bundle that stores null.
        String text = getResource(key);
        if (text != null) {
            // MessageFormat treats single quotes as escapes, so a resource text that needs a
            // literal apostrophe must double it.
            text = MessageFormat.format(text, new String[] {name});
        }

        return text;
    }
}
