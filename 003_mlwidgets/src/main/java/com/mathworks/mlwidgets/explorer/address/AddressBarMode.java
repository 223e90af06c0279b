package com.mathworks.mlwidgets.explorer.address;

/**
 * An object used to determine how an AddressBar displays its
 * current location. Note that not all Namespaces will
 * support all of these.
 */
public enum AddressBarMode {
    /** a breadcrumb view that shows each path component as a button */
    BREADCRUMB_MODE {
        // Each mode creates a new component on every call rather than sharing one instance.
        AddressBarModeComponent createComponent(AddressBar addressBar) {
            return new BreadcrumbModeComponent(addressBar);
        }
    },
    /** a search interface view */
    SEARCH_MODE {
        AddressBarModeComponent createComponent(AddressBar addressBar) {
            return new SearchModeComponent(addressBar);
        }
    },
    /** a typing mode that looks like a standard URL/path editable text */
    LOCATION_TYPING_MODE {
        AddressBarModeComponent createComponent(AddressBar addressBar) {
            return new LocationTypingModeComponent(addressBar);
        }
    };

    /**
     * Create a visible component for displaying the address in one of these modes.
     *
     * @param addressBar the address bar with which to register the component
     * @return a new component
     */
    abstract AddressBarModeComponent createComponent(AddressBar addressBar);
}
