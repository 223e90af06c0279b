// Stand-in for the host's figure system preferences page (com.mathworks.page.prefs): a plain page.
package com.mathworks.page.prefs;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** The figure copy template page: the figure system that would apply the template is the host's, not offered here. */
public class FigureStyleOptions extends JPanel {
    public static FigureStyleOptions createPrefsPanel() {
        FigureStyleOptions panel = new FigureStyleOptions();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel("Figure copy options are set by the engine's figure system, which this engine does not offer."));
        return panel;
    }

    /** Nothing is stored: the page has no settings. */
    public static void commitPrefsChanges(boolean ok) {
    }
}
