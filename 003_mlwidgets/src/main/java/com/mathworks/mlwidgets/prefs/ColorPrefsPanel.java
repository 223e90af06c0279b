package com.mathworks.mlwidgets.prefs;

import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.color.ColorPicker;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.MSyntaxHighlighting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;

/** A preference panel that manages color preferences.
 */
public class ColorPrefsPanel extends MJPanel
{
    private static ColorPrefsPanel sPrefsPanel = null;

    /**
     * Resource bundle for every label, title and sample text in this panel; the static
     * NAME_DESKTOP_* strings below are read from it when the class loads.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    private final EditorSyntaxHighlighting fHighlighting;

    // GUI Components and Models
    private SyntaxHighlightingColorPanel fSynColorsPanel;
    private SyntaxHighlightingColorPanel fColorsPanel;
    private SyntaxHighlightingColorPanel fOtherColorsPanel;
    private MJCheckBox fSystemCheckbox;
    private PreviewPane fPreviewPane;
    private MJCheckBox fMLintAutoFix;

    public static final String NAME_PANEL = "ColorPreferencesPanel";
    public static final String NAME_SYSTEM_COLORS_CHECKBOX = "UseSystemColorsCheckbox";
    public static final String NAME_DESKTOP_TEXT = BUNDLE.getString("gpcp.text");
    public static final String NAME_DESKTOP_BACKGROUND = BUNDLE.getString("gpcp.background");
    public static final String NAME_PREVIEW_PANE = "ColorPreviewPane";
    public static final String NAME_RESTORE_DEFAULTS = "RestoreDefaultsButton";

    /** Creates a new color preference panel.
     */
    private ColorPrefsPanel()
    {
        setName(NAME_PANEL);

        // Desktop Tool Colors (text and background for most desktop tools)

        fColorsPanel = new SyntaxHighlightingColorPanel(null);
        fColorsPanel.addLabelItem(NAME_DESKTOP_TEXT,
                                  "ColorsText",
                                  PrefsAWT.getColorPref("ColorsText", ColorPrefs.DEFAULT_TEXT_COLOR),
                                  new ColorPickerActionListener("ColorsText"));
        fColorsPanel.addLabelItem(NAME_DESKTOP_BACKGROUND,
                                  "ColorsBackground",
                                  PrefsAWT.getColorPref("ColorsBackground", ColorPrefs.DEFAULT_BACKGROUND_COLOR),
                                  new ColorPickerActionListener("ColorsBackground"));

        fSystemCheckbox = new MJCheckBox(BUNDLE.getString("gpcp.use_system_colors"),
                                         Prefs.getBooleanPref("ColorsUseSystem", true));
        fSystemCheckbox.setName(NAME_SYSTEM_COLORS_CHECKBOX);
        fSystemCheckbox.addItemListener(new SystemCheckboxListener());
        // Custom desktop colors can only be edited while system colors are off.
        fColorsPanel.setEnabled(!fSystemCheckbox.isSelected());

        MJPanel systemPanel = new MJPanel(new BorderLayout());
        systemPanel.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("gpcp.desktop_tool_colors")));
        systemPanel.add(fSystemCheckbox, BorderLayout.NORTH);
        systemPanel.add(fColorsPanel, BorderLayout.CENTER);
        
        // M-Code Colors
        
        fSynColorsPanel = new SyntaxHighlightingColorPanel(BUNDLE.getString("gpcp.m_file_syntax_highlighting_title"));
        fHighlighting = new MSyntaxHighlighting();
        // The double cast turns the raw List from getColors into a typed list. The elements are
        // not checked at this point.
        for (SyntaxHighlightingColor color : (List<SyntaxHighlightingColor>) (List) fHighlighting.getColors()) {
            fSynColorsPanel.addLabelItem(color.getDisplayName(), color);
        }

        // Preview section.
        fPreviewPane = new PreviewPane();
        fPreviewPane.setName(NAME_PREVIEW_PANE);
        fPreviewPane.getAccessibleContext().setAccessibleName(BUNDLE.getString("gpcp.acc.MSample"));
        fPreviewPane.registerEditorKit(MLanguage.M_MIME_TYPE, new PreviewKitClass());
        fPreviewPane.setContentType(MLanguage.M_MIME_TYPE);
        // Turn off unwanted features
        fPreviewPane.setHighlightCaretRow(false, false);
        fPreviewPane.enableDelimiterMatchForArrows(false, false);
        fPreviewPane.setEditable(false);
        fPreviewPane.setContextMenuEnabled(false, false);
        // Size 10 is in points; convertPointToJavaFont changes it to the Java font size before the
        // preview uses it.
        Font f = new Font("Monospaced", Font.PLAIN, 10);
        f = FontPrefs.convertPointToJavaFont(f);
        fPreviewPane.setFont(f, false);

        // Syntax highlighting is switched on after the sample text is set.
        fPreviewPane.setText(BUNDLE.getString("gpcp.sample_code"));
        fPreviewPane.setSyntaxHighlightingEnabled(MLanguage.INSTANCE, true);

        // make sure system text and background colors are initialized for the highlighting pane
        fPreviewPane.setTextColor(ColorPrefs.getTextColor(), false);
        fPreviewPane.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);

        MJPanel previewPanel = new MJPanel(new BorderLayout());
        previewPanel.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("gpcp.sample")));
        previewPanel.add(fPreviewPane, BorderLayout.CENTER);
        // Not focusable, so keyboard traversal skips the read-only preview.
        fPreviewPane.setFocusable(false);

        // Other colors
        
        // Last pane: other colors
        fOtherColorsPanel = new SyntaxHighlightingColorPanel(BUNDLE.getString("gpcp.otherColors"));
        fOtherColorsPanel.addLabelItem(BUNDLE.getString("gpcp.hyperlinkcolor"),
                                       "Colors_HTML_HTMLLinks",
                                       ColorPrefs.getHyperlinkColor(),    /* Initial value  */
                                       new ColorPickerActionListener("Colors_HTML_HTMLLinks"));
        // addCheckBoxItem returns the ColorItem; its component is the MJCheckBox that the item
        // creates.
        fMLintAutoFix = fOtherColorsPanel.addCheckBoxItem(BUNDLE.getString("gpcp.mlintAutoFixBackground"),
                                                                       "ColorsMLintAutoFixBackground",
                                                                       ColorPrefs.getColorPref("ColorsMLintAutoFixBackground"),
                                                                       new ColorPickerActionListener("ColorsMLintAutoFixBackground")).getComponent();
        // Setting the checkbox state fires its item listener, which enables or disables the picker
        // to match.
        fMLintAutoFix.setSelected(ColorPrefs.isMLintAutoFixBackgroundEnabled());

        // Add panels to container pane
        setLayout(new MGridLayout(0, 1, 4, 4, 131072));
        add(systemPanel);
        add(fSynColorsPanel);
        add(previewPanel);
        add(fOtherColorsPanel);
        add(createRestoreDefaultsPanel());
    }

    /**
     * Create the Restore Defaults button and panel.  
     */
    private Component createRestoreDefaultsPanel()
    {
        MJButton restoreDefaultsButton = new MJButton(BUNDLE.getString("gpcp.restoredefaultcolors"));
        restoreDefaultsButton.setName(NAME_RESTORE_DEFAULTS);
        restoreDefaultsButton.addActionListener(new RestoreDefaultsActionListener());
        MJPanel buttonPanel = new MJPanel(new BorderLayout());
        buttonPanel.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
        buttonPanel.add(restoreDefaultsButton, BorderLayout.EAST);

        return buttonPanel;
    }

    /**
     * An action listener that resets the color preferences to their default
     * values.
     */
    private class RestoreDefaultsActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e)
        {
            // Selecting the checkbox fires SystemCheckboxListener, which disables the desktop
            // color pickers and shows the system colors in the preview.
            fSystemCheckbox.setSelected(true);
            // Index 0 is text and index 1 is background, because the constructor adds those two
            // items to fColorsPanel in that order; getColor and setColor address items by
            // insertion position.
            fColorsPanel.setColor(0, ColorPrefs.DEFAULT_TEXT_COLOR);
            fColorsPanel.setColor(1, ColorPrefs.DEFAULT_BACKGROUND_COLOR);

            // Set all colors on 'M Code' prefs pane to defaults
            for (int idx = 0; idx < fHighlighting.getColors().size(); idx++) {
                fSynColorsPanel.setColor(idx, fHighlighting.getColors().get(idx).getDefaultColor());
            }

            // Set all colors on the 'Other Colors' prefs pane to defaults
            fOtherColorsPanel.setColor(0, ColorPrefs.getDefaultHyperlinkColor());
            // Index 0 is the hyperlink item and index 1 the MLint auto-fix item, in the order the
            // constructor adds them to fOtherColorsPanel.
            fOtherColorsPanel.setColor(1, ColorPrefs.MatlabColor.MLINT_AUTOFIX_BACKGROUND.getDefaultColor());
            fMLintAutoFix.setSelected(ColorPrefs.getDefaultMLintAutoFixBackgroundEnabled());

            //Update the preview pane
            fPreviewPane.setTextColor(ColorPrefs.getTextColor(), false);
            fPreviewPane.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);
        }
    }

    /**
     * Specifies <code>MKit</code> to be used for the <code>PreviewPane</code>.
     */
    public static class PreviewKitClass extends MKit {
        public String getContentType() {
            return MLanguage.M_MIME_TYPE;
        }
    }

    /**
     * Preview pane that returns a specific size.
     */
    private static class PreviewPane extends SyntaxTextPane  {

        public Dimension getPreferredSize() {
            // A fixed preferred size keeps the grid row the same height whatever sample text is
            // shown.
            return new Dimension(100,115);
        }
    }

    /**
     * An item state listener that listens for clicks in the <code>System
     * Colors</code> checkbox.
     */
    private class SystemCheckboxListener implements ItemListener {
        public void itemStateChanged(ItemEvent e)
        {
            boolean systemColorsSelected = fSystemCheckbox.isSelected();
            fColorsPanel.setEnabled(! systemColorsSelected);
            // When system colors are on, the preview shows the system colors. Otherwise it shows
            // whatever the disabled pickers currently hold, which may be unsaved edits.
            if (systemColorsSelected) {
                fPreviewPane.setTextColor(ColorPrefs.getSystemTextColor(), false);
                fPreviewPane.setBackgroundColor(ColorPrefs.getSystemBackgroundColor(), false);
            } else {
                fPreviewPane.setTextColor(fColorsPanel.getColor(0), false);
                fPreviewPane.setBackgroundColor(fColorsPanel.getColor(1), false);
            }
        }
    }

    /**
     * Returns instance of the Color Preferences Panel.
     */
    public static MJPanel createPrefsPanel()
    {
        // Only one panel is kept at a time. The old panel's preview pane is cleaned up before it
        // is replaced, so a reopened preferences dialog never leaves a second SyntaxTextPane
        // alive.
        if (sPrefsPanel != null) {
            // Delete any existing preview pane prior to creating a
            // new prefs panel.
            sPrefsPanel.fPreviewPane.cleanup();
            sPrefsPanel = null;
        }
        sPrefsPanel = new ColorPrefsPanel();
        return sPrefsPanel;
    }

    /**
     * Commit the panel preferences.
     */
    public static void commitPrefsChanges(final boolean useOption)
    {
        // Does nothing if no panel has been created yet or if useOption is false, so the stored
        // preferences stay unchanged.
        if (useOption && sPrefsPanel != null) { sPrefsPanel.saveOptions(); }
    }

    /**
     * Saves all color preferences shown in the panel and notifies the color
     * listeners.  The preferences get saved whether or not the panel is ever
     * painted.
     */
    private void saveOptions() {

        // Set the syntax highlighting colors
        for (int idx = 0; idx < fSynColorsPanel.getNumEntries(); idx++) {
            // Each key comes from the matching SyntaxHighlightingColor's getPreferenceKey, so a
            // color is stored under the same key that MSyntaxHighlighting reads.
            ColorPrefs.setColorPref(fSynColorsPanel.getPrefsKey(idx), fSynColorsPanel.getColor(idx));
        }
        // Listeners are notified by key prefix after all syntax colors are stored, so they get one
        // notification for the whole group instead of one per color.
        ColorPrefs.notifyColorListeners("Colors_M_");

        // Other Colors

        // Hyperlink Color
        ColorPrefs.setColorPref(fOtherColorsPanel.getPrefsKey(0), fOtherColorsPanel.getColor(0));
        ColorPrefs.notifyColorListeners("Colors_HTML_");
        // Highlighter color
        ColorPrefs.setColorPref(fOtherColorsPanel.getPrefsKey(1), fOtherColorsPanel.getColor(1));
        ColorPrefs.notifyColorListeners("ColorsMLintAutoFixBackground");
        // The enable flag is stored separately from the color, so the color is kept even when the
        // feature is turned off.
        ColorPrefs.setMLintAutoFixBackgroundEnabled(fMLintAutoFix.isSelected());

        // Set desktop tool text and background colors
        PrefsAWT.setColorPref("ColorsText", fColorsPanel.getColor(0));
        PrefsAWT.setColorPref("ColorsBackground", fColorsPanel.getColor(1));
        // Both desktop colors are stored even when system colors are in use, so switching system
        // colors off later brings back the custom pair.
        Prefs.setBooleanPref("ColorsUseSystem", fSystemCheckbox.isSelected());
        // Notification comes after the use-system flag is stored, so listeners see the final
        // state.
        ColorPrefs.notifyColorListeners("ColorsText");
        ColorPrefs.notifyColorListeners("ColorsBackground");
    }

    
    /** Generic JPanel in the Colors Preferences Panel that displays a list of label/color picker items.
     */
    private class SyntaxHighlightingColorPanel extends MJPanel {
        /**
         * Always equal to fColorVector.size(), since addItem increments it right after each add.
         */
        private int fNumEntries = 0;
        private Vector<ColorItem> fColorVector = new Vector<ColorItem>();

        /** Creates a syntax highlighting color pane.
         *  <code>title</code> is the name of the pane.  If <code>title</code> is
         *  <code>null</code> the pane will have no title.
         */
        private SyntaxHighlightingColorPanel(String title) {
            // Two columns, but addItem puts the label and picker into one wrapper per item, so
            // each wrapper takes one cell.
            setLayout(new MGridLayout(0, 2, 20, 3, 131072));
            if (title != null) {
                setBorder(BorderFactory.createTitledBorder(title));
            }
        }
        
        private ColorPicker createPicker(String label, String preferenceName)
        {
            ColorPicker picker = new ColorPicker(ColorPicker.PickerIcon.NONE);
            // The picker, label and checkbox names are built from the preference key plus a
            // suffix, so each component can be found by name.
            picker.setName(preferenceName + "Picker");
            picker.getAccessibleContext().setAccessibleName(label + " " + BUNDLE.getString("gpcp.acc.ColorPicker"));
            return picker;
        }

        /**
         * Add a string/color pair to the syntax highlighting panel.
         * 
         * @param label the String to display.
         * @param color the syntax highlighting color.
         */
        public ColorItem<MJLabel> addLabelItem(String label, SyntaxHighlightingColor color) {
            return addLabelItem(label, color.getPreferenceKey(), color.getCurrentColor(),
                                new SyntaxHighlightingColorListener(color));
        }

        /**
         * Add a string/color pair to the syntax highlighting panel.
         * 
         * @param label the String to display.
         * @param preferenceName <code>ColorPicker</code> name.
         * @param color the initial color.
         * @param action the color picker action listener.
         */
         public ColorItem<MJLabel> addLabelItem(String label, String preferenceName, Color color, ActionListener action) {
            ColorPicker  picker = createPicker(label,preferenceName);
            MJLabel text_field = new MJLabel(label);
            text_field.setName(preferenceName + "Label");
            ColorItem<MJLabel> item = new ColorItem<MJLabel>(text_field, picker, preferenceName);
            addItem(item, color, action);
            return item;
        }

        /**
         * Add a string/color pair to the syntax highlighting panel.  Also add a check box
         * and associate it with the item state, such that it enables and disables the picker.
         * 
         * @param label the String to display.
         * @param preferenceName <code>ColorPicker</code> name.
         * @param color the initial color.
         * @param action the color picker action listener.
         */
         public ColorItem<MJCheckBox> addCheckBoxItem(String label, String preferenceName, Color color, ActionListener action) {
            final ColorPicker  picker = createPicker(label,preferenceName);
            final MJCheckBox checkBox = new MJCheckBox(label);
            checkBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // The picker is enabled only while the checkbox is selected. The picker's
                    // value is kept and is still saved either way.
                    picker.setEnabled(checkBox.isSelected());
                }
            });
            checkBox.setName(preferenceName + "CheckBox");
            ColorItem<MJCheckBox> item = new ColorItem<MJCheckBox>(checkBox, picker, preferenceName);
            addItem(item, color, action);
            return item;
        }

        private void addItem(ColorItem item, Color color, ActionListener action)
        {
            fColorVector.add(item);
            // The value is set before the listener is added, so setting the initial value cannot
            // trigger a preview update.
            item.getColorPicker().setValue(color);
            item.getColorPicker().addActionListener(action);

            // Add a panel containing the label/text_field and color picker
            MJPanel wrapper = new MJPanel(new BorderLayout());
            wrapper.add(item.getComponent(), BorderLayout.CENTER);
            wrapper.add(item.getColorPicker(), BorderLayout.EAST);
            add(wrapper);
            fNumEntries++;
        }
        
        /**
         * Returns the number of label/color pairs listed on the panel.
         */
        public int getNumEntries() {
            return fNumEntries;
        }

        /**
         * Returns the color selected for the <code>i</code>th string.
         * @param i index of item.
         */
        public Color getColor(int i) {
            // Throws ArrayIndexOutOfBoundsException if i is not below getNumEntries().
            return (Color) fColorVector.elementAt(i).getColorPicker().getValue();
        }

        /**
         * Sets the color for the <code>i</code>th string.
         * @param i index of item.
         * @param color color.
         */
        public void setColor(int i, Color color) {
            fColorVector.elementAt(i).getColorPicker().setValue(color);
        }

        /**
         * Returns the preferences key for the <code>i</code>th string.
         * @param i index of item.
         */
        public String getPrefsKey(int i) {
            return fColorVector.elementAt(i).getPrefsKey();
        }

        /**
         * Enables or disables the <code>ColorPanel</code>.
         */
        public void setEnabled(boolean enable) {
            // Disabling a checkbox item also disables its checkbox, so the user cannot change it.
            for (int i = 0; i < fColorVector.size(); i++) {
                fColorVector.elementAt(i).setEnabled(enable);
            }
        }
    }

    /**
     * Updates the preview pane when a desktop tool color changes.
     */
    private class ColorPickerActionListener implements ActionListener {
        
        private final String fPrefKey;

        private ColorPickerActionListener(String prefkey) {
            fPrefKey = prefkey;
        }

        public void actionPerformed(ActionEvent e)
        {
            ColorPicker picker = (ColorPicker) e.getSource();
            Color newColor = (Color) picker.getValue();
            // Only the desktop text and background keys change the preview; the hyperlink and
            // MLint keys leave it as it is.
            if (fPrefKey.equals("ColorsText")) {
                //if non-system changes made, set preview pane
                fPreviewPane.setTextColor(newColor, false);
            } else if (fPrefKey.equals("ColorsBackground")) {
                fPreviewPane.setBackgroundColor(newColor, false);
            } else {
                if (fPrefKey.equals("Colors_HTML_HTMLLinks")) {
                    /* no preview */
                } else if (fPrefKey.equals("ColorsMLintAutoFixBackground")) {
                    /* ignore */
                }
            }
        }
    }
    
    private class SyntaxHighlightingColorListener implements ActionListener {

        private final SyntaxHighlightingColor fColor;

        private SyntaxHighlightingColorListener(final SyntaxHighlightingColor color) {
            fColor = color;
        }

        public void actionPerformed(final ActionEvent e) {
            // Only ACTION_PERFORMED events recolor the preview; any other event ID from the picker
            // does nothing.
            if (e.getID() == ActionEvent.ACTION_PERFORMED) {
                ColorPicker picker = (ColorPicker) e.getSource();
                Color newColor = (Color) picker.getValue();
                // Only the preview pane is recolored here; the stored preference is written later
                // by saveOptions.
                fPreviewPane.setSyntaxColor(fHighlighting, fColor, newColor);
            }
        }
    }
    
    private class ColorItem<C extends Component>
    {
        private C fComponent;
        private ColorPicker fColorPicker;
        private String fPrefsKey;
        
        private ColorItem(C component, ColorPicker picker, String prefsKey)
        {
            fComponent = component;
            fColorPicker = picker;
            fPrefsKey = prefsKey;
        }

        public C getComponent()
        {
            return fComponent;
        }

        public ColorPicker getColorPicker()
        {
            return fColorPicker;
        }

        public String getPrefsKey()
        {
            return fPrefsKey;
        }
        
        public void setEnabled(boolean enable)
        {
            fComponent.setEnabled(enable);
            fColorPicker.setEnabled(enable);
        }
    }

    /**
     * Returns help information for the current prefs group,
     * which is at the index [1] position.
     */
    public static String[] getHelpInfo()
    {
        // Element [0] is the help map file and element [1] is the topic ID for this preferences
        // group.
        return new String[] { MLHelpServices.getMapfileName("matlab","matlab_env"),
                              "matlab_env_colors_prefs" };
    }
    
}
