/*
 * Builds a preferences page with three mutually exclusive radio buttons that choose the MAT-file
 * save format, and writes the choice back to the "MatfileSaveFormat" preference. createPrefsPanel
 * builds a fresh panel, which reads the stored value to preselect a button, and keeps it in a
 * static slot. commitPrefsChanges later saves from that panel, but only when called with true. It
 * has no effect unless createPrefsPanel has run first.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;

public class GeneralMatFilePrefsPanel extends MJPanel {
    private MJMultilineRadioButton fV6;
    private MJMultilineRadioButton fV7;
    private MJMultilineRadioButton fV73;
    private static final String MATFILESAVE_KEY = "MatfileSaveFormat";
    private static final String V6_VALUE = "v6";
    private static final String V7_VALUE = "v7";
    private static final String V73_VALUE = "v7.3";
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    /**
     * Holds the panel most recently built by createPrefsPanel, and commitPrefsChanges saves from
     * it; it stays null until the first panel is built.
     */
    private static GeneralMatFilePrefsPanel sPrefsPanel = null;

    private GeneralMatFilePrefsPanel() {
        int vgap = 2;
        int hgap = 4;
        MJPanel saveFilePanel = new MJPanel(new BorderLayout());
        saveFilePanel.setLayout(new MGridLayout(0, 1, hgap, vgap, 196608));
        saveFilePanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("gmfp.savepanel")));
        MJLabel saveLabel = new MJLabel(sRes.getString("gmfp.saveline"));
        MJLabel note = new MJLabel(sRes.getString("gmfp.noteline"));
        saveFilePanel.add(saveLabel);
        this.fV6 = new MJMultilineRadioButton(sRes.getString("gmfp.v6"), null, false, false);
        this.fV6.setBorder(BorderFactory.createEmptyBorder(vgap, hgap * 4, vgap, hgap));
        this.fV6.setName("gmfp.v6");
        this.fV6.getAccessibleContext().setAccessibleName(sRes.getString("gmfp.v6"));
        this.fV7 = new MJMultilineRadioButton(sRes.getString("gmfp.v7"), null, false, false);
        this.fV7.setBorder(BorderFactory.createEmptyBorder(vgap, hgap * 4, vgap, hgap));
        this.fV7.setName("gmfp.v7");
        this.fV7.getAccessibleContext().setAccessibleName(sRes.getString("gmfp.v7"));
        this.fV73 = new MJMultilineRadioButton(sRes.getString("gmfp.v73"), null, false, false);
        this.fV73.setBorder(BorderFactory.createEmptyBorder(vgap, hgap * 4, vgap, hgap));
        this.fV73.setName("gmfp.v73");
        this.fV73.getAccessibleContext().setAccessibleName(sRes.getString("gmfp.v73"));
        // The buttons are stacked newest format first (v7.3, then v7, then v6), between the intro
        // label and the note.
        saveFilePanel.add(this.fV73);
        saveFilePanel.add(this.fV7);
        saveFilePanel.add(this.fV6);
        saveFilePanel.add(note);
        // Grouping the inner radio buttons of the multiline wrappers is what makes the three
        // choices mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(this.fV73.getRadioButton());
        group.add(this.fV7.getRadioButton());
        group.add(this.fV6.getRadioButton());
        // Each button is selected only if the stored string matches its value exactly, and "v7"
        // stands in when nothing is stored, so an absent preference selects fV7. A stored value
        // that matches none of the three leaves every button unselected.
        this.fV6.getRadioButton().setSelected(Prefs.getStringPref("MatfileSaveFormat", "v7").equals("v6"));
        this.fV7.getRadioButton().setSelected(Prefs.getStringPref("MatfileSaveFormat", "v7").equals("v7"));
        this.fV73.getRadioButton().setSelected(Prefs.getStringPref("MatfileSaveFormat", "v7").equals("v7.3"));
        setLayout(new MGridLayout(0, 1, 4, 4, 131072));
        add(saveFilePanel);
    }

    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new GeneralMatFilePrefsPanel();
        return sPrefsPanel;
    }

    public static void commitPrefsChanges(boolean worked) {
        if ((worked) && (sPrefsPanel != null)) {
            sPrefsPanel.savePrefs();
        }
    }

    /**
     * Tests v6, then v7, and falls through to "v7.3" for anything else, so a panel with no button
     * selected also saves "v7.3".
     */
    private void savePrefs() {
        if (this.fV6.getRadioButton().isSelected()) {
            Prefs.setStringPref("MatfileSaveFormat", "v6");
        } else if (this.fV7.getRadioButton().isSelected()) {
            Prefs.setStringPref("MatfileSaveFormat", "v7");
        } else {
            Prefs.setStringPref("MatfileSaveFormat", "v7.3");
        }
    }

    /**
     * Returns the help map file name first and this page's topic id second.
     */
    public static String[] getHelpInfo() {
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_matfiles_prefs"};
    }
}
