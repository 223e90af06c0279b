/*
 * Edits the desktop code font, the text font with its use-system-font option, and, when Java does
 * not follow the system antialiasing setting, antialiasing of desktop fonts. Each font section
 * carries a label, built from FontPrefs, that lists the components using that font, and the custom
 * section links to the page for per-component fonts. The pickers and checkboxes hold unsaved
 * values until the preferences framework calls commitChanges, which writes them through
 * saveOptions. The panel last built by createPrefsPanel is kept statically so the per-component
 * font panel can refresh these labels and read the antialias checkbox.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.fonts.FontPicker;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class FontPrefsPanel extends MJPanel implements PrefsEditorPanelV1 {
    /**
     * Latest panel from createPrefsPanel, returned by getPanel; null before the first creation.
     */
    private static FontPrefsPanel sPrefsPanel = null;
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    private FontPicker fCodeFontPicker;
    private FontPicker fTextFontPicker;
    private MJMultilineLabel fCodeFontLabel;
    private MJMultilineLabel fTextFontLabel;
    private MJMultilineLabel fCustomFontLabel;
    private MJCheckBox fSystemCheckbox;
    private MJCheckBox fAntialiasedFontCheckbox;
    /**
     * Text font to restore when the system-font box is cleared, in the point form the pickers use;
     * it starts as the stored text font.
     */
    private Font fTextFont;

    public static void main(String[] args) {
        placeComponentInFrame(new FontPrefsPanel(new Dimension(500, 500)));
    }

    static FontPrefsPanel getPanel() {
        return sPrefsPanel;
    }

    /**
     * Returns the explanation with the components as its single format argument, or a fallback
     * message when FontPrefs reports an empty string; only the custom type gets its own fallback
     * message.
     */
    private String getFontLabel(String fontType) {
        String components = FontPrefs.getComponentsUsingDesktopFont(fontType);
        if (!components.equals("")) {
            Object[] args = new Object[]{components};
            return MessageFormat.format(sRes.getString("tlfp.font_explanation"), args);
        } else {
            return fontType.equals("CustomFont") ? sRes.getString("tlfp.no_custom") : sRes.getString("tlfp.none");
        }
    }

    /**
     * Recomputes all three labels from FontPrefs, so they reflect per-component choices only after
     * those choices have been saved.
     */
    void setFontLabels() {
        this.fCodeFontLabel.setText(this.getFontLabel("CodeFont"));
        this.fTextFontLabel.setText(this.getFontLabel("TextFont"));
        this.fCustomFontLabel.setText(this.getFontLabel("CustomFont"));
    }

    /**
     * Returns false when the antialias checkbox was never created, which happens when Java uses
     * system antialiasing.
     */
    boolean isAntialiasedCheckboxOn() {
        boolean antialiased = false;
        if (this.fAntialiasedFontCheckbox != null) {
            antialiased = this.fAntialiasedFontCheckbox.isSelected();
        }

        return antialiased;
    }

    public FontPrefsPanel(Dimension dimension) {
        MJPanel codePanel = new MJPanel(new BorderLayout(5, 5));
        this.setName("FontPrefsPanel");
        codePanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("tlfp.code_font")));
        // The code panel's insets also size the text label; for example, a 500-wide dimension with
        // left and right insets of 5 each gives labels at most 490 wide.
        Insets insets = codePanel.getInsets();
        this.fCodeFontLabel = new MJMultilineLabel(this.getFontLabel("CodeFont"), true);
        this.fCodeFontLabel.getAccessibleContext().setAccessibleName(sRes.getString("tlfp.acc.codeComponents"));
        this.fCodeFontLabel.setBorder(new EmptyBorder(0, 4, 0, 0));
        this.fCodeFontLabel.setMaxWidth(dimension.width - (insets.left + insets.right));
        codePanel.add(this.fCodeFontLabel, "North");
        // Code and text pickers work in point form, so the stored Java fonts are converted on
        // load.
        this.fCodeFontPicker = new FontPicker(FontPrefs.convertJavaToPointFont(FontPrefs.getCodeFont()), true);
        this.fCodeFontPicker.setNamesWithPrefix("code");
        codePanel.add(this.fCodeFontPicker, "Center");
        MJPanel textPanel = new MJPanel(new BorderLayout(5, 5));
        textPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("tlfp.text_font")));
        this.fTextFontLabel = new MJMultilineLabel(this.getFontLabel("TextFont"), true);
        this.fTextFontLabel.getAccessibleContext().setAccessibleName(sRes.getString("tlfp.acc.textComponents"));
        this.fTextFontLabel.setBorder(new EmptyBorder(0, 4, 0, 0));
        this.fTextFontLabel.setMaxWidth(dimension.width - (insets.left + insets.right));
        textPanel.add(this.fTextFontLabel, "North");
        this.fTextFont = FontPrefs.convertJavaToPointFont(FontPrefs.getTextFont());
        this.fSystemCheckbox = new MJCheckBox(sRes.getString("tlfp.checkbox.sysfont"), FontPrefs.isTextFontSystemFont());
        this.fSystemCheckbox.setName("UseSystemFontCheckbox");
        this.fSystemCheckbox.addItemListener(new SystemCheckboxListener());
        textPanel.add(this.fSystemCheckbox, "Center");
        this.fTextFontPicker = new FontPicker(this.fTextFont, true);
        this.fTextFontPicker.setNamesWithPrefix("text");
        // The text picker is editable only while the system font is not in use.
        this.fTextFontPicker.setEnabled(!this.fSystemCheckbox.isSelected());
        textPanel.add(this.fTextFontPicker, "South");
        MJPanel customPanel = new MJPanel(new BorderLayout(5, 5));
        customPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("tlfp.custom_font")));
        Insets customInsets = customPanel.getInsets();
        this.fCustomFontLabel = new MJMultilineLabel(this.getFontLabel("CustomFont"), true);
        this.fCustomFontLabel.getAccessibleContext().setAccessibleName(sRes.getString("tlfp.acc.customComponents"));
        this.fCustomFontLabel.setBorder(new EmptyBorder(0, 4, 0, 0));
        this.fCustomFontLabel.setMaxWidth(dimension.width - (customInsets.left + customInsets.right));
        customPanel.add(this.fCustomFontLabel, "North");
        HyperlinkTextLabel hyperlinkLabel = new HyperlinkTextLabel(sRes.getString("tlfp.custom_explanation"));
        hyperlinkLabel.setMargin(new Insets(5, 5, 5, 5));
        hyperlinkLabel.setHyperlinkHandler(new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(String link) {
                // Opens the preferences dialog at the node named by joining the fonts area and its
                // custom subarea with a dot.
                MLPrefsDialogServices.showPrefsDialog(FontPrefsPanel.sRes.getString("area.fonts") + "." + FontPrefsPanel.sRes.getString("area.fontscustom"));
            }
        });
        customPanel.add(hyperlinkLabel.getComponent(), "Center");
        // The antialiasing option is only offered when Java doesn't follow the system setting
        boolean showAntialiasOption = !AntialiasedFontPrefs.isJavaUsingSystemAntialiasing();
        if (showAntialiasOption) {
            boolean antialiased = AntialiasedFontPrefs.isDesktopFontAntialiased();
            this.fAntialiasedFontCheckbox = new MJCheckBox(sRes.getString("tlfp.checkbox.aa"), antialiased);
            this.fAntialiasedFontCheckbox.setName("AntialiasedFont");
            // Both picker samples start with the stored setting and then follow the checkbox, but
            // the setting itself changes only in saveOptions.
            this.fTextFontPicker.setSampleAntialiased(antialiased);
            this.fCodeFontPicker.setSampleAntialiased(antialiased);
            this.fAntialiasedFontCheckbox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    boolean selected = FontPrefsPanel.this.fAntialiasedFontCheckbox.isSelected();
                    FontPrefsPanel.this.fTextFontPicker.setSampleAntialiased(selected);
                    FontPrefsPanel.this.fCodeFontPicker.setSampleAntialiased(selected);
                }
            });
        }

        // With the checkbox, the three sections sit in a grid above it; otherwise the panel itself
        // is the grid.
        if (showAntialiasOption) {
            MJPanel gridPanel = new MJPanel();
            MJPanel checkboxPanel = new MJPanel();
            gridPanel.setLayout(new MGridLayout(0, 1, 4, 4, 131072));
            gridPanel.add(codePanel);
            gridPanel.add(textPanel);
            gridPanel.add(customPanel);
            checkboxPanel.setLayout(new BorderLayout());
            checkboxPanel.add(this.fAntialiasedFontCheckbox, "West");
            this.setLayout(new BorderLayout());
            this.add(gridPanel, "Center");
            this.add(checkboxPanel, "South");
        } else {
            this.setLayout(new MGridLayout(0, 1, 4, 4, 131072));
            this.add(codePanel);
            this.add(textPanel);
            this.add(customPanel);
        }

    }

    public static MJPanel createPrefsPanel(Dimension dimension) {
        // A new panel reloads every value from FontPrefs, dropping any unsaved edits in the
        // previous one.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }

        sPrefsPanel = new FontPrefsPanel(dimension);
        return sPrefsPanel;
    }

    public void commitChanges(PrefsNode node) {
        // Saves regardless of the node passed in.
        this.saveOptions();
    }

    public boolean validateChanges(PrefsNode node) {
        return true;
    }

    /**
     * Does nothing, because unsaved edits live only in the widgets and are discarded with the
     * panel.
     */
    public void cancelChanges(PrefsNode node) {
    }

    /**
     * Returns false, so callers are not meant to call hasPendingEdits, which throws.
     */
    public boolean canDetectPendingEdits(PrefsNode node) {
        return false;
    }

    public boolean hasPendingEdits(PrefsNode node) {
        throw new UnsupportedOperationException();
    }

    public JComponent getComponent(PrefsNode node) {
        return this;
    }

    private void saveOptions() {
        // Antialiasing is written only when the checkbox exists and its state differs from the
        // stored value.
        if (this.fAntialiasedFontCheckbox != null && AntialiasedFontPrefs.isDesktopFontAntialiased() != this.fAntialiasedFontCheckbox.isSelected()) {
            AntialiasedFontPrefs.setDesktopFontAntialiased(this.fAntialiasedFontCheckbox.isSelected());
        }

        // The system flag, code font and text font are written on every save. When the system box
        // is checked, the text picker holds the system UI font, and that is what setTextFont
        // receives.
        FontPrefs.setTextUseSystemFont(this.fSystemCheckbox.isSelected());
        FontPrefs.setCodeFont(this.fCodeFontPicker.getSelectedFont());
        FontPrefs.setTextFont(this.fTextFontPicker.getSelectedFont());
    }

    /**
     * Starts MJStartup first when MATLAB is not running; the frame is 400 by 600 at 200,200 and is
     * disposed on close.
     */
    private static void placeComponentInFrame(Component component) {
        if (!Matlab.isMatlabAvailable()) {
            new MJStartup();
        }

        MJFrame frame = new MJFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(component, "Center");
        frame.setSize(400, 600);
        frame.setLocation(200, 200);
        frame.setVisible(true);
        frame.setTitle(component.getName());
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public PrefsHelp getHelp() {
        return new PrefsHelp(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_fonts_prefs");
    }

    /**
     * Opens the help topic and map file named by getHelp.
     */
    public void doHelp() {
        PrefsHelp help = this.getHelp();
        MLHelpServices.displayTopic(help.getHelpMapPath(), help.getHelpTopicKey());
    }

    private class SystemCheckboxListener implements ItemListener {
        private SystemCheckboxListener() {
        }

        /**
         * Swaps the picker between the system UI font and the stashed font. If the box starts
         * checked and is then cleared, the stored text font loaded in the constructor comes back.
         */
        public void itemStateChanged(ItemEvent event) {
            boolean selected = FontPrefsPanel.this.fSystemCheckbox.isSelected();
            FontPrefsPanel.this.fTextFontPicker.setEnabled(!selected);
            if (selected) {
                // Remember the user's text font so it can be restored when unchecked
                Font systemFont = FontPrefs.convertJavaToPointFont(FontUtils.getSystemUIFont());
                FontPrefsPanel.this.fTextFont = FontPrefsPanel.this.fTextFontPicker.getSelectedFont();
                FontPrefsPanel.this.fTextFontPicker.setSelectedFont(systemFont);
            } else {
                FontPrefsPanel.this.fTextFontPicker.setSelectedFont(FontPrefsPanel.this.fTextFont);
            }

        }
    }
}
