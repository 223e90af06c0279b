/*
 * Builds a preference panel with one titled section for delimiter matching while typing and while
 * mousing, seeded from the two KeyboardPrefs flags. createPrefsPanel keeps the newest instance in
 * a static field. commitPrefsChanges writes both flags back from that instance, only when
 * realCommit is true. Until then, edits stay inside the delimiter panel.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.widgets.SyntaxDelimiterPanel;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * Keyboard Prefs Panel.
 * 
 */
public class KeyboardPrefsPanel extends MJPanel {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    /**
     * The most recently created panel; commitPrefsChanges reads its choices, and it is null until
     * createPrefsPanel runs.
     */
    private static KeyboardPrefsPanel sPrefsPanel = null;
    private SyntaxDelimiterPanel fDelimiterPanel;
    
    /**
     * Constructor; creates the panel.
     */
    public KeyboardPrefsPanel() {
        setLayout(new MGridLayout(0, 1, 6, 5, 131072));
        setName("KeyboardPrefPanel");
        getAccessibleContext().setAccessibleName("Keyboard Prefs Panel");

        MJPanel delimPrefs = new MJPanel(new MGridLayout(0, 1, 4, 4, 131072));
        delimPrefs.setName("DelimiterPrefPanel");
        delimPrefs.getAccessibleContext().setAccessibleName(sRes.getString("keyboard.delimitermatching.title"));
        delimPrefs.setBorder(BorderFactory.createTitledBorder(sRes.getString("keyboard.delimitermatching.title")));
        
        // The flags are read once at construction, so changes to KeyboardPrefs after that do not
        // show in an open panel.
        fDelimiterPanel = new SyntaxDelimiterPanel(KeyboardPrefs.isDelimMatchingWhileTyping(), KeyboardPrefs.isDelimMatchingWhileMousing());
        fDelimiterPanel.setName("DelimiterPanel");
        fDelimiterPanel.getAccessibleContext().setAccessibleName(sRes.getString("keyboard.delimitermatching.title"));
        delimPrefs.add(fDelimiterPanel);

        add(delimPrefs);
    }

    /**
     * Create the panel and return it.
     * @return MJPanel
     */
    public static MJPanel createPrefsPanel() {
        // Any earlier instance is dropped, so only the newest panel's choices are ever saved.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }

        // Create/return panel
        sPrefsPanel = new KeyboardPrefsPanel();
        return sPrefsPanel;
    }

    /**
     * Commit preferences changes for this panel if it was
     * instantiated.
     * @param realCommit boolean
     */
    public static void commitPrefsChanges(boolean realCommit) {
        // With realCommit false, or with no panel created, neither KeyboardPrefs flag is written.
        if (realCommit && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    /**
     * Saves changes made to the panel options.
     */
    private void saveOptions() {
        // Both flags are written on every save, even when unchanged.
        KeyboardPrefs.setDelimMatchingWhileTyping(fDelimiterPanel.isDelimMatchingWhileTyping());
        KeyboardPrefs.setDelimMatchingWhileMousing(fDelimiterPanel.isDelimMatchingWhileMousing());
	}
	
    /**
     * Get help information for this preferences panel.
     * @return String[] Help information
     */
    public static String[] getHelpInfo() {
        return new String[] {MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_keyboard_prefs"};
    }
}
