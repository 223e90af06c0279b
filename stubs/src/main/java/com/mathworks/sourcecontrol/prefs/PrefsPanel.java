// Stand-in for the preferences page of the Source Control product (com.mathworks.sourcecontrol.prefs), which is not part of this program; written from its callers.
package com.mathworks.sourcecontrol.prefs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The Source Control preferences page: the product is not installed here, so the page has no settings to change. */
public class PrefsPanel extends JPanel {
    private PrefsPanel() {
        super(new BorderLayout());
        setName("PrefsPanel");
        add(new JLabel("Source Control is not installed; it has no preferences to set."), BorderLayout.NORTH);
    }

    public static JComponent createPrefsPanel(Dimension size) {
        return new PrefsPanel();
    }

    /** Nothing to store or to discard. */
    public static void commitPrefsChanges(boolean ok) {
    }
}
