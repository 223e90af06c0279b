// Stand-in for a commercial wizard dialog library (com.jidesoft.wizard), written from its callers.
package com.jidesoft.wizard;

/** The look of the wizards made from now on (one style for all). */
public class WizardStyle {
    private static int sStyle;

    public static void setStyle(int style) {
        sStyle = style;
    }

    public static int getStyle() {
        return sStyle;
    }
}
