/*
 * Builds the editor's General preferences pane: a choice between the built-in editor and an
 * external program, the size of the recent-files list, options for opening files and for automatic
 * file changes, and debugger step-in behaviour. The constructor reads every control's starting
 * value from the stored options. createPrefsPanel builds a new instance and keeps it in a static
 * field. The dialog then calls validatePrefsPanel and, on OK, commitPrefsChanges, which copies the
 * controls back into EditorOptions and LiveEditorPreferences. The step-in combo box also writes
 * its preferences as soon as its selection changes.
 */
package com.mathworks.mde.editor;

import com.mathworks.mde.liveeditor.LiveEditorPreferences;
import com.mathworks.mde.liveeditor.Preference;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.AdjacentButton;
import com.mathworks.mwswing.ComboBoxItem;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.SpinnerNumberModel;

/** 
 * Utility class to create the General preferences pane for the Preferences dialog.
 * The GUI is built by the constructor and, for an OK, clients call commitPrefsChanges().
 */
public class EditorPrefsGeneralPanel extends MJPanel
{
    /**
     * Public component name set on the breakpoint checkbox, so the control can be found by name.
     */
    public static final String OPEN_FILES_ON_BREAKPOINT_CHECKBOX = "OpenFilesOnBreakpoint";
    /**
     * Public component name set on the step-in combo box, so it can be found by name.
     */
    public static final String CONTEXTUAL_STEP_IN_COMBOBOX = "StepInEnabled";

    /**
     * Codes returned by activeRadioButton and switched on in saveOptions; any other value would
     * fall to its default branch.
     */
    private static final int BUILTIN_RADIO_ACTIVE = 1;
    private static final int UNREGISTERED_RADIO_ACTIVE = 2;

    // The shared instance of the preference panel.
    private static EditorPrefsGeneralPanel sPrefsPanel;


    /**
     * Both radio buttons join one ButtonGroup, so selecting one deselects the other.
     */
    private MJRadioButton fUseBuiltinEditor;
    private MJRadioButton fUseUnregisteredEditor;
    /**
     * Holds the external editor path; BuiltinItemListener enables it only while
     * fUseUnregisteredEditor is selected.
     */
    private MJTextField fUserDefinedEditorTextField;
    private MJButton fUserDefinedEditorBrowseButton;

    /**
     * Spinner model bounds the value to 0..12 in steps of 1.
     */
    private MJSpinner fMRUSize;
    private MJCheckBox fReopenFiles;
    private MJCheckBox fSaveOnBlurCheckBox;
    private MJCheckBox fAutoReloadFromDisc;
    private MJCheckBox fAutoTerminateFile;
    private MJCheckBox fOpenFilesOnBreakpoint;
    /**
     * Items are ComboBoxItems whose values are the strings "always", "userOnly" or "never";
     * setStepInPreferences switches on that value.
     */
    private MJComboBox fStepInEnabled;


