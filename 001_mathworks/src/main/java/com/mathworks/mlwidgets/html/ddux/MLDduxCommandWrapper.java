package com.mathworks.mlwidgets.html.ddux;

import com.mathworks.ddux.ddux;

import java.util.Map;

/**
 * Sends UI events to DDUX logging, so a real sender and a no-op one can be swapped.
 */
public interface MLDduxCommandWrapper {
    /**
     * Records the details of an event that occurred in a user interface (UI)
     * using DDUX logging.
     *
     * @param productName The name of the product that the UI is a part of.
     *
     * @param uiScope The specific scope within the product in which the UI
     *     element is located.
     *
     * @param elementID A name to identify the component in the UI.
     *
     * @param elementType The type of the component.
     *
     * @param eventType The type of the event that occurred.
     *
     * @param values The information that you want to log.
     */
    void logUIEvent(String productName,
                    String uiScope,
                    String elementID,
                    ddux.ElementType elementType,
                    ddux.EventType eventType,
                    Map<String, String> values);
}
