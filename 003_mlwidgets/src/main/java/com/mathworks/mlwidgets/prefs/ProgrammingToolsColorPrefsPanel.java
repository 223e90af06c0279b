/*
 * Builds a preferences panel with three groups of color and checkbox options and a sample code
 * preview below them. Each control's listeners push its new value straight into the preview pane's
 * editor settings, so the sample updates as the user edits. Preferences are written only in
 * commitChanges, which reads the controls back by item index. The constructor must build the
 * preview pane and all three option groups before layoutPanel adds them to the form, and the
 * restore button replays clicks so the preview listeners run as well.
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
import com.mathworks.widgets.color.ColorPicker;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.mcode.codepad.CodepadOptions;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightActions;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightPrefs;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightingLayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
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
 * Implements the Code Tools preferences panel in the "Colors" preference group.
 */
public class ProgrammingToolsColorPrefsPanel extends MJPanel implements PrefsEditorPanelV1
{
    public static final String PANEL_NAME = "CodeToolsColorPreferencesPanel";
    public static final String PREVIEW_PANE_NAME = "PreviewPane";
    public static final String RESTORE_DEFAULTS_BUTTON_NAME = "RestoreDefaultsButton";

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    /**
     * Shared by every listener in this class; all preview updates made while editing go through
     * this pane's editor kit values.
     */
    private final SyntaxPreviewPane fPreviewPane;
    /**
     * Color indexes on these panels follow the order in which items are added to each panel;
     * restore and commit rely on that order.
     */
    private final SyntaxHighlightingColorPanel fCodeAnalyzerOptions;
    private final SyntaxHighlightingColorPanel fVariableHighlighting;
    private final SyntaxHighlightingColorPanel fCellOptions;


    /**
     * Not final because the create methods called from the constructor assign these checkboxes as
     * a side effect.
     */
    private MJCheckBox fAutoFix;
    private MJCheckBox fAutoHighlight;
    private MJCheckBox fNestedVarHighlight;
    private MJCheckBox fShowDividers;
    private MJCheckBox fCellHighlight;
    private JTextComponent fVariableExplain;

    public ProgrammingToolsColorPrefsPanel(final Dimension size)
    {
        this.setName(PANEL_NAME);
        this.setSize(size);

        // The option listeners read fPreviewPane when events fire, so it is assigned before any of
        // those controls exist.
        fPreviewPane = createPreviewPane();

        fCodeAnalyzerOptions = createCodeAnalyzerOptions();
        fVariableHighlighting = createVariableHighlightOptions();
        fCellOptions = createCellOptions();

        // Runs last because it adds the three option panels and the preview pane, which must
        // already exist.
        layoutPanel();
    }


