/*
 * Builds a preferences panel of checkboxes for the Live Editor's completion and automatic-coding
 * options. Each box is filled from the stored value when the panel is constructed, and the boxes
 * are written back only when commitPrefsChanges is asked to commit. createPrefsPanel makes a fresh
 * panel on each call and keeps it in a static field that commitPrefsChanges later reads, so
 * createPrefsPanel must run first or committing does nothing. The eleven automatic-coding
 * checkboxes sit in an array that runs parallel to an array of preference names, and
 * savePreferences walks both by index. The master toggle enables or disables those eleven boxes
 * when the panel opens and on every later click.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mde.editor.EditorOptions;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * Enable / disable various automatic coding options
 */
public class LiveEditorPrefsAutoCodingPanel extends MJPanel {
    /**
     * Most recently created panel. createPrefsPanel replaces it on every call and
     * commitPrefsChanges saves from it, so only the newest panel's choices are ever saved.
     */
    private static LiveEditorPrefsAutoCodingPanel sPrefsPanel;
    private MJCheckBox fMasterToggle;
    /**
     * Static, so each construction replaces it, and it then holds the checkboxes of the newest
     * panel; setPanelEnabled and savePreferences act on it. Entry i pairs with fPrefList[i].
     */
    private static MJCheckBox[] fFeatures;
    /**
     * Preference names, read through Preference.valueOf, in the same order as fFeatures. Both
     * arrays have eleven slots, and savePreferences loops over this array's length to index
     * fFeatures.
     */
    private String[] fPrefList;

    private MJCheckBox fShowAutomatically;
    private MJCheckBox fShowOnTab;
    private MJCheckBox fAcceptOnRightArrow;
    private MJButton restoreButton;
    /**
     * Set by the restore button and read and cleared by savePreferences, so a click takes effect
     * only when the changes are committed.
     */
    private Boolean restoreButtonClicked = false;

