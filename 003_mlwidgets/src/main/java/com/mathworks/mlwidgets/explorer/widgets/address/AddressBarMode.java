/*
 * Each address bar mode builds its own component for the given AddressBar: the breadcrumb row, the
 * search component, or the location-typing component.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

public enum AddressBarMode
{
    BREADCRUMB_MODE
    {
        AddressBarModeComponent createComponent(AddressBar addressBar)
        {
            return new BreadcrumbModeComponent(addressBar);
        }
    },
    SEARCH_MODE
    {
        AddressBarModeComponent createComponent(AddressBar addressBar)
        {
            return new SearchModeComponent(addressBar);
        }
    },
    LOCATION_TYPING_MODE
    {
        AddressBarModeComponent createComponent(AddressBar addressBar)
        {
            return new LocationTypingModeComponent(addressBar);
        }        
    };

    /**
     * Each constant returns a new instance on every call.
     */
    abstract AddressBarModeComponent createComponent(AddressBar addressBar);
}
