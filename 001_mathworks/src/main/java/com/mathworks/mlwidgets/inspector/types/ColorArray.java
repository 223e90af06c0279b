package com.mathworks.mlwidgets.inspector.types;

import com.mathworks.util.DebugUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * An ordered list of {@link Color}s
 */
public final class ColorArray {

    /**
     * Filled only by the constructors; getColors hands out a read-only view, so the contents never
     * change after construction.
     */
    private final List<Color> colors = new ArrayList<Color>();

    private ColorArray() {
        // only newInstance() may construct using this method
    }

    /**
     * Specifies a ColorArray instance representing the provided list of {@link Color}s.
     *
     * @param colors a non-null list of non-null {@link Color}s
     */
    public ColorArray(final List<Color> colors) {
        // A null list is rejected, and so is a null element at any position, so an instance never
        // holds nulls.
        if (colors == null) {
            throw new IllegalArgumentException("Argument colors must not be null");
        }
        for (final Color color : colors) {
            if (color == null) {
                throw new IllegalArgumentException("Color array element must not be null");
            }
            this.colors.add(color);
        }
    }

    /**
     * Specifies a copy-constructed ColorArray instance.
     */
    public ColorArray(final ColorArray other) {
        // Copying goes through the validating constructor; a null argument fails with
        // NullPointerException when other.colors is read, not with IllegalArgumentException.
        this(other.colors);
    }

    /**
     * Returns an unmodifiable list of {@link Color}s (may be empty)
     */
    public List<Color> getColors() {
        // A fresh view on each call; attempts to modify it throw UnsupportedOperationException.
        return Collections.unmodifiableList(colors);
    }

    /**
     * Constructs a new ColorArray from the provided array of {@link Color}s.
     * This method allows for the passing of a null or empty array.
     * Null elements of the array will be ignored.
     * 
     * @param colorsIn A nullable array of {@link Color}.
     * @return a ColorArray containing zero or more {@link Color}s.
     */
    private static ColorArray newInstance(final Color[] colorsIn) {
        // Unlike the public constructor, this drops null elements instead of throwing; the warning
        // is only issued when assertions are enabled.
        ColorArray ca;
        if ((colorsIn == null) || (colorsIn.length == 0) ) {
            ca = new ColorArray();
        } else {
            final List<Color> list = new ArrayList<Color>();
            for (int i = 0; i < colorsIn.length; i++) {
                final Color color = colorsIn[i];
                if (color == null) {
                    assert DebugUtils.warning("One of the color array components is null: " + i);
                } else {
                    list.add(color);
                }
            }
            ca = new ColorArray(list);
        }

        return ca;
    }

    private Color[] getColorArray() {
        final Color[] rval;
        // An empty list yields a zero-length array, never null.
        if (colors.isEmpty()) {
            rval = new Color[0];
        } else {
            rval = new Color[colors.size()];
            for (int i = 0; i < rval.length; i++) {
                rval[i] = colors.get(i);
            }
        }
        return rval;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ColorArray)) {
            return false;
        }

        final ColorArray colorArray = (ColorArray) o;

        // Equality is order-sensitive and compares each pair with Color.equals, so the same colors
        // in a different order are not equal.
        return (colors.equals(colorArray.colors));
    }

    @Override
    public int hashCode() {
        return colors.hashCode();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
