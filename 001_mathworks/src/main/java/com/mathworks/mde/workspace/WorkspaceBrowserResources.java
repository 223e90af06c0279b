package com.mathworks.mde.workspace;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * <b>Purpose:</b>
 * <code>WorkspaceBrowserResources</code> loads Workspace Browser properties.
 *
 */
class WorkspaceBrowserResources {

    private WorkspaceBrowserResources() {}

    /**
     * Loaded once, when the class is initialised; a missing bundle makes class initialisation
     * fail.
     */
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.workspace.resources.RES_Workspace");

    /**
     * Get resource.
     *
     * @param res String
     * @return String
     */
    protected static String getResource(String res) {
        // ResourceBundle.getString throws MissingResourceException for an unknown key rather than
        // returning null.
        return sRes.getString(res);
    }

    /**
     * <b>Purpose:</b>
     * <code>WorkspaceBrowserResources</code> is uses to select
     * the resource and format it.
     *
     * @param res String
     * @param messageParam String
     * @return String
     */
    static String getResource (String res, String messageParam)  {
        String result = WorkspaceBrowserResources.getResource(res);
        if (result != null) {
            // The {0} placeholder in the resource text is replaced with messageParam. A single
            // quote in the pattern acts as an escape character.
            MessageFormat formattedMsg = new MessageFormat( result);
            result = formattedMsg.format( new Object[]{ messageParam});
        }
        return result;
    }

}
