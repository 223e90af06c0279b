package com.mathworks.mlwidgets.util.productinfo;

/**
 * An individual item that belongs within a product.
 * This object basically holds the attributes of the ListItem elements as found
 * in MATLAB product info XML files
 */
public class ProductItem 
{
    /**
     * Holds the values read from one listitem element. Empty strings stand in for missing label,
     * callback or icon elements.
     */
    private String fLabel;
    private String fCallback;
    private String fIconLoc;
    private String[] fDependencies;
    private String[] fUnsuppPlats;
    
    /**
     * Constructor specifying each parameter.
     * @param label name of item as it should appear in the MATLAB menu.
     * @param callback callback to be invoked when the item is clicked.
     * @param iconLocation location of the icon for the item.
     * @param dependencies Product code dependencies for this item.
     * @param unsupportedPlatforms Unsupported platforms for this item.
     */
    public ProductItem(String label, String callback, String iconLocation, 
                  String[] dependencies,
                  String[] unsupportedPlatforms)
    {
        fLabel = label;
        fCallback = callback;
        fIconLoc = iconLocation;
        // The arrays are stored by reference, so changes the caller makes later show through the
        // getters. Array slots can be null when an element had no text.
        fDependencies = dependencies;
        fUnsuppPlats = unsupportedPlatforms;
    }
    
    public String getLabel() 
    {
        return fLabel;
    }
    
    private void setLabel(String label)
    {
        fLabel = label;
    }
    
    public String getCallback() 
    {
        return fCallback;
    }
    
    private void setCallback(String callback)
    {
        fCallback = callback;
    }
    
    public String getIconLocation() 
    {
        return fIconLoc;
    }
    
    private void setIconLocation(String iconLoc)
    {
        fIconLoc = iconLoc;
    }
    
    private void setUnsuppPlatforms(String[] unsuppPlats)
    {
        fUnsuppPlats = unsuppPlats;
    }
    
    private void setDependencies(String[] dependencies)
    {
        fDependencies = dependencies;
    }
    
    /**
     * Returns the stored array itself, not a copy, so callers can modify this item's data through
     * it.
     */
    public String[] getUnsupportedPlatforms()
    {
        return fUnsuppPlats;
    }
    
    public String[] getDependencies()
    {
        return fDependencies;
    }
}
