/*
 * Holds a read-only description of a project plugin: its source, name, description, license key,
 * key, product name, visibility and default-disabled flags, and its state items. Equality and
 * hashing rest on the key alone.
 */
package com.mathworks.mlwidgets.util.productinfo;

public class ProjectPluginItem {
    
    private final String fSource;
    private final String fName;
    private final String fDesc;
    private final String fLicKey;
	private final String fKey;
	private final String fProduct;
	private final boolean fIsVisible;
	private final boolean fIsDisabledByDefault;
	
    /**
     * The array is copied on the way in and on the way out, so neither the constructor's caller
     * nor a getStateItems caller can swap entries in this item's array; the ProjectStateItem
     * objects themselves are shared, not copied.
     */
    private final ProjectStateItem[] fStateItems;
    
    public ProjectPluginItem( String source, String name, String desc,
            String licKey,String key, String product, boolean isDisabledByDefault, 
            boolean isVisible, ProjectStateItem[] stateItems ) {
        fSource = source;
        fName = name;
        fDesc = desc;
        fLicKey = licKey;
        fKey = key;
        fProduct = product;
        fIsDisabledByDefault = isDisabledByDefault;
        fIsVisible = isVisible;
        fStateItems = stateItems.clone();
    }
    
    public String getSource() {
        return fSource;
    }
    
    public String getName() {
        return fName;
    }  
    
    public String getProductName() {
    	return fProduct;
    }
    
    public String getDesc() {
        return fDesc;
    }
    
    public String getLicenseKey() {
        return fLicKey;
    }
    
    public String getKey() {
        return fKey;
    }    
    
    public boolean isDisabledByDefault() {
        return fIsDisabledByDefault;
    }
    
    public boolean isVisible() {
        return fIsVisible;
    }
    
    public ProjectStateItem[] getStateItems() {
    	return fStateItems.clone();
    }
    
    /**
     * Only keys are compared, so two items with different names, flags or state items are still
     * equal when their keys match, in step with hashCode.
     */
    public boolean equals( Object o ){
        return getKey().equals( ( (ProjectPluginItem)o ).getKey() );
    }
    
    public int hashCode() {
    	return getKey().hashCode();
    }
}
