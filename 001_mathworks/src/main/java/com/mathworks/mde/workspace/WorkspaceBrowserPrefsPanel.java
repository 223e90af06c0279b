/*
 * Builds the workspace preferences panel with three sections: saving variables to a script,
 * statistics calculations, and an array size display limit. It writes the chosen values back when
 * commitPrefsChanges is called. The save-variables settings live under the
 * matlab/desktop/workspace/savevariablestoscript path. Static getters create each of those
 * settings on first use and cache it in a static field, and the static panel builders read them to
 * fill text fields and radio buttons, parking the controls in the static fSaveVarsUI holder.
 * createPrefsPanel makes a fresh instance and keeps it in sPrefsPanel, and commitPrefsChanges
 * reads back from that instance's controls, so it must come after createPrefsPanel. A
 * SettingException while building shows an error dialog, and the section that failed is not added
 * to the panel.
 */
package com.mathworks.mde.workspace;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.workspace.WorkspacePrefs;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSlider;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.util.types.UnsignedByte;

import java.awt.Component;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;

/**
 * WorkspaceBrowserPrefsPanel is the panel which shows the workspace browser preferences
 */

public class WorkspaceBrowserPrefsPanel extends MJPanel {
    /**
     * Instance most recently made by createPrefsPanel; commitPrefsChanges does nothing while it is
     * still null.
     */
    private static WorkspaceBrowserPrefsPanel sPrefsPanel = null;

    /**
     * Bounds and step come from the STAT_NUMEL constants; saveOptions reads its current number as
     * the statistics element limit.
     */
    private SpinnerNumberModel fMaxElementsSpinnerModel;
    /**
     * Only the "use NaNs" button is kept, because it shares one ButtonGroup with the "ignore"
     * button, so its selection alone decides the saved choice.
     */
    private MJRadioButton fUseNaNsButton;

    /**
     * Static and shared by every instance: the constructor replaces it with an empty holder, and
     * the static create*Panel builders then fill its fields as they make each control.
     */
    private static SaveVariablesToScriptUIElements fSaveVarsUI;

    /**
     * Keeps the save-variables controls reachable after building, so the commit step can read the
     * text the user typed and the radio selection.
     */
    private class SaveVariablesToScriptUIElements{
        public MJTextField fMaximumArraySizeField;  
        public MJTextField fMaximumNestedLevelField;
        public MJRadioButton fRowVectorButton;
        public MJRadioButton fAs2DPagesButton;
        public MJTextField fArrayDimLowField;
        public MJTextField fArrayDimHighField;
        public MJTextField fMaxCharPerLineField;
    }

    /**
     * The percentage for displaying the arrays in the Workspace
     */
    private class ArraySizeLimitUIElements{
        /**
         * Percentage shown on the slider; the slider clamps it into 1 to 100 on display, and
         * commit writes the slider value back as an UnsignedByte.
         */
        Setting<UnsignedByte> percentage;
        /**
         * Initial state of the enable check box, and the target its state is written to on commit.
         */
        Setting<Boolean> enabled;
    }

    /**
     * Built once by getSaveVariablesSettingPath; each setting getter reassigns it with that same
     * cached object.
     */
    private static SettingPath saveVariablesSettingPath = null; 
    /**
     * Each of these stays null until its getter first runs, after which panel building and commit
     * share the same Setting object.
     */
    private static Setting<Double> maximumArraySizeSetting = null;
    private static Setting<Double> maximumNestingLevelSetting = null;
    private static Setting<Boolean> multiDimArrayFormat2DPagesSetting = null; 
    private static Setting<MultiDimArrayDim> multiDimArrayDims = null;
    private static Setting<Double> MaximumCharsPerLineSetting = null;
    /**
     * Passed to the Setting for the array dimensions in place of a class token; created only
     * together with multiDimArrayDims.
     */
    private static MultiDimArrayDimConverter fConverter = null;

    /**
     * Static so the check box's item listener can read it directly instead of using the event
     * source.
     */
    private static MJCheckBox fCheckBox;
    // Slider in the Preferences panel for setting the display Limit.
    private static MJSlider fArraySizeLimitSlider;
    // Settings for the percentage
    private ArraySizeLimitUIElements fArraySizeLimitSettings;

    /**
     * Re-enables the two dimension fields when "2D pages" is chosen, mirroring the initial enabled
     * state that createMultiDimensionalArrayPanel sets from the stored setting.
     */
    private class As2DPagesRadioButtonListener implements ActionListener{
        public void actionPerformed(ActionEvent event) {
            MJRadioButton rad = (MJRadioButton)event.getSource();
            if (rad.isSelected()) {
                fSaveVarsUI.fArrayDimLowField.setEnabled(true);
                fSaveVarsUI.fArrayDimHighField.setEnabled(true);
            }

        }
    }
    /**
     * Dims the dimension fields when the row-vector format is chosen; the commit step still parses
     * them, so they must keep holding numbers even while disabled.
     */
    private class RowVectorRadioButtonListener implements ActionListener{
        public void actionPerformed(ActionEvent event) {
            MJRadioButton rad = (MJRadioButton)event.getSource();
            if (rad.isSelected()) {
                fSaveVarsUI.fArrayDimLowField.setEnabled(false);
                fSaveVarsUI.fArrayDimHighField.setEnabled(false);
            }            
        }
    }