    /**
     * Only records the click; no preference changes until savePreferences runs.
     */
    private class ButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            restoreButtonClicked = true;
        }
    }

    /**
     * Panels whose feature checkboxes follow the master toggle; only the options panel is added to
     * it.
     */
    private final ArrayList<MJPanel> panels = new ArrayList<MJPanel>();

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    private final static String PREFERENCE_PANEL_NAME = "LiveEditorPrefsAutoCodingPanel";

    /**
     * Private, so panels come from createPrefsPanel, which also names and records the result. Each
     * checkbox starts from the value stored at construction, so reopening shows the saved state
     * rather than unsaved edits from an earlier panel.
     */
    private LiveEditorPrefsAutoCodingPanel() {
        try{

            MJPanel autoCommandCompletionPanel = new MJPanel(new GridBagLayout());
            autoCommandCompletionPanel.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("pref.automaticcoding.AutCompletions")));
            GridBagConstraints autoCmdComGridBagConstraints = new GridBagConstraints();
            autoCmdComGridBagConstraints.gridx = 1;
            autoCmdComGridBagConstraints.gridy = 0;
            autoCmdComGridBagConstraints.gridheight = 1;
            autoCmdComGridBagConstraints.gridwidth = 1;
            autoCmdComGridBagConstraints.weightx = 1.0;
            autoCmdComGridBagConstraints.weighty = 1.0;
            autoCmdComGridBagConstraints.anchor = GridBagConstraints.WEST;
            autoCmdComGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            setLayout(new MGridLayout(10, 5, 0, 0));
            fShowAutomatically = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.ShowAutomatically").trim());
            // The automatic-completions box reads its initial state from EditorOptions, while
            // savePreferences first tries LiveEditorPreferences for it.
            fShowAutomatically.setSelected(EditorOptions.getLiveEditorAutoCompletions());
            fShowAutomatically.setName("ShowAutomatically");
            autoCmdComGridBagConstraints.gridy = 1;
            autoCommandCompletionPanel.add(fShowAutomatically,autoCmdComGridBagConstraints);		
            
            fShowOnTab = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.ShowOnTab").trim());
            // The cast expects the stored value to be a Boolean; any other type throws and lands
            // in the catch at the end, leaving the panel partly built.
            fShowOnTab.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SHOW_ON_TAB));
            fShowOnTab.setName("ShowOnTab");
            autoCmdComGridBagConstraints.gridy = 2;
            autoCommandCompletionPanel.add(fShowOnTab,autoCmdComGridBagConstraints);

            fAcceptOnRightArrow = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.AcceptOnRightArrow"));
            fAcceptOnRightArrow.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.ACCEPT_ON_RIGHT_ARROW));
            fAcceptOnRightArrow.setName("AcceptOnRightArrow");
            autoCmdComGridBagConstraints.gridy = 3;
            autoCommandCompletionPanel.add(fAcceptOnRightArrow,autoCmdComGridBagConstraints);

            // Cloned so the button keeps its column but does not stretch: fill NONE and zero
            // weights leave it at its natural size, while the checkboxes above keep the shared
            // constraints unchanged.
            GridBagConstraints restoreGridBag = (GridBagConstraints) autoCmdComGridBagConstraints.clone();
            restoreGridBag.fill = GridBagConstraints.NONE;
            restoreGridBag.weightx = 0.0;
            restoreGridBag.weighty = 0.0;
            restoreGridBag.gridy = 4;
            restoreButton = new MJButton(BUNDLE.getString("pref.automaticcoding.RestoreSize"));
            restoreButton.setName("RestoreSize");
            ButtonActionListener mInternal = new ButtonActionListener();
            restoreButton.addActionListener(mInternal);
            autoCommandCompletionPanel.add(restoreButton, restoreGridBag);

            add(autoCommandCompletionPanel);


            // Every parameter included in the list
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridheight = 1;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.insets = new Insets(0, 0, 0, 0);
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

            // Replaces the MGridLayout set above, so this one lays out both child panels; the
            // completions panel, already added, stays first and the options panel follows it.
            setLayout(new MGridLayout(3, 1, 0, 10, 131072));
            MJPanel panel = new MJPanel(new GridBagLayout());
            panel.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("pref.automaticcoding.Options.SectionTitle")));

            fMasterToggle = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.MasterToggle"));
            fMasterToggle.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.AUTOMATIC_CODING));
            fMasterToggle.setName("MasterToggle");
            // Rows here start at 4 and grow downward. GridBagLayout gives rows with no components
            // zero height, so the unused rows 0 to 3 add no space.
            gridBagConstraints.gridy = 4;
            panel.add(fMasterToggle, gridBagConstraints);

            fFeatures = new MJCheckBox[11];
            fPrefList = new String[11];

            MJLabel pairLabel = new MJLabel(BUNDLE.getString("pref.automaticcoding.Pairs.Label"));
            gridBagConstraints.gridy = 5;
            panel.add(pairLabel, gridBagConstraints);

            fFeatures[0] = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.Pairs.RoundParentheses"));
            fPrefList[0] = "AUTOMATIC_CODING_ROUND_PARENTHESES";
            // The name is stored in fPrefList first and then used for the lookup, so the box's
            // initial state and its later save go through the same preference key.
            fFeatures[0].setSelected((Boolean)LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[0])));
            fFeatures[0].setName("RoundParentheses");
            gridBagConstraints.gridy = 6;
            panel.add(fFeatures[0], gridBagConstraints);

            fFeatures[1] = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.Pairs.CurlyParentheses"));
            fPrefList[1] = "AUTOMATIC_CODING_CURLY_PARENTHESES";
            fFeatures[1].setSelected((Boolean)LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[1])));
            fFeatures[1].setName("CurlyParentheses");
            gridBagConstraints.gridy = 7;
            panel.add(fFeatures[1], gridBagConstraints);

            fFeatures[2] = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.Pairs.SquareParentheses"));
            fPrefList[2] = "AUTOMATIC_CODING_SQUARE_PARENTHESES";
            fFeatures[2].setSelected((Boolean)LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[2])));
            fFeatures[2].setName("SquareParentheses");
            gridBagConstraints.gridy = 8;
            panel.add(fFeatures[2], gridBagConstraints);

            fFeatures[3] = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.Pairs.SingleQuotes"));
            fPrefList[3] = "AUTOMATIC_CODING_SINGLE_QUOTES";
            fFeatures[3].setSelected((Boolean)LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[3])));
            fFeatures[3].setName("SingleQuotes");
            // Switching to column 2 places the quote options beside the parenthesis options:
            // column 1 holds rows 6 to 8, column 2 rows 6 and 7.
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 6;
            panel.add(fFeatures[3], gridBagConstraints);

            fFeatures[4] = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.Pairs.DoubleQuotes"));
            fPrefList[4] = "AUTOMATIC_CODING_DOUBLE_QUOTES";
            fFeatures[4].setSelected((Boolean)LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[4])));
            fFeatures[4].setName("DoubleQuotes");
            gridBagConstraints.gridy = 7;
            panel.add(fFeatures[4], gridBagConstraints);

            MJLabel splittingLabel = new MJLabel(BUNDLE.getString("pref.automaticcoding.Splitting.Label"));
            gridBagConstraints.gridy = 9;
            // gridx must be reset to 1 after the column-2 entries, because the shared constraints
            // keep their last values.
            gridBagConstraints.gridx = 1;
            panel.add(splittingLabel, gridBagConstraints);

            fFeatures[5] = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.Splitting.SplitComment"));
            fPrefList[5] = "AUTOMATIC_CODING_SPLIT_COMMENT";
            fFeatures[5].setSelected((Boolean)LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[5])));
            fFeatures[5].setName("SplitComment");
            gridBagConstraints.gridy = 10;
            panel.add(fFeatures[5], gridBagConstraints);

            fFeatures[6] = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.Splitting.SplitSingleQuoteString"));
            fPrefList[6] = "AUTOMATIC_CODING_SPLIT_SINGLE_QUOTE_STRING";
            fFeatures[6].setSelected((Boolean)LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[6])));
            fFeatures[6].setName("SplitSingleQuoteString");
            gridBagConstraints.gridy = 11;
            panel.add(fFeatures[6], gridBagConstraints);

            fFeatures[7] = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.Splitting.SplitDoubleQuoteString"));
            fPrefList[7] = "AUTOMATIC_CODING_SPLIT_DOUBLE_QUOTE_STRING";
            fFeatures[7].setSelected((Boolean)LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[7])));
            fFeatures[7].setName("SplitDoubleQuoteString");
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 10;
            panel.add(fFeatures[7], gridBagConstraints);

            fFeatures[8] = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.Splitting.SplitParentheses"));
            fPrefList[8] = "AUTOMATIC_CODING_SPLIT_PARENTHESES";
            fFeatures[8].setSelected((Boolean)LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[8])));
            fFeatures[8].setName("SplitParentheses");
            gridBagConstraints.gridy = 11;
            panel.add(fFeatures[8], gridBagConstraints);

            MJLabel blocksLabel = new MJLabel(BUNDLE.getString("pref.automaticcoding.Blocks.Label"));
            gridBagConstraints.gridy = 12;
            gridBagConstraints.gridx = 1;
            panel.add(blocksLabel, gridBagConstraints);

            fFeatures[9] = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.Blocks.CompleteControlFlows"));
            fPrefList[9] = "AUTOMATIC_CODING_COMPLETE_CONTROL_FLOWS";
            fFeatures[9].setSelected((Boolean)LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[9])));
            fFeatures[9].setName("CompleteControlFlows");
            gridBagConstraints.gridy = 13;
            panel.add(fFeatures[9], gridBagConstraints);

            fFeatures[10] = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.Blocks.CompleteDefinitions"));
            fPrefList[10] = "AUTOMATIC_CODING_COMPLETE_DEFINITIONS";
            fFeatures[10].setSelected((Boolean)LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[10])));
            fFeatures[10].setName("CompleteDefinitions");
            // gridy is still 13 from the previous box, so this box sits beside it in column 2.
            gridBagConstraints.gridx = 2;
            panel.add(fFeatures[10], gridBagConstraints);

            add(panel);
            panels.add(panel);

            // Applies the stored master state once at startup; the listener below reacts only to
            // later clicks.
            setPanelEnabled(panels, fMasterToggle.isSelected());

            fMasterToggle.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    setPanelEnabled(panels, fMasterToggle.isSelected());
                }
            });

        }
        catch(Exception e){
            // Errors are printed, not rethrown, so createPrefsPanel still returns a panel holding
            // whatever was added before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Calls the single-panel overload once for each listed panel.
     */
    private static void setPanelEnabled(ArrayList<MJPanel> panels, boolean isEnable) {
        for (MJPanel panel : panels) {
            setPanelEnabled(panel, isEnable);
        }
    }

    /**
     * Sets the enabled state of every entry in the static fFeatures array, the eleven option boxes
     * of the newest panel. The master toggle and the completion boxes are left as they are.
     */
    private static void setPanelEnabled(MJPanel panel, boolean isEnable) {
          for (MJCheckBox fFeature : fFeatures) {
            fFeature.setEnabled(isEnable);
        }

    }

    /**
     * Creates and returns the LiveEditorPrefsAutoCodingPanel.
     * 
     * @return the LiveEditorPrefsAutoCodingPanel to display
     */
    public static MJPanel createPrefsPanel() {
        // Any earlier panel is dropped and a new one built, so its checkboxes show the values
        // stored at this moment.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new LiveEditorPrefsAutoCodingPanel();
        sPrefsPanel.setName(PREFERENCE_PANEL_NAME);
        return sPrefsPanel;
    }

    /**
     * Save the users LiveEditor preferences if they are changed or default them if they choose to.
     * 
     * @param commitChanges true if the user wants to commit changes
     */
    public static void commitPrefsChanges(boolean commitChanges) {
        // With false, or before any panel exists, nothing is written and the stored values stay as
        // they were.
        if (commitChanges && sPrefsPanel != null) {
            sPrefsPanel.savePreferences();
        }
    }

    /**
     * Writes every checkbox to its preference on each commit, whether or not it changed.
     */
    private void savePreferences() {
        try
        {
            // If this write throws ClassCastException, the value is stored through EditorOptions
            // instead; the remaining writes go ahead either way.
            LiveEditorPreferences.setPreference(Preference.SHOW_AUTOMATICALLY,fShowAutomatically.isSelected());
        }
        catch(ClassCastException e)
        {
            EditorOptions.setLiveEditorAutoCompletions(fShowAutomatically.isSelected());
        }
        LiveEditorPreferences.setPreference(Preference.SHOW_ON_TAB, fShowOnTab.isSelected());
        LiveEditorPreferences.setPreference(Preference.ACCEPT_ON_RIGHT_ARROW, fAcceptOnRightArrow.isSelected());
        LiveEditorPreferences.setPreference(Preference.AUTOMATIC_CODING, fMasterToggle.isSelected());
        if(restoreButtonClicked)
        {
            // Both stored sizes are set to -1.0, then the flag is cleared so that a later commit
            // without another click leaves them alone.
            LiveEditorPreferences.setPreference(Preference.HORIZONTAL_WIDTH,-1.0);
            LiveEditorPreferences.setPreference(Preference.VERTICAL_HEIGHT,-1.0);
            restoreButtonClicked = false;
        }
        // Example: i = 5 writes fFeatures[5], the split-comment box, to the preference named
        // AUTOMATIC_CODING_SPLIT_COMMENT.
        for (int i = 0; i < fPrefList.length; i++) {
            LiveEditorPreferences.setPreference(Preference.valueOf(fPrefList[i]), fFeatures[i].isSelected());
        }
    }

    /*
     * Provides mapfile and target for each panel.
     */
    public static String[] getHelpInfo() {
        // First element is the help map file for "matlab" and "matlab_env", second the topic name
        // looked up in it.
        return new String[]{
                    MLHelpServices.getMapfileName("matlab", "matlab_env"),
                    "matlab_env_autocoding_prefs"
                };
    }

}
