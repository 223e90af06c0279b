/*
 * Immutable holder for one help add-on entry: a location, a name and a category, plus two flags,
 * all fixed by the constructor and only read back through the getters.
 */
package com.mathworks.mlwidgets.util.productinfo;

/**
 * This container is used for providing the filename of an file containing the
 * location information for a Addon help.
 */
public class HelpAddonItem
{
    private String fLocation;
    private String fName;
    private String fCategory;
    /**
     * Stored and returned exactly as passed in; no code here joins the category to the name.
     */
    private boolean fAppendCategoryToName;
    private boolean fProductLevel;
    
    public HelpAddonItem(String location, String name, String category, boolean appendCategoryToName, boolean productLevel)
    {
        fLocation = location;
        fName = name;
        fCategory = category;
        fAppendCategoryToName = appendCategoryToName;
        fProductLevel = productLevel;
    }
    
    public String getLocation()
    {
        return fLocation;
    }
    
    public String getName()
    {
        return fName;
    }

    public String getCategory()
    {
        return fCategory;
    }

    public boolean getAppendCategoryToName()
    {
        return fAppendCategoryToName;
    }
    
    public boolean isProductLevel()
    {
        return fProductLevel;
    }
}