    /**
     * Provide the correct <code>SettingPath</code> for
     * the save variables preferences.
     *
     * @return settingPath for the save variables preferences
     * @throws SettingException
     */
    private static SettingPath getSaveVariablesSettingPath() throws SettingException
    {
        // The root path comes from the current MvmContext, and the four names are appended as
        // child levels; later calls reuse the cached path.
        if (saveVariablesSettingPath == null) {
            saveVariablesSettingPath = new SettingPath(
                    new SettingPath(MvmContext.get()),                
                    new String[] {
                            "matlab", "desktop", "workspace", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            "savevariablestoscript" }); //$NON-NLS-1$
        }        
        return saveVariablesSettingPath;
    }

    /**
     * Obtain the MaximumArraySize settingby using 
     * <code> SettingPath </code> utility.
     *
     * @return maximum array size setting
     * @throws SettingException
     */
    private static Setting<Double> getMaximumArraySizeSetting() throws SettingException{
        // Stored key is "MaximumArraySize"; the first call also makes sure the shared path exists.
        if (maximumArraySizeSetting == null){
            saveVariablesSettingPath = getSaveVariablesSettingPath();
            maximumArraySizeSetting = createDoubleSetting(saveVariablesSettingPath,
                    "MaximumArraySize");
        }
        return maximumArraySizeSetting;
    }

    /**
     * Obtain the MaximumNestingLevel setting by using 
     * <code> SettingPath </code> utility
     *
     * @return maximum nesting level setting
     * @throws SettingException
     */
    private static Setting<Double> getMaximumNestingLevelSetting() throws SettingException{
        // Stored key is "MaximumNestingLevel", created lazily on the same path.
        if (maximumNestingLevelSetting == null){
            saveVariablesSettingPath = getSaveVariablesSettingPath();
            maximumNestingLevelSetting = createDoubleSetting(saveVariablesSettingPath,
                    "MaximumNestingLevel");            
        }
        return maximumNestingLevelSetting;
    }

    /**
     * Obtain the MultiDimArrayFormat2DPages setting by using 
     * <code> SettingPath </code> utility
     *
     * @return setting for how to  format values in multi dimensional 
     * array.
     * @throws SettingException
     */
    private static Setting<Boolean> getMultiDimArrayFormat2DPagesSetting() throws SettingException{
        // Stored key is "Using2Dslice"; true means the 2D pages format, false the row-vector
        // format.
        if (multiDimArrayFormat2DPagesSetting == null){
            saveVariablesSettingPath = getSaveVariablesSettingPath();
            multiDimArrayFormat2DPagesSetting = createBooleanSetting(saveVariablesSettingPath,"Using2Dslice");
        }
        return multiDimArrayFormat2DPagesSetting;
    }

    /**
     * Obtain the MultiDimensional Array Dimensions setting by using 
     * Setting a new converter for getting the settings.
     *
     * @return the dimensions for which data in multi dimensional arrays 
     * will be formatted.
     * @throws SettingException
     */
    private static Setting<MultiDimArrayDim> getMultiDimArrayDimensions() throws SettingException{
        // Unlike the double and boolean settings, this one is built with a converter object, so
        // its value comes back as a MultiDimArrayDim holding the low and high dimensions.
        if (multiDimArrayDims == null){
            saveVariablesSettingPath = getSaveVariablesSettingPath();
            fConverter = new MultiDimArrayDimConverter();
            multiDimArrayDims = new Setting<MultiDimArrayDim>(saveVariablesSettingPath,
                    fConverter,"ArrayDimensionsFor2Dslice");
        }
        return multiDimArrayDims;
    }

    /**
     * Obtain the Maximum Number of characters per line setting 
     * by using <code> SettingPath </code> utility
     *
     * @return maximum number of characters per line setting
     * @throws SettingException
     */
    private static Setting<Double> getMaximumCharsPerLineSettingSetting() throws SettingException{
        // Stored key is "MaximumTextWidth", shown as the characters-per-line field.
        if (MaximumCharsPerLineSetting == null){
            saveVariablesSettingPath = getSaveVariablesSettingPath();
            MaximumCharsPerLineSetting = createDoubleSetting(saveVariablesSettingPath,
                    "MaximumTextWidth");
        }
        return MaximumCharsPerLineSetting;
    }

    /**
     * Wraps Setting construction with the Double class token so each getter only supplies a key
     * name.
     */
    private static Setting<Double> createDoubleSetting(SettingPath settingPath,
            String settingName)
    throws SettingException
    {
        return new Setting<Double>(settingPath, Double.class, settingName);
    }

