package com.mathworks.mlwidgets.inspector.guiutils;

import java.awt.Color;

import org.apache.commons.lang.StringUtils;

/**
 * <p>{@link java.awt.Color} names mapped to enum values to disambiguate from commonly
 * used 'b' and 'k' colors.</p>
 */
public enum ColorSpec {
    
    BLUE(Color.BLUE, "blue"),
    BLACK(Color.BLACK, "black"),
    WHITE(Color.WHITE, "white"),
    RED(Color.RED, "red"),
    YELLOW(Color.YELLOW, "yellow"),
    MAGENTA(Color.MAGENTA, "magenta"),
    CYAN(Color.CYAN, "cyan"),
    GREEN(Color.GREEN, "green");
    
    private final Color color;
    
    private final String name;
    
    private ColorSpec(final Color theColor, final String theName) {
        color = theColor;
        name = theName;
    }
    
    @Override
    public String toString() {
        return name;
    }

    public Color colorValue() {
        return color;
    }
    
    /**
     * The first enum constant whose name starts with the prefix wins, so declaration order
     * matters: "b" would give BLUE before BLACK, and "bl" also gives BLUE.
     */
    private static Color getColorByPrefix(final String colorName) {
        if (StringUtils.isBlank(colorName)) {
            return null;
        }
        final ColorSpec[] colors = ColorSpec.values();
        for (final ColorSpec colorSpec : colors) {
            final String name = colorSpec.toString();
            // Matching ignores case; for example "Mag" yields MAGENTA and "gr" yields GREEN.
            if (name.toLowerCase().startsWith(colorName.toLowerCase())) {
                return colorSpec.colorValue();
            }
        }
        return null;
    }

    /**
     * <p>Given a color specifier, either a color written as a word or a single letter,
     * return the {@code Color}. Use java.awt.Color for understanding which enum values
     * are valid.</p>
     *
     * @param colorName the name of the color (maybe the abbreviation or long-form).
     * @return the {@code Color} corresponding to the {@code colorName}.
     * The minimum number of characters for an accepted {@code colorName}
     * is 1.
     * @throws IllegalArgumentException if the {@code colorName} is blank
     * or does not correspond to a known color string.  The {@code colorName} may be
     * abbreviated to as few as 1 character.
     */
    public static Color toColor(final String colorName) throws IllegalArgumentException {
        // Surrounding whitespace is stripped, so " red " is accepted; null, empty or blank input
        // throws.
        final String name = StringUtils.stripToNull(colorName);
        if (name == null) {
            throw new IllegalArgumentException("Invalid color name: " + colorName);
        } else if ("k".equals(name)) {
            return Color.BLACK;
        } else if ("b".equals(name)) {
            return Color.BLUE;
        }
        final Color color = getColorByPrefix(name);
        if (color == null) {
            throw new IllegalArgumentException("Invalid color name: " + colorName);
        }
        return color; 
    }
}
