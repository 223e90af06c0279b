/*
 * Fills in a fixed product name, UI scope, element type and event type for a page-opened event,
 * and forwards them with the caller's values to a shared MatlabDduxCommandWrapper.
 */
package com.mathworks.mlwidgets.html.ddux;

import com.mathworks.ddux.ddux;

import java.util.Map;

public class WebDduxCommandWrapper {
    private static final String PRODUCT_NAME = "WebBrowser";
    private static final String UI_SCOPE = "Browser";
    private static final String EXTERNAL_PAGE = "ExternalPage";
    private static final String INTERNAL_PAGE = "InternalPage";
    private static final ddux.ElementType ELEMENT_TYPE = ddux.ElementType.NONE;
    private static final ddux.EventType EVENT_TYPE = ddux.EventType.OPENED;

    private static final MLDduxCommandWrapper MATLAB_DDUX_COMMAND_WRAPPER = new MatlabDduxCommandWrapper();

    void logUIEvent(boolean externalSite, Map<String, String> values) {
        String elementID = getElementID(externalSite);
        MATLAB_DDUX_COMMAND_WRAPPER.logUIEvent(PRODUCT_NAME, UI_SCOPE, elementID, ELEMENT_TYPE, EVENT_TYPE, values);
    }

    private static String getElementID(boolean externalSite) {
        // An externalSite of true gives "ExternalPage" and false gives "InternalPage".
        return externalSite ? EXTERNAL_PAGE : INTERNAL_PAGE;
    }
}