    /**
     * Private, so each instance is made through createPrefsPanel, which also records it in
     * sPrefsPanel for the static validate and commit calls.
     */
    private EditorPrefsGeneralPanel()
    {
        MJPanel editorPanel = new MJPanel(new GridBagLayout());
        editorPanel.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.general.Editor")));
        editorPanel.setName("Editor");

        // Read once and used for both the initial radio selection and the initial enabled state of
        // the text field and browse button.
        boolean usingBuiltinEditor = EditorOptions.getBuiltinEditor();
        ButtonGroup bg = new ButtonGroup();

        fUseBuiltinEditor = new MJRadioButton(EditorUtils.lookup("pref.general.BuiltinEditor").trim(), usingBuiltinEditor);
        bg.add(fUseBuiltinEditor);
        fUseBuiltinEditor.setName("BuiltinEditor");

        String s = EditorUtils.lookup("pref.general.OtherEditor");
        // NB. If neither radio button is selected then they are both deactivated.
        //     To be clear about which button is selected we must do the test explicitly.
        fUseUnregisteredEditor = new MJRadioButton(s, !usingBuiltinEditor);
        bg.add(fUseUnregisteredEditor);
        fUseUnregisteredEditor.setName("OtherEditor");

        // One listener serves both buttons; it reads the buttons' current state rather than the
        // event, so either button's select or deselect event gives the same result.
        BuiltinItemListener builtinItemListener = new BuiltinItemListener();
        fUseBuiltinEditor.addItemListener(builtinItemListener);
        fUseUnregisteredEditor.addItemListener(builtinItemListener);

        // Filled from the remembered entry even when the built-in editor is active, because
        // saveOptions stores this entry separately from the active external editor.
        fUserDefinedEditorTextField = new MJTextField(EditorOptions.getOtherEditorTextFieldEntry(), 10);
        fUserDefinedEditorTextField.setName("UserEditorTextField");
        fUserDefinedEditorTextField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.general.acc.OtherEditorText"));
        fUserDefinedEditorBrowseButton = new AdjacentButton(EditorUtils.lookup("pref.Browse"), fUserDefinedEditorTextField);
        fUserDefinedEditorBrowseButton.addActionListener(new FileChooserButtonListener());
        fUserDefinedEditorBrowseButton.setName("OtherEditorBrowseButton");
        fUserDefinedEditorBrowseButton.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.general.acc.OtherEditorBrowse"));

        // Needed because the item listener only reacts to later changes, so the starting disabled
        // state must be set by hand.
        if (usingBuiltinEditor) {
            fUserDefinedEditorTextField.setEnabled(false);
            fUserDefinedEditorBrowseButton.setEnabled(false);
        }

        // Editor layout: row 0 holds the built-in button across three columns; row 1 holds the
        // other-editor button, then the text field, which takes all extra width (weightx 1,
        // horizontal fill), then the browse button.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 3;
        gbc.weightx = 0;
        int rightIndent = 6;
        int bottomSpace = 5;
        gbc.insets = new Insets(0, 0, bottomSpace, rightIndent);
        editorPanel.add(fUseBuiltinEditor, gbc);
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.insets = new Insets(0, 0, bottomSpace, rightIndent);
        editorPanel.add(fUseUnregisteredEditor, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        editorPanel.add(fUserDefinedEditorTextField, gbc);
        gbc.gridx = 2;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, bottomSpace, rightIndent);
        editorPanel.add(fUserDefinedEditorBrowseButton, gbc);

        // Reasserts the starting selection that was already passed to the radio button
        // constructors.
        if (usingBuiltinEditor) {
            fUseBuiltinEditor.setSelected(true);
        } else {
            fUseUnregisteredEditor.setSelected(true);
        }

        // Construct the MRU panel; out-of-range sizes fall back to 8, the maximum is 12.
        int MRUSize = EditorOptions.getMRUSize();
        // Example: a stored size of 20 or -1 becomes 8, while 0 and 12 are kept, so the value
        // always fits the spinner model's 0..12 range.
        if (MRUSize < 0 || MRUSize > 12) {
            MRUSize = 8;
        }
        // Anonymous subclass adds 4 pixels to the width the spinner would otherwise ask for.
        fMRUSize = new MJSpinner(new SpinnerNumberModel(MRUSize, 0, 12, 1)) {
            // Widen the spinner slightly.
            public Dimension getPreferredSize() {
                Dimension prefSize = super.getPreferredSize();
                prefSize.width += 4;
                return prefSize;
            }
        };
        fMRUSize.setDefaultEditorAccessibleName("Number of entries spinner");
        fMRUSize.setName("MRUSpinner");

        MJPanel MRUPanel = new MJPanel(new GridBagLayout());
        MRUPanel.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.general.MRU")));
        MRUPanel.setName("MRU");
        // Fresh constraints for the MRU panel: the label sits in column 0 and the spinner in
        // column 1, which takes the extra width.
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, rightIndent, bottomSpace, rightIndent);
        MJLabel MRULabel = new MJLabel(EditorUtils.lookup("pref.general.MRUNumber"));
        MRULabel.setName("NumEntriesLabel");
        MRUPanel.add(MRULabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        MRUPanel.add(fMRUSize, gbc);

        // Open Files
        MJPanel openingFilesPanel = new MJPanel(new GridBagLayout());
        openingFilesPanel.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.general.OpeningFiles")));
        // Reuses gbc from the MRU panel, so every field this panel needs is reset; the insets keep
        // only bottom spacing.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, bottomSpace, 0);
        fReopenFiles = new MJCheckBox(EditorUtils.lookup("pref.general.Reopen"), EditorOptions.isReopenFilesUponStart());
        fReopenFiles.setName("ReopenPreviousCheckbox");
        openingFilesPanel.add(fReopenFiles, gbc);

        // Starts from the debug service's graphical-debugging flag, and saveOptions writes it back
        // through EditorOptions.setGraphicalDebugging.
        fOpenFilesOnBreakpoint = new MJCheckBox(EditorUtils.lookup("pref.general.OpenOnBreakpoint"),
                                                MatlabDebugServices.isGraphicalDebuggingEnabled());
        fOpenFilesOnBreakpoint.setName(OPEN_FILES_ON_BREAKPOINT_CHECKBOX);
        gbc.gridy = 1;
        openingFilesPanel.add(fOpenFilesOnBreakpoint, gbc);

        // Automatic File Changes Panel
        MJPanel changesPanel = new MJPanel(new GridBagLayout());
        changesPanel.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.general.AutomaticFileChanges")));

        fSaveOnBlurCheckBox = new MJCheckBox(EditorUtils.lookup("pref.general.AutoSaveOnBlur"));
        fSaveOnBlurCheckBox.setName("SaveOnBlurCheckbox");
        fSaveOnBlurCheckBox.setSelected(EditorOptions.isSaveOnBlur());
        // gbc still has gridx 0 and horizontal fill from the opening-files panel; rows restart at
        // 0 because this is a new container.
        gbc.gridy = 0;
        changesPanel.add(fSaveOnBlurCheckBox, gbc);

        fAutoReloadFromDisc = new MJCheckBox(EditorUtils.lookup("pref.general.AutoReloadFromDisc"),
                EditorOptions.isAutoReloadFilesFromDisc());
        fAutoReloadFromDisc.setName("AutoReloadFilesFromDisc");
        gbc.gridx = 0;
        gbc.gridy = 1;
        changesPanel.add(fAutoReloadFromDisc, gbc);

        fAutoTerminateFile = new MJCheckBox(EditorUtils.lookup("pref.general.AutoTerminateFile"),
                EditorOptions.isAutoTerminateLastLine());
        fAutoTerminateFile.setName("AutoTerminateFile");
        gbc.gridy = 2;
        changesPanel.add(fAutoTerminateFile, gbc);

        // Debugger preferences.
        MJPanel debuggingPanel = new MJPanel(new GridBagLayout());
        debuggingPanel.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.debugging.Debugger")));

        // The same gbc then places stepInPanel at row 0 of debuggingPanel without stretching it.
        gbc.fill = GridBagConstraints.NONE;
        Map<String, ComboBoxItem> stepInOptions = createStepInOptions();
        MJPanel stepInPanel = createStepInComboBox(gbc, stepInOptions);
        // Order matters: createStepInComboBox must create fStepInEnabled first, and the selection
        // is made before the action listener below is added, so the starting selection does not
        // write preferences.
        setSelectedStepInItem(stepInOptions);
        gbc.gridy = 0;
        debuggingPanel.add(stepInPanel, gbc);

        // Each later user choice is written at once, not only when the dialog is confirmed.
        fStepInEnabled.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setStepInPreferences();
            }
        });

        // Arrange the panels.
        setLayout(new MGridLayout(5, 1, rightIndent, bottomSpace, 131072));
        add(editorPanel);
        add(MRUPanel);
        add(openingFilesPanel);
        add(changesPanel);
        add(debuggingPanel);
    }

    /**
     * LinkedHashMap keeps insertion order, so the combo box lists always, userOnly and never in
     * that order; each key equals its item's value string.
     */
    private Map<String, ComboBoxItem> createStepInOptions()
    {
        Map<String, ComboBoxItem> stepInOptions = new LinkedHashMap<>();
        stepInOptions.put("always",
                new ComboBoxItem(EditorUtils.lookup("pref.debugging.StepInAlways"), "always"));
        stepInOptions.put("userOnly",
                new ComboBoxItem(EditorUtils.lookup("pref.debugging.StepInUserFunctions"), "userOnly"));
        stepInOptions.put("never",
                new ComboBoxItem(EditorUtils.lookup("pref.debugging.StepInNever"), "never"));
        return stepInOptions;
    }

    /**
     * Sets fStepInEnabled as a side effect, so it must run before setSelectedStepInItem and before
     * any listener is added.
     */
    private MJPanel createStepInComboBox(GridBagConstraints gbc, Map<String, ComboBoxItem> stepInOptions)
    {
        MJPanel stepInPanel = new MJPanel(new FlowLayout());
        MJLabel stepInPreferenceLabel = new MJLabel(EditorUtils.lookup("pref.debugging.StepInEnabled"));
        fStepInEnabled = new MJComboBox();
        for (String key : stepInOptions.keySet()){
            fStepInEnabled.addItem(stepInOptions.get(key));
        }
        fStepInEnabled.setName(CONTEXTUAL_STEP_IN_COMBOBOX);
        fStepInEnabled.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.debugging.StepInEnabled"));
        stepInPanel.add(stepInPreferenceLabel, gbc);
        stepInPanel.add(fStepInEnabled, gbc);
        return stepInPanel;
    }

    /**
     * Maps two stored flags onto one item: enabled with user-only gives userOnly, enabled without
     * it gives always, and disabled gives never whatever the user-only flag holds. Both values are
     * unboxed, so each must be a non-null Boolean.
     */
    private void setSelectedStepInItem(Map<String, ComboBoxItem> stepInOptions){
        Boolean stepInEnabled = (Boolean) LiveEditorPreferences.getValue(Preference.DEBUGGING_STEP_IN_ENABLED);
        Boolean userFunctionsOnly = (Boolean) LiveEditorPreferences.getValue(Preference.DEBUGGING_STEP_IN_USER_ONLY);
        if (stepInEnabled){
            if (userFunctionsOnly){
                fStepInEnabled.setSelectedItem(stepInOptions.get("userOnly"));
            } else {
                fStepInEnabled.setSelectedItem(stepInOptions.get("always"));
            }
        } else {
            fStepInEnabled.setSelectedItem(stepInOptions.get("never"));
        }
    }

    /**
     * Build a general panel for inclusion in the Preferences dialog.
     */
    public static MJPanel createPrefsPanel()
    {
        // Any earlier panel is dropped; every call builds a new one from the current stored
        // options, and the static field then refers to the newest panel.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new EditorPrefsGeneralPanel();
        sPrefsPanel.setName("EditorPrefsGeneralPanel");
        return sPrefsPanel;
    }

    /**
     * When preferences have been saved see if we need to do anything. This needs to be done regardless of
     * whether the panel has any controls created on it.
     * @param saved marker for indicating if we should save the options
     */
    public static void commitPrefsChanges(boolean saved)
    {
        // Nothing is written when the dialog was not confirmed or when no panel has been created.
        if (saved) {
            if (sPrefsPanel != null) {
                sPrefsPanel.saveOptions();
            }
        }
    }


    /**
     * Incumbent upon us to keep the user preferences up-to-date.
     */
    private void saveOptions()
    {
        // The trimmed text serves both as the active external editor (if chosen) and as the
        // remembered field entry.
        String userEditorEntry = fUserDefinedEditorTextField.getText().trim();

        // Built-in choice clears the stored external editor to ""; the other choice stores the
        // trimmed path.
        switch (activeRadioButton()) {
        case BUILTIN_RADIO_ACTIVE:
            EditorOptions.setBuiltinEditor(true);
            EditorOptions.setOtherEditor("");
            break;
        case UNREGISTERED_RADIO_ACTIVE:
            EditorOptions.setBuiltinEditor(false);
            EditorOptions.setOtherEditor(userEditorEntry);
            break;
        default:
            // This will never happen, but to be safe...
            EditorOptions.setBuiltinEditor(true);
            EditorOptions.setOtherEditor("");
            break;
        }
        // Stored in every case, so a typed path reappears in the text field the next time the
        // panel is built, even if the built-in editor was chosen.
        EditorOptions.setOtherEditorTextFieldEntry(userEditorEntry);

        EditorOptions.setReopenFilesUponStart(fReopenFiles.isSelected());
        // The spinner model only allows values from 0 to 12, so the stored size stays in that
        // range.
        EditorOptions.setMRUSize((Integer) fMRUSize.getValue());

        EditorOptions.setAutoReloadFilesFromDisc(fAutoReloadFromDisc.isSelected());
        EditorOptions.setAutoTerminateLastLine(fAutoTerminateFile.isSelected());

        EditorOptions.setGraphicalDebugging(fOpenFilesOnBreakpoint.isSelected());

        EditorOptions.setSaveOnBlur(fSaveOnBlurCheckBox.isSelected());

        // Writes the step-in choice again on commit, in the same way the combo box listener does
        // on each change.
        setStepInPreferences();
    }

    private void setStepInPreferences()
    {
        // "never" writes only the enabled flag and leaves user-only as it was, which is harmless
        // because a disabled flag reads back as never. A value matching no case writes nothing.
        switch((String) ((ComboBoxItem)fStepInEnabled.getSelectedItem()).getValue()){
            case "always" :
                LiveEditorPreferences.setPreference(Preference.DEBUGGING_STEP_IN_ENABLED, true );
                LiveEditorPreferences.setPreference(Preference.DEBUGGING_STEP_IN_USER_ONLY, false);
                break;
            case "userOnly" :
                LiveEditorPreferences.setPreference(Preference.DEBUGGING_STEP_IN_ENABLED, true );
                LiveEditorPreferences.setPreference(Preference.DEBUGGING_STEP_IN_USER_ONLY, true );
                break;
            case "never" :
                LiveEditorPreferences.setPreference(Preference.DEBUGGING_STEP_IN_ENABLED, false );
                break;
        }
    }

    /**
     * This method is invoked by Preferences before commitPrefsChanges so that we can decline an OK
     * if the preferences aren't valid.
     * @return true if the preferences are OK; false otherwise
     */
    public static boolean validatePrefsPanel()
    {
        // True when no panel has been created, so the dialog can still accept OK.
        return sPrefsPanel == null || sPrefsPanel.validateOptions();
    }

    private boolean validateOptions()
    {
        boolean valid = true;

        // The only check: choosing the other editor with a blank or all-whitespace path (for
        // example "   ") shows an error dialog and returns false.
        if ((activeRadioButton() == UNREGISTERED_RADIO_ACTIVE) &&
            (fUserDefinedEditorTextField.getText().trim().length() == 0)) {
            // Selected an unregistered executable, but didn't provide one.
            DialogFactory.showErrorMessage(this, EditorUtils.lookup("pref.general.OtherEditorErr"));
            valid = false;
        }

        return valid;
    }

    /**
     * Returns which editor button is currently active. If neither is active returns
     * the built-in because it must have been deactivated.
     */
    private int activeRadioButton()
    {
        // Falls back to the built-in code when neither button is selected, which matches the
        // default branch in saveOptions.
        if (fUseBuiltinEditor.isSelected()) {
            return BUILTIN_RADIO_ACTIVE;
        } else if (fUseUnregisteredEditor.isSelected()) {
            return UNREGISTERED_RADIO_ACTIVE;
        } else {
            return BUILTIN_RADIO_ACTIVE;
        }

    }

    // Enable or disable the userdefined editor fields depending on whether or not
    // the built-in editor option is active.
    private class BuiltinItemListener implements ItemListener
    {
        /**
         * Uses only the current selection, so the select and deselect events that both buttons
         * fire during one switch lead to the same final state.
         */
        public void itemStateChanged(ItemEvent e)
        {
            if (fUseUnregisteredEditor.isSelected()) {
                fUserDefinedEditorTextField.setEnabled(true);
                fUserDefinedEditorBrowseButton.setEnabled(true);
            } else {
                fUserDefinedEditorTextField.setEnabled(false);
                fUserDefinedEditorBrowseButton.setEnabled(false);
            }
        }
    }


    // A file chooser dialog for selecting the editor executable.
    private class FileChooserButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // A new chooser is built on each click, and it accepts only files that exist.
            MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
            fileChooser.setDialogTitle(EditorUtils.lookup("pref.general.FileChooserTitle"));
            fileChooser.setFileMustExist(true);
            fileChooser.showOpenDialog(EditorPrefsGeneralPanel.this);

            // Only an approved selection (state 0) updates the text field.
            if (fileChooser.getState() != 0) {
                return;
            }

            // The chosen path replaces the field text as-is; saveOptions trims it later when
            // storing.
            if (fileChooser.getSelectedFile() != null) {
                fUserDefinedEditorTextField.setText(fileChooser.getSelectedFile().getPath());
            }
        }
    }

    /**
     * Define mapfile and map id to be used by the help system.  From the help
     * query perspective, the top level panel has no (map) parent.
     * @return array of length 2 that consists of mapfile and mapid.
     */
    public static String[] getHelpInfo() {
        // Returns the help map file from the help service and the fixed topic id for this pane, in
        // that order.
        return new String[] {MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env__editor_prefs"};
    }
}
