/*
 * Describes one plugin state by key, name, category and class name, with visible, always-on and
 * default-disabled flags, all fixed at construction. Its one mutable part is a link to a
 * ProjectPluginItem, which only code in this package can set.
 */
package com.mathworks.mlwidgets.util.productinfo;

public class ProjectStateItem {
    
    private final boolean fIsVisible;
    private final boolean fIsAlwaysOn;
    private final boolean fIsDisabledByDefault;
    
    private final String fName;
    private final String fCategoryName;
    private final String fClassName;
    private final String fKey;
    /**
     * The constructor leaves this null, and it stays null until setPluginItem is called.
     */
    private ProjectPluginItem fPluginItem;
    
    public ProjectStateItem( boolean visible, boolean alwaysOn, boolean disabledByDefault, String key, String name, String categoryName, String className ) {
        fIsVisible = visible;
        fIsAlwaysOn = alwaysOn;
        fIsDisabledByDefault = disabledByDefault;
        fName = name;
        fKey = key;
        fCategoryName = categoryName;
        fClassName = className;
    }
    
    public String getKey() {
    	return fKey;
    }
    
    public ProjectPluginItem getPluginItem() {
    	return fPluginItem;
    }
    
    void setPluginItem( ProjectPluginItem item ) {
    	fPluginItem = item;
    }
    
    public String getClassName() {
        return fClassName;
    }
    
    public String getName() {
        return fName;
    }  
    
    public String getCategoryName() {
        return fCategoryName;
    }
    
    public boolean isVisible() {
        return fIsVisible;
    }
    
    public boolean isAlwaysOn() {
        return fIsAlwaysOn;
    }
    
    public boolean isDisabledByDefault() {
        return fIsDisabledByDefault;
    }
    
    public int hashCode() {
    	return fKey.hashCode();
    }
    
    /**
     * Like hashCode, this compares only keys, so two state items with one key are equal whatever
     * their names or flags.
     */
    public boolean equals( Object o ){
        return fKey.equals( ( (ProjectStateItem)o ).fKey );
    }
}
