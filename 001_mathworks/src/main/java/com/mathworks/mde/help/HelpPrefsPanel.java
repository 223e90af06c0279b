package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;

/**
 * Panel for managing Help preferences.
 */
public class HelpPrefsPanel extends MJPanel {
                                    
    /**
     * Only the most recently created panel is kept here; the static commit and validate calls act
     * on that panel alone.
     */
    private static HelpPrefsPanel sPrefsPanel;
    private final HelpPrefsComponentPanel fHelpPrefsComponentPanel;

    private HelpPrefsPanel() {
        super();
        setLayout(new BorderLayout());
        fHelpPrefsComponentPanel = new DocCenterPrefsPanel();
        add(fHelpPrefsComponentPanel.getComponent(), BorderLayout.CENTER);
    }

    /**
     * Return the dynamically determined preference panel
     *
     * @return the preference panel
     */
    private HelpPrefsComponentPanel getHelpPreferencePanel() {
        return fHelpPrefsComponentPanel;
    }

    /**
     * Creates Help preference panel.
     *
     * @return Help preference panel
     */
    public static MJPanel createPrefsPanel() {
        // Any previous panel is disposed before it is replaced, so its dynamic resources do not
        // outlive it.
        if (sPrefsPanel != null) {
            sPrefsPanel.getHelpPreferencePanel().dispose();
            sPrefsPanel = null;
        }

        sPrefsPanel = new HelpPrefsPanel();
        return sPrefsPanel;
    }

    /**
     * Have the panel commit its change.
     *
     * @param applyChanges true to apply changes, false to discard them.
     */
    public static void commitPrefsChanges(boolean applyChanges) {
        if (sPrefsPanel != null) {
            if (applyChanges) {
                sPrefsPanel.getHelpPreferencePanel().savePrefs();
            } else {
                // Reset any preferences in list that were modified to committed value.
                // Panel can be reopened.
                sPrefsPanel.getHelpPreferencePanel().resetPrefs();
            }
        }
    }

    /**
     * Validate the current panel's options.
     *
     * @return true if the current options are valid, otherwise false.
     */
    public static boolean validatePrefsPanel() {
        // With no panel ever created there is nothing to reject, so validation passes.
        return sPrefsPanel == null || sPrefsPanel.getHelpPreferencePanel().validateOptions();
    }

    /**
     * @return the two-element array about the Help preference panel.
     */
    public static String[] getHelpInfo() {
        // Element 0 is the map file name and element 1 is the topic id; callers depend on this
        // order.
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_help_prefs"};
    }
}
