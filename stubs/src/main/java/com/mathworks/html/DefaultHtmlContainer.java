// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.awt.Container;
import java.awt.Window;

/** A window holding a newly opened HTML component. */
public class DefaultHtmlContainer implements HtmlContainer {

    private final Window fWindow;
    private final HtmlComponent fComponent;

    public DefaultHtmlContainer(Window window, HtmlComponent component) {
        fWindow = window;
        fComponent = component;
    }

    public Container getContainer() {
        return fWindow;
    }

    public void setCurrentLocation(Url url, boolean show) {
        fComponent.setCurrentLocation(url.toString());
        if (show) {
            if (fWindow.getWidth() == 0) {
                fWindow.setSize(800, 600);
            }
            fWindow.setVisible(true);
        }
    }
}
