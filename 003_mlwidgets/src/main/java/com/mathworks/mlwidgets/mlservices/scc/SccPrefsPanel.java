/*
 * Builds the preferences panel for choosing a source control system and writes the choice back to
 * the SourceControlSystem preference. createPrefsPanel rebuilds the static panel and combo box on
 * each call. commitPrefsChanges reads that same combo when asked to fire changes, so a panel must
 * have been created first. On Windows the choices come from an asynchronous call on the Matlab
 * thread and are filled in on the event dispatch thread. On other platforms a fixed list is shown
 * whose positions line up with sInternalUnixChoices, the form stored in the preference.
 */
package com.mathworks.mlwidgets.mlservices.scc;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Font;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

public class SccPrefsPanel extends MJPanel {
    /**
     * Loaded once at class initialization. Every key read below must exist in the bundle, or
     * getString throws MissingResourceException.
     */
    private static final ResourceBundle sResources = ResourceBundle.getBundle("com.mathworks.mlwidgets.mlservices.scc.resources.RES_MWSCC");
    
    /**
     * Shared by every static method here. A worker started for an earlier panel writes into
     * whichever panel or combo these fields hold when its result arrives.
     */
    private static MJPanel sPrefsPanel;
    private static MJComboBox sSourceControlChoice;
    
    private static String CLEARCASE = "IBM Rational ClearCase";
    private static String CHANGEMAN = "ChangeMan (Serena)";
    private static String RCS = "RCS";
    private static String CVS = "CVS";
    
    
    private static String sDefaultSystem = "None";
    
    //first choice is always none
    private static String[] sInternalUnixChoices = { "none", "clearcase", "cvs", "pvcs", "rcs", "customverctrl" };
    
