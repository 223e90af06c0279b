/*
 * Records, for each component type, the creation error that stopped it, and lists those causes in
 * its message.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserCreationException;

import java.util.EnumMap;
import java.util.Map;

/**
 * No HTML component could be built: holds, for each type tried or refused, why.
 */
public class HtmlComponentCreationException extends Exception {
    /**
     * Keyed by an EnumMap, so causes print in the enum's declaration order.
     */
    private final Map<HtmlComponentFactory.HtmlComponentType, BrowserCreationException> fCauses =
            new EnumMap<HtmlComponentFactory.HtmlComponentType, BrowserCreationException>(HtmlComponentFactory.HtmlComponentType.class);

    HtmlComponentCreationException(Map<HtmlComponentFactory.HtmlComponentType, BrowserCreationException> causes) {
        super("No HTML component could be created");
        addCauses(causes);
    }

    void addCauses(Map<HtmlComponentFactory.HtmlComponentType, BrowserCreationException> causes) {
        // A cause for a type already present replaces the earlier one.
        fCauses.putAll(causes);
    }

    @Override
    public String getMessage() {
        // For example, "No HTML component could be created: {TYPE=cause}", using the map's
        // toString.
        return super.getMessage() + ": " + fCauses;
    }
}
