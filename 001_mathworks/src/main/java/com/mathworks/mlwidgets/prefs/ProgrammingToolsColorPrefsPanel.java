/*
 * Builds a preferences page for the Code Analyzer and variable-highlighting colors, with a live
 * syntax preview of a fixed code sample beneath the option groups. Each color picker and check box
 * gets a listener that pushes its current value into the preview pane's editor kit under a
 * preference key. Edits therefore show in the sample at once but do not change any stored
 * preference. Only commitChanges reads the pickers and check boxes back, by index, and writes them
 * through ColorPrefs and VariableHighlightPrefs, so cancelChanges has nothing to undo. Restore
 * Defaults resets the widgets through those same listeners, so the preview follows the reset.
 */
package com.mathworks.mlwidgets.prefs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;
import com.mathworks.widgets.text.mcode.codepad.CodepadOptions;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightPrefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.ArrayUtils;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsAdapter;

/**
 * JPanel composed of a panel for colors and options used in Code Analyzer and 
 * Variable Highlighting, and another panel for a full Sample pane.  
 */
public class ProgrammingToolsColorPrefsPanel
                                    extends MJPanel
                                    implements PrefsEditorPanelV1
{
    /**
     * Public names assigned through setName to the panel, the preview pane and the Restore
     * Defaults button.
     */
    public static final String PANEL_NAME                  = "CodeToolsColorPreferencesPanel";
    public static final String PREVIEW_PANE_NAME           = "PreviewPane";
    public static final String RESTORE_DEFAULTS_BUTTON_NAME = "RestoreDefaultsButton";
    
    private static final ResourceBundle BUNDLE = 
        ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    /**
     * Shared by every PreviewListener, so it must exist before any listener can fire; the
     * constructor creates it before the option panels.
     */
    private final SyntaxPreviewPane fPreviewPane;

    // MLint check boxes and pickers
    private final SyntaxHighlightingColorPanel fCodeAnalyzerOptions;
    /**
     * Assigned as a side effect of createCodeAnalyzerOptions rather than directly in the
     * constructor; read by commitChanges and by Restore Defaults.
     */
    private MJCheckBox fAutoFix;
    
    // Variable Highlighting check boxes and pickers
    private final SyntaxHighlightingColorPanel fVariableHighlighting;
    /**
     * Both fields are assigned inside createVariableHighlightOptions. fAutoHighlight pairs with
     * picker index 0 of fVariableHighlighting and fNestedVarHighlight with index 1.
     */
    private MJCheckBox fAutoHighlight;
    private MJCheckBox fNestedVarHighlight;

    private JTextComponent fVariableExplain;

    /**
     * Resets each picker and check box to its default value. Picker indexes follow the order in
     * which items were added. In fCodeAnalyzerOptions, 0 is the warning color and 1 the auto-fix
     * background. In fVariableHighlighting, 0 is the highlight color and 1 the nonlocal-variable
     * text color. Nothing is written to preferences here; the values are stored only if the dialog
     * later commits.
     */
    private class RestoreDefaultsActionListener implements ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent e) {

            fCodeAnalyzerOptions.setColor(0, ColorPrefs.MatlabColor.WARNING.getDefaultColor());
            fCodeAnalyzerOptions.setColor(1, ColorPrefs.MatlabColor.MLINT_AUTOFIX_BACKGROUND.getDefaultColor());
            restoreCheckBox(fAutoFix, ColorPrefs.getDefaultMLintAutoFixBackgroundEnabled());

            fVariableHighlighting.setColor(0, VariableHighlightPrefs.DEFAULT_VAR_HIGHLIGHT_COLOR);
            restoreCheckBox(fAutoHighlight, true);

            fVariableHighlighting.setColor(1, VariableHighlightPrefs.NONLOCAL_VAR_TEXT_COLOR_DEFAULT);
            restoreCheckBox(fNestedVarHighlight, true);
        }

        private void restoreCheckBox(final JCheckBox checkBox, final boolean defaultValue) {
            // XOR is true only when the current state differs from the default. For example,
            // selected true with default false gives true, so the box is clicked once; equal
            // states give false and nothing happens.
            if (checkBox.isSelected() ^ defaultValue) {
                // doClick, unlike setSelected, fires the action and item listeners. The
                // CheckBoxActionListener therefore updates the preview, and the item listener from
                // the color panel updates the picker's enabled state.
                checkBox.doClick();
            }
        }
    }

    /**
     * Base for listeners that mirror one widget into the preview. prefKey names the setting in the
     * preview pane's editor kit, and subclasses supply only how to read the value from the event
     * source.
     */
    private abstract class PreviewListener implements ActionListener {
        private final String prefKey;

        protected PreviewListener(String prefKey) {
            this.prefKey = prefKey;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The value goes to the preview pane only; repaint then refreshes this panel.
            fPreviewPane.setValue(fPreviewPane.getEditorKit(), prefKey, getValue(e.getSource()));
            repaint();
        }

        protected abstract Object getValue(Object source);
    }

    private class ColorPickerActionListener extends PreviewListener {
        private ColorPickerActionListener(String prefKey) {
            super(prefKey);
        }

        @Override
        protected Object getValue(Object source) {
            // Expects the event source to be a DropdownButton and passes its value unchanged to
            // the preview.
            return ((DropdownButton) source).getValue();
        }
    }

    private class CheckBoxActionListener extends PreviewListener {
        private CheckBoxActionListener(String prefKey) {
            super(prefKey);
        }

        @Override
        protected Object getValue(Object source) {
            // Yields a Boolean from the button's selection state, for boolean settings such as
            // ColorsUseMLintAutoFixBackground.
            return ((AbstractButton) source).isSelected();
        }
    }
    
    /**
     * @param size dimension for this panel
     */
    public ProgrammingToolsColorPrefsPanel(Dimension size)
    {
        super();
        setName(PANEL_NAME);
        setSize(size);

        // The preview pane is created first because the option panels' listeners write into it,
        // and layoutPanel needs all three components. The two create calls also fill fAutoFix,
        // fAutoHighlight and fNestedVarHighlight.
        fPreviewPane = createPreviewPane();

        fCodeAnalyzerOptions = createCodeAnalyzerOptions();
        fVariableHighlighting = createVariableHighlightOptions();

        layoutPanel();
    }

    private static SyntaxPreviewPane createPreviewPane() {
        final SyntaxPreviewPane previewPane =
            new SyntaxPreviewPane(PREVIEW_PANE_NAME, BUNDLE.getString("gpcp.acc.MSample"));
        final String sampleText =
            "function testfunction(input)\n" + // 1
            "persistent multfactor;\n" + // 2
            "multfactor = multfactor + 1;\n" + // 3
            "\n" + // 4
            "%% section title\n" +  //  5
            "a_var = nestedfunction(multfactor)\n" + // 6
            "unused_var = a_var;\n" + // 7
            "\tfunction out = nestedfunction(factor)\n" + // 8
            "\t\tout = input * factor;\n" + // 9
            "\tend\n" + // 10
            "end"; // 11

        previewPane.setText(sampleText);

        // The caret offset is one character into the first a_var of the sample, which is the one
        // on the line that calls nestedfunction, so the caret sits inside the word rather than
        // before it.
        final int aVarPosition = sampleText.indexOf("a_var") + 1;
        previewPane.setCaretPosition(aVarPosition);
        previewPane.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                // setCaretPosition fires caretUpdate again, but the dot then equals aVarPosition,
                // so the check stops the recursion after one reset.
                if (e.getDot() != aVarPosition) {
                    previewPane.setCaretPosition(aVarPosition);
                }
            }
        });

        final STPPrefsManager settings = STPPrefsManager.getInstance();
        final EditorKit previewPaneKit = previewPane.getEditorKit();
        // Registers the highlight-lines coloring for the preview's editor kit class. Only the
        // third Coloring argument is given, the codepad highlighting color; the first two are
        // null.
        SettingsAdapter.setColoring(
                settings,
                previewPaneKit.getClass(),
                "highlight-lines",
                new Coloring(null, null, CodepadOptions.getHighlightingColor()));
        previewPane.setBoldLines(new int[] { 4 });
        // Divider lines are drawn only when the codepad option is on; when it is off, drawDividers
        // passes an empty array rather than null.
        drawDividers(previewPane, CodepadOptions.isCodeDividersOn());

        // Seeds the preview with the current preference values before any option widget exists.
        // Later changes arrive through the PreviewListener subclasses.
        previewPane.setValue(previewPaneKit,
                             ColorPrefs.MatlabColor.WARNING.getKey(),
                             ColorPrefs.MatlabColor.WARNING.getPreferredColor());
        previewPane.setValue(previewPaneKit,
                             ColorPrefs.MatlabColor.MLINT_AUTOFIX_BACKGROUND.getKey(),
                             ColorPrefs.MatlabColor.MLINT_AUTOFIX_BACKGROUND.getPreferredColor());
        previewPane.setValue(previewPaneKit,
                             "ColorsUseMLintAutoFixBackground",
                             ColorPrefs.isMLintAutoFixBackgroundEnabled());
        previewPane.setValue(previewPaneKit,
                             "Editor.VariableHighlighting.Color",
                             VariableHighlightPrefs.getPreferredHighlightColor());
        previewPane.setValue(previewPaneKit,
                             "Editor.VariableHighlighting.Automatic",
                             VariableHighlightPrefs.isAutoHighlighting());
        previewPane.setValue(previewPaneKit,
                             "Editor.NonlocalVariableHighlighting.TextColor",
                             VariableHighlightPrefs.getPreferredNonlocalVariableTextColor());
        previewPane.setValue(previewPaneKit,
                             "Editor.NonlocalVariableHighlighting",
                             VariableHighlightPrefs.isNonlocalVariableHighlightingEnabled());
        return previewPane;
    }

    private static void drawDividers(SyntaxTextPane previewPane, boolean enable) {
        previewPane.setDrawAboveLines(enable ? new int[] {1, 4, 10} : ArrayUtils.EMPTY_INT_ARRAY);
	}

    /**
     * Adds the warning row first and the auto-fix row second. commitChanges and Restore Defaults
     * rely on these being indexes 0 and 1, so reordering the calls changes which color is stored
     * under which key.
     */
    private SyntaxHighlightingColorPanel createCodeAnalyzerOptions()
    {
        final SyntaxHighlightingColorPanel panel =
            new SyntaxHighlightingColorPanel(BUNDLE.getString("colors.codetools.codeAnalyzerTitle"));

        addLabelItem(panel, BUNDLE.getString("colors.codetools.warning"),
                     ColorPrefs.MatlabColor.WARNING.getKey(),
                     ColorPrefs.MatlabColor.WARNING.getPreferredColor());

        fAutoFix = addCheckBoxItem(panel, BUNDLE.getString("colors.codetools.mlintAutoFixBackground"),
                                   "ColorsMLintAutoFixBackground",
                                   ColorPrefs.getColorPref("ColorsMLintAutoFixBackground"),
                                   "ColorsUseMLintAutoFixBackground",
                                   ColorPrefs.isMLintAutoFixBackgroundEnabled());

        return panel;
    }

    private MJCheckBox addCheckBoxItem(final SyntaxHighlightingColorPanel panel,
                                       final String label,
                                       final String prefKey,
                                       final Color pickerValue,
                                       final String checkBoxPrefKey,
                                       final boolean checkBoxValue) {
        // Convenience overload that always links the picker's enabled state to the check box.
        return addCheckBoxItem(panel, label, prefKey, pickerValue, checkBoxPrefKey, checkBoxValue, true);
    }
    
    private MJCheckBox addCheckBoxItem(final SyntaxHighlightingColorPanel panel,
                                       final String label,
                                       final String prefKey,
                                       final Color pickerValue,
                                       final String checkBoxPrefKey,
                                       final boolean checkBoxValue,
                                       final boolean enablePicker) {
        // The picker's listener uses prefKey, while the check box's listener uses the separate
        // checkBoxPrefKey, so one row drives two preview settings.
        final MJCheckBox checkBox =
            (MJCheckBox) panel.addCheckBoxColorItem(label, prefKey, pickerValue,
                                                    new ColorPickerActionListener(prefKey),
                                                    enablePicker)
                              .getComponent();
        // setSelected fires no action event, so the preview is not touched here. If it changes the
        // state, it does fire the item listener the panel installed, which enables or disables the
        // picker.
        checkBox.setSelected(checkBoxValue);
        checkBox.addActionListener(new CheckBoxActionListener(checkBoxPrefKey));
        return checkBox;
    }

    private void addLabelItem(final SyntaxHighlightingColorPanel panel,
                              final String label,
                              final String prefKey,
                              final Color pickerValue) {
        panel.addLabelItem(label,
                           prefKey,
                           pickerValue,
                           new ColorPickerActionListener(prefKey));
    }

    /**
     * Row order sets the indexes: 0 is the variable highlight color and 1 the nonlocal-variable
     * text color.
     */
    private SyntaxHighlightingColorPanel createVariableHighlightOptions()
    {
        final SyntaxHighlightingColorPanel panel =
            new SyntaxHighlightingColorPanel(BUNDLE.getString("colors.codetools.variableHighlightTitle"));

        fAutoHighlight = addCheckBoxItem(panel, BUNDLE.getString("colors.codetools.highlightVariable"),
                                         "Editor.VariableHighlighting.Color",
                                         VariableHighlightPrefs.getPreferredHighlightColor(),
                                         "Editor.VariableHighlighting.Automatic",
                                         VariableHighlightPrefs.isAutoHighlighting());
        
        fNestedVarHighlight = addCheckBoxItem(panel, BUNDLE.getString("colors.codetools.nonlocalVar"),
                                              "Editor.NonlocalVariableHighlighting.TextColor",
                                              VariableHighlightPrefs.getPreferredNonlocalVariableTextColor(),
                                              "Editor.NonlocalVariableHighlighting",
                                              VariableHighlightPrefs.isNonlocalVariableHighlightingEnabled());

        return panel;
    }

    public void layoutPanel()
    {
        final CellConstraints cc = new CellConstraints();

        // One growing column. The option groups go in rows 1 and 2, the sample in row 4, and the
        // button row in row 5.
        setLayout(new FormLayout(
            "f:p:grow",            // columns 
            "p,p,p,p,p"));           // rows

        add(fCodeAnalyzerOptions,     cc.xy(1, 1));
        add(fVariableHighlighting, cc.xy(1, 2));

        final MJPanel bottomComboPnl = new MJPanel(new BorderLayout());
        bottomComboPnl.add(fPreviewPane, BorderLayout.CENTER);
        bottomComboPnl.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("gpcp.sample")));
        bottomComboPnl.add(fPreviewPane.getDisplayComponent());

        add(bottomComboPnl, cc.xy(1, 4));
        add(createRestoreDefaultsPanel(), cc.xy(1, 5));
    }

    private Component createRestoreDefaultsPanel() {
        final MJButton restoreDefaultsButton = 
            new MJButton(BUNDLE.getString("colors.codetools.restoreDefaults"));
        restoreDefaultsButton.setName(RESTORE_DEFAULTS_BUTTON_NAME);
        restoreDefaultsButton.addActionListener(new RestoreDefaultsActionListener());
        final MJPanel pnl = new MJPanel(new BorderLayout());
        // Glue fills the centre, so the button sits at the right edge.
        pnl.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
        pnl.add(restoreDefaultsButton, BorderLayout.EAST);
        return pnl;
    }
        
    //--------------------- Implementation of PrefsEditorPanelV1 interface

    public void commitChanges(PrefsNode root)
    {
        // Each setColorPref call reads a picker's key and color by index, matching the add order
        // in the create methods. No checks are made first, since validateChanges always accepts.
        ColorPrefs.setColorPref(fCodeAnalyzerOptions.getPrefsKey(0), 
                                fCodeAnalyzerOptions.getColor(0));
        // Color listeners are notified after the warning color and again after the auto-fix
        // settings. The variable-highlighting values are written without a notify call here.
        ColorPrefs.notifyColorListeners("Colors_M_");

        ColorPrefs.setMLintAutoFixBackgroundEnabled(fAutoFix.isSelected());
        ColorPrefs.setColorPref(fCodeAnalyzerOptions.getPrefsKey(1), 
                                fCodeAnalyzerOptions.getColor(1));
        ColorPrefs.notifyColorListeners("ColorsMLintAutoFixBackground");
        
        ColorPrefs.setColorPref(fVariableHighlighting.getPrefsKey(0),
                                fVariableHighlighting.getColor(0));
        VariableHighlightPrefs.setAutoHighlighting(fAutoHighlight.isSelected());
        ColorPrefs.setColorPref(fVariableHighlighting.getPrefsKey(1),
                                fVariableHighlighting.getColor(1));
        VariableHighlightPrefs.setNonlocalVariableHighlightingEnabled(fNestedVarHighlight.isSelected());
    }

    public boolean validateChanges(PrefsNode root)
    {
        // always valid
        return true;
    }

    /**
     * Nothing needs undoing, because the listeners changed only the preview pane and never the
     * stored preferences.
     */
    public void cancelChanges(PrefsNode root)
    {
        // do nothing
    }
    
    public boolean canDetectPendingEdits(PrefsNode root)
    {
        return false;
    }
    
    public boolean hasPendingEdits(PrefsNode root)
    {
        // canDetectPendingEdits returns false, so the assert message expects no call here; with
        // assertions disabled, the method returns true.
        assert (false) : "should not be called because canDetectPendingEdits is false";
        
        return true;
    }

    public JComponent getComponent(PrefsNode root)
    {
        // The panel itself is the editor component, built once in the constructor; the node
        // argument is not used.
        return this;
    }

    public PrefsHelp getHelp() {
        // A new PrefsHelp is built on each call, and doHelp goes through it.
        return new PrefsHelp(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_colors_tools_prefs");
    }

    public void doHelp() {
        final PrefsHelp help = getHelp();
        MLHelpServices.displayTopic(help.getHelpMapPath(), help.getHelpTopicKey());
    }
    
    public void dispose() {
        // Releases the preview pane through its cleanup method.
        fPreviewPane.cleanup();
    }
}
