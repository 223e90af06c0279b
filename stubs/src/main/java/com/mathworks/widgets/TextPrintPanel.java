// Stand-in for the platform's widget library (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class TextPrintPanel extends com.mathworks.mwswing.MJPanel {
    private final javax.swing.JCheckBox[] fOptionBoxes = new javax.swing.JCheckBox[4];
    private final java.awt.Font[] fFonts;
    private final int fOtherOptions;

    public TextPrintPanel() {
        this(0, false, null, new java.awt.Font[0], null);
    }

    /**
     * The page setup panel of a text tool: check boxes for the option bits (colour, styles, line
     * numbers, wrap), then the fonts under the font label. The boolean asks for extra options that
     * this stand-in does not show.
     */
    public TextPrintPanel(int options, boolean extraOptions, java.lang.String fontLabel, java.awt.Font[] fonts, java.lang.String title) {
        super(new java.awt.GridLayout(0, 1, 4, 4));
        fFonts = fonts == null ? new java.awt.Font[0] : fonts.clone();
        // the bits no box shows are kept; a font slot (body 0, header 1) with no font uses the default font (0x8000, 0x4000)
        fOtherOptions = options & ~0xF | (fFonts.length > 0 && fFonts[0] == null ? 0x8000 : 0) | (fFonts.length > 1 && fFonts[1] == null ? 0x4000 : 0);
        String[] labels = {"Print in color", "Print with bold and italic", "Print line numbers", "Wrap long lines"};
        for (int i = 0; i < fOptionBoxes.length; i++) {
            fOptionBoxes[i] = new javax.swing.JCheckBox(labels[i], (options & (1 << i)) != 0);
            add(fOptionBoxes[i]);
        }
        if (fontLabel != null) add(new javax.swing.JLabel(fontLabel));
        for (java.awt.Font f : fFonts) if (f != null) add(new javax.swing.JLabel(f.getFamily() + " " + f.getSize()));
        if (title != null) setName(title);
    }

    /** The option bits the boxes show now, with the others as they were. */
    public int getValue() {
        int v = fOtherOptions;
        for (int i = 0; i < fOptionBoxes.length; i++) if (fOptionBoxes[i].isSelected()) v |= 1 << i;
        return v;
    }

    public java.awt.Font[] getStoredFonts() {
        return fFonts.clone();
    }

    /** Print option bits: 1 colour, 2 styles (bold and italic), 4 line numbers, 8 wrap lines. */
    public static boolean isColored(int options) {
        return (options & 1) != 0;
    }

    public static boolean isStylized(int options) {
        return (options & 2) != 0;
    }

    /** Adds the colour choice of the options to the request; returns the chromaticity it had before. */
    public static javax.print.attribute.standard.Chromaticity addChromaticityToPrintAttributeSet(int options, javax.print.attribute.PrintRequestAttributeSet set) {
        javax.print.attribute.standard.Chromaticity before = (javax.print.attribute.standard.Chromaticity) set.get(javax.print.attribute.standard.Chromaticity.class);
        set.add(isColored(options) ? javax.print.attribute.standard.Chromaticity.COLOR : javax.print.attribute.standard.Chromaticity.MONOCHROME);
        return before;
    }

    /** When the print dialog changed the colour choice, the tool's print option preference follows it. */
    public static void updateColorPrintOptionPrefIfNeccessary(String prefKey, javax.print.attribute.standard.Chromaticity before,
                                                             javax.print.attribute.standard.Chromaticity after, int options) {
        if (after == null || after.equals(before)) return;
        int updated = after == javax.print.attribute.standard.Chromaticity.COLOR ? (options | 1) : (options & ~1);
        if (updated != options) com.mathworks.services.Prefs.setIntegerPref(prefKey, updated);
    }
}
