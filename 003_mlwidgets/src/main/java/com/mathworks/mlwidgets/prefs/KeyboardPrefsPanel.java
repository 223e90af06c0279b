/*
 * Builds the keyboard preference page from three bordered sections stacked in one column: tab-key
 * options, function hints, and delimiter matching. Each control starts from the current
 * KeyboardPrefs value. createPrefsPanel records the instance that commitPrefsChanges(true) later
 * writes back through saveOptions. Checkbox settings are written only when they differ from the
 * stored value, while the six delimiter settings are written on every save. Two links in the tab
 * section open other preference pages and change nothing on this one.
 */
package com.mathworks.mlwidgets.prefs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLCommandWindowServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.SyntaxDelimiterPanel;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class KeyboardPrefsPanel extends MJPanel {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    /**
     * Only the panel made by createPrefsPanel is tracked here; a panel built directly with the
     * public constructor is never saved by commitPrefsChanges.
     */
    private static KeyboardPrefsPanel sPrefsPanel = null;

    private MJCheckBox fCWTabCompletionCheckbox;
    private MJCheckBox fEditorTabCompletionCheckbox;
    private MJCheckBox fTabNarrowsCheckbox;
    private MJCheckBox fCWFunctionHintsCheckbox;
    private MJCheckBox fEditorFunctionHintsCheckbox;
    private SyntaxDelimiterPanel fDelimiterPanel;

    public KeyboardPrefsPanel() {
        super();
        setLayout(new MGridLayout(0, 1, 6, 5, 131072));
        setName("KeyboardPrefPanel");
        this.getAccessibleContext().setAccessibleName("Keyboard Prefs Panel");

        // Tab completion panel:
        // Create a layout and add the checkboxes and links.
        PanelBuilder builder = new PanelBuilder(
                new FormLayout("p 3dlu:grow p","p 3dlu p 3dlu p"));
        // The form has three columns (control, a growing 3dlu gap, link) and rows 1, 3 and 5
        // separated by 3dlu spacer rows; the cc.xy calls below place items in columns 1 and 3 of
        // those odd rows.
        CellConstraints cc = new CellConstraints();

        fCWTabCompletionCheckbox = new MJCheckBox(sRes.getString("cwkp.tabcompletion.check"));
        // Shows the stored value. Whether the box can be changed is decided after the function
        // hints section is added, and it requires both the Java command window layer and MATLAB.
        fCWTabCompletionCheckbox.setSelected(KeyboardPrefs.isCmdWinTabCompletionEnabled());
        fCWTabCompletionCheckbox.setName("CWTabCompletionCheckbox");

        fEditorTabCompletionCheckbox = new MJCheckBox(sRes.getString("editor.tabcompletion.check"));
        fEditorTabCompletionCheckbox.setSelected(KeyboardPrefs.isEditorTabCompletionEnabled());
        fEditorTabCompletionCheckbox.setName("EditorTabCompletionCheckbox");
        // Without MATLAB, the editor completion and narrowing boxes still show their stored values
        // but cannot be changed. saveOptions then finds them equal to the stored preference unless
        // that preference was changed elsewhere.
        fEditorTabCompletionCheckbox.setEnabled(Matlab.isMatlabAvailable());

        fTabNarrowsCheckbox = new MJCheckBox(sRes.getString("cwkp.tabnarrows"));
        fTabNarrowsCheckbox.setSelected(KeyboardPrefs.isTabCompletionNarrowing());
        fTabNarrowsCheckbox.setName("TabCompletionNarrowsCheckbox");
        fTabNarrowsCheckbox.setEnabled(Matlab.isMatlabAvailable());

        // Building the url strings
        // 1. CW Pref link
        final String link = sRes.getString("tabindents.message.link");
        // The inner format wraps the Command Window name and the link text in an anchor with href
        // "."; the outer format inserts that anchor as argument {0} of the tabindents.message
        // pattern.
        final String message =
                MessageFormat.format(sRes.getString("tabindents.message"), 
                        MessageFormat.format("<a href=\".\">{0}</a>", sRes.getString("area.commandwindow") 
                                + " " + link));
        final HyperlinkTextLabel cwdlLink = new HyperlinkTextLabel(message,
                new HyperlinkTextLabel.HyperlinkHandler() {
                    // Ignores url and opens the preferences dialog at the Command Window page,
                    // named by the same resource string the link displays.
                    public void processHyperlink(final String url) {
                        MLPrefsDialogServices.showPrefsDialog(
                                sRes.getString("area.commandwindow"));
                    }
                }, false, "CWPrefLink", "Link to Command Window tab prefs.");

        // 2. editor debugger link
        final String linkEd = sRes.getString("tabindents.message.link");
        // Built the same way as the link above, using the editor/debugger name.
        final String messageEd =
                MessageFormat.format(sRes.getString("tabindents.message"), 
                        MessageFormat.format("<a href=\".\">{0}</a>", sRes.getString("area.editordebugger")
                                + " " + linkEd));
        final HyperlinkTextLabel edLink = new HyperlinkTextLabel(messageEd,
                new HyperlinkTextLabel.HyperlinkHandler() {
                    public void processHyperlink(final String url) {
                        // Addresses a subpage by joining the editor/debugger page name and its
                        // keyboard-and-indenting subpage name with a dot.
                        MLPrefsDialogServices.showPrefsDialog(
                                sRes.getString("area.editordebugger") + "." +
                                sRes.getString("area.editordebugger.keyboardandindenting"));
                    }
                }, false, "EditorPrefLink", "Link to Editor tab prefs.");

        // Add
        builder.add(fCWTabCompletionCheckbox, cc.xy(1, 1));
        // Each link sits in column 3 beside its checkbox; the narrowing option in row 5 has no
        // link.
        builder.add(cwdlLink.getComponent(), cc.xy(3, 1));
        builder.add(fEditorTabCompletionCheckbox, cc.xy(1, 3));
        builder.add(edLink.getComponent(), cc.xy(3, 3));
        builder.add(fTabNarrowsCheckbox, cc.xy(1, 5));
        // The builder's panel already holds the five components placed above; only its name,
        // accessible name and titled border are added here.
        final JPanel tabPanel = builder.getPanel();
        tabPanel.setName("TabKeyPanel");
        tabPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwkp.tabkey.groupbox"));
        tabPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("cwkp.tabkey.groupbox")));
        // The tab section comes first in the single-column grid; the function hints and delimiter
        // sections follow in the order they are added.
        add(tabPanel);

        // Function hint options.
        final MJPanel funcHintsPanel = new MJPanel();
        funcHintsPanel.setLayout(new MGridLayout(0, 1, 6, 5, 131072));
        funcHintsPanel.setName("FuncHintsKeyPanel");
        funcHintsPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("cwkp.functionhints.groupbox")));

        fCWFunctionHintsCheckbox = new MJCheckBox(sRes.getString("cwkp.functionhints.check"));
        fCWFunctionHintsCheckbox.setSelected(KeyboardPrefs.isCmdWinFunctionHintsEnabled());
        fCWFunctionHintsCheckbox.setName("CWFunctionHintsCheckbox");
        funcHintsPanel.add(fCWFunctionHintsCheckbox);

        fEditorFunctionHintsCheckbox = new MJCheckBox(sRes.getString("editor.functionhints.check"));
        fEditorFunctionHintsCheckbox.setSelected(KeyboardPrefs.isEditorFunctionHintsEnabled());
        fEditorFunctionHintsCheckbox.setName("EditorFunctionHintsCheckbox");
        funcHintsPanel.add(fEditorFunctionHintsCheckbox);

        add(funcHintsPanel);

        // Disable the CW tab completion checkbox if java CW layer not loaded.
        fCWTabCompletionCheckbox.setEnabled(MLCommandWindowServices.isJavaCWInitialized() && Matlab.isMatlabAvailable());

        // Delimiter highlighting options.
        final MJPanel delimiterPrefPanel = new MJPanel();
        delimiterPrefPanel.setLayout(new MGridLayout(0, 1, 4, 4, 131072));
        delimiterPrefPanel.setName("DelimiterPrefPanel");
        delimiterPrefPanel.getAccessibleContext().setAccessibleName(sRes.getString("keyboard.delimitermatching.title"));
        delimiterPrefPanel.setBorder(BorderFactory.createTitledBorder(
                sRes.getString("keyboard.delimitermatching.title")));

        // Takes six values, three for typing and three for mouse movement: an on/off flag, a match
        // type and a mismatch type. saveOptions reads the same six back.
        fDelimiterPanel = new SyntaxDelimiterPanel(
                KeyboardPrefs.isDelimMatchingWhileTyping(),
                KeyboardPrefs.getDelimMatchTypeWhileTyping(),
                KeyboardPrefs.getDelimMismatchTypeWhileTyping(),
                KeyboardPrefs.isDelimMatchingWhileMousing(),
                KeyboardPrefs.getDelimMatchTypeWhileMousing(),
                KeyboardPrefs.getDelimMismatchTypeWhileMousing());

        fDelimiterPanel.setName("DelimiterPanel");
        fDelimiterPanel.getAccessibleContext().setAccessibleName(sRes.getString("keyboard.delimitermatching.title"));
        delimiterPrefPanel.add(fDelimiterPanel);
        add(delimiterPrefPanel);
    }

    public static MJPanel createPrefsPanel() {
        // If someone else is holding a valid reference to the old panel it will be left
        // dangling but it is assumed that they are not still using the old panel.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        // Each call builds a fresh panel loaded from KeyboardPrefs, and the previous panel, with
        // any unsaved edits, is no longer the one commitPrefsChanges saves.
        sPrefsPanel = new KeyboardPrefsPanel();
        return sPrefsPanel;
    }

    /**
     * Commits saved changes to preferences
     * to the preferences file.
     */
    public static void commitPrefsChanges( boolean immediately ) {
        // If immediately is false, or createPrefsPanel has not been called, nothing is written.
        if (immediately && (sPrefsPanel != null)) {
            sPrefsPanel.saveOptions();
        }
    }

    //---------------------------------------------------------------------
    //
    // Panel option-saving method
    //
    //---------------------------------------------------------------------

    private void saveOptions () {
        // Compares the box with the stored value and calls the setter only on a change. An
        // unchecked box while the stored value is true calls setCmdWinTabCompletionEnabled(false),
        // and matching values write nothing. The four checks below follow the same rule.
        if (fCWTabCompletionCheckbox.isSelected() !=
            KeyboardPrefs.isCmdWinTabCompletionEnabled()) {
            KeyboardPrefs.setCmdWinTabCompletionEnabled(
                fCWTabCompletionCheckbox.isSelected());
        }

        if (fEditorTabCompletionCheckbox.isSelected() !=
            KeyboardPrefs.isEditorTabCompletionEnabled()) {
            KeyboardPrefs.setEditorTabCompletionEnabled(
                fEditorTabCompletionCheckbox.isSelected());
        }

        if (fTabNarrowsCheckbox.isSelected() != KeyboardPrefs.isTabCompletionNarrowing()) {
            KeyboardPrefs.setTabNarrows(fTabNarrowsCheckbox.isSelected());
        }

        if (fCWFunctionHintsCheckbox.isSelected() !=
            KeyboardPrefs.isCmdWinFunctionHintsEnabled()) {
            KeyboardPrefs.setCmdWinFunctionHintsEnabled(
                    fCWFunctionHintsCheckbox.isSelected());
        }

        if (fEditorFunctionHintsCheckbox.isSelected() !=
            KeyboardPrefs.isEditorFunctionHintsEnabled()) {
            KeyboardPrefs.setEditorFunctionHintsEnabled(
                    fEditorFunctionHintsCheckbox.isSelected());
        }

        // Delimiter matching options
        KeyboardPrefs.setDelimMatchingWhileTyping(
                fDelimiterPanel.isDelimMatchingWhileTyping());
        // Every delimiter setting is written on each save, whether or not it changed.
        KeyboardPrefs.setDelimMatchingWhileMousing(
                fDelimiterPanel.isDelimMatchingWhileMousing());
        KeyboardPrefs.setDelimMatchTypeWhileTyping(
                fDelimiterPanel.getDelimMatchTypeWhileTyping());
        KeyboardPrefs.setDelimMismatchTypeWhileTyping(
                fDelimiterPanel.getDelimMismatchTypeWhileTyping());
        KeyboardPrefs.setDelimMatchTypeWhileMousing(
                fDelimiterPanel.getDelimMatchTypeWhileMousing());
        KeyboardPrefs.setDelimMismatchTypeWhileMousing(
                fDelimiterPanel.getDelimMismatchTypeWhileMousing());
    }

    //-----------------------------------------------------------------
    // Helper methods
    //-----------------------------------------------------------------

    /**
     * Get keys of the Help Table file within a list of strings
     */
    public static String[] getHelpInfo() {
        // Returns the help map file name together with this page's topic key.
        final String[] helpInfo = new String[2];
        helpInfo[0] = MLHelpServices.getMapfileName("matlab","matlab_env");
        helpInfo[1] = "matlab_env_keyboard_prefs";
        return helpInfo;
    }
}
