/*
 * Loads the workspace browser resource bundle once and offers lookups on it, including one that
 * fills a single {0} placeholder. It also supplies the save icon and the save label.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.common.icons.VariableIcon;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Wrapper class for workspace browser resource bundle
 */
public final class WorkspaceResources {

    /**
     * Loaded once, at class initialization, for the default locale.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle
	("com.mathworks.mlwidgets.workspace.resources" +
	 ".RES_Workspace");

    private WorkspaceResources() {
    }
    
    public static ResourceBundle getBundle()
    {
        return BUNDLE;
    }

    static String getResource(String key) {
	return getBundle().getString(key);
    }

    // Looks up a resource string and substitutes the argument for its {0} placeholder
    static String getResource(String resourceID, String key)
    {
        String resourceString = getResource(resourceID);
        if( resourceString != null )
        {
            Object[] args = new Object[1];
            args[0] = key;
            // MessageFormat treats single quotes as quoting, so a literal apostrophe in the
            // resource text must be written as two. With "Saved {0}" and key "x", the result is
            // "Saved x".
            resourceString = MessageFormat.format(resourceString, args);
        }
        return resourceString;
    }
    
    static public Icon getSaveIcon() 
    {
    	return VariableIcon.SAVE_WORKSPACE.getIcon();
    }
    
    static public String getSaveWorkspaceLabel()
    {
    	return  getBundle().getString("Action.save-workspace.Label");
    }
}
