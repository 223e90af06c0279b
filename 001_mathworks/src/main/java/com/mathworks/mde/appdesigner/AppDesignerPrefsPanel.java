/*
 * Builds a Swing preferences panel for App Designer whose controls mirror settings stored under
 * paths rooted at the current MvmContext. The controls are grouped into canvas, editor, component
 * browser, recent files, automatic file changes and window title sections. createPrefsPanel
 * constructs a new panel, which first builds the static setting paths, then lays out the sections
 * and finally loads each control from its stored setting. The newest panel is kept in a static
 * field so that commitPrefsChanges(true) can later write back each control whose value differs
 * from the stored one; with false nothing is written. Setting and resource-key failures are
 * rethrown as unchecked RuntimeExceptions.
 */
package com.mathworks.mde.appdesigner;

import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.color.ColorPicker;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * 
 * This class provides the implementation for the AppDesigner preferences panel.
 * 
 */

public class AppDesignerPrefsPanel extends MJPanel{
    /**
     * Most recently created panel; commitPrefsChanges saves from it, so creating another panel
     * redirects later commits to the new one.
     */
    private static AppDesignerPrefsPanel sAppDesignerPanel = null;
    private static SettingPath sStartupSettingPath = null;
    /**
     * Static setting paths, one per settings group, shared by all instances and filled by
     * createAppDesignerSettingPaths before any control reads them; the key names used with each
     * path are fixed in initializeOptions and saveOptions.
     */
    private static SettingPath sDesignViewSettingPath = null;
    private static SettingPath sCodeViewSettingPath = null;
    private static SettingPath sComponentBrowserSettingPath = null;
    private static SettingPath sHistorySettingPath = null;
    private static SettingPath sAppDesignerSettingPath = null;
    private static SettingPath sColorsSettingPath = null;
    private static SettingPath sWindowSettingPath = null;
    /**
     * Bundle for every label and for the numeric spinner bounds, read through lookup; its name is
     * derived from this class's package at class load.
     */
    private static final ResourceBundle sAppDesignerRes = ResourceBundle.getBundle(AppDesignerPrefsPanel.class.getPackage().getName() + ".resources.RES_AppDesigner");
    private static ResourceBundle sPrefsRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    /**
     * Controls built by the create*Panel methods; initializeOptions loads them and saveOptions
     * reads them back, so each must exist before either of those runs.
     */
    private MJCheckBox fShowGridCheckbox = null;
    private MJCheckBox fSnapToGridCheckbox = null;
    private MJSpinner fGridIntervalSpinner = null;
    private MJCheckBox fShowAlignmentHintsCheckbox = null;
    private MJCheckBox fShowResizingHintsCheckbox = null;
    private MJCheckBox fShowAlertsCheckbox = null;
    private ColorPicker fReadonlyBackgroundColorPicker = null;
    private MJButton    fResetReadonlyBackgroundButton = null;
    private MJCheckBox fIncludeLabelsCheckbox = null;
    private MJSpinner fNumberEntriesSpinner = null;
    private MJCheckBox fAutoSaveCheckbox = null;
    private MJCheckBox fWindowShowTitleFileExtensionCheckbox = null;
    private MJCheckBox fWindowShowTitleFilePathCheckbox = null;

    /**
     * Preferences bundle used to name the Fonts and Colors areas that the two hyperlinks open.
     */
    private final static ResourceBundle PREFS_BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    /**
     * Private, so panels come only from createPrefsPanel, which records the instance for
     * commitPrefsChanges.
     */
    private AppDesignerPrefsPanel(){
        super();
        setName("AppDesignerPrefsPanel");
        // Paths must exist before createEditorPanel runs, because it reads and listens to the
        // UseSystemColor setting while building its controls.
        createAppDesignerSettingPaths();
        setLayout(new MGridLayout(0,1,4,6,131072));
        add(createCanvasPanel());
        add(createEditorPanel());
        add(createComponentBrowserPanel());
        add(createMRUPanel());
        add(createAutoFileChangesPanel());
        add(createWindowTitlePanel());
        // Runs last because it sets values on controls that the panel builders above create.
        initializeOptions();
    }

