// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.awt.event.ActionEvent;

/** Hands the selected text of a browser to a listener. */
public final class SelectedTextUtils {

    private SelectedTextUtils() {
    }

    public static void getSelectedTextForEvent(ActionEvent event, HtmlComponent component, HtmlDataListener<String> listener) {
        component.getSelectedText(listener);
    }

    public static void getSelectedTextForEvent(ActionEvent event, NavigableLightweightBrowser browser, HtmlDataListener<String> listener) {
        listener.dataRetrieved(browser.getSelectedText());
    }
}