    private static Matlab sMatlab = new Matlab();
    
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null){
            sPrefsPanel = null;
        }
        
        // A fresh combo is made on each call; it stays empty until items are added.
        sSourceControlChoice = new MJComboBox();
        sSourceControlChoice.setName("SourceControlCombo");
        
        sPrefsPanel = new SccPrefsPanel();
        // Three columns: the label, a 3dlu gap, and a growing column for the combo and messages.
        // Rows 1, 3, 5 and 7 hold content, with gaps between them.
        sPrefsPanel.setLayout(new FormLayout("p,3dlu,p:grow", "p, 4dlu, p, 3dlu, p, 3dlu, p"));
        
        if (PlatformInfo.isWindows()) {
            // The list of systems is fetched off the event thread. Until the result arrives the
            // combo is empty; the items are added later in runOnAWTEventDispatchThread.
            new MatlabWorker() {
                public Object runOnMatlabThread() throws Exception {
                    try {
                        return Matlab.mtFeval("verctrl", new Object[]{"all_systems"}, 1);
                    }
                     catch (Exception e) {}
                    
                    // Any failure of the call is swallowed and reported as null, which the
                    // event-thread half treats as no systems available.
                    return null ;
                }
                
                public void runOnAWTEventDispatchThread (Object aResult) {
                    Object[] aAllSystems = (Object[])aResult;
                    
                    // With no result, only the default entry is offered and selected.
                    if (aAllSystems == null) {
                        sSourceControlChoice.addItem(sDefaultSystem);
                        sSourceControlChoice.setSelectedItem(sDefaultSystem);
                    }
                    else {
                        // Each returned system becomes an item in the order received. The default
                        // is appended after them, and setSelectionForWindows then picks the stored
                        // preference.
                        for (int i = 0; i < aAllSystems.length; i++) {
                            sSourceControlChoice.addItem(aAllSystems[i]);
                        }
                        
                        //default as well
                        sSourceControlChoice.addItem(sDefaultSystem);
                        
                        //set selection
                        setSelectionForWindows();
                    }
                }
            }.start();
        }
        else {
            String aPrefSelection;
            
            // The order of these six items must match sInternalUnixChoices, since
            // commitPrefsChanges stores the internal name found at the selected index.
            sSourceControlChoice.addItem(sDefaultSystem);
            sSourceControlChoice.addItem(CLEARCASE);
            sSourceControlChoice.addItem(CVS);
            sSourceControlChoice.addItem(CHANGEMAN);
            sSourceControlChoice.addItem(RCS);
            sSourceControlChoice.addItem(sResources.getString("prefs.customsystem"));

            //get selection
            aPrefSelection = Prefs.getStringPref("SourceControlSystem", sDefaultSystem);
            // The stored internal name is turned back into its display text; an unknown or missing
            // value selects the default entry.
            sSourceControlChoice.setSelectedItem(SccPrefsPanel.translateInternalToDisplayString(aPrefSelection));
        }
        
        CellConstraints cc = new CellConstraints();
        MJLabel sccLabel = new MJLabel(sResources.getString("prefs.system.label"));
        sccLabel.setName("SourceControlLabel");
        sPrefsPanel.add(sccLabel, cc.xy(1,1));          
        sPrefsPanel.add(sSourceControlChoice , cc.xy(3,1));
    
        // On 64-bit Windows a warning icon sits in column 1 of row 3, beside the messages that
        // addWin64Message adds to column 3.
        if (PlatformInfo.isWindows64()) {
            MJLabel warningLabel = new MJLabel(DialogIcon.WARNING_48x48.getIcon());
            warningLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));
            sPrefsPanel.add(warningLabel, cc.xy(1,3, "right,top"));
            
            addWin64Message();
        }
        
        return sPrefsPanel;
    }
    
    private static void addWin64Message() {
        new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception {
                // Asks for the value names under the given registry key. Any failure is swallowed
                // and yields null.
                try {
                    //query registry for available providers
                    return Matlab.mtFeval("winqueryreg", new Object[]{
                            "name",
                            "HKEY_LOCAL_MACHINE", 
                            "SOFTWARE\\Wow6432Node\\SourceCodeControlProvider\\InstalledSCCProviders"}, 
                        1);
                }
                catch (Exception e) {}
                return null;
            }
            
            public void runOnAWTEventDispatchThread(Object aResult) {
                CellConstraints cc = new CellConstraints();
                String message1 = sResources.getString("prefs.win64message1");
                MJMultilineLabel warningLabel1 = new MJMultilineLabel(message1, true);
                warningLabel1.setFont(warningLabel1.getFont().deriveFont(Font.BOLD));
                sPrefsPanel.add(warningLabel1, cc.xy(3,3));

                // Without a result, a generic second message goes in row 5. Otherwise each
                // provider name is written on its own line, and that list is substituted into the
                // specific message pattern.
                if (aResult == null) {
                    String message2 = sResources.getString("prefs.win64genericmessage2");
                    sPrefsPanel.add(new MJMultilineLabel(message2, true), cc.xy(3,5));
                }
                else {
                    StringBuffer buf = new StringBuffer();
                    Object[] sccProviders = (Object[])aResult;
                    for (int i = 0; i < sccProviders.length; i++) {
                        buf.append(sccProviders[i]);
                        buf.append("\n");
                    }
                    String message2 = MessageFormat.format(sResources.getString("prefs.win64specificmessage2"), buf.toString());
                    sPrefsPanel.add(new MJMultilineLabel(message2, true), cc.xy(3,5));
                }
                // These labels may be added after the panel is already shown, so validate lays the
                // panel out again.
                sPrefsPanel.validate();
            }
        }.start();
    }
    
    public static void commitPrefsChanges(boolean aFireChanges) {
        // With aFireChanges false, nothing is written.
        if (aFireChanges) {
            // On Unix the preference receives the internal name for the selected index; for
            // example, index 3 stores sInternalUnixChoices[3]. On other platforms the displayed
            // text itself is stored.
            if (PlatformInfo.isUnix()) {
                Prefs.setStringPref("SourceControlSystem",
                        SccPrefsPanel.translateDisplayToInternalString(
                        sSourceControlChoice.getSelectedIndex()));
            }
            else {
                String aSelected = (String)sSourceControlChoice.getSelectedItem();
                
                if (aSelected.equals(sDefaultSystem)) {
                    Prefs.setStringPref("SourceControlSystem", sDefaultSystem);
                }
                else {
                    Prefs.setStringPref("SourceControlSystem", aSelected);
                }
            }
        }
    }
    
    private static void setSelectionForWindows() {
        String aPrefSelection = Prefs.getStringPref("SourceControlSystem", sDefaultSystem);
        
        if (aPrefSelection.equals(sDefaultSystem)) {
            sSourceControlChoice.setSelectedItem(sDefaultSystem);
        }
        else {
            //fall back to the default if the stored system is not in the list
            sSourceControlChoice.setSelectedItem(aPrefSelection);
            
            // A non-editable JComboBox ignores an item that is not in its list and keeps its
            // current selection. This comparison therefore detects a stored system absent from the
            // fetched list and reverts to the default.
            if (!sSourceControlChoice.getSelectedItem().equals(aPrefSelection))
                sSourceControlChoice.setSelectedItem(sDefaultSystem);
        }
    }
    
    /**
     * Indexes 0 to 5 map to the same position in sInternalUnixChoices. Any other index, such as -1
     * when nothing is selected, falls back to the first entry.
     */
    private static String translateDisplayToInternalString(int aSelectedIndex) {
        switch (aSelectedIndex) {
            case 0 : return sInternalUnixChoices[0];
            case 1 : return sInternalUnixChoices[1];
            case 2 : return sInternalUnixChoices[2];
            case 3 : return sInternalUnixChoices[3];
            case 4 : return sInternalUnixChoices[4];
            case 5 : return sInternalUnixChoices[5];
            default : return sInternalUnixChoices[0];
        }
        
    }
    
    
    
    /**
     * Returns the static array itself, not a copy, so a caller that changes it also changes what
     * commitPrefsChanges stores.
     */
    public static String[] returnUnixDisplayStrings() {
        return sInternalUnixChoices;
    }


    /**
     * Only exact, case-sensitive matches are recognized; anything else gives the default. For
     * example, the preference default "None" matches none of the lowercase names and reaches the
     * final branch, which also returns the default.
     */
    private static String translateInternalToDisplayString(String aInternalValue) {
        if (aInternalValue.compareTo("none") == 0) {
            return sDefaultSystem;
        }
        else if (aInternalValue.compareTo("clearcase") == 0) {
            return CLEARCASE;
        }
        else if (aInternalValue.compareTo("pvcs") == 0) {
            return CHANGEMAN;
        }
        else if (aInternalValue.compareTo("rcs") == 0) {
            return RCS;
        }
        else if (aInternalValue.compareTo("customverctrl") == 0) {
            return sResources.getString("prefs.customsystem");
        }
        else if (aInternalValue.compareTo("cvs") == 0) {
            return CVS;
        }
        else {
            return sDefaultSystem;
        }
    }
    
    
    /**
     * Pairs the help map file name with the topic identifier for this panel.
     */
    public static String[] getHelpInfo() {
		String[] helpInfo = new String[] {
			MLHelpServices.getMapfileName("matlab", "matlab_env"), 
			"matlab_env_sourcecontrol_prefs"
		};

		return helpInfo;
	}
}
