// Stand-in for the preferences page of the Comparison Tool product (com.mathworks.comparisons.gui.preferences), which is not part of this program; written from its callers.
package com.mathworks.comparisons.gui.preferences;

import java.awt.BorderLayout;
import java.awt.Dimension;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The Comparison Tool preferences page: the product is not installed here, so the page has no settings to change. */
public class PrefsPanelSingleton extends JPanel {
    private PrefsPanelSingleton() {
        super(new BorderLayout());
        setName("PrefsPanelSingleton");
        add(new JLabel("Comparison Tool is not installed; it has no preferences to set."), BorderLayout.NORTH);
    }

    public static JComponent createPrefsPanel(Dimension size) {
        return new PrefsPanelSingleton();
    }

    /** Nothing to store or to discard. */
    public static void commitPrefsChanges(boolean ok) {
    }
}