    private static SyntaxPreviewPane createPreviewPane()
    {
        final SyntaxPreviewPane pane = new SyntaxPreviewPane(PREVIEW_PANE_NAME, BUNDLE.getString("gpcp.acc.MSample"));

        // The sample has eleven lines. The fixed line indexes passed to setBoldLines,
        // setHighlightedLines and setDrawAboveLines refer to lines of this text, so changing the
        // sample means changing those indexes too.
        final String sample =
            "function testfunction(input)\n" +
                "persistent multfactor;\n" +
                "multfactor = multfactor + 1;\n" +
                "\n" +
                "%% section title\n" +
                "a_var = nestedfunction(multfactor)\n" +
                "unused_var = a_var;\n" +
                "\tfunction out = nestedfunction(factor)\n" +
                "\t\tout = input * factor;\n" +
                "\tend\n" +
                "end";

        pane.setText(sample);

        // Set non-local cursor line
        final int varPosition = sample.indexOf("a_var") + 1;
        pane.setCaretPosition(varPosition);
        pane.addCaretListener(new CaretListener()
        {
            @Override
            public void caretUpdate(final CaretEvent e)
            {
                // setCaretPosition fires caretUpdate again with the dot already at varPosition,
                // and this check stops that second event from looping. Any other caret move, such
                // as a click, is pushed back.
                if (e.getDot() != varPosition)
                {
                    pane.setCaretPosition(varPosition);
                }
            }
        });


        final STPPrefsManager instance = STPPrefsManager.getInstance();
        final EditorKit editorKit = pane.getEditorKit();
        final Class<? extends EditorKit> aClass = editorKit.getClass();
        // A NetBeans Coloring takes a font, a foreground and a background color; only the
        // background is set, to the saved section highlight color.
        final Coloring hilitingcolor = new Coloring(null, null, CodepadOptions.getHighlightingColor());
        // The coloring is stored in the prefs manager keyed by the editor kit class, not by this
        // pane. The cell color picker listener later updates it the same way.
        SettingsAdapter.setColoring(instance, aClass, "highlight-lines", hilitingcolor);
        // Set Cell properties
        highlightCell(pane, CodepadOptions.isCodepadHighlightingOn());
        // Only bold styling is applied here; the section highlight and divider state are set by
        // the two helper calls around it from the saved options.
        pane.setBoldLines(new int[] {4});
        drawDividers(pane, CodepadOptions.isCodeDividersOn());

        // Seeds the preview with the saved values under the same keys that the option listeners
        // write, so each later listener call overrides one of these entries.
        pane.setValue(editorKit, ColorPrefs.MatlabColor.WARNING.getKey(), ColorPrefs.MatlabColor.WARNING.getPreferredColor());
        pane.setValue(editorKit, ColorPrefs.MatlabColor.MLINT_AUTOFIX_BACKGROUND.getKey(), ColorPrefs.MatlabColor.MLINT_AUTOFIX_BACKGROUND.getPreferredColor());
        pane.setValue(editorKit, "ColorsUseMLintAutoFixBackground", ColorPrefs.isMLintAutoFixBackgroundEnabled());
        pane.setValue(editorKit, "Editor.VariableHighlighting.Color", VariableHighlightPrefs.getPreferredHighlightColor());
        pane.setValue(editorKit, "Editor.VariableHighlighting.Automatic", VariableHighlightPrefs.isAutoHighlighting());

        pane.setValue(editorKit, "Editor.NonlocalVariableHighlighting.TextColor", VariableHighlightPrefs.getPreferredNonlocalVariableTextColor());
        pane.setValue(editorKit, "Editor.NonlocalVariableHighlighting", VariableHighlightPrefs.isNonlocalVariableHighlightingEnabled());
        ((VariableHighlightingLayer) ((MWEditorUI) pane.getEditorUI()).getLayer("Variable Highlighting Layer")).setAlwaysHighlight(true);
        return pane;
    }

    private static void drawDividers(final SyntaxTextPane pane, final boolean dividersOn)
    {
        // An empty array clears every divider; when on, dividers are drawn above the three fixed
        // sample lines.
        pane.setDrawAboveLines(dividersOn ? new int[] {1, 4, 10} : ArrayUtils.EMPTY_INT_ARRAY);
    }

    private static void highlightCell(final SyntaxTextPane pane, final boolean b)
    {
        // Passing the empty array removes the section highlight; when on, the six consecutive
        // sample lines from index 4 through 9 are highlighted.
        pane.setHighlightedLines(b ? new int[] {4, 5, 6, 7, 8, 9} : ArrayUtils.EMPTY_INT_ARRAY);
    }

    private SyntaxHighlightingColorPanel createCodeAnalyzerOptions()
    {
        final SyntaxHighlightingColorPanel colorPanel = new SyntaxHighlightingColorPanel(BUNDLE.getString("colors.codetools.codeAnalyzerTitle"));
        // The warning label is color index 0 of this panel and the auto-fix checkbox item is index
        // 1, which are the indexes used by restore and commit.
        addLabelItem(colorPanel, BUNDLE.getString("colors.codetools.warning"), ColorPrefs.MatlabColor.WARNING.getKey(), ColorPrefs.MatlabColor.WARNING.getPreferredColor());
        fAutoFix = addCheckBoxItem(colorPanel, BUNDLE.getString("colors.codetools.mlintAutoFixBackground"),
                                   "ColorsMLintAutoFixBackground", ColorPrefs.getColorPref("ColorsMLintAutoFixBackground"),
                                   "ColorsUseMLintAutoFixBackground", ColorPrefs.isMLintAutoFixBackgroundEnabled());
        return colorPanel;
    }

    private MJCheckBox addCheckBoxItem(final SyntaxHighlightingColorPanel colorPanel,
                                       final String text,
                                       final String colorPrefKey,
                                       final Color color,
                                       final String checkBoxPrefKey,
                                       final boolean isChecked)
    {
        // Delegates with isEnabled set to true; only the automatic variable highlighting item
        // passes false.
        return addCheckBoxItem(colorPanel, text, colorPrefKey, color, checkBoxPrefKey, isChecked, true);
    }

