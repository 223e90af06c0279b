// Stand-in for the platform's widgets (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

import javax.swing.Icon;

/** The content of a tooltip that stays until closed: a name, its text and an optional icon. */
public class ClosableToolTipData {
    private final String fName;
    private final String fText;
    private final Icon fIcon;

    public ClosableToolTipData(String text) {
        this(null, text, null);
    }

    public ClosableToolTipData(String name, String text) {
        this(name, text, null);
    }

    public ClosableToolTipData(String name, String text, Icon icon) {
        fName = name;
        fText = text;
        fIcon = icon;
    }

    public String getName() {
        return fName;
    }

    public String getText() {
        return fText;
    }

    public Icon getIcon() {
        return fIcon;
    }

    private static String preferenceKey(String name) {
        return "ClosableToolTip." + name + ".closed";
    }

    /** True when the user chose to close (not show again) the tooltips of this name. */
    public boolean isPreferenceSetToClose() {
        return fName != null && com.mathworks.services.Prefs.getBooleanPref(preferenceKey(fName), false);
    }

    public void setPreferenceToClose(boolean close) {
        if (fName != null) {
            com.mathworks.services.Prefs.setBooleanPref(preferenceKey(fName), close);
        }
    }

}
