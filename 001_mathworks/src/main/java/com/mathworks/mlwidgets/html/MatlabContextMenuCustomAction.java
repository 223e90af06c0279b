package com.mathworks.mlwidgets.html;

/**
 * A single action where you can add in functionality that you wish to be executed
 * if the user right clicks in an area of the HTML Doc that is empty (ie not a URL, not an image, etc). You should provide
 * a meaningful label, execute your feature when doAction is called and return true if your feature is currently available
 * to be executed.
 * Only add items here that are useful in all HTML panels and NOT specific to help or the browser.
 */
public interface MatlabContextMenuCustomAction {

    /**
     * The label that the right click will display to the user as an item.
     */
    String getLabel();

    /**
     * The code that will be executed if you right click and select
     * an empty space in the HTML panel.
     * 
     * @param location the URL of the context of the click, otherwise null
     */
    void doAction(String location);

    /**
     * Should the custom action be enabled for this location?
     */
    boolean enableAction(String location);

    /**
     * An explicit name for the menu item component, used to give Java GUI testing
     * a name to find it by.
     * 
     * @return a component name (may be null)
     */
    String getComponentName();
}
