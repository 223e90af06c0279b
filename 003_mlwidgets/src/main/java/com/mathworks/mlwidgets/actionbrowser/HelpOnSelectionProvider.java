/*
 * Shows help for a function hint, given a URL or a function name.
 */
package com.mathworks.mlwidgets.actionbrowser;

import java.awt.Rectangle;
import java.net.URL;

interface HelpOnSelectionProvider {
    void showHelpOnSelection(URL aHelpURL, Rectangle popupSeedRect);
    void showHelpOnSelection(String aFcnName, Rectangle popupSeedRect);
}
