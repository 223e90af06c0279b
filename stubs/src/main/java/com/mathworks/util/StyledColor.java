// Stand-in for the platform's colour that may instead name a style such as "none" (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/** A colour, or a named style (e.g. "none" or "flat") in place of a colour, with the styles allowed. */
public class StyledColor extends Color {
    private final String fStyleName;
    private final List<String> fAllowedStyles;

    public StyledColor(double r, double g, double b, List<String> allowedStyles) {
        super((float) r, (float) g, (float) b);
        fStyleName = null;
        fAllowedStyles = allowedStyles == null ? new ArrayList<String>() : allowedStyles;
    }

    public StyledColor(String styleName, List<String> allowedStyles) {
        super(0, 0, 0);
        fStyleName = styleName;
        fAllowedStyles = allowedStyles == null ? new ArrayList<String>() : allowedStyles;
    }

    public boolean isStyle() { return fStyleName != null; }

    public String getStyleName() { return fStyleName; }

    public List<String> getAllowedStyles() { return fAllowedStyles; }

    /** True when the name, or the start of one allowed style, matches ignoring case. */
    public boolean isStyleAllowed(String name) { return getFullStyleName(name) != null; }

    /** The allowed style that the name is the start of, e.g. "no" gives "none"; null when none. */
    public String getFullStyleName(String name) {
        if (name == null || name.isEmpty()) return null;
        for (String style : fAllowedStyles) {
            if (style.equalsIgnoreCase(name)) return style;
        }
        for (String style : fAllowedStyles) {
            if (style.toLowerCase().startsWith(name.toLowerCase())) return style;
        }
        return null;
    }

    public boolean equals(Object o) {
        if (!(o instanceof StyledColor)) return !isStyle() && super.equals(o);
        StyledColor other = (StyledColor) o;
        return isStyle() ? fStyleName.equals(other.fStyleName) : !other.isStyle() && super.equals(o);
    }

    public int hashCode() { return isStyle() ? fStyleName.hashCode() : super.hashCode(); }

    public String toString() { return isStyle() ? fStyleName : super.toString(); }
}
