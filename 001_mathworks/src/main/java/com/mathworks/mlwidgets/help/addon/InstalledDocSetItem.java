package com.mathworks.mlwidgets.help.addon;

import com.mathworks.helpsearch.HelpLocation;

import java.io.File;

/**
 * Represents a doc set item which has been installed.
 * i.e. a documentation set or a support package. 
 *
 */
public abstract class InstalledDocSetItem {
    
    protected final String fShortName;  
    protected final String fDisplayName;
    /**
     * Help location used to find this item's pages.
     */
    protected final HelpLocation fHelpLoc;

    /**
     * Local directory that acts as the doc root for the item.
     */
    protected final File fLocalDocRoot;

    public InstalledDocSetItem(String aShortName, String aDisplayName, HelpLocation aHelpLoc, File aLocalDocRoot) {
        
        fShortName = aShortName;
        fDisplayName = aDisplayName;
        fHelpLoc = aHelpLoc;
        fLocalDocRoot = aLocalDocRoot;
        
    }

    /**
     * @return The short name of this InstalledDocSetItem.
     */
    public String getShortName() {
        return fShortName;
    }
    
    /**
     * @return The display name of this InstalledDocSetItem.
     */
    public String getDisplayName() {
        return fDisplayName;
    }
    
    /**
     * @return The HelpLocation of this InstalledDocSetItem.
     */
    public HelpLocation getHelpLoc() {
        return fHelpLoc;
    }
    
    /**
     * @return The File object for the directory holding the InstalledDocSetItem.
     */
    public File getLocalDocRoot() {
        return fLocalDocRoot;
    }
}
