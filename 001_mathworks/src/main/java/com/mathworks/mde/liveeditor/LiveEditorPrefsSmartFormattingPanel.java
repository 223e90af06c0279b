/*
 * Builds the smart-formatting preferences page as checkboxes, each set at construction from a
 * boolean in LiveEditorPreferences and grouped into titled subpanels. A master checkbox enables or
 * disables the four subpanels below it, both at startup and on every click. createPrefsPanel
 * builds a fresh instance and keeps it in a static field. commitPrefsChanges reads that instance
 * and writes every checkbox back as a preference, but only when OK was pressed. createPrefsPanel
 * must therefore run before commitPrefsChanges, or nothing is saved.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * Handles the preferences panel for the Live Editor
 *
 */


public class LiveEditorPrefsSmartFormattingPanel extends MJPanel {

    /**
     * The instance most recently built by createPrefsPanel; commitPrefsChanges saves from this one
     * only, and it stays null until the first build.
     */
    private static LiveEditorPrefsSmartFormattingPanel sPrefsPanel = null;
    
    /**
     * Governs whether the grouped subpanels are enabled. Unchecking it leaves the other
     * checkboxes' states as they are, and savePrefernces still writes them.
     */
    private MJCheckBox fMasterToggle;
    
    private MJCheckBox fEquation;
    
    private MJCheckBox fHyperlinkAutomatic;
    private MJCheckBox fHyperlinkUrlTag;
    private MJCheckBox fHyperlinkLabelUrl;
    
    private MJCheckBox fSymbolTrademarkCopyright;
    
    private MJCheckBox fItalicBoldStar;
    private MJCheckBox fItalicBoldUnderscore;
    private MJCheckBox fMonospace;
    
    private MJCheckBox fTitle;
    private MJCheckBox fHeading;
    private MJCheckBox fBulletedList;
    private MJCheckBox fNumberedList;
    
    private MJCheckBox fSectionBreakSeparator;
    private MJCheckBox fSectionBreakHeading;
    
