// Stand-in for the platform's attribute change listeners (com.mathworks.desktop.attr), written from its callers.
package com.mathworks.desktop.attr;

/** Hears attribute changes. */
public interface AttributeChangeListener extends java.util.EventListener {
    void attributeChange(AttributeChangeEvent event);
}