    /**
     * Same as createDoubleSetting but typed for boolean values.
     */
    private static Setting<Boolean> createBooleanSetting(SettingPath settingPath,
            String settingName)
    throws SettingException
    {
        return new Setting<Boolean>(settingPath, Boolean.class, settingName);		
    }
    /**
     * Constructs the Preferences panel
     */
    private WorkspaceBrowserPrefsPanel() {
        // These gaps are reused for the grid spacing and for the empty borders around the NaN
        // label and buttons.
        int vGap = 5;
        int hGap = 6;
        // General layout is grid layout,
        setLayout(new MGridLayout(0, 1, hGap, vGap, 131072));

        // A new holder is made before any builder runs, because the static builders write into it
        // and would fail on null.
        fSaveVarsUI = new SaveVariablesToScriptUIElements();        
        MJPanel SaveVariablesPanel = null; 
        // Listeners are attached only after createSaveVariablesPanel returns, since the radio
        // buttons exist only once it has run; an exception skips both the listeners and the add.
        try {
            // Create Save Variables panel
            SaveVariablesPanel = createSaveVariablesPanel();
            // add listeners for enabling and disabling (dimmed) multidimensional array settings
            As2DPagesRadioButtonListener listener = new As2DPagesRadioButtonListener();
            RowVectorRadioButtonListener listener2 = new RowVectorRadioButtonListener();
            fSaveVarsUI.fAs2DPagesButton.addActionListener(listener);
            fSaveVarsUI.fRowVectorButton.addActionListener(listener2);
            // add save variables panel
            add(SaveVariablesPanel);
        }
        catch (SettingException ex) {
            // The exception's localized message is inserted into the "prefs.ErrorMessage" pattern;
            // the null parent centres the dialog on the screen.
            JOptionPane.showOptionDialog(null, WorkspaceBrowserResources.getResource("prefs.ErrorMessage", ex.getLocalizedMessage()), 
                    WorkspaceBrowserResources.getResource("prefs.ErrorTitle"), JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, null, null);
        }

        // Create Statistics calculation panel
        MJPanel statPanel = createStatisticsPanel();

        // Create spinner for setting the element limit        
        final Integer value = WorkspacePrefs.getStatCalculationsNumelLimit();
        // The spinner range is 0 to 20,000,000 in steps of 10,000; SpinnerNumberModel throws
        // IllegalArgumentException if the stored limit lies outside that range.
        final Integer min = Integer.valueOf(STAT_NUMEL_MIN);
        final Integer max = Integer.valueOf(STAT_NUMEL_MAX);
        final Integer step = Integer.valueOf(STAT_NUMEL_STEP);
        fMaxElementsSpinnerModel = new SpinnerNumberModel(value, min, max, step);
        // The returned spinner has a read-only text field, so the value changes only through the
        // arrow buttons.
        MJSpinner maxElementsSpinner = createMaxElementsSpinner(fMaxElementsSpinnerModel);
        MJLabel maxElementsLabel = new MJLabel(WorkspaceBrowserResources.getResource("prefs.upperLimitSpinner"));

        // Create spinner panel
        MJPanel spinnerPanel = new MJPanel();
        spinnerPanel.add(maxElementsSpinner);
        spinnerPanel.add(maxElementsLabel);

        // Create label about NaNs
        MJLabel instructionLabel = createNaNLabel(vGap, hGap);

        // Create button group for the NaN radio buttons
        ButtonGroup NaNButtonsGroup = new ButtonGroup();

        // Create whether to use or ignore NaNs radio buttons
        MJRadioButton useNaNsButton = createUseNaNsButton(vGap, hGap, NaNButtonsGroup);
        // Both buttons take their initial state from the same preference, one negated, so exactly
        // one starts selected.
        MJRadioButton ignoreNaNsButton = createIgnoreNaNsButton(vGap, hGap, NaNButtonsGroup);

        // Add components to panel
        statPanel.add(spinnerPanel);
        statPanel.add(instructionLabel);
        statPanel.add(useNaNsButton);
        statPanel.add(ignoreNaNsButton);
        add(statPanel);
        // Kept for saveOptions, which runs later when preferences are committed.
        fUseNaNsButton = useNaNsButton;

        // Add the slider panel for the array size display limit.
        MJPanel arraySizeLimitPanel = createArraySizeLimitPanel();
        // The settings must be read first, because both the slider and the check box take their
        // initial values from fArraySizeLimitSettings.
        try {
            // Read and store the 'ArraySizeLimit' setting.
            readArraySizeLimitSettings();
            // Create the slider.
            fArraySizeLimitSlider = createArraySizeLimitSlider(); 
            // Create the check box.
            fCheckBox = createArraySizeLimitCheckbox();
            // Add the checkbox and slider to the panel.
            arraySizeLimitPanel.add(fCheckBox);
            arraySizeLimitPanel.add(fArraySizeLimitSlider);
            add(arraySizeLimitPanel);
        } catch (SettingException ex) {
            JOptionPane.showOptionDialog(null, WorkspaceBrowserResources.getResource("prefs.ErrorMessage", ex.getLocalizedMessage()), 
                    WorkspaceBrowserResources.getResource("prefs.ErrorTitle"), JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, null, null);
        }
    }
    /**
     * Create the panel for containing the slider for the array display limit.
     * @return The newly created panel.
     */
    private static MJPanel createArraySizeLimitPanel()
    {
        // Single-column grid, so the check box sits above the slider.
        MJPanel arraySizeLimitPanel = new MJPanel(new MGridLayout(0, 1, 3, 0,
                196608, new Float(0.0), null));

        Border border = BorderFactory
        .createTitledBorder(WorkspaceBrowserResources.getResource("prefs.ArraySizeLimitLabel"));
        arraySizeLimitPanel.setBorder(border);
        arraySizeLimitPanel.setName("ArraySizeLimitPanel");
        return arraySizeLimitPanel;
    }
    /**
     * Create the check box for enabling the array size limit feature.
     * @return The check box.
     * @throws SettingException
     */
    private MJCheckBox createArraySizeLimitCheckbox() throws SettingException
    {
        // Initial selection comes from the "ArraySizeLimitEnabled" setting.
        MJCheckBox ArraySizeLimitEnableCheckbox = new MJCheckBox( WorkspaceBrowserResources
                .getResource("prefs.enableArraySizeLimitTitle"), fArraySizeLimitSettings.enabled.get());
        // Reads the static fCheckBox and fArraySizeLimitSlider fields, so it acts on whichever
        // controls the latest constructor stored.
        ArraySizeLimitEnableCheckbox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                fArraySizeLimitSlider.setEnabled(fCheckBox.isSelected());
            }
        });
        // Repeats the state already given to the constructor; because the state does not change,
        // no item event fires here.
        ArraySizeLimitEnableCheckbox.setSelected(fArraySizeLimitSettings.enabled.get());
        ArraySizeLimitEnableCheckbox.setName("fArraySizeLimitEnabledCheckBox");
        return ArraySizeLimitEnableCheckbox;
    }

    /**
     * Create the slider for the array size limit percentage.
     * @return The slider.
     */
    private MJSlider createArraySizeLimitSlider() throws SettingException
    {
        // The range is 1 to 100, and setValue clamps values outside it: for example, a stored
        // percentage of 0 shows as 1, and 1 is what a later commit saves.
        MJSlider slider = new MJSlider();
        slider.setMinimum(1);
        slider.setMaximum(100);
        slider.setValue(fArraySizeLimitSettings.percentage.get().intValue());

        // setLabelTable needs a Dictionary keyed by slider position; only these three positions
        // get text.
        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        labelTable.put(1, new JLabel("1%"));
        labelTable.put(49, new JLabel("50%"));
        labelTable.put(100, new JLabel("100%"));
        slider.setLabelTable( labelTable );
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        return slider;
    }

    /**
     * Read and store the 'ArraySizeLimitEnabled' and 'ArraySizeLimit' settings.
     * @throws SettingException
     */
    private void readArraySizeLimitSettings() throws SettingException
    {
        // Built from the MvmContext root plus matlab/desktop/workspace, the parent of the
        // save-variables path.
        SettingPath settingPath =
            new SettingPath(MvmContext.get());
        SettingPath fileEditorSettingPathChild =
            new SettingPath(settingPath , new String[]{ "matlab","desktop","workspace"});
        // A fresh holder is assigned before either Setting is built, so a failure on the second
        // leaves percentage null, which the commit step checks for.
        fArraySizeLimitSettings = new ArraySizeLimitUIElements();
        fArraySizeLimitSettings.enabled = new Setting<Boolean>(fileEditorSettingPathChild, Boolean.class, "ArraySizeLimitEnabled");
        fArraySizeLimitSettings.percentage = new Setting<UnsignedByte>(fileEditorSettingPathChild, UnsignedByte.class, "ArraySizeLimit");
    }

    /**
     * Save the 'ArraySizeLimitEnabled' and 'ArraySizeLimit' settings.
     * @throws SettingException
     */
    private void commitArraySizeLimitPreferences() throws SettingException
    {
        // Nothing to save if the settings or controls could not be created.
        if (fArraySizeLimitSettings == null || fArraySizeLimitSettings.percentage == null
                || fCheckBox == null || fArraySizeLimitSlider == null) {
            return;
        }
        // The check box state and slider value are written as they stand; the slider's 1 to 100
        // range fits in an UnsignedByte.
        fArraySizeLimitSettings.enabled.set(fCheckBox.isSelected());
        fArraySizeLimitSettings.percentage.set(new UnsignedByte(fArraySizeLimitSlider.getValue()));
    }

    /**
     * Creates a spinner with appropriate name and character highlighting
     */
    private static MJSpinner createMaxElementsSpinner(SpinnerModel model)
    {
        MJSpinner maxElementsSpinner = new MJSpinner(model);
        maxElementsSpinner.setName("SessionSizeSpinner");
        // Add commas to long numbers and get rid of the border
        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(maxElementsSpinner);
        // The colours match a plain window, so the borderless field looks like a label rather than
        // an input box.
        JFormattedTextField textField = editor.getTextField();
        textField.setBackground(SystemColor.window);
        textField.setForeground(SystemColor.windowText);
        textField.setBorder(null);
        maxElementsSpinner.setEditor(editor);
        // Typing is disabled after the editor is installed, so values stay on the 10,000 step grid
        // set by the model.
        editor.getTextField().setEditable(false);
        return maxElementsSpinner;
    }

    private static MJRadioButton createIgnoreNaNsButton(int vGap, int hGap, ButtonGroup NaNButtonsGroup)
    {
        // Starts selected when NaNs are not used, the opposite of the "use NaNs" button.
        MJRadioButton ignoreNaNsButton = new MJRadioButton(WorkspaceBrowserResources.getResource("prefs.ignoreNaNsRadio"), !WorkspacePrefs.getUseNaNsForStatCalculations());
        ignoreNaNsButton.setName("DontUseNaNsButton");
        // The left inset is four times hGap (24 pixels with hGap 6), indenting the button under
        // the NaN label.
        ignoreNaNsButton.setBorder(BorderFactory.createEmptyBorder(vGap, hGap * 4, vGap, hGap));
        NaNButtonsGroup.add(ignoreNaNsButton);
        return ignoreNaNsButton;
    }

    private static MJRadioButton createUseNaNsButton(int vGap, int hGap, ButtonGroup NaNButtonsGroup)
    {
        MJRadioButton useNaNsButton = new MJRadioButton(WorkspaceBrowserResources.getResource("prefs.useNaNsForCalcRadio"), WorkspacePrefs.getUseNaNsForStatCalculations());
        useNaNsButton.setName("UseNaNsButton");
        useNaNsButton.setBorder(BorderFactory.createEmptyBorder(vGap, hGap * 4, vGap, hGap));
        NaNButtonsGroup.add(useNaNsButton);
        return useNaNsButton;
    }

    private static MJLabel createNaNLabel(int vGap, int hGap)
    {
        MJLabel instructionLabel = new MJLabel(WorkspaceBrowserResources.getResource("prefs.NaNLabel"));
        instructionLabel.setBorder(BorderFactory.createEmptyBorder(vGap, hGap, vGap, hGap));
        return instructionLabel;
    }

    /**
     * Lower bound for the statistics element limit spinner.
     */
    private static final int STAT_NUMEL_MIN = 0;
    /**
     * Upper bound for the spinner; the constructor's SpinnerNumberModel rejects a stored value
     * above this.
     */
    private static final int STAT_NUMEL_MAX = 20000000;
    /**
     * Each arrow click changes the limit by this amount.
     */
    private static final int STAT_NUMEL_STEP = 10000;

    private static MJPanel createStatisticsPanel()
    {
        // One column, so the spinner row, the label and the two radio buttons stack vertically in
        // the order added.
        MJPanel statPanel = new MJPanel(new MGridLayout(0, 1, 3, 0,
                196608, new Float(0.0), null));
        Border border = BorderFactory.createTitledBorder(WorkspaceBrowserResources
                .getResource("prefs.StatLabel"));
        statPanel.setBorder(border);
        statPanel.setName("WorkspaceStatisticalCalculations");
        return statPanel;
    }

    private static MJPanel createSaveVariablesPanel() throws SettingException
    {
        // Sub-panels stack in the order added: thresholds, then multidimensional format, then file
        // formatting. All three builders require fSaveVarsUI to be set already.
        MJPanel SaveVarsPanel = new MJPanel(new MGridLayout(0, 1, 3, 10,
                131072));
        Border border = BorderFactory
        .createTitledBorder(WorkspaceBrowserResources.getResource("prefs.SaveVariablesLabel"));
        SaveVarsPanel.setBorder(border);
        SaveVarsPanel.setName("WorkspaceSaveVariables");

        // Create the max thresholds panel
        MJPanel arrayThresholdPanel = createMaximumThresholdPanel();
        // Create the Multidimensional array formatting panel
        MJPanel multiDimensionalArrayPanel = createMultiDimensionalArrayPanel();
        // Create the file formatting panel
        MJPanel fileFormattingPanel = createFileFormattingPanel();

        SaveVarsPanel.add(arrayThresholdPanel);
        SaveVarsPanel.add(multiDimensionalArrayPanel);
        SaveVarsPanel.add(fileFormattingPanel);
        return SaveVarsPanel;
    }

    private static MJPanel createMaximumThresholdPanel() throws SettingException
    {
        // The stored doubles are cut to int for display, for example 2.7 becomes "2"; a cast of a
        // value beyond the int range saturates at Integer.MAX_VALUE.
        double MaximumArraySizeThreshold = getMaximumArraySizeSetting().get();
        int verticalFieldMargin = 0;
        verticalFieldMargin = (int) MaximumArraySizeThreshold;
        double MaximumNestingLevelThreshold = getMaximumNestingLevelSetting().get();
        verticalFieldMargin = 0;
        verticalFieldMargin = (int) MaximumNestingLevelThreshold; 

        // Two columns, so each label sits beside its field on one row.
        MJPanel maxThresholdPanel = new 
        MJPanel(new MGridLayout(0, 2, 10, 3, 131072, Integer.valueOf(0), null));
        MJTextField maxArraySizeField =
            createTextField("MaximumArraySizeFieldTextField", 20, Integer.toString((int) MaximumArraySizeThreshold));
        MJLabel maxArraySizeLabel = new MJLabel(WorkspaceBrowserResources.getResource("prefs.MaximumArraySizeLabel"));
        maxArraySizeField.setAlignmentX(Component.RIGHT_ALIGNMENT);
        maxThresholdPanel.add(maxArraySizeLabel);
        maxThresholdPanel.add(maxArraySizeField);

        verticalFieldMargin = 0;
        verticalFieldMargin = (int) MaximumNestingLevelThreshold; 
        MJTextField maxNestingLevelField = 
            createTextField("MaximumNestingLevelFieldTextField", 20, Integer.toString(verticalFieldMargin));
        MJLabel maxNestingLevelLabel = new MJLabel(WorkspaceBrowserResources.getResource("prefs.MaximumNestingLevelLabel"));
        maxNestingLevelField.setAlignmentX(Component.RIGHT_ALIGNMENT);
        maxThresholdPanel.add(maxNestingLevelLabel);
        maxThresholdPanel.add(maxNestingLevelField);

        // Wraps the information message and the label-field grid in a titled border.
        MJPanel ArrayThresholdPanel = new MJPanel(new MGridLayout(3, 1, 4, 6, 131072, 
                Integer.valueOf(0), null));
        Border border = BorderFactory.createTitledBorder(WorkspaceBrowserResources.getResource("prefs.ArrayThresholdValuesLabel"));
        ArrayThresholdPanel.setBorder(border);

        String someInformation = WorkspaceBrowserResources.getResource("prefs.Info");
        MJMultilineLabel infoMessage =  new MJMultilineLabel(someInformation,true);
        ArrayThresholdPanel.add(infoMessage);
        ArrayThresholdPanel.add(maxThresholdPanel);
        // Save the fields
        fSaveVarsUI.fMaximumArraySizeField = maxArraySizeField;
        fSaveVarsUI.fMaximumNestedLevelField = maxNestingLevelField;

        return ArrayThresholdPanel;
    }

    /**
     * Create the Multidimensional array formatting panel and associated radio buttons
     *
     * @return multidimensionalArrayPanel A MJpanel containing panel for formatting the display
     * of Multidimensional arrays
     * @throws SettingException
     */
    public static MJPanel createMultiDimensionalArrayPanel() throws SettingException
    {
        int verticalFieldMargin = 0;
        int horizontalFieldMargin = 0;

        // The stored format decides both which radio button starts selected and whether the
        // dimension fields start enabled.
        boolean MultiDimArrayPagesValue = getMultiDimArrayFormat2DPagesSetting().get();
        MultiDimArrayDim ArrayDimensions = getMultiDimArrayDimensions().get();
        // Dimension values are cut to int for display, like the thresholds.
        int HighDimension = ArrayDimensions.getHigh().intValue();
        int LowDimension = ArrayDimensions.getLow().intValue();

        // create a button group for the radio buttons
        ButtonGroup multiDimensionalArrayButtonsGroup = new ButtonGroup();
        // create the radio buttons
        MJRadioButton rowVectorButton = createRowVectorRadioButton(5, 6, multiDimensionalArrayButtonsGroup);
        MJRadioButton as2DPagesButton = create2DPagesRadioButton(5, 6, multiDimensionalArrayButtonsGroup);
        // Both buttons are set explicitly, because the radio-button factories create them
        // unselected.
        rowVectorButton.setSelected(!MultiDimArrayPagesValue);
        as2DPagesButton.setSelected(MultiDimArrayPagesValue);          

        // Panel for possible choices in Multidimensional panel
        MJPanel multidimensionalArrayChoicesPanel = new MJPanel(new MGridLayout(0, 3, 4, 3,
                196608, Integer.valueOf(0), null));
        verticalFieldMargin = 0;
        verticalFieldMargin = LowDimension; 
        MJTextField lowDimField = 
            createTextField("MultiDimArrayLowFieldTextField", 5, Integer.toString(verticalFieldMargin));
        verticalFieldMargin = HighDimension; 
        MJTextField highDimField = 
            createTextField("MultiDimArrayHighFieldTextField", 5, Integer.toString(verticalFieldMargin));
        MJLabel multiDimensionalArrayLabel = new MJLabel(WorkspaceBrowserResources.getResource("prefs.MultiDimensionalArrayEditLabel"));
        lowDimField.setAlignmentX(Component.RIGHT_ALIGNMENT);
        highDimField.setAlignmentX(Component.RIGHT_ALIGNMENT);
        // Matches the listeners, which toggle this same enabled state when the selection changes.
        lowDimField.setEnabled(MultiDimArrayPagesValue); // enable only if 2D pages is selected
        highDimField.setEnabled(MultiDimArrayPagesValue); // enable only if 2D pages is selected
        // add edit label to choices panel along with edit fields
        multidimensionalArrayChoicesPanel.add(multiDimensionalArrayLabel);
        multidimensionalArrayChoicesPanel.add(lowDimField);
        multidimensionalArrayChoicesPanel.add(highDimField);

        // panel for groupings within Multidimensional array
        MJPanel multiDimensionalArrayPanel = new MJPanel(new MGridLayout(3, 1, 4, 6, 131072, 
                Integer.valueOf(0), null));
        Border border = BorderFactory.createTitledBorder(WorkspaceBrowserResources.getResource("prefs.MultiDimensionalArrayFormattingLabel"));
        multiDimensionalArrayPanel.setBorder(border);

        multiDimensionalArrayPanel.add(rowVectorButton);
        multiDimensionalArrayPanel.add(as2DPagesButton);
        multiDimensionalArrayPanel.add(multidimensionalArrayChoicesPanel);

        // Save the buttons and fields
        fSaveVarsUI.fRowVectorButton = rowVectorButton;
        fSaveVarsUI.fAs2DPagesButton = as2DPagesButton;
        fSaveVarsUI.fArrayDimLowField = lowDimField;
        fSaveVarsUI.fArrayDimHighField = highDimField;
        return multiDimensionalArrayPanel;
    }


    public static MJPanel createFileFormattingPanel() throws SettingException 
    {
        // The characters-per-line value is shown cut to an int, like the other numeric settings.
        double MaximumCharactersPerLineValue = getMaximumCharsPerLineSettingSetting().get();
        int verticalFieldMargin = 0;
        verticalFieldMargin = (int) MaximumCharactersPerLineValue; 

        MJPanel maxCharPanel = new 
        MJPanel(new MGridLayout(0, 2, 4, 3, 131072, Integer.valueOf(0), null));
        MJTextField maxCharField =
            createTextField("FileFormatFieldTextField", 20, Integer.toString(verticalFieldMargin));
        MJLabel maxCharLabel = new MJLabel(WorkspaceBrowserResources.getResource("prefs.MaximumCharactersLabel"));
        maxCharPanel.add(maxCharLabel);
        maxCharPanel.add(maxCharField);

        MJPanel fileFormatPanel = new MJPanel(new MGridLayout(1, 1, 4, 6, 131072, 
                Integer.valueOf(0), null));
        Border border = BorderFactory.createTitledBorder(WorkspaceBrowserResources.getResource("prefs.FileFormattingLabel"));
        fileFormatPanel.setBorder(border);
        // The title border frames the single label-field row.
        fileFormatPanel.add(maxCharPanel);

        // Save fields
        fSaveVarsUI.fMaxCharPerLineField = maxCharField;
        return fileFormatPanel;
    }

    /**
     * The column count sets the preferred width, and the text is the initial value shown to the
     * user.
     */
    private static MJTextField createTextField(String textFieldName, int numberOfCharacters, String text){
        MJTextField maxArraySizeField =  new MJTextField();
        maxArraySizeField.setName(textFieldName);
        maxArraySizeField.setColumns(numberOfCharacters);
        maxArraySizeField.setText(text);
        return maxArraySizeField;
    }

    /**
     * Create the Row Vector radio button
     * @param vGap
     * @param hGap
     * @param saveVarsButtons 
     *
     * @return rowVectorButton The radio button
     */
    private static MJRadioButton createRowVectorRadioButton(int vGap, int hGap, 
            ButtonGroup saveVarsButtons)
    {
        // No border or initial selection is set here; the caller adds the selection from the
        // stored setting.
        MJRadioButton rowVectorButton = new MJRadioButton(WorkspaceBrowserResources.getResource("prefs.asRowVector"));
        rowVectorButton.setName("UseRowVectorButton");
        saveVarsButtons.add(rowVectorButton);
        return rowVectorButton;
    }

    private static MJRadioButton create2DPagesRadioButton(int vGap, int hGap, 
            ButtonGroup saveVarsButtons)
    {
        // Like the row-vector button, this starts unselected until the caller sets it.
        MJRadioButton  as2DPagesButton = new MJRadioButton(WorkspaceBrowserResources.getResource("prefs.as2DPagesRadio"));
        as2DPagesButton.setName("Use2DButton");
        saveVarsButtons.add(as2DPagesButton);
        return as2DPagesButton;
    }

    //Create label about the threshold fields
    private static MJLabel createMaxSizeThresholdLabel(int vGap, int hGap)
    {
        MJLabel infoLabel = new MJLabel(WorkspaceBrowserResources.getResource("prefs.MessageForThresholdValues"));
        infoLabel.setBorder(BorderFactory.createEmptyBorder(vGap, hGap, vGap, hGap));
        return infoLabel;
    }

    /**
     * Does nothing when changesToCommit is false or no panel exists. Writes happen in order:
     * statistics, save-variables, then array size limit. Save-variables errors are shown in
     * dialogs, while a SettingException from the array size limit step reaches the caller.
     */
    public static void commitPrefsChanges(boolean changesToCommit) throws Exception
    {
        if (changesToCommit && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
            sPrefsPanel.commitSaveVariablesToScriptPreferences();
            sPrefsPanel.commitArraySizeLimitPreferences();
        }
    }

    private void saveOptions() {
        // Both values go through WorkspacePrefs rather than the Setting objects used by the other
        // sections.
        WorkspacePrefs.setUseNaNsForStatCalculations(fUseNaNsButton.isSelected());
        WorkspacePrefs.setStatCalculationsNumelLimit(fMaxElementsSpinnerModel.getNumber().intValue());
    }

    /**
     * Commit the preferences for saving variables to a script.
     */
    private void commitSaveVariablesToScriptPreferences()
    {
        // The field is assigned last, so it is null if the save-variables section was not built.
        if (fSaveVarsUI == null || fSaveVarsUI.fMaxCharPerLineField == null) {
            return;
        }
        // All field texts and the radio state are read up front, before any parsing.
        String maxArraySizeThreshold = fSaveVarsUI.fMaximumArraySizeField.getText();
        double maximumArraySizeThresholdValue = 0.0;
        String maxNestingLevelThreshold = fSaveVarsUI.fMaximumNestedLevelField.getText();
        double maximumNestingLevelThresholdValue = 0.0;
        boolean rowVectorChecked = fSaveVarsUI.fRowVectorButton.isSelected();
        boolean as2DPagesChecked = fSaveVarsUI.fAs2DPagesButton.isSelected();
        assert(rowVectorChecked != as2DPagesChecked); // only one should be checked
        String arrayDimensionFirstField = fSaveVarsUI.fArrayDimLowField.getText();
        double arrayDimensionFirstValue = 0.0;
        String arrayDimensionEndField = fSaveVarsUI.fArrayDimHighField.getText();
        double arrayDimensionEndValue = 0.0;
        String maxCharactersField = fSaveVarsUI.fMaxCharPerLineField.getText();
        double maxCharactersValue = 0.0;

        // All five values are parsed before any setting is written, so text such as "abc" in any
        // field raises NumberFormatException and nothing is saved. A SettingException part way
        // through leaves the earlier writes in place.
        try {
            // get values for parameters
            maximumArraySizeThresholdValue = Double.parseDouble(maxArraySizeThreshold);
            maximumNestingLevelThresholdValue = Double.parseDouble(maxNestingLevelThreshold);
            arrayDimensionFirstValue = Double.parseDouble(arrayDimensionFirstField);
            arrayDimensionEndValue = Double.parseDouble(arrayDimensionEndField);
            maxCharactersValue = Double.parseDouble(maxCharactersField);

            // Save values permanently
            getMaximumArraySizeSetting().set(maximumArraySizeThresholdValue);
            getMaximumNestingLevelSetting().set(maximumNestingLevelThresholdValue);
            // Only the 2D pages flag is saved, because in the single button group it is the
            // opposite of the row-vector state.
            getMultiDimArrayFormat2DPagesSetting().set(as2DPagesChecked);            
            getMultiDimArrayDimensions().set(new MultiDimArrayDim(arrayDimensionFirstValue, arrayDimensionEndValue));
            getMaximumCharsPerLineSettingSetting().set(maxCharactersValue);            
        } catch (SettingException ex) {
            JOptionPane.showOptionDialog(null, WorkspaceBrowserResources.getResource("prefs.ErrorMessage", ex.getLocalizedMessage()), 
                    WorkspaceBrowserResources.getResource("prefs.ErrorTitle"), JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, null, null);
        } catch (NumberFormatException ex) {
            JOptionPane.showOptionDialog(null, WorkspaceBrowserResources.getResource("prefs.SaveVarsInvalidDataTypeForPref"), 
                    WorkspaceBrowserResources.getResource("prefs.ErrorTitle"), JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, null, null);

        }
    }

    /**
     * Each call builds a new panel and replaces the stored one, so commitPrefsChanges reads from
     * the panel made last.
     */
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null){
            sPrefsPanel = null;
        }
        sPrefsPanel = new WorkspaceBrowserPrefsPanel();
        // The component name is the localized panel title.
        sPrefsPanel.setName(WorkspaceBrowserResources.getResource("prefs.panelTitle"));
        return sPrefsPanel;
    }

    public static String[] getHelpInfo(){
        // Returns the help map file name for the MATLAB environment docs together with the topic
        // id for this panel.
        return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_workspace_prefs"};
    }

}
