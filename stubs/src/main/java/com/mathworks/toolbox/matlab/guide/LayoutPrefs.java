// Stand-in for the preferences page of the GUIDE layout editor product (com.mathworks.toolbox.matlab.guide), which is not part of this program; written from its callers.
package com.mathworks.toolbox.matlab.guide;

import java.awt.BorderLayout;
import java.awt.Dimension;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The GUIDE layout editor preferences page: the product is not installed here, so the page has no settings to change. */
public class LayoutPrefs extends JPanel {
    private LayoutPrefs() {
        super(new BorderLayout());
        setName("LayoutPrefs");
        add(new JLabel("GUIDE layout editor is not installed; it has no preferences to set."), BorderLayout.NORTH);
    }

    public static JComponent createPrefsPanel(Dimension size) {
        return new LayoutPrefs();
    }

    /** Nothing to store or to discard. */
    public static void commitPrefsChanges(boolean ok) {
    }
}
