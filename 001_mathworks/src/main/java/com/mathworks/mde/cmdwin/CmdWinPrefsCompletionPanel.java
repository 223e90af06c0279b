/*
 * Builds the Command Window completion preferences panel: three checkboxes for tab completion, tab
 * narrowing and function hints, each initialized from CmdWinPrefs. createPrefsPanel keeps the most
 * recently built panel in a static field. commitPrefsChanges later writes that panel's checkbox
 * states back through saveOptions, so it has no effect until a panel has been created.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLCommandWindowServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * Command window Tab completion options JPanel
 */
public class CmdWinPrefsCompletionPanel extends MJPanel {
    /**
     * Holds the panel from the latest createPrefsPanel call; commitPrefsChanges does nothing while
     * this is null.
     */
    private static CmdWinPrefsCompletionPanel sPrefsPanel = null;
    private MJCheckBox fCWTabCompletionCheckbox;
    private MJCheckBox fTabNarrowsCheckbox;
    private MJCheckBox fCWFunctionHintsCheckbox;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");

    public CmdWinPrefsCompletionPanel() {
        MJPanel completionsPanel = new MJPanel(new GridBagLayout());
        completionsPanel.setName("SuggestionsAndCompletionsPanel");
        completionsPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("cwpp.suggestionsandcompletions.groupbox")));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 6, 5, 6);
        fCWTabCompletionCheckbox = new MJCheckBox(sRes.getString("cwpp.tabcompletion.check"));
        fCWTabCompletionCheckbox.setSelected(CmdWinPrefs.isCmdWinTabCompletionEnabled());
        fCWTabCompletionCheckbox.setName("CWTabCompletionCheckbox");
        // Only allow Tab completion change if Java CW is active in Matlab.
        fCWTabCompletionCheckbox.setEnabled(MLCommandWindowServices.isJavaCWInitialized() && Matlab.isMatlabAvailable());
        completionsPanel.add(fCWTabCompletionCheckbox, gbc);
        fTabNarrowsCheckbox = new MJCheckBox(sRes.getString("cwpp.tabnarrows"));
        fTabNarrowsCheckbox.setSelected(CmdWinPrefs.isTabCompletionNarrowing());
        fTabNarrowsCheckbox.setName("TabCompletionNarrowsCheckbox");
        // Tab narrowing needs only MATLAB to be available, while the function-hints checkbox is
        // never disabled.
        fTabNarrowsCheckbox.setEnabled(Matlab.isMatlabAvailable());
        // Each checkbox gets its own row in column 0, anchored to the west. The weightx of 1 on
        // later rows gives that column the panel's extra width.
        gbc.gridy = 1;
        gbc.weightx = 1;
        completionsPanel.add(fTabNarrowsCheckbox, gbc);
        fCWFunctionHintsCheckbox = new MJCheckBox(sRes.getString("cwpp.functionhints.check"));
        fCWFunctionHintsCheckbox.setSelected(CmdWinPrefs.isCmdWinFunctionHintsEnabled());
        fCWFunctionHintsCheckbox.setName("CWFunctionHintsCheckbox");
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1;
        completionsPanel.add(fCWFunctionHintsCheckbox, gbc);
        this.setLayout(new MGridLayout(0, 1, 6, 5, 131072));
        this.add(completionsPanel);
    }

    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        // Each call replaces any earlier panel, so only the newest panel's checkboxes are ever
        // committed.
        sPrefsPanel = new CmdWinPrefsCompletionPanel();
        sPrefsPanel.setName("CmdWinPrefsCompletionPanel");
        return sPrefsPanel;
    }

    public static void commitPrefsChanges(boolean saving) {
        // When saving is false, nothing is written.
        if (saving && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    private void saveOptions() {
        // A pref is written only when its checkbox differs from the stored value, so unchanged
        // prefs are not rewritten.
        if (fCWTabCompletionCheckbox.isSelected() != CmdWinPrefs.isCmdWinTabCompletionEnabled()) {
            CmdWinPrefs.setCmdWinTabCompletionEnabled(fCWTabCompletionCheckbox.isSelected());
        }
        if (fTabNarrowsCheckbox.isSelected() != CmdWinPrefs.isTabCompletionNarrowing()) {
            CmdWinPrefs.setTabNarrows(fTabNarrowsCheckbox.isSelected());
        }
        if (fCWFunctionHintsCheckbox.isSelected() != CmdWinPrefs.isCmdWinFunctionHintsEnabled()) {
            CmdWinPrefs.setCmdWinFunctionHintsEnabled(fCWFunctionHintsCheckbox.isSelected());
        }
    }

    public static String[] getHelpInfo() {
        // Returns a two-element array: the help map file first, then the topic id.
        String mapFile = MLHelpServices.getMapfileName("matlab", "matlab_env");
        String topicId = "matlab_env_commandwindowtab_prefs";
        return new String[]{mapFile, topicId};
    }
}
