package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.widgets.SyntaxDelimiterPanel;

/**
 * A panel that houses delimiter level matching preferences, built on the reusable
 * delimiter panel widget.
 */
public class DelimiterMatchingPrefsPanel extends MJPanel {
	
    /**
    * The current instance of this panel
    */
    private static DelimiterMatchingPrefsPanel sPrefsPanel = null;
   	/**
    * panel instance holding the delim matching data
    */
   	private SyntaxDelimiterPanel fDelimiterPanel;

    /**
    * Public constructor 
    */
    public DelimiterMatchingPrefsPanel() {
        // This prefs panel uses the MGridLayout to align the delimiter options
   			setLayout(new MGridLayout(0,1,4,4,131072));
		   
            setName("DelimiterPrefPanel");
            getAccessibleContext().setAccessibleName("Delimiter matching preference panel");

          	//build a delimiter matching panel
   				fDelimiterPanel = new SyntaxDelimiterPanel(KeyboardPrefs.isDelimMatchingWhileTyping(),
   														   KeyboardPrefs.getDelimMatchTypeWhileTyping(),
   														   KeyboardPrefs.getDelimMismatchTypeWhileTyping(),
   														   KeyboardPrefs.isDelimMatchingWhileMousing(),
   														   KeyboardPrefs.getDelimMatchTypeWhileMousing(),
   														   KeyboardPrefs.getDelimMismatchTypeWhileMousing());
   				fDelimiterPanel.setName("DelimeterPanel");
   				fDelimiterPanel.getAccessibleContext().setAccessibleName("Delimiter matching preference panel");
          	//finally add the components to the panel
            add(fDelimiterPanel);
    }

    /**
     * createPrefsPanel - creates and returns and insance of the prefs panel
     * @return MJPanel - The instance of the preferences panel
     */
    public static MJPanel createPrefsPanel() {
        // Each call builds a new panel, and only the newest panel is committed.
        if(sPrefsPanel != null)
            sPrefsPanel = null;
        // Make the new panel
        sPrefsPanel = new DelimiterMatchingPrefsPanel();
        return sPrefsPanel;
    }

    /**
     * commitPrefsChanges - This method will be called by the dialog when the OK button is pressed,
     * this is to provide a facility for the dialog to cancel the changes that were made
     * prior, via a JTabbed pane for example
     * @param isOKclick - can be true or false
     */
    public static void commitPrefsChanges(boolean isOKclick) {
        // Cancel or close saves nothing; the widget's values are discarded when the panel is next
        // rebuilt.
        if(isOKclick && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
        //else if we are doing a cancel or the close box, then do nothing...
    }

    /**
     * saveOptions - this method is used to save the preferences in a consistent manner.
     */
    private void saveOptions() {
		//get the delimiter matching options from the panel and set preferences
    	KeyboardPrefs.setDelimMatchingWhileTyping(fDelimiterPanel.isDelimMatchingWhileTyping());
    	// The two on/off switches are written before the four match and mismatch types.
    	KeyboardPrefs.setDelimMatchingWhileMousing(fDelimiterPanel.isDelimMatchingWhileMousing());
    	KeyboardPrefs.setDelimMatchTypeWhileTyping(fDelimiterPanel.getDelimMatchTypeWhileTyping());
    	KeyboardPrefs.setDelimMismatchTypeWhileTyping(fDelimiterPanel.getDelimMismatchTypeWhileTyping());
    	KeyboardPrefs.setDelimMatchTypeWhileMousing(fDelimiterPanel.getDelimMatchTypeWhileMousing());
    	KeyboardPrefs.setDelimMismatchTypeWhileMousing(fDelimiterPanel.getDelimMismatchTypeWhileMousing());
    }

    /**
     * return the help info for this panel
     */
    public static String[] getHelpInfo() {
        String mapFile = MLHelpServices.getMapfileName("matlab", "matlab_env");
        // The map file is shared with the other environment panels; only the tag differs.
        String tag = "matlab_env_delimitermatching_prefs";
        return new String[]{mapFile, tag};
    }
}