    /**
     * Supplies every checkbox label and section title; ResourceBundle.getString throws
     * MissingResourceException if a key used below is absent.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    
    /**
     * Set as the component name of each panel that createPrefsPanel returns.
     */
    private final static String PREFERENCE_PANEL_NAME = 
            "LiveEditorPrefsSmartFormattingPanel";
    
    
    /**
     * Private, so createPrefsPanel is the only way to get an instance.
     */
    private LiveEditorPrefsSmartFormattingPanel() {
        // layout the contents of the panel
        
            // create a constant we'll reuse.
            final GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.insets = new Insets( 0, 0, 0, 0);
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;

            // The top-level panels are added in this order: master, text format, section break,
            // insert options, paragraph.
            setLayout(new MGridLayout(5, 1, 0, 10, 131072));
            
            MJPanel panelMaster = new MJPanel(new GridBagLayout());
            fMasterToggle = new MJCheckBox(BUNDLE.getString("pref.smartformatting.MasterToggle"));
            // getValue returns an Object that is cast here; a non-Boolean value throws
            // ClassCastException, and a null value throws NullPointerException at booleanValue.
            fMasterToggle.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING)).booleanValue());
            fMasterToggle.setName("MasterToggle");
            // Each subpanel has its own GridBagLayout, so row numbering starts again at 1 in each
            // group.
            constraints.gridy = 1;
            panelMaster.add(fMasterToggle, constraints);
            add(panelMaster);

            MJPanel panelTextFormat = new MJPanel(new GridBagLayout());
            panelTextFormat.setBorder(BorderFactory.createTitledBorder(
                               BUNDLE.getString(
                               "pref.smartformatting.TextFormat.SectionTitle")));
            
            // The three text-format checkboxes stack in rows 1, 2 and 3 of their group, in a
            // single column.
            fItalicBoldStar = new MJCheckBox(BUNDLE.getString("pref.smartformatting.TextFormat.ItalicBoldStar"));
            fItalicBoldStar.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_ITALICBOLDSTAR)).booleanValue());
            fItalicBoldStar.setName("ItalicBoldStar");
            constraints.gridy = 1;
            panelTextFormat.add(fItalicBoldStar, constraints);
            
            fItalicBoldUnderscore = new MJCheckBox(BUNDLE.getString("pref.smartformatting.TextFormat.ItalicBoldUnderscore"));
            fItalicBoldUnderscore.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_ITALICBOLDUNDERSCORE)).booleanValue());
            fItalicBoldUnderscore.setName("ItalicBoldUnderscore");
            constraints.gridy = 2;
            panelTextFormat.add(fItalicBoldUnderscore, constraints);
            
            fMonospace = new MJCheckBox(BUNDLE.getString("pref.smartformatting.TextFormat.Monospace"));
            fMonospace.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_MONOSPACE)).booleanValue());
            fMonospace.setName("Monospace");
            constraints.gridy = 3;
            panelTextFormat.add(fMonospace, constraints);
            
            add(panelTextFormat);

            MJPanel panelSectionBreak = new MJPanel(new GridBagLayout());
            panelSectionBreak.setBorder(BorderFactory.createTitledBorder(
                               BUNDLE.getString(
                               "pref.smartformatting.SectionBreak.SectionTitle")));
            
            // Section-break options take rows 1 and 2 of their group.
            fSectionBreakSeparator = new MJCheckBox(BUNDLE.getString("pref.smartformatting.SectionBreak.Separator"));
            fSectionBreakSeparator.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_SECTIONBREAK_SEPARATOR)).booleanValue());
            fSectionBreakSeparator.setName("SectionBreakSeparator");
            constraints.gridy = 1;
            panelSectionBreak.add(fSectionBreakSeparator, constraints);

            fSectionBreakHeading = new MJCheckBox(BUNDLE.getString("pref.smartformatting.SectionBreak.Heading"));
            fSectionBreakHeading.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_SECTIONBREAK_HEADING)).booleanValue());
            fSectionBreakHeading.setName("SectionBreakHeading");
            constraints.gridy = 2;
            panelSectionBreak.add(fSectionBreakHeading, constraints);

            add(panelSectionBreak);

            MJPanel panelInsert = new MJPanel(new GridBagLayout());
            panelInsert.setBorder(BorderFactory.createTitledBorder(
                               BUNDLE.getString(
                               "pref.smartformatting.InsertOptions.SectionTitle")));

            fEquation = new MJCheckBox(BUNDLE.getString("pref.smartformatting.InsertOptions.Equation"));
            fEquation.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_EQUATION)).booleanValue());
            fEquation.setName("Equation");
            constraints.gridy = 1;
            panelInsert.add(fEquation, constraints);

            fHyperlinkAutomatic = new MJCheckBox(BUNDLE.getString("pref.smartformatting.InsertOptions.Hyperlink.Automatic"));
            fHyperlinkAutomatic.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_HYPERLINK_AUTOMATIC)).booleanValue());
            fHyperlinkAutomatic.setName("HyperlinkAutomatic");
            constraints.gridy = 2;
            panelInsert.add(fHyperlinkAutomatic, constraints);

            fHyperlinkUrlTag = new MJCheckBox(BUNDLE.getString("pref.smartformatting.InsertOptions.Hyperlink.UrlTag"));
            fHyperlinkUrlTag.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_HYPERLINK_URLTAG)).booleanValue());
            fHyperlinkUrlTag.setName("HyperlinkUrlTag");
            constraints.gridy = 3;
            panelInsert.add(fHyperlinkUrlTag, constraints);

            fHyperlinkLabelUrl = new MJCheckBox(BUNDLE.getString("pref.smartformatting.InsertOptions.Hyperlink.LabelUrl"));
            fHyperlinkLabelUrl.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_HYPERLINK_LABELURL)).booleanValue());
            fHyperlinkLabelUrl.setName("HyperlinkLabelUrl");
            constraints.gridy = 4;
            panelInsert.add(fHyperlinkLabelUrl, constraints);
            
            add(panelInsert);

            // Placed in the insert-options group at row 5, below the three hyperlink checkboxes.
            fSymbolTrademarkCopyright = new MJCheckBox(BUNDLE.getString("pref.smartformatting.InsertOptions.Symbol.TrademarkCopyright"));
            fSymbolTrademarkCopyright.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_SYMBOL_TRADEMARKCOPYRIGHT)).booleanValue());
            fSymbolTrademarkCopyright.setName("SymbolTrademarkCopyright");
            constraints.gridy = 5;
            panelInsert.add(fSymbolTrademarkCopyright, constraints);

            add(panelInsert);

            MJPanel panelParagraph = new MJPanel(new GridBagLayout());
            panelParagraph.setBorder(BorderFactory.createTitledBorder(
                               BUNDLE.getString(
                               "pref.smartformatting.Paragraph.SectionTitle")));
            
            // Paragraph options take rows 1 to 4 in the same single column.
            fTitle = new MJCheckBox(BUNDLE.getString("pref.smartformatting.Paragraph.Title"));
            fTitle.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_TITLE)).booleanValue());
            fTitle.setName("Title");
            constraints.gridx = 1;
            constraints.gridy = 1;
            panelParagraph.add(fTitle, constraints);

            fHeading = new MJCheckBox(BUNDLE.getString("pref.smartformatting.Paragraph.Heading"));
            fHeading.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_HEADING)).booleanValue());
            fHeading.setName("Heading");
            constraints.gridy = 2;
            panelParagraph.add(fHeading, constraints);

            fBulletedList = new MJCheckBox(BUNDLE.getString("pref.smartformatting.Paragraph.BulletedList"));
            fBulletedList.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_BULLETEDLIST)).booleanValue());
            fBulletedList.setName("BulletedList");
            constraints.gridy = 3;
            panelParagraph.add(fBulletedList, constraints);

            fNumberedList = new MJCheckBox(BUNDLE.getString("pref.smartformatting.Paragraph.NumberedList"));
            fNumberedList.setSelected(((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_NUMBEREDLIST)).booleanValue());
            fNumberedList.setName("NumberedList");
            constraints.gridy = 4;
            panelParagraph.add(fNumberedList, constraints);

            add(panelParagraph);

            // The master panel is left out of this array, so the toggle never disables itself. The
            // array is captured by the listener below.
            final MJPanel[] panel = new MJPanel[]{panelInsert, 
                                                  panelTextFormat, 
                                                  panelParagraph,
                                                  panelSectionBreak};

            // Applies the saved master state at build time; with smart formatting off, the groups
            // start out disabled.
            setPanelEnabled(panel, fMasterToggle.isSelected());
            
            fMasterToggle.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Reads the checkbox at event time, so each click enables or disables all four
                    // groups to match the new state.
                    setPanelEnabled(panel, fMasterToggle.isSelected());                    
                }
            });
    }

    /**
     * Applies the single-panel overload to each panel in turn; an empty array changes nothing.
     */
    private static void setPanelEnabled(final MJPanel[] panel, boolean enabled) {
        for (MJPanel p : panel) {
            setPanelEnabled(p, enabled);
        }
    }
    
    /**
     * Disabling a Swing container does not disable its children, so each direct child is set as
     * well. Components nested deeper than one level are not visited.
     */
    private static void setPanelEnabled(final MJPanel panel, boolean enabled) {
        panel.setEnabled(enabled);
        for (final Component component : panel.getComponents()) {
            component.setEnabled(enabled);
        }
    }
    
    
    /**
     * Every call builds a new panel and replaces the stored one, so later commits save from the
     * newest panel only.
     */
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new LiveEditorPrefsSmartFormattingPanel();
        sPrefsPanel.setName(PREFERENCE_PANEL_NAME);
        return sPrefsPanel;
    }
    
    /**
     * With okPressed false the user's edits are dropped. With no panel built yet, the call does
     * nothing.
     */
    public static void commitPrefsChanges(boolean okPressed) {
        if (okPressed && sPrefsPanel != null) {
            sPrefsPanel.savePrefernces();
        }
    }
    
    /**
     * Writes all fifteen checkbox states in one pass, including those in groups that the master
     * toggle has disabled.
     */
    private void savePrefernces() {  
	    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING, Boolean.valueOf(fMasterToggle.isSelected()));
		
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_EQUATION, Boolean.valueOf(fEquation.isSelected()));
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_HYPERLINK_AUTOMATIC, Boolean.valueOf(fHyperlinkAutomatic.isSelected()));
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_HYPERLINK_URLTAG, Boolean.valueOf(fHyperlinkUrlTag.isSelected()));
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_HYPERLINK_LABELURL, Boolean.valueOf(fHyperlinkLabelUrl.isSelected()));
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_SYMBOL_TRADEMARKCOPYRIGHT, Boolean.valueOf(fSymbolTrademarkCopyright.isSelected()));
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_ITALICBOLDSTAR, Boolean.valueOf(fItalicBoldStar.isSelected()));
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_ITALICBOLDUNDERSCORE, Boolean.valueOf(fItalicBoldUnderscore.isSelected()));
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_MONOSPACE, Boolean.valueOf(fMonospace.isSelected()));
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_TITLE, Boolean.valueOf(fTitle.isSelected()));
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_HEADING, Boolean.valueOf(fHeading.isSelected()));
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_BULLETEDLIST, Boolean.valueOf(fBulletedList.isSelected()));
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_NUMBEREDLIST, Boolean.valueOf(fNumberedList.isSelected()));
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_SECTIONBREAK_SEPARATOR, Boolean.valueOf(fSectionBreakSeparator.isSelected()));
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_SECTIONBREAK_HEADING, Boolean.valueOf(fSectionBreakHeading.isSelected()));
    }
    
    /**
     * Returns two elements: the help map file name, then the topic id for this page.
     */
    public static String[] getHelpInfo() {
        return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"), 
                              "matlab_env_autoformatting_prefs"};
    }
    


}
