// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** The status text of a browser changed (e.g. the link under the mouse). */
public class StatusTextChangedEvent {

    private final String fStatusText;

    public StatusTextChangedEvent(String statusText) {
        fStatusText = statusText;
    }

    public String getStatusText() {
        return fStatusText;
    }
}
