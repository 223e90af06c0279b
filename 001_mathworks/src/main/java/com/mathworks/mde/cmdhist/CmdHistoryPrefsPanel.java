/*
 * Builds the Command History preferences panel: titled groups of check boxes, radio buttons and a
 * capacity spinner, each seeded from CmdHistoryPrefs when the panel is constructed. A single
 * static instance is kept; createPrefsPanel replaces it, and commitPrefsChanges writes its
 * controls back through saveOptions only on confirmation. An inner ControlUpdater listens for
 * preference changes and dock/undock events so the controls follow values changed elsewhere. The
 * match-bar and execution-time options each have separate docked and undocked preferences, and the
 * current dock state chooses which of them is shown and saved.
 */
package com.mathworks.mde.cmdhist;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.favoritecommands.FavoriteCommands;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientEvent;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SpinnerNumberModel;

public class CmdHistoryPrefsPanel extends MJPanel {
    /**
     * Most recently created panel; commitPrefsChanges saves from it, and createPrefsPanel disposes
     * its updater before replacing it.
     */
    private static CmdHistoryPrefsPanel sPrefsPanel = null;
    
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdhist.resources.RES_CmdHist");
    
    private MJCheckBox fSaveExitCheckbox;
    private MJCheckBox fSaveDupCheckbox;
    private JCheckBox fDontSaveCheckbox;
    private MJSpinner fSaveCapacitySpinner;
    
    private MJRadioButton fMatchAnywhereRadioButton;
    private MJRadioButton fMatchBeginningRadioButton;
    private MJCheckBox fMatchCaseCheckbox;
    private MJCheckBox fFilterMatchesCheckbox;
    
    private MJCheckBox fShowMatchToolBarCheckbox;
    private MJCheckBox fShowMatchLocationsCheckbox;
    private MJCheckBox fShowExecutionTimeCheckbox;
    
    private MJRadioButton fNoFavoritesRadioButton;
    private MJRadioButton fDefaultFavoritesRadioButton;
    private MJRadioButton fAllFavoritesRadioButton;
    
    /**
     * Registers its preference and dock listeners as soon as the panel is instantiated, because
     * field initializers run before the constructor body; its dispose method undoes the
     * registration.
     */
    private ControlUpdater fControlUpdater = new ControlUpdater();
  
