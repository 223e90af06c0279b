// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** A page asks for a new browser (a new window or tab). */
public class NewBrowserEvent {

    public enum NewBrowserType { NEW_WINDOW, NEW_TAB }

    public enum RequestType { USER_REQUEST, SCRIPT_REQUEST }

    private final Url fRequestedUrl;
    private final NewBrowserType fType;
    private final RequestType fRequestType;
    private final boolean fSelectBrowser;

    public NewBrowserEvent(Url requestedUrl, NewBrowserType type, RequestType requestType, boolean selectBrowser) {
        fRequestedUrl = requestedUrl;
        fType = type;
        fRequestType = requestType;
        fSelectBrowser = selectBrowser;
    }

    public Url getRequestedUrl() {
        return fRequestedUrl;
    }

    public boolean isSelectBrowser() {
        return fSelectBrowser;
    }
}
