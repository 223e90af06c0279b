// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components;

import java.awt.Component;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import com.mathworks.toolstrip.ToolstripSection;

/** Odd jobs of the toolstrip's components. */
public class TSUtil {
    private static final String KEEP_POPUPS = "TSUtil.keyPopupsOpen";

    /** Clicks the button as its mnemonic key would. */
    public static void clickButton(AbstractButton button, KeyStroke keyStroke) {
        if (button != null && button.isEnabled()) button.doClick();
    }

    /** True when the component lies in a toolstrip (a component named "Toolstrip" holds it). */
    public static boolean isPartOfToolstrip(Component component) {
        for (Component c = component; c != null; c = c.getParent()) if ("Toolstrip".equals(c.getName())) return true;
        return false;
    }

    /** Marks the button so that the popups it opens stay open after its action. */
    public static void keyPopupsOpenFollowingAction(JComponent button) {
        button.putClientProperty(KEEP_POPUPS, Boolean.TRUE);
    }

    /** Closes the popup that holds the component, as a processed toolstrip action does. */
    public static void toolstripActionProcessed(JComponent component) {
        if (component == null || Boolean.TRUE.equals(component.getClientProperty(KEEP_POPUPS))) return;
        javax.swing.JPopupMenu menu = (javax.swing.JPopupMenu) SwingUtilities.getAncestorOfClass(javax.swing.JPopupMenu.class, component);
        if (menu != null) menu.setVisible(false);
    }

    /** The mnemonic of the index-th item: 1 to 9, then A to Z; null beyond. */
    public static String getSequentialMnemonic(int index) {
        if (index < 0) return null;
        if (index < 9) return String.valueOf(index + 1);
        if (index < 9 + 26) return String.valueOf((char) ('A' + index - 9));
        return null;
    }
}
