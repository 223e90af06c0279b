// Stand-in for the preferences page of the Add-On Manager product (com.mathworks.addons.preference_panel), which is not part of this program; written from its callers.
package com.mathworks.addons.preference_panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The Add-On Manager preferences page: the product is not installed here, so the page has no settings to change. */
public class MainPanel extends JPanel {
    private MainPanel() {
        super(new BorderLayout());
        setName("MainPanel");
        add(new JLabel("Add-On Manager is not installed; it has no preferences to set."), BorderLayout.NORTH);
    }

    public static JComponent createPrefsPanel(Dimension size) {
        return new MainPanel();
    }

    /** Nothing to store or to discard. */
    public static void commitPrefsChanges(boolean ok) {
    }
}
