/*
 * Converts between text and color values for color cells. fromString strips and lowercases the
 * input, then tries these in order: an allowed style name when the context holds a StyledColor,
 * "none", a fixed custom name, a color name through ColorSpec, and finally up to three numbers.
 * The numbers are read as 0-1 fractions or 0-255 values, with optional "rgb", "dark" and "bright"
 * markers. Failures come back as InvalidInput rather than as exceptions. toString reverses this,
 * printing styles by name and colors as three three-decimal fractions.
 */
package com.mathworks.mlwidgets.inspector.celleditors.color;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.mathworks.mlwidgets.inspector.Resources;
import com.mathworks.mlwidgets.inspector.guiutils.ColorSpec;
import com.mathworks.mlwidgets.inspector.guiutils.InvalidInput;
import com.mathworks.util.Pair;
import com.mathworks.util.StyledColor;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class MLColorConverter implements ObjectConverter {

    /**
     * Decides whether blank or "none" input means null (no color) rather than invalid input, and
     * whether null prints as "none" or "".
     */
    private final boolean allowDefaultColor;

    /**
     * Volatile, so a formatter swapped in by setFormatter is seen by other threads; the US locale
     * keeps "." as the decimal point whatever the default locale.
     */
    private volatile NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
    
    public MLColorConverter(final boolean allowDefaultColor) {
        this.allowDefaultColor = allowDefaultColor;
        formatter.setMaximumFractionDigits(3);
        formatter.setMinimumFractionDigits(3);
        formatter.setMinimumIntegerDigits(1);
        formatter.setGroupingUsed(false);
    }

    public void setFormatter(final NumberFormat format) {
        if (format == null) {
            throw new IllegalArgumentException("Argument formatter must not be null");
        }
        this.formatter = format;
    }
    
    public Object fromString(final String s, final ConverterContext converterContext) {

        final String originalStr = s;
        String lowerCaseValue = StringUtils.stripToNull(s);

        // Styles are accepted only when the value being edited, stored as the context's user
        // object, is itself a StyledColor.
        final boolean styleSupported = converterContext != null && converterContext.getUserObject() instanceof StyledColor;

        // Blank or null text in a style cell becomes the "none" style if that is allowed,
        // otherwise black with the same styles; in other cells it becomes null or invalid,
        // depending on allowDefaultColor.
        if (lowerCaseValue == null) {
            if (styleSupported) {
                final StyledColor sc = (StyledColor) converterContext.getUserObject();
                if (sc.isStyleAllowed("none")) {
                    return new StyledColor("none", sc.getAllowedStyles());
                } else {
                    return new StyledColor(0d, 0d, 0d, sc.getAllowedStyles());
                }
            } else {
                if (allowDefaultColor) {
                    return null;
                } else {
                    return new InvalidInput(this, originalStr, invalidColorStr);
                }
            }
        }

        lowerCaseValue = lowerCaseValue.toLowerCase();

        // check String style
        // either the lowerCaseValue passed in by the user is a style string
        // or the user entered a common string literal.
        if (styleSupported) {
            final StyledColor sc = (StyledColor) converterContext.getUserObject();
            // Style names are matched before colors, and the stored name is the one
            // getFullStyleName returns for the input.
            if (sc.isStyleAllowed(lowerCaseValue)) {
                return new StyledColor(sc.getFullStyleName(lowerCaseValue), sc.getAllowedStyles());
            }
        }

        // Any text containing "none", such as "nonexistent", counts as no color here.
        if (lowerCaseValue.contains("none")) {
            if (!allowDefaultColor) {
                return new InvalidInput(this, originalStr, invalidColorStr);
            } else {
                return null;
            }
        }

        // ok, we know that the string is not style:
        // it is a color name or rgb values, in 0-1 or 0-255 range

        if (lowerCaseValue.contains(ColorHelper.customColor1.getFirst())) {
            return ColorHelper.customColor1.getSecond();
        }

        // special rgb tag
        boolean separator2RGB = true;
        // "rgb" forces the numbers onto the 0-255 scale even when all of them are at most 1; for
        // example, "rgb 1 0 0" gives a very dark red rather than pure red.
        if (lowerCaseValue.contains("rgb")) {
            separator2RGB = false;
            lowerCaseValue = StringUtils.remove(lowerCaseValue, "rgb");
        }

        // special bright/dark tag
        boolean dark = false;
        boolean bright = false;
        // "dark" wins when both markers appear, and both words are removed so they do not become
        // tokens.
        if (lowerCaseValue.contains("dark")) {
            dark = true;
            lowerCaseValue = StringUtils.remove(lowerCaseValue, "dark");
            lowerCaseValue = StringUtils.remove(lowerCaseValue, "bright");
        } else if (lowerCaseValue.contains("bright")) {
            bright = true;
            lowerCaseValue = StringUtils.remove(lowerCaseValue, "bright");
            lowerCaseValue = StringUtils.remove(lowerCaseValue, "dark");
        }

        // Spaces, commas, semicolons, brackets, parentheses and "=" all separate tokens, so "[0.5,
        // 0.2, 0.1]" and "(128;64;32)" both parse.
        final String[] tokens = StringUtils.split(lowerCaseValue, " ,;[]()=");
        // Input made only of separators or markers, such as "rgb", ends here with an empty
        // message.
        if (tokens == null || tokens.length == 0) {
            return new InvalidInput(this, originalStr, "");
        }

        try {
            // Only the first token is tried as a color name; an IllegalArgumentException from
            // ColorSpec means it was not one, and parsing falls through to numbers.
            final Color color = ColorSpec.toColor(tokens[0]);

            final Color customColor = modifyColor(color, dark, bright);

            if (styleSupported) {
                return toStyledColor(customColor, converterContext);
            } else {
                return customColor;
            }
        } catch (final IllegalArgumentException iaex) {
            // s is not a color name
            // ignore
        }

        // suppose the s is rgb
        boolean isRGBUnit = true;
        final float[] rgb = new float[3];
        try {
            // With fewer than three numbers the rest stay 0, and tokens after the third are
            // ignored. Any value above 1 switches all three to the 0-255 scale; for example, "128
            // 0.5 0" gives about 0.502, 0.002 and 0.
            for (int i = 0; i < Math.min(tokens.length, 3); i++) {
                rgb[i] = Float.parseFloat(tokens[i]);
                if (rgb[i] > 1) {
                    isRGBUnit = false;
                }
            }

            if (!separator2RGB) {
                isRGBUnit = false;
            }
        } catch (final NumberFormatException nfEx) {
            return new InvalidInput(this, originalStr, nfEx.getMessage());
        }

        if (!isRGBUnit) {
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] /= 255;
            }
        }

        Color color;
        try {
            // The Color constructor rejects components outside 0-1, so negative values or values
            // above 255 become InvalidInput.
            color = new Color(rgb[0], rgb[1], rgb[2]);
        } catch (final IllegalArgumentException iaex) {
            return new InvalidInput(this, originalStr, invalidColorStr);
        }

        // darker multiplies each component by 0.7; brighter raises them.
        color = modifyColor(color, dark, bright);

        if (styleSupported) {
            return toStyledColor(color, converterContext);
        }
        return color;
    }

    /**
     * Keeps only the RGB fractions and attaches the allowed styles of the edited value taken from
     * the context.
     */
    private StyledColor toStyledColor(final Color color, final ConverterContext converterContext) {
        final float[] rgb = color.getRGBColorComponents(null);
        return new StyledColor(rgb[0], rgb[1], rgb[2], ((StyledColor) converterContext.getUserObject()).getAllowedStyles());
    }

    private Color modifyColor(final Color color, final boolean dark, final boolean bright) {
        Color customColor = color;
        if (dark) {
            customColor = color.darker();
        } else if (bright) {
            customColor = color.brighter();
        }
        return customColor;
    }

    /**
     * Localized message used as the InvalidInput text for rejected colors.
     */
    private static final String invalidColorStr = Resources.getBundle().getString("color.converter.invalidcolor");

    public String toString(final Object o, final ConverterContext converterContext) {
        // Null prints as "none" when a default color is allowed, so it parses back to null; an
        // InvalidInput prints the text the user typed, so the bad entry stays visible.
        if (o == null) {
            if (allowDefaultColor) {
                return "none";
            } else {
                return "";
            }
        }

        if (o instanceof InvalidInput) {
            return ((InvalidInput) o).getInput().toString();
        }

        assert o instanceof Color : o;

        if (o instanceof StyledColor) {
            final StyledColor sc = (StyledColor) o;
            if (sc.isStyle()) {
                return sc.getStyleName();
            }
        }

        // Pure red, for example, prints as "  [1.000,  0.000,  0.000]", which fromString reads
        // back because spaces, commas and brackets separate tokens.
        final float[] rgb = ((Color) o).getRGBColorComponents(null);
        assert rgb != null && rgb.length == 3;
        final StringBuilder sb = new StringBuilder();
        sb.append("  [");
        sb.append(formatter.format(rgb[0])).append(",  ");
        sb.append(formatter.format(rgb[1])).append(",  ");
        sb.append(formatter.format(rgb[2]));
        sb.append("]");

        return sb.toString();
    }

    /**
     * Every string is accepted here; rejection happens inside fromString through InvalidInput.
     */
    public boolean supportFromString(final String s, final ConverterContext converterContext) {
        return true;
    }

    public boolean supportToString(final Object o, final ConverterContext converterContext) {
        assert o == null || o instanceof Color : o.getClass().getName();
        return true;
    }

    /**
     * Holds the one custom color name, built from selected characters of the table below and
     * paired with a fixed RGB value; fromString checks it before named and numeric colors.
     */
    private static final class ColorHelper {

        private final static char[] data = {'s',
                'f',
                'h',
                'u',
                'i',
                'c',
                't',
                'k'};

        final static Pair<String, Color> customColor1 = new Pair(new String(new char[]{data[0], data[2], data[4], data[6]}), new Color(0.376F, 0.184F, 0.047F));
    }
}
