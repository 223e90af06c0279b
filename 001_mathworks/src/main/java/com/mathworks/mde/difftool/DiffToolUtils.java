/*
 * Static helpers for the diff package: localized strings from the difftool resource bundle and an
 * error dialog titled with the localized comparison-tool title.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

public class DiffToolUtils {

    // Key binding context name
    static final String DIFFTOOL_CONTEXT = "Difftool";
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.difftool.resources.RES_difftool");
    private static final Pattern sLinePattern = Pattern.compile("\\r\\n|\\n|\\r");
    private static boolean sAlwaysUseIce = false;
    private static boolean sShowViewSource = false;

    private DiffToolUtils() {
    }

    /**
     * ResourceBundle.getString throws MissingResourceException when the key is absent, so every
     * key used must exist in the bundle.
     */
    static String intlString(String name) {
        return sRes.getString(name);
    }


    static void showErrorMessage(Object message, Component parentComponent) {
        MJOptionPane.showMessageDialog(parentComponent,
                message, intlString("messageTitle.ComparisonTool"), MJOptionPane.ERROR_MESSAGE);
    }
}