    public CmdHistoryPrefsPanel() {
        setName("CommandHistoryPrefsPanel");
        setLayout(new MGridLayout(0, 1, 4, 4, 131072));
    	
    	fSaveExitCheckbox = new MJCheckBox(sRes.getString("chpp.filter.exit"),CmdHistoryPrefs.getSaveExitQuit());
    	fSaveExitCheckbox.setName("ExitCheckbox");
        fSaveDupCheckbox = new MJCheckBox(sRes.getString("chpp.filter.dups"), CmdHistoryPrefs.getSaveDuplicates());
        fSaveDupCheckbox.setName("DupsCheckbox");
    	
    	// The GridLayout has 4 rows to lay out each check box on one line.
        MJPanel savePanel = new MJPanel(new GridLayout(4, 1));
        savePanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("chpp.save.groupbox")));
    	// Inverted: the box means "do not save", so it starts checked when getSaveToFile is false,
    	// and saveOptions inverts it back.
    	fDontSaveCheckbox = new MJCheckBox(sRes.getString("chpp.nosave.checkbox"), !CmdHistoryPrefs.getSaveToFile());
        fDontSaveCheckbox.setName("SaveToFileCheckbox");
    	savePanel.add(fSaveExitCheckbox);
    	savePanel.add(fSaveDupCheckbox);
    	savePanel.add(fDontSaveCheckbox);
    	
        // Range is 1 to 1000000 in steps of 5000; SpinnerNumberModel throws
        // IllegalArgumentException if the stored capacity lies outside that range.
        fSaveCapacitySpinner = new MJSpinner(new SpinnerNumberModel(CmdHistoryPrefs.getCommandCapacity(), 1, 1000000, 5000)) {
            // Capping the maximum at the preferred size keeps BoxLayout from stretching the
            // spinner across the row.
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }

            // Keeps the default height but sets the width to the pixel width, in the editor's
            // font, of text formatted from the maximum value 1000000, plus 20, so the width stays
            // fixed whatever value is shown.
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                JComponent editor = getEditor();
                
                String maxName = String.format("%d$,", 1000000);
                Font font = editor.getFont();
                FontMetrics fm = editor.getFontMetrics(font);
                int maxNameWidth = fm.stringWidth(maxName) + 20;
                
                d.width = maxNameWidth;
                return d;
            }
        };
        fSaveCapacitySpinner.setName("SaveCapacitySpinner");
        fSaveCapacitySpinner.setDefaultEditorAccessibleName(sRes.getString("chpp.save_capacity.spinner"));
        // The resource text holds a {0} placeholder where the spinner goes; the text before and
        // after it become two labels.
        String saveCapacity = sRes.getString("chpp.save_capacity");
        
        // The text must contain {0}: otherwise indexOf returns -1 and substring(0, -1) throws.
        int modelPosition1 = saveCapacity.indexOf("{0}");
        
        String preString = saveCapacity.substring(0,modelPosition1).trim();
        // Adding 3 skips the placeholder itself; e.g. "Keep {0} lines" gives "Keep" and "lines"
        // after trimming.
        String postString = saveCapacity.substring(modelPosition1 + 3,saveCapacity.length()).trim();
        
        // Capped at its preferred size like the spinner; the struts put 3 pixels between each
        // label and the spinner.
        MJPanel spinnerPanel = new MJPanel() {
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };

        spinnerPanel.setLayout(new BoxLayout(spinnerPanel, BoxLayout.X_AXIS));

        spinnerPanel.add(new MJLabel(preString));
        spinnerPanel.add(Box.createHorizontalStrut(3));
        spinnerPanel.add(fSaveCapacitySpinner);
        spinnerPanel.add(Box.createHorizontalStrut(3));    
        spinnerPanel.add(new MJLabel(postString));
        spinnerPanel.add(Box.createHorizontalGlue());

        savePanel.add(spinnerPanel);
    
        add(savePanel);
        
        MJPanel matchPanel = new MJPanel(new GridLayout(4, 1));
        matchPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("chpp.match.groupbox")));
        fMatchAnywhereRadioButton = new MJRadioButton(sRes.getString("chpp.match_anywhere"), CmdHistoryPrefs.getMatchAnywhere());
        fMatchAnywhereRadioButton.setName("MatchAnywhereRadioButton");
            
        // Both buttons start from the same preference with opposite values, and the ButtonGroup
        // then keeps at most one of them selected.
        fMatchBeginningRadioButton = new MJRadioButton(sRes.getString("chpp.match_beginning"), !CmdHistoryPrefs.getMatchAnywhere());
        fMatchBeginningRadioButton.setName("MatchBeginningRadioButton");
        
        ButtonGroup bg = new ButtonGroup();
        bg.add(fMatchAnywhereRadioButton);
        bg.add(fMatchBeginningRadioButton);
        
        fMatchCaseCheckbox = new MJCheckBox(sRes.getString("chpp.match_case"), CmdHistoryPrefs.getMatchCase());
        fMatchCaseCheckbox.setName("MatchCaseCheckbox");
        
        fFilterMatchesCheckbox = new MJCheckBox(sRes.getString("chpp.filter_matches"),
        		                                     CmdHistoryPrefs.getFilterMatches());
        fFilterMatchesCheckbox.setName("FilterMatchesCheckbox");
        
        matchPanel.add(fMatchAnywhereRadioButton);
        matchPanel.add(fMatchBeginningRadioButton);
        matchPanel.add(fMatchCaseCheckbox);
        matchPanel.add(fFilterMatchesCheckbox);
      
        add(matchPanel);
        
        MJPanel showPanel = new MJPanel(new GridLayout(3, 1));
        showPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("chpp.show.groupbox")));
        
		// Dock state at construction decides whether the toolbar and execution-time boxes show the
		// docked or the undocked preference; the locations box has one preference for both states.
		boolean docked = MatlabDesktopServices.getDesktop().isClientDocked("Command History");
        fShowMatchToolBarCheckbox = new MJCheckBox(sRes.getString("chpp.show_toolbar"),
                                                  docked ? CmdHistoryPrefs.getShowMatchBarWhenDocked()
                                                         : CmdHistoryPrefs.getShowMatchToolBar());
        fShowMatchToolBarCheckbox.setName("ShowMatchToolBarCheckbox");
          
        fShowMatchLocationsCheckbox = new MJCheckBox(sRes.getString("chpp.show_locations"),
                                               CmdHistoryPrefs.getShowMatchIndicatorBar());
        fShowMatchLocationsCheckbox.setName("ShowMatchLocationsCheckbox");
        
        fShowExecutionTimeCheckbox = new MJCheckBox(sRes.getString("chpp.show_time"),
                                                   docked ? CmdHistoryPrefs.getShowExecutionTimeWhenDocked()
                                                          : CmdHistoryPrefs.getShowExecutionTime());
        fShowExecutionTimeCheckbox.setName("ShowExecutionTimeCheckbox");
        
        showPanel.add(fShowMatchToolBarCheckbox);
        showPanel.add(fShowMatchLocationsCheckbox);
        showPanel.add(fShowExecutionTimeCheckbox);
        
        add(showPanel);
        
        // Built only when favorite commands are enabled; otherwise the three radio fields stay
        // null, which saveOptions and ControlUpdater check before use.
        if (FavoriteCommands.isEnabled()) {
            MJPanel favoritesPanel = new MJPanel(new GridLayout(3, 1));
            favoritesPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("chpp.favorites.groupbox")));
            
            // Stored as 0 for none, 1 for default and 2 for all; each button is selected when the
            // value equals its index, so a value outside 0..2 selects no button.
            int which = docked ? CmdHistoryPrefs.getShowFavoriteCommandsWhenDocked()
                               : CmdHistoryPrefs.getShowFavoriteCommands();
        
            fNoFavoritesRadioButton = new MJRadioButton(sRes.getString("chpp.no_favorites"), 
                                                    which == 0);
            fDefaultFavoritesRadioButton = new MJRadioButton(sRes.getString("chpp.default_favorites"),
                                                             which == 1);
            fAllFavoritesRadioButton = new MJRadioButton(sRes.getString("chpp.all_favorites"),
                                                         which == 2);
            ButtonGroup favoritesButtonGroup = new ButtonGroup();
            favoritesButtonGroup.add(fNoFavoritesRadioButton);
            favoritesButtonGroup.add(fDefaultFavoritesRadioButton);
            favoritesButtonGroup.add(fAllFavoritesRadioButton);
        
            favoritesPanel.add(fNoFavoritesRadioButton);
            favoritesPanel.add(fDefaultFavoritesRadioButton);
            favoritesPanel.add(fAllFavoritesRadioButton);
                   
             add(favoritesPanel);
        }
    }

    /**
     * Disposing the old updater first removes its listeners, so the discarded panel stops reacting
     * to preference and dock events; the fresh panel then reads current preferences.
     */
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel.fControlUpdater.dispose();
            sPrefsPanel = null;
        }
        
        sPrefsPanel = new CmdHistoryPrefsPanel();
       
        return sPrefsPanel;
    }
    
    /**
     * Saves only when ok is true and a panel has been created; a cancel leaves the preferences as
     * they were.
     */
    public static void commitPrefsChanges(boolean ok) {
        if (ok && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    /**
     * Writes every control back to CmdHistoryPrefs. Dock state is read again here, so if the
     * window was docked or undocked after construction the values go to the keys of the current
     * state, whose values the updater already reloaded into those boxes.
     */
    private void saveOptions() {
        CmdHistoryPrefs.setSaveDuplicates(fSaveDupCheckbox.isSelected());
        CmdHistoryPrefs.setSaveExitQuit(fSaveExitCheckbox.isSelected());
        CmdHistoryPrefs.setSaveToFile(!fDontSaveCheckbox.isSelected());
        // The model was built from int arguments, so its values are Integer and the cast holds.
        CmdHistoryPrefs.setCommandCapacity(((Integer)fSaveCapacitySpinner.getValue()).intValue());
        CmdHistoryPrefs.setMatchAnywhere(fMatchAnywhereRadioButton.isSelected());
        CmdHistoryPrefs.setMatchCase(fMatchCaseCheckbox.isSelected());
        
        CmdHistoryPrefs.setFilterMatches(fFilterMatchesCheckbox.isSelected());
		boolean docked = MatlabDesktopServices.getDesktop().isClientDocked("Command History");
        if (docked) {
             CmdHistoryPrefs.setShowMatchBarWhenDocked(fShowMatchToolBarCheckbox.isSelected());
             CmdHistoryPrefs.setShowExecutionTimeWhenDocked(fShowExecutionTimeCheckbox.isSelected());
        }
        else {
             CmdHistoryPrefs.setShowMatchToolBar(fShowMatchToolBarCheckbox.isSelected());
             CmdHistoryPrefs.setShowExecutionTime(fShowExecutionTimeCheckbox.isSelected());
        }
        CmdHistoryPrefs.setShowMatchIndicatorBar(fShowMatchLocationsCheckbox.isSelected());
        if (fNoFavoritesRadioButton != null) {
            // Maps the selected button back to 0, 1 or 2; with none selected it stays 0. The null
            // test on the first button stands for all three, since they are created together.
            int which = 0;
            if (fNoFavoritesRadioButton.isSelected()) 
                which = 0;
            else if (fDefaultFavoritesRadioButton.isSelected()) 
                which = 1;
            else if (fAllFavoritesRadioButton.isSelected()) 
                which = 2;
            if (docked) 
                CmdHistoryPrefs.setShowFavoriteCommandsWhenDocked(which);
            else 
                CmdHistoryPrefs.setShowFavoriteCommands(which);        
        }
    }
	
    /**
     * Returns a pair: the help map file for the environment documentation and the topic id for
     * this panel.
     */
    public static String[] getHelpInfo() {
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"),
    	                                                                                  "matlab_env__commandhistory_prefs"};
    }

    
    /**
     * Listener owned by the panel that pushes preference changes made elsewhere, and dock changes,
     * into its controls so an open dialog does not show stale values.
     */
    private class ControlUpdater extends DTClientAdapter implements PrefListener {
        private ControlUpdater() {
            CmdHistoryPrefs.addListener("MatchCase", this);
            CmdHistoryPrefs.addListener("MatchAnywhere", this);
            CmdHistoryPrefs.addListener("FilterMatches", this);
            CmdHistoryPrefs.addListener("ShowMatchBar", this);
            CmdHistoryPrefs.addListener("ShowMatchBarWhenDocked", this);
            CmdHistoryPrefs.addListener("ShowMatchLocations", this);
            CmdHistoryPrefs.addListener("ShowExecutionTime", this);
            CmdHistoryPrefs.addListener("ShowExecutionTimeWhenDocked", this);
            CmdHistoryPrefs.addListener("ShowFavoriteCommands", this);
            MatlabDesktopServices.getDesktop().addClientListener("Command History", this);
        }
        /**
         * Called from createPrefsPanel before a replacement panel is built.
         */
        private void dispose() {
            Prefs.removeListener(this);
            MatlabDesktopServices.getDesktop().removeClientListener("Command History", this);
        }
        
        /**
         * Each key refreshes only its own controls. Docked-only and undocked-only keys are ignored
         * when they do not match the current state, because the shared checkbox then shows the
         * other preference; clientDocked and clientUndocked reload it when the state flips.
         */
        public void prefChanged(PrefEvent e) {
			boolean docked = MatlabDesktopServices.getDesktop().isClientDocked("Command History");           
            String key = e.getPrefKey();
            if(key.equals("MatchCase")) {
                fMatchCaseCheckbox.setSelected(CmdHistoryPrefs.getMatchCase());
            }
            else if (key.equals("MatchAnywhere")) {
                fMatchAnywhereRadioButton.setSelected(CmdHistoryPrefs.getMatchAnywhere());
                fMatchBeginningRadioButton.setSelected(!CmdHistoryPrefs.getMatchAnywhere());
            }
            else if (key.equals("FilterMatches")) {
                fFilterMatchesCheckbox.setSelected(CmdHistoryPrefs.getFilterMatches());
            }
            else if (key.equals("ShowMatchBar")) {
            	if (!docked) {
                    fShowMatchToolBarCheckbox.setSelected(CmdHistoryPrefs.getShowMatchToolBar());
            	}
            }
            else if (key.equals("ShowMatchBarWhenDocked")) {
           	    if (docked) {
                    fShowMatchToolBarCheckbox.setSelected(CmdHistoryPrefs.getShowMatchBarWhenDocked());
                }
            }
            else if (key.equals("ShowMatchLocations")) {
                fShowMatchLocationsCheckbox.setSelected(CmdHistoryPrefs.getShowMatchIndicatorBar());
            }
            else if (key.equals("ShowExecutionTime")) {
                if (!docked) {
                    fShowExecutionTimeCheckbox.setSelected(CmdHistoryPrefs.getShowExecutionTime());
                }
            }
            else if (key.equals("ShowExecutionTimeWhenDocked")) {
                if (docked) {
                    fShowExecutionTimeCheckbox.setSelected(CmdHistoryPrefs.getShowExecutionTimeWhenDocked());
                }
            }
            else if (key.equals("ShowFavoriteCommands")) {
                // Null checks cover favorites being disabled, when these buttons were never
                // created.
                if (fNoFavoritesRadioButton != null) 
                    fNoFavoritesRadioButton.setSelected(CmdHistoryPrefs.getShowFavoriteCommands() == 0);                   
                if (fDefaultFavoritesRadioButton != null) 
                    fDefaultFavoritesRadioButton.setSelected(CmdHistoryPrefs.getShowFavoriteCommands() == 1);                   
                if (fAllFavoritesRadioButton != null) 
                    fAllFavoritesRadioButton.setSelected(CmdHistoryPrefs.getShowFavoriteCommands() == 2);                   
            }
		
        }
        /**
         * On docking, the toolbar and time boxes switch to the docked preferences; clientUndocked
         * below does the reverse.
         */
        @Override
        public void clientDocked(DTClientEvent evt) {
             fShowMatchToolBarCheckbox.setSelected(CmdHistoryPrefs.getShowMatchBarWhenDocked());
             fShowExecutionTimeCheckbox.setSelected(CmdHistoryPrefs.getShowExecutionTimeWhenDocked());
        }
        @Override
        public void clientUndocked(DTClientEvent evt) {
             fShowMatchToolBarCheckbox.setSelected(CmdHistoryPrefs.getShowMatchToolBar());
             fShowExecutionTimeCheckbox.setSelected(CmdHistoryPrefs.getShowExecutionTime());
        }
    }
}