    /**
     * Builds a 2x2 grid; GridLayout fills row by row in add order, so row one holds the show-grid
     * row and alignment hints, row two snap-to-grid and resizing hints.
     */
    private JComponent createCanvasPanel(){
        JComponent canvasPanel = new MJPanel(new GridLayout(2, 2));
        final TitledBorder border = BorderFactory.createTitledBorder(lookup("canvas.title"));
        canvasPanel.setBorder(border);
        fShowGridCheckbox = new MJCheckBox(lookup("canvas.show_grid"), false);
        fShowGridCheckbox.setName("ShowGridCheckbox");
        // Toggling show grid re-evaluates which dependent grid controls are enabled.
        fShowGridCheckbox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent event)
            {
                processShowGridStateChanged();
            }
        });
        fSnapToGridCheckbox = new MJCheckBox(lookup("canvas.snap_to_grid"), true);
        fSnapToGridCheckbox.setName("SnapToGridCheckbox");
        // Spinner default, bounds and step come from the bundle as text; a non-numeric entry makes
        // Integer.valueOf throw NumberFormatException while the panel is being built.
        int defaultItvl = Integer.valueOf(lookup("canvas.interval.default")).intValue();
        int minItvl = Integer.valueOf(lookup("canvas.interval.min")).intValue();
        int maxItvl = Integer.valueOf(lookup("canvas.interval.max")).intValue();
        int stepItvl = Integer.valueOf(lookup("canvas.interval.step")).intValue();
        // Maximum size is pinned to the preferred size so the BoxLayout row does not stretch the
        // spinner; preferred width is the text width of a formatted sample string in the editor's
        // font plus 20 pixels.
        fGridIntervalSpinner = new MJSpinner(new SpinnerNumberModel(defaultItvl, minItvl, maxItvl, stepItvl)){
            public Dimension getMaximumSize(){
                return getPreferredSize();
            }
            public Dimension getPreferredSize(){
                Dimension d = super.getPreferredSize();
                JComponent editor = getEditor();
                String str = String.format("%d$,", 100);
                d.width = editor.getFontMetrics(editor.getFont()).stringWidth(str) + 20;
                return d;
            }
        };
        fGridIntervalSpinner.setDefaultEditorAccessibleName(lookup("canvas.interval.accessible_name"));
        fGridIntervalSpinner.setName("GridIntervalSpinner");
        MJLabel gridUnits = new MJLabel(lookup("canvas.grid_units"));
        gridUnits.setName("GridUnitsLabel");
        // Row holding checkbox, spinner and units label; capping maximum size at preferred size
        // and ending with horizontal glue keeps the items packed at the leading edge.
        MJPanel check1 = new MJPanel(){
            public Dimension getMaximumSize(){
                return getPreferredSize();
            }
        };
        check1.setLayout(new BoxLayout(check1, BoxLayout.X_AXIS));
        check1.add(fShowGridCheckbox);
        check1.add(Box.createHorizontalStrut(3));
        check1.add(fGridIntervalSpinner);
        check1.add(Box.createHorizontalStrut(5));
        check1.add(gridUnits);
        check1.add(Box.createHorizontalGlue());
        fShowAlignmentHintsCheckbox = new MJCheckBox(lookup("canvas.alignment_hints"), true);
        fShowAlignmentHintsCheckbox.setName("ShowAlignmentHintsCheckbox");
        fShowResizingHintsCheckbox = new MJCheckBox(lookup("canvas.resizing_hints"), false);
        fShowResizingHintsCheckbox.setName("ShowResizingHintsCheckbox");        
        canvasPanel.add(check1);
        canvasPanel.add(fShowAlignmentHintsCheckbox);
        canvasPanel.add(fSnapToGridCheckbox);
        canvasPanel.add(fShowResizingHintsCheckbox);
        return canvasPanel; 
    }

    /**
     * Builds a GridBagLayout section: row 0 has the font-size label with its Fonts link beside the
     * alerts checkbox, row 1 the read-only background row across two columns, row 2 a link to the
     * Colors preferences.
     */
    private JComponent createEditorPanel(){
        final GridBagLayout gbLayout = new GridBagLayout();
        final GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused; GridBagLayout copies the constraints on each add, so
        // later field changes only affect components added afterwards.
        c.fill = GridBagConstraints.HORIZONTAL;
        JComponent editorPanel = new MJPanel(gbLayout);
        editorPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        final TitledBorder border = BorderFactory.createTitledBorder(lookup("editor.title"));
        editorPanel.setBorder(border);
        final MJLabel editorCodeFontSizeLabel = new MJLabel(lookup("editor.code.font.size"));
        editorCodeFontSizeLabel.setName("CodeFontSizeLabel");
        final MJPanel panel = new MJPanel() {
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalStrut(4));
        panel.add(editorCodeFontSizeLabel);
        panel.add(Box.createHorizontalStrut(6));
        final HyperlinkTextLabel fontLabel =
            new HyperlinkTextLabel(lookup("editor.code.font.size.fontPrefMessage"),
								   new HyperlinkTextLabel.HyperlinkHandler() {
                                       // The link name argument is ignored; any click opens the
                                       // Fonts area of the preferences dialog.
                                       public void processHyperlink(final String name) {
                                           MLPrefsDialogServices.showPrefsDialog(PREFS_BUNDLE.getString("area.fonts"));
                                       }
                                   }, false, "FontLink", "Font Preferences Link.");
        panel.add(fontLabel.getComponent());
        fShowAlertsCheckbox = new MJCheckBox(lookup("editor.app_alerts"), true);
        fShowAlertsCheckbox.setName("ShowAlertsCheckbox");
	
        final MJLabel editorReadonlyBackgroundLabel = new MJLabel(lookup("editor.code.readonlybackground"));
        editorReadonlyBackgroundLabel.setName("ReadonlyBackgroundLabel");
		
        fReadonlyBackgroundColorPicker = new ColorPicker(ColorPicker.PickerIcon.NONE);
        fResetReadonlyBackgroundButton = new MJButton(lookup("editor.code.resetreadonlybackground"));
        fResetReadonlyBackgroundButton.setName("RestoreReadonlyBackgroundButton");
        // Resetting changes only the picker; the stored color changes only when saveOptions runs.
        fResetReadonlyBackgroundButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // default read-only background color
                fReadonlyBackgroundColorPicker.setValue(new Color(241,241,241));
            }
        });
				
        final MJPanel readonlyPanel = new MJPanel() {
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
        readonlyPanel.setLayout(new BoxLayout(readonlyPanel, BoxLayout.X_AXIS));
        readonlyPanel.add(Box.createHorizontalStrut(4));
        readonlyPanel.add(editorReadonlyBackgroundLabel);
        readonlyPanel.add(Box.createHorizontalStrut(4));
        readonlyPanel.add(fReadonlyBackgroundColorPicker);
        readonlyPanel.add(Box.createHorizontalStrut(4));
        readonlyPanel.add(fResetReadonlyBackgroundButton);

        // The label, picker and reset button are enabled only while UseSystemColor is false,
        // matching what the listener below does on later changes.
        boolean bEnabled = !getBooleanSetting(sColorsSettingPath, "UseSystemColor");
        editorReadonlyBackgroundLabel.setEnabled( bEnabled );
        fReadonlyBackgroundColorPicker.setEnabled( bEnabled );
        fResetReadonlyBackgroundButton.setEnabled( bEnabled );
        
        // Keeps that enabled state in step when UseSystemColor changes after the panel is built;
        // the update is queued with invokeLater so the Swing components change on the event
        // dispatch thread, and the setting is read again at that time.
        listenToBooleanSetting(sColorsSettingPath, "UseSystemColor", new SettingAdapter() {
            @Override
            public void settingChanged(SettingChangeEvent settingChangeEvent) {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        boolean value = getBooleanSetting(sColorsSettingPath, "UseSystemColor");
                        editorReadonlyBackgroundLabel.setEnabled(!value);
                        fReadonlyBackgroundColorPicker.setEnabled(!value);
                        fResetReadonlyBackgroundButton.setEnabled(!value);
                    }
                });
            }
        });
		
		
        // MessageFormat inserts the area-name text into the link message pattern.
        final HyperlinkTextLabel colorLabel =
            new HyperlinkTextLabel(MessageFormat.format(lookup("editor.code.colorPrefLinkMessage"),
                                                                  lookup("editor.code.colorPrefLinkArea")), 
								   new HyperlinkTextLabel.HyperlinkHandler() {
                                       public void processHyperlink(final String name) {
                                           MLPrefsDialogServices.showPrefsDialog(PREFS_BUNDLE.getString("area.colors"));
                                       }
                                   }, false, "ColorLink", "Color Preferences Link.");
	
        // Equal weightx of 0.5 splits extra width evenly between the two cells of row 0.
        c.gridx = 0; c.gridy = 0; c.weightx = .5;
        editorPanel.add(panel, c);
        c.gridx = 1; c.gridy = 0; c.weightx = .5;
        editorPanel.add(fShowAlertsCheckbox, c);
        // gridwidth 2 also stays in effect for row 2, since the constraints object is reused.
        c.gridx = 0; c.gridy = 1; c.gridwidth = 2;
        editorPanel.add(readonlyPanel, c);
        c.gridx = 0; c.gridy = 2; c.gridwidth = 2;
        editorPanel.add(colorLabel.getComponent(), c);
	
        return editorPanel; 
    }
	
    private JComponent createComponentBrowserPanel(){
        JComponent componentBrowserPanel = new MJPanel(new GridLayout(0, 1));
        final TitledBorder border = BorderFactory.createTitledBorder(lookup("componentbrowser.title"));
        componentBrowserPanel.setBorder(border);
        fIncludeLabelsCheckbox = new MJCheckBox(lookup("componentbrowser.include_labels"), false);
        fIncludeLabelsCheckbox.setName("IncludeLabelsCheckbox");
        componentBrowserPanel.add(fIncludeLabelsCheckbox);
        return componentBrowserPanel;
    }

    /**
     * The compound border adds 2, 3, 4 and 3 pixels of padding inside the titled border.
     */
    private JComponent createMRUPanel(){
        JComponent mruPanel = new MJPanel(new GridLayout(0, 1));
        mruPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(lookup("mru.title")),BorderFactory.createEmptyBorder(2,3,4,3)));
        MJLabel numEntriesLabel = new MJLabel(lookup("mru.number_entries"));
        numEntriesLabel.setName("MruNumberLabel");
        
        // Same pattern as the grid interval spinner: bounds from the bundle, a width fixed from
        // the editor font, and maximum size held at the preferred size.
        int defaultItvl = Integer.valueOf(lookup("mru.interval.default")).intValue();
        int minItvl = Integer.valueOf(lookup("mru.interval.min")).intValue();
        int maxItvl = Integer.valueOf(lookup("mru.interval.max")).intValue();
        int stepItvl = Integer.valueOf(lookup("mru.interval.step")).intValue();
        fNumberEntriesSpinner = new MJSpinner(new SpinnerNumberModel(defaultItvl, minItvl, maxItvl, stepItvl)){
            public Dimension getMaximumSize(){
                return getPreferredSize();
            }
            public Dimension getPreferredSize(){
                Dimension d = super.getPreferredSize();
                JComponent editor = getEditor();
                String str = String.format("%d$,", 100);
                d.width = editor.getFontMetrics(editor.getFont()).stringWidth(str) + 20;
                return d;
            }
        };
        fNumberEntriesSpinner.setDefaultEditorAccessibleName(lookup("mru.interval.accessible_name"));
        fNumberEntriesSpinner.setName("MruNumberSpinner");
        MJPanel panel = new MJPanel(){
            public Dimension getMaximumSize(){
                return getPreferredSize();
            }
        };
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(numEntriesLabel);
        panel.add(Box.createHorizontalStrut(6));
        panel.add(fNumberEntriesSpinner);
        mruPanel.add(panel);
        return mruPanel;
    }

    /**
     * Single-checkbox section for saving the file when the user clicks away.
     */
    private JComponent createAutoFileChangesPanel(){
        JComponent autoFileChangesPanel = new MJPanel(new GridLayout(0, 1));
        final TitledBorder border = BorderFactory.createTitledBorder(lookup("auto.title"));
        autoFileChangesPanel.setBorder(border);
        fAutoSaveCheckbox = new MJCheckBox(lookup("auto.save_file_click_away"), false);
        fAutoSaveCheckbox.setName("AutoSaveCheckbox");
        autoFileChangesPanel.add(fAutoSaveCheckbox);
        return autoFileChangesPanel; 
    }

    /**
     * Two stacked checkboxes controlling whether the window title shows the file extension and the
     * file path.
     */
    private JComponent createWindowTitlePanel(){
        JComponent windowTitlePanel = new MJPanel(new GridLayout(0, 1));
        final TitledBorder border = BorderFactory.createTitledBorder(lookup("window.title"));
        windowTitlePanel.setBorder(border);
        fWindowShowTitleFileExtensionCheckbox = new MJCheckBox(lookup("window.title_file_extension"), false);
        fWindowShowTitleFileExtensionCheckbox.setName("WindowShowTitleFileExtensionCheckbox");
        windowTitlePanel.add(fWindowShowTitleFileExtensionCheckbox);
        fWindowShowTitleFilePathCheckbox = new MJCheckBox(lookup("window.title_file_path"), false);
        fWindowShowTitleFilePathCheckbox.setName("WindowShowTitleFilePathCheckbox");
        windowTitlePanel.add(fWindowShowTitleFilePathCheckbox);
        return windowTitlePanel; 
    }

    /**
     * Applies the show-grid dependency: snap to grid and the interval spinner are enabled only
     * while the grid is shown, alignment hints only while it is not; with the grid on, snap and
     * interval are enabled and alignment hints disabled.
     */
    private void processShowGridStateChanged(){
        boolean enabled = fShowGridCheckbox.isSelected();
        fSnapToGridCheckbox.setEnabled(enabled);
        fGridIntervalSpinner.setEnabled(enabled);
        fShowAlignmentHintsCheckbox.setEnabled((! enabled));
    }

    /**
     * Copies each stored setting into its control, drawing on the design view, code view,
     * component browser, history, app designer and window groups.
     */
    private void initializeOptions(){
        boolean showGrid = getBooleanSetting(sDesignViewSettingPath, "ShowGrid");
        fShowGridCheckbox.setSelected(showGrid);
        boolean snapToGrid = getBooleanSetting(sDesignViewSettingPath, "SnapToGrid");
        fSnapToGridCheckbox.setSelected(snapToGrid);
        int gridInterval = getIntegerSetting(sDesignViewSettingPath, "GridInterval");
        fGridIntervalSpinner.setValue(gridInterval);
        boolean showAlignmentHints = getBooleanSetting(sDesignViewSettingPath, "ShowAlignmentHints");
        fShowAlignmentHintsCheckbox.setSelected(showAlignmentHints);
        boolean showResizingHints = getBooleanSetting(sDesignViewSettingPath, "ShowResizingHints");
        fShowResizingHintsCheckbox.setSelected(showResizingHints);
        boolean showAlerts = getBooleanSetting(sCodeViewSettingPath, "ShowProgrammingTips");
        fShowAlertsCheckbox.setSelected(showAlerts);
        boolean includeLabels = getBooleanSetting(sComponentBrowserSettingPath, "IncludeComponentLabels");
        fIncludeLabelsCheckbox.setSelected(includeLabels);
        int maxEntries = getIntegerSetting(sHistorySettingPath, "MaxFileListSize");
        fNumberEntriesSpinner.setValue(maxEntries);
        boolean autoSave = getBooleanSetting(sAppDesignerSettingPath, "AutoSaveOnClickAway");
        fAutoSaveCheckbox.setSelected(autoSave);
        Color readonlyBGColor = getColorSetting(sCodeViewSettingPath, "ReadonlyBackgroundColor");
        fReadonlyBackgroundColorPicker.setValue(readonlyBGColor);
        boolean showFilePath = getBooleanSetting(sWindowSettingPath, "ShowTitleFilePath");
        fWindowShowTitleFilePathCheckbox.setSelected(showFilePath);
        boolean showFileExtension = getBooleanSetting(sWindowSettingPath, "ShowTitleFileExtension");
        fWindowShowTitleFileExtensionCheckbox.setSelected(showFileExtension);
        // Needed because setSelected fires an item event only on a state change: if ShowGrid is
        // stored false the unselected checkbox stays unselected, the listener never runs, and the
        // dependent controls would keep their initial enabled states.
        processShowGridStateChanged();
    }

    /**
     * Writes back each control whose value differs from its stored setting, reading the stored
     * value fresh before each comparison so unchanged settings are not rewritten.
     */
    private void saveOptions(){
        boolean oldValue = getBooleanSetting(sDesignViewSettingPath, "ShowGrid");
        boolean newValue = fShowGridCheckbox.isSelected();
        if(newValue != oldValue){
            // Because the two values differ, !oldValue equals the checkbox state; the same pattern
            // repeats for every boolean below.
            setBooleanSetting(sDesignViewSettingPath, "ShowGrid", !oldValue);
        }
        oldValue = getBooleanSetting(sDesignViewSettingPath, "SnapToGrid");
        newValue = fSnapToGridCheckbox.isSelected();
        if(newValue != oldValue){
            setBooleanSetting(sDesignViewSettingPath, "SnapToGrid", !oldValue);
        }
        int intOldValue = getIntegerSetting(sDesignViewSettingPath, "GridInterval");
        // The spinner model's current Number is converted to int with intValue before comparison.
        int intNewValue = ((SpinnerNumberModel)fGridIntervalSpinner.getModel()).getNumber().intValue();
        if(intNewValue != intOldValue){
            setIntegerSetting(sDesignViewSettingPath, "GridInterval", intNewValue);
        }
        oldValue = getBooleanSetting(sDesignViewSettingPath, "ShowAlignmentHints");
        newValue = fShowAlignmentHintsCheckbox.isSelected();
        if(newValue != oldValue){
            setBooleanSetting(sDesignViewSettingPath, "ShowAlignmentHints", !oldValue);
        }
        oldValue = getBooleanSetting(sDesignViewSettingPath, "ShowResizingHints");
        newValue = fShowResizingHintsCheckbox.isSelected();
        if(newValue != oldValue){
            setBooleanSetting(sDesignViewSettingPath, "ShowResizingHints", !oldValue);
        }
        oldValue = getBooleanSetting(sCodeViewSettingPath, "ShowProgrammingTips");
        newValue = fShowAlertsCheckbox.isSelected();
        if(newValue != oldValue){
            setBooleanSetting(sCodeViewSettingPath, "ShowProgrammingTips", !oldValue);
        }        
        oldValue = getBooleanSetting(sComponentBrowserSettingPath, "IncludeComponentLabels");
        newValue = fIncludeLabelsCheckbox.isSelected();
        if(newValue != oldValue){
            setBooleanSetting(sComponentBrowserSettingPath, "IncludeComponentLabels", !oldValue);
        }
	
		
        intOldValue = getIntegerSetting(sHistorySettingPath, "MaxFileListSize");
        intNewValue = ((SpinnerNumberModel)fNumberEntriesSpinner.getModel()).getNumber().intValue();
        if(intNewValue != intOldValue){
            setIntegerSetting(sHistorySettingPath, "MaxFileListSize", intNewValue);
        }
        oldValue = getBooleanSetting(sAppDesignerSettingPath, "AutoSaveOnClickAway");
        newValue = fAutoSaveCheckbox.isSelected();
        if(newValue != oldValue){
            setBooleanSetting(sAppDesignerSettingPath, "AutoSaveOnClickAway", !oldValue);
        }        				 
        Color colorOldValue = getColorSetting(sCodeViewSettingPath, "ReadonlyBackgroundColor");
        Color colorNewValue = (Color)fReadonlyBackgroundColorPicker.getValue();
        if (colorNewValue != colorOldValue){
            setColorSetting(sCodeViewSettingPath, "ReadonlyBackgroundColor", colorNewValue);
        }
        oldValue = getBooleanSetting(sWindowSettingPath, "ShowTitleFilePath");
        newValue = fWindowShowTitleFilePathCheckbox.isSelected();
        if(newValue != oldValue){
            setBooleanSetting(sWindowSettingPath, "ShowTitleFilePath", !oldValue);
        } 
        oldValue = getBooleanSetting(sWindowSettingPath, "ShowTitleFileExtension");
        newValue = fWindowShowTitleFileExtensionCheckbox.isSelected();
        if(newValue != oldValue){
            setBooleanSetting(sWindowSettingPath, "ShowTitleFileExtension", !oldValue);
        } 
    }
	
	
    /**
     * Builds the setting paths as children of a root path for the current MvmContext; each group
     * sits below matlab/appdesigner except the colors group at matlab/colors. A SettingException
     * is wrapped in a RuntimeException, so a failure aborts panel construction.
     */
    private static void createAppDesignerSettingPaths(){
        if (sStartupSettingPath == null){
            try {
                SettingPath mvmContextSettingPath = new SettingPath(MvmContext.get());
                sDesignViewSettingPath = new SettingPath(mvmContextSettingPath, new String[] {"matlab", "appdesigner", "designview"});
                sCodeViewSettingPath = new SettingPath(mvmContextSettingPath, new String[] {"matlab", "appdesigner", "codeview"});
                sComponentBrowserSettingPath = new SettingPath(mvmContextSettingPath, new String[] {"matlab", "appdesigner", "compbrowser"});					
                sHistorySettingPath = new SettingPath(mvmContextSettingPath, new String[] {"matlab", "appdesigner", "history"});
                sAppDesignerSettingPath = new SettingPath(mvmContextSettingPath, new String[] {"matlab", "appdesigner"});	
                sColorsSettingPath = new SettingPath(mvmContextSettingPath, new String[] {"matlab", "colors"});	
                sWindowSettingPath = new SettingPath(mvmContextSettingPath, new String[] {"matlab", "appdesigner", "window"});
            } catch (SettingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Each helper below creates a typed Setting for one path and key per call and rethrows
     * SettingException unchecked; this one unboxes the stored Boolean.
     */
    private static boolean getBooleanSetting(SettingPath path, String key) {
        try {
            Setting<Boolean> settingObj = new Setting<Boolean>(path, Boolean.class, key);
            return settingObj.get().booleanValue();
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }
	
    /**
     * Registers the listener on a Setting created just for this call; the panel keeps the listener
     * reachable only through that registration.
     */
    private static void  listenToBooleanSetting(SettingPath path, String key, SettingAdapter listener) {
        try {
            Setting<Boolean> settingObj = new Setting<Boolean>(path, Boolean.class, key); 
            settingObj.addListener(listener);
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the stored Integer for the key and unboxes it to int.
     */
    private static int getIntegerSetting(SettingPath path, String key) {
        try {
            Setting<Integer> settingObj = new Setting<Integer>(path, Integer.class, key);
            return settingObj.get().intValue();
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores the Boolean under the key; used by saveOptions only when the value changed.
     */
    private static void setBooleanSetting(SettingPath path, String key, Boolean value) {
        try {
            Setting<Boolean> settingObj = new Setting<Boolean>(path, Boolean.class, key);
            settingObj.set(value);
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the stored Color object as is, for the picker and for comparison in saveOptions.
     */
    private static Color getColorSetting(SettingPath path, String key) {
        try {
            Setting<Color> settingObj = new Setting<Color>(path, Color.class, key);
            return settingObj.get();
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Stores the picker's Color under the key.
     */
    private static void setColorSetting(SettingPath path, String key, Color value) {
        try {
            Setting<Color> settingObj = new Setting<Color>(path, Color.class, key);
            settingObj.set(value);
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Stores the Integer under the key; saveOptions passes the spinner's int, which is boxed here.
     */
    private static void setIntegerSetting(SettingPath path, String key, Integer value) {
        try {
            Setting<Integer> settingObj = new Setting<Integer>(path, Integer.class, key);
            settingObj.set(value);
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every label and numeric bound passes through here; a missing key becomes a RuntimeException,
     * so a gap in the bundle stops panel construction instead of showing a blank label.
     */
    private static String lookup(String key){
        try{
            return sAppDesignerRes.getString(key);
        }catch (MissingResourceException e){
            throw new RuntimeException(e);
        }
    }

    /** 
     * Creates and returns the main preference panel that is shown under preferences
     * for the AppDesigner.
     *  
     * @return MJPanel the New AppDesigner Preferences Panel
     */
    public static MJPanel createPrefsPanel(){
        if (sAppDesignerPanel != null){
            sAppDesignerPanel = null;
        }
        // Each call builds a fresh panel, reloading all controls from the stored settings, and
        // replaces the static reference so later commits apply to this newest panel.
        sAppDesignerPanel = new AppDesignerPrefsPanel();
        return sAppDesignerPanel;
    }

    /**
     * Called when the preferences are saved or cancelled.
     * On Save, the changes are committed to the preference.
     * On Cancel, nothing is written.
     *
     * @param changesToSave true if changes to be saved, false if changes to be
     * discarded.
     */
    public static void commitPrefsChanges(boolean changesToSave){
        // Does nothing when changes are discarded or no panel has been created yet; discarded
        // edits stay only in the panel's controls and are never written.
        if (changesToSave && sAppDesignerPanel != null){
            sAppDesignerPanel.saveOptions();
        }
    }
}