    private MJCheckBox addCheckBoxItem(final SyntaxHighlightingColorPanel colorPanel,
                                       final String text,
                                       final String colorPrefKey,
                                       final Color color,
                                       final String checkBoxPrefKey,
                                       final boolean isChecked,
                                       final boolean isEnabled)
    {
        // The color picker listener writes the picked color under colorPrefKey, and the checkbox
        // listener writes the checked state under the separate checkBoxPrefKey. Calling
        // setSelected fires no ActionEvent, so setting the initial state does not update the
        // preview.
        final MJCheckBox newCheckBox = colorPanel.addCheckBoxColorItem(text, colorPrefKey, color, new ColorPickerActionListener(colorPrefKey), isEnabled).getComponent();
        newCheckBox.setSelected(isChecked);
        newCheckBox.addActionListener(new CheckBoxActionListener(checkBoxPrefKey));
        return newCheckBox;
    }

    private void addLabelItem(final SyntaxHighlightingColorPanel colorPanel, final String text, final String colorPrefKey, final Color color)
    {
        colorPanel.addLabelItem(text, colorPrefKey, color, new ColorPickerActionListener(colorPrefKey));
    }

    private SyntaxHighlightingColorPanel createVariableHighlightOptions()
    {
        final SyntaxHighlightingColorPanel panel = new SyntaxHighlightingColorPanel(BUNDLE.getString("colors.codetools.variableHighlightTitle"));
        // Color index 0 of this panel. It passes false for isEnabled, unlike the nonlocal item
        // below, which uses the overload that passes true.
        fAutoHighlight = addCheckBoxItem(panel, BUNDLE.getString("colors.codetools.highlightVariable"),
                                         "Editor.VariableHighlighting.Color", VariableHighlightPrefs.getPreferredHighlightColor(),
                                         "Editor.VariableHighlighting.Automatic", VariableHighlightPrefs.isAutoHighlighting(),
                                         false);
        // Runs alongside the preview listener added by addCheckBoxItem, keeping the explanation
        // text in step with the checkbox.
        fAutoHighlight.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                setVariableHighlightLabel();
            }
        });
        // Color index 1 of this panel, for the text color of nonlocal variables.
        fNestedVarHighlight = addCheckBoxItem(panel, BUNDLE.getString("colors.codetools.nonlocalVar"),
                                              "Editor.NonlocalVariableHighlighting.TextColor", VariableHighlightPrefs.getPreferredNonlocalVariableTextColor(),
                                              "Editor.NonlocalVariableHighlighting", VariableHighlightPrefs.isNonlocalVariableHighlightingEnabled());

        // The label starts as a single space and is then filled from the current checkbox state.
        fVariableExplain = panel.addLabel(" ");
        setVariableHighlightLabel();

        return panel;
    }

    private void setVariableHighlightLabel()
    {
        // Shows the formatted explanation only when automatic highlighting is off and a highlight
        // keystroke exists. For example, unchecked with a non-empty keystroke gives the message
        // with the keystroke as argument 0, while checked gives a single space.
        fVariableExplain.setText(fAutoHighlight.isSelected() ||
                                 VariableHighlightActions.getHighlightKeystroke().isEmpty() ? " " :
            MessageFormat.format(BUNDLE.getString("colors.codetools.variableExplanation"),
                                 VariableHighlightActions.getHighlightKeystroke()));
    }


    private SyntaxHighlightingColorPanel createCellOptions()
    {
        final SyntaxHighlightingColorPanel panel = new SyntaxHighlightingColorPanel(BUNDLE.getString("colors.codetools.CodepadDisplay"));
        // This color picker does not use ColorPickerActionListener. The section highlight color is
        // a Coloring stored in the prefs manager rather than a pane value, so the listener
        // rebuilds it the same way createPreviewPane does.
        fCellHighlight = panel.addCheckBoxColorItem(BUNDLE.getString("colors.codetools.CodepadShowHighlighting"), "Editorhighlight-lines", CodepadOptions.getHighlightingColor(), new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                final Color value = (Color) ((ColorPicker) e.getSource()).getValue();
                final STPPrefsManager prefsManagerInstance = STPPrefsManager.getInstance();
                final EditorKit editorKit = fPreviewPane.getEditorKit();
                final Class<? extends EditorKit> aClass = editorKit.getClass();
                final Coloring coloring = new Coloring(null, null, value);
                SettingsAdapter.setColoring(prefsManagerInstance, aClass, "highlight-lines", coloring);
            }
        }).getComponent();

        // Set before the listeners are attached; setSelected fires no ActionEvent in any case.
        fCellHighlight.setSelected(CodepadOptions.isCodepadHighlightingOn());
        // Two listeners run on each click: one writes the boolean to the preview under the codepad
        // key, and the other redraws the highlighted lines.
        fCellHighlight.addActionListener(new CheckBoxActionListener("EditorCodepadHighVisible"));
        fCellHighlight.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                highlightCell(fPreviewPane, fCellHighlight.isSelected());
            }
        });

        // A plain checkbox with no color, so this panel has just one color, at index 0.
        fShowDividers = panel.addCheckBox(BUNDLE.getString("colors.codetools.CodepadShowCellDividers"), "EditorCodeBlockDividers");
        fShowDividers.addActionListener(new CheckBoxActionListener("EditorCodeBlockDividers"));
        fShowDividers.setSelected(CodepadOptions.isCodeDividersOn());
        fShowDividers.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                drawDividers(fPreviewPane, fShowDividers.isSelected());
            }
        });

        return panel;
    }


    public void layoutPanel()
    {
        final CellConstraints cellConstraints = new CellConstraints();
        // One column that fills and grows, and five rows at preferred height: three option groups,
        // the preview and the restore button row.
        setLayout(new FormLayout("f:p:grow", "p,p,p,p,p"));

        add(fCodeAnalyzerOptions, cellConstraints.xy(1, 1));
        add(fVariableHighlighting, cellConstraints.xy(1, 2));
        add(fCellOptions, cellConstraints.xy(1, 3));

        final MJPanel previewContainer = new MJPanel(new BorderLayout());
        previewContainer.add(fPreviewPane, BorderLayout.CENTER);
        previewContainer.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("gpcp.sample")));
        previewContainer.add(fPreviewPane.getDisplayComponent());
        add(previewContainer, cellConstraints.xy(1, 4));

        add(createRestoreDefaultsPanel(), cellConstraints.xy(1, 5));
    }

    private Component createRestoreDefaultsPanel()
    {
        final MJButton restoreDefaults = new MJButton(BUNDLE.getString("colors.codetools.restoreDefaults"));
        restoreDefaults.setName(RESTORE_DEFAULTS_BUTTON_NAME);
        restoreDefaults.addActionListener(new RestoreDefaultsActionListener());
        final MJPanel restoreDefaultsPanel = new MJPanel(new BorderLayout());
        // The glue takes the center and the button sits east, which right-aligns the button.
        restoreDefaultsPanel.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
        restoreDefaultsPanel.add(restoreDefaults, BorderLayout.EAST);
        return restoreDefaultsPanel;
    }


    /**
     * Called when the Restore Defaults button is pressed.  Restores the default
     * values of the controls in this panel.
     */
    private class RestoreDefaultsActionListener implements ActionListener
    {

        public void actionPerformed(final ActionEvent e)
        {
            fCodeAnalyzerOptions.setColor(0, ColorPrefs.MatlabColor.WARNING.getDefaultColor());
            fCodeAnalyzerOptions.setColor(1, ColorPrefs.MatlabColor.MLINT_AUTOFIX_BACKGROUND.getDefaultColor());
            restoreCheckBox(fAutoFix, ColorPrefs.getDefaultMLintAutoFixBackgroundEnabled());

            fVariableHighlighting.setColor(0, VariableHighlightPrefs.DEFAULT_VAR_HIGHLIGHT_COLOR);
            restoreCheckBox(fAutoHighlight, true);

            fVariableHighlighting.setColor(1, VariableHighlightPrefs.NONLOCAL_VAR_TEXT_COLOR_DEFAULT);
            restoreCheckBox(fNestedVarHighlight, true);

            fCellOptions.setColor(0, CodepadOptions.getDefaultHighlightingColor());
            restoreCheckBox(fCellHighlight, true);
            restoreCheckBox(fShowDividers, true);

        }

        private void restoreCheckBox(final JCheckBox checkBox, final boolean isSelected)
        {
            // The XOR is true only when the current and default states differ. For example, an
            // unchecked box whose default is true gets a doClick, which fires its action listeners
            // so the preview and the explanation label update as if the user clicked; a box
            // already at its default is left alone.
            if (checkBox.isSelected() ^ isSelected)
            {
                checkBox.doClick();
            }
        }
    }

    public void commitChanges(final PrefsNode node)
    {
        // Colors are read by the same index order used when items were added, and are stored under
        // each item's own prefs key.
        ColorPrefs.setColorPref(fCodeAnalyzerOptions.getPrefsKey(0), fCodeAnalyzerOptions.getColor(0));
        // Listeners are notified after the warning color is stored, so they read the new value.
        ColorPrefs.notifyColorListeners("Colors_M_");

        ColorPrefs.setMLintAutoFixBackgroundEnabled(fAutoFix.isSelected());
        ColorPrefs.setColorPref(fCodeAnalyzerOptions.getPrefsKey(1), fCodeAnalyzerOptions.getColor(1));
        // Notified after both the enable flag and the color are stored.
        ColorPrefs.notifyColorListeners("ColorsMLintAutoFixBackground");

        ColorPrefs.setColorPref(fVariableHighlighting.getPrefsKey(0), fVariableHighlighting.getColor(0));
        VariableHighlightPrefs.setAutoHighlighting(fAutoHighlight.isSelected());
        ColorPrefs.setColorPref(fVariableHighlighting.getPrefsKey(1), fVariableHighlighting.getColor(1));
        VariableHighlightPrefs.setNonlocalVariableHighlightingEnabled(fNestedVarHighlight.isSelected());

        // The section highlight state, color and divider flag are saved together through
        // CodepadOptions rather than ColorPrefs.
        CodepadOptions.setCodepadDisplayOptions(fCellHighlight.isSelected(), fCellOptions.getColor(0), fShowDividers.isSelected());
    }

    public boolean validateChanges(final PrefsNode node)
    {
        // Nothing in this panel can be invalid, so every commit is accepted.
        return true;
    }

    /**
     * Nothing is reverted here; preferences are only written in commitChanges.
     */
    public void cancelChanges(final PrefsNode node)
    {
    }

    /**
     * Returning false tells the framework not to ask this panel about pending edits.
     */
    public boolean canDetectPendingEdits(final PrefsNode node)
    {
        return false;
    }

    public boolean hasPendingEdits(final PrefsNode node)
    {
        // With assertions disabled this returns true.
        assert false : "should not be called because canDetectPendingEdits is false";
        return true;
    }

    public JComponent getComponent(final PrefsNode node)
    {
        return this;
    }

    public PrefsHelp getHelp()
    {
        // Builds the help location from the environment help map and this panel's topic key.
        return new PrefsHelp(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_colors_tools_prefs");
    }

    public void doHelp()
    {
        final PrefsHelp help = getHelp();
        // Shows the same topic that getHelp describes.
        MLHelpServices.displayTopic(help.getHelpMapPath(), help.getHelpTopicKey());
    }

    public void dispose()
    {
        // Only the preview pane is cleaned up; the option panels need no teardown here.
        fPreviewPane.cleanup();
    }

    /**
     * A template listener: each subclass pulls a value from the event source, and this base class
     * writes it into the preview under the fixed preference key.
     */
    private abstract class PreviewListener implements ActionListener
    {
        private final String iPrefKey;

        protected PreviewListener(final String aPrefKey)
        {
            iPrefKey = aPrefKey;
        }

        public void actionPerformed(final ActionEvent e)
        {
            fPreviewPane.setValue(fPreviewPane.getEditorKit(), iPrefKey, getValue(e.getSource()));
            // This resolves to the enclosing panel's repaint, since ActionListener has no repaint
            // method, so the whole panel is redrawn after the preview value changes.
            repaint();
        }

        protected abstract Object getValue(final Object eventSource);
    }

    private class ColorPickerActionListener extends PreviewListener
    {
        private ColorPickerActionListener(final String aPrefKey)
        {
            super(aPrefKey);
        }

        @Override
        protected Object getValue(final Object eventSource)
        {
            // The event source must be a DropdownButton; the color item controls are assumed to be
            // of that type.
            return ((DropdownButton) eventSource).getValue();
        }
    }

    private class CheckBoxActionListener extends PreviewListener
    {
        private CheckBoxActionListener(final String aPrefKey)
        {
            super(aPrefKey);
        }

        protected Object getValue(final Object eventSource)
        {
            // The boolean is autoboxed to Boolean before being stored in the preview.
            return ((AbstractButton) eventSource).isSelected();
        }
    }
}
