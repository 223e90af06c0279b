package com.mathworks.mlwidgets.util.productinfo;

import java.io.File;
import java.util.Vector;

/**
 * This class represents a Preference Panel Item as specified in a 
 * Product's info.xml file.  A Preference Panel Item is either an 
 * entire panel in the Preferences dialog, or a sub-panel on another
 * preference panel.
 * 
 */
public class PrefPanelItem {
    
    /***********************************************************************************************
     * PRIVATE INSTANCE VARIABLES
     **********************************************************************************************/
    private final File fDeclaringFile;
	/**
	 * Label and source may be empty strings as read from info.xml.
	 */
	private String fLabel;
	private String fSource;
	/**
	 * Created lazily on the first addSubpanelItem, so it stays null for items without children.
	 */
	private Vector fPrefSubpanels;
	
    /***********************************************************************************************
     * CONSTRUCTOR
     **********************************************************************************************/
    /**
     * Default Constructor. Takes label and source parameters as specified in 
     * the info.xml file.  Note that either or both of these may be empty.
     * @param declaringFile
     * @param label
     * @param source
     */
	public PrefPanelItem(File declaringFile, String label, String source) {
	    super();
        fDeclaringFile = declaringFile;
	    fLabel = label;
		fSource = source;
	}

    /***********************************************************************************************
     * PUBLIC METHODS
     **********************************************************************************************/
    /**
     * Get the absolute file path of the declaring file.
     * @return File
     */
    public File getDeclaringFile() {
        return fDeclaringFile;
    }

	/**
	 * Gets the Preference Panel label
	 * @return String
	 */
	public String getLabel() {
		return fLabel;
	}

	/**
	 * Gets the Preference Panel source
	 * @return String
	 */
	public String getSource() {
		return fSource;
	}
	
	/**
	 * Adds a child Preference Panel Item to this Panel Item
     * @param item
	 */
	public void addSubpanelItem(PrefPanelItem item) {
		// Lazy creation keeps leaf items free of an empty Vector.
		if (fPrefSubpanels == null) {
			fPrefSubpanels = new Vector();
		}
		fPrefSubpanels.addElement(item);
	}
	
	/**
	 * Returns the number of sub-panel items this panel item contains
	 * @return int
	 */
	public int getNumSubpanels() {
		// A null list means no children, reported as zero.
		if (fPrefSubpanels == null) {
			return 0;
		}
		else {
			return fPrefSubpanels.size();
		}
	}
	
	/**
     * This method returns a sub-panel Preference Panel if one exists;
     * null otherwise
	 * @param index
	 * @return PrefPanelItem
	 */
	public PrefPanelItem getSubpanelItem(int index) {
		// Out-of-range high indexes return null; a negative index is not checked and reaches
		// elementAt.
		if (fPrefSubpanels == null ||
		    index >= fPrefSubpanels.size()) {
			return null;
		}
		else {
			return (PrefPanelItem) fPrefSubpanels.elementAt(index);
		}
	}
}
