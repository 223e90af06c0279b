/*
 * Builds the desktop font preferences page: pickers for the code and text fonts, a checkbox to use
 * the system font for text, labels naming the components that use each font type, and an
 * antialiasing checkbox that appears only when Java is not using the system's antialiasing. The
 * constructor stores each new instance in a static slot, and getPanel hands that slot to other
 * classes in the package; FontCustomPrefsPanel reads the antialiasing checkbox from it and asks it
 * to refresh its labels after saving. Edits stay in the widgets until commitChanges writes the
 * antialiasing flag, the system-font flag and both fonts to the stored preferences; cancelChanges
 * discards nothing because nothing was written.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.FontPrefs.FontType;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.fonts.FontPicker;
import com.mathworks.widgets.fonts.FontPicker.Layout;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * Preferences Panel for fonts used in the desktop: the code font, the text font,
 * and a summary of the components that use custom fonts.
 */
public class FontPrefsPanel extends MJPanel implements PrefsEditorPanelV1 {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
            "com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    /**
     * Holds the most recently built panel. It is null until the first construction, so every
     * caller of getPanel must check for null, as FontCustomPrefsPanel does.
     */
    private static FontPrefsPanel sPrefsPanel = null;
    
    private FontPicker              fCodeFontPicker;
    private FontPicker              fTextFontPicker;
    private MJMultilineLabel        fCodeFontLabel;
    private MJMultilineLabel        fTextFontLabel;
    private MJMultilineLabel        fCustomFontLabel;
    private MJCheckBox              fSystemCheckbox;
    private MJCheckBox              fAntialiasedFontCheckbox;
    /**
     * Last text font chosen by hand. It is seeded from the stored preference and captured again
     * whenever the system checkbox is ticked, so that unticking the box puts that font back in the
     * picker.
     */
    private Font                    fTextFont;

    static FontPrefsPanel getPanel() {
        return sPrefsPanel;
    }

    public static void setPanel(FontPrefsPanel panel) {
        sPrefsPanel = panel;
    }
    
    // Returns the text that should be used as the label for the given font type.
    private static String getFontLabel(FontType fontType) {       
        // An empty string means no component uses this font type. In that case CUSTOM gets its own
        // message and CODE and TEXT share the generic one. Otherwise the component names are
        // passed as the single MessageFormat argument of the explanation pattern.
        String components = FontPrefs.getComponentsUsingDesktopFont(fontType);
        if (components.length() != 0) {
                String explText = BUNDLE.getString("tlfp.font_explanation");
                Object[] msgParam = new Object[]{components};
                return MessageFormat.format(explText, msgParam);
        } else {
            if (fontType == FontType.CUSTOM) {
                return BUNDLE.getString("tlfp.no_custom");
            } else {
                return BUNDLE.getString("tlfp.none");
            }
        }      
    }

    /**
     * Recomputes all three labels from the stored preferences, not from the pickers, so they show
     * saved state; FontCustomPrefsPanel calls this after saving its custom fonts.
     */
    void setFontLabels() {
        fCodeFontLabel.setText(getFontLabel(FontType.CODE));
        fTextFontLabel.setText(getFontLabel(FontType.TEXT));
        fCustomFontLabel.setText(getFontLabel(FontType.CUSTOM));
    }
    
    /**
     * Returns false when the checkbox was never created (Java using system antialiasing), so
     * callers cannot tell an unchecked box from a missing one.
     */
    boolean isAntialiasedCheckboxOn() {
        boolean aaOn = false;
        if (fAntialiasedFontCheckbox != null) {
            aaOn = fAntialiasedFontCheckbox.isSelected();
        }
        
        return aaOn;
    }
    
    public FontPrefsPanel(Dimension panelDimension) {
        // Code font panel + label.
        MJPanel codeFontPan = new MJPanel(new BorderLayout(3, 3));
        setName("FontPrefsPanel");
        codeFontPan.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("tlfp.code_font")));
        // These insets come from the code panel's titled border and also limit the text and hb
        // labels, so those three labels wrap at the same width.
        Insets borderInsets = codeFontPan.getInsets();

        fCodeFontLabel = new MJMultilineLabel(getFontLabel(FontType.CODE), true);
        fCodeFontLabel.getAccessibleContext().setAccessibleName(BUNDLE.getString("tlfp.acc.codeComponents"));
        
        fCodeFontLabel.setBorder(new EmptyBorder(0, 2, 0, 0));
        // The label may use the panel width less the border's side insets; for example, a width of
        // 400 with insets of 5 and 5 leaves 390.
        fCodeFontLabel.setMaxWidth(panelDimension.width - (borderInsets.left + borderInsets.right));
        codeFontPan.add(fCodeFontLabel, BorderLayout.NORTH);

        fCodeFontPicker = new FontPicker(FontPrefs.getCodeFont(), Layout.WIDE_WITH_SAMPLE);

        fCodeFontPicker.setNamesWithPrefix("code");
        codeFontPan.add(fCodeFontPicker.getComponent(), BorderLayout.CENTER);

        // Text font panel + label.
        MJPanel textFontPan = new MJPanel(new BorderLayout(3, 3));
        textFontPan.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("tlfp.text_font")));

        fTextFontLabel = new MJMultilineLabel(getFontLabel(FontType.TEXT), true);
        fTextFontLabel.getAccessibleContext().setAccessibleName(BUNDLE.getString("tlfp.acc.textComponents"));
        fTextFontLabel.setBorder(new EmptyBorder(0, 2 ,0 ,0));
        fTextFontLabel.setMaxWidth(panelDimension.width - (borderInsets.left + borderInsets.right));
        textFontPan.add(fTextFontLabel, BorderLayout.NORTH);

        // cache value so can be restored later if necessary (to get back from system font selection)
        fTextFont = FontPrefs.getTextFont();

        // System font checkbox.
        fSystemCheckbox = new MJCheckBox(BUNDLE.getString("tlfp.checkbox.sysfont"), FontPrefs.isTextFontSystemFont());
        fSystemCheckbox.setName("UseSystemFontCheckbox");
        fSystemCheckbox.addItemListener(new SystemCheckboxListener());
        textFontPan.add(fSystemCheckbox, BorderLayout.CENTER);

        // The picker starts from the cached text font even when the system checkbox is already
        // ticked; the system UI font is shown only after the box is toggled.
        fTextFontPicker = new FontPicker(fTextFont, Layout.WIDE_WITH_SAMPLE);

        fTextFontPicker.setNamesWithPrefix("text");
        fTextFontPicker.setEnabled(!fSystemCheckbox.isSelected());
        textFontPan.add(fTextFontPicker.getComponent(), BorderLayout.SOUTH);

        // hb font panel with its explanation.
        MJPanel hbFontPan = new MJPanel(new BorderLayout(3, 3));
        hbFontPan.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("tlfp.hb_font")));
        MJMultilineLabel hbLabel = new MJMultilineLabel(BUNDLE.getString("tlfp.hb_explanation"), true);
        hbLabel.getAccessibleContext().setAccessibleName(BUNDLE.getString("tlfp.acc.hb_explanation"));
        hbLabel.setBorder(new EmptyBorder(0, 2, 0 ,0));
        hbLabel.setMaxWidth(panelDimension.width - (borderInsets.left + borderInsets.right));
        hbFontPan.add(hbLabel, BorderLayout.NORTH);

        // Custom font.
        MJPanel customFontPan = new MJPanel(new BorderLayout(3, 3));
        customFontPan.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("tlfp.custom_font")));

        Insets customBorderInsets = customFontPan.getInsets();

        fCustomFontLabel = new MJMultilineLabel(getFontLabel(FontType.CUSTOM), true);
        fCustomFontLabel.getAccessibleContext().setAccessibleName(BUNDLE.getString("tlfp.acc.customComponents"));
        fCustomFontLabel.setBorder(new EmptyBorder(0, 2 ,0 ,0));
        fCustomFontLabel.setMaxWidth(panelDimension.width - (customBorderInsets.left + customBorderInsets.right));
        customFontPan.add(fCustomFontLabel, BorderLayout.NORTH);

        // Clicking any link in the explanation opens the preferences dialog at the custom fonts
        // page, addressed by joining the two area names with a dot; the clicked element's name is
        // ignored.
        HyperlinkTextLabel hyperlinkLabel = new HyperlinkTextLabel(BUNDLE.getString("tlfp.custom_explanation"), new HyperlinkTextLabel.HyperlinkHandler() {
            @Override
            public void processHyperlink(String elementName) {
                MLPrefsDialogServices.showPrefsDialog(BUNDLE.getString("area.fonts") + "." + BUNDLE.getString("area.fontscustom"));
            }
        });

        hyperlinkLabel.setMargin(new Insets(3, 3, 3, 3));
        customFontPan.add(hyperlinkLabel.getComponent(), BorderLayout.CENTER);

        setLayout(new MGridLayout(0, 1, 2, 2, 131072));
        add(codeFontPan);
        add(textFontPan);
        add(hbFontPan);
        add(customFontPan);

        // Offer the antialias checkbox only when Java isn't using the system's antialiasing.
        boolean systemInterfereAAOn = !AntialiasedFontPrefs.isJavaUsingSystemAntialiasing();

        // The checkbox starts from the stored antialiasing preference, and both pickers' samples
        // are set to match it at once, so the previews agree with the box before any click.
        if (systemInterfereAAOn) {
            boolean aaBool = AntialiasedFontPrefs.isDesktopFontAntialiased();
            fAntialiasedFontCheckbox = new MJCheckBox(BUNDLE.getString("tlfp.checkbox.aa"), aaBool);
            fAntialiasedFontCheckbox.setName("AntialiasedFont");

            // Set the previews to be initially in the same AA state as the checkbox.
            fTextFontPicker.setSampleAntialiased(aaBool);
            fCodeFontPicker.setSampleAntialiased(aaBool);

            // If the AA checkbox changes, we need to change the sample fonts to reflect on/off
            fAntialiasedFontCheckbox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    boolean selected = fAntialiasedFontCheckbox.isSelected();
                    fTextFontPicker.setSampleAntialiased(selected);
                    fCodeFontPicker.setSampleAntialiased(selected);
                }
            });

            MJPanel aliasPanel = new MJPanel();
            aliasPanel.setLayout(new BorderLayout(3, 3));
            aliasPanel.setBorder(new EmptyBorder(0, 2, 0, 0));
            aliasPanel.add(fAntialiasedFontCheckbox, BorderLayout.WEST);

            // Added last, so when present it becomes the final row beneath the four font panels.
            add(aliasPanel);
        }
        // Registration comes after every widget exists, so anything fetched through getPanel has
        // its labels and checkboxes built.
        setPanel(this);
    }

    /**
     * The constructor already registers the new panel, so the setPanel here stores the same
     * instance a second time.
     */
    public static MJPanel createPrefsPanel(Dimension panelDimension) {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        setPanel(new FontPrefsPanel(panelDimension));
        return getPanel();
    }

    /**
     * Writes every setting on each commit, changed or not, because this page reports that it
     * cannot detect pending edits.
     */
    public void commitChanges(PrefsNode prefsNode) {
        // Save settings.
        saveOptions();
    }

    public boolean validateChanges(PrefsNode prefsNode) {
        return true;
    }

    public void cancelChanges(PrefsNode prefsNode) {
        // nothing to do for this page
    }

    public boolean canDetectPendingEdits (PrefsNode prefsNode) {
        return false;
    }

    /**
     * Callers must ask canDetectPendingEdits first; it returns false here, and this method throws.
     */
    public boolean hasPendingEdits(PrefsNode prefsNode) {
        throw new UnsupportedOperationException();
    }

    public JComponent getComponent(PrefsNode prefsNode) {
        return this;
    }

    private void saveOptions() {
        // Set whether AA is set, if it applies.
        if (fAntialiasedFontCheckbox != null) {
            // The antialiasing preference is written only when the checkbox differs from the
            // stored value, so an unchanged box causes no write.
            if (AntialiasedFontPrefs.isDesktopFontAntialiased() != fAntialiasedFontCheckbox.isSelected()) {
                AntialiasedFontPrefs.setDesktopFontAntialiased(fAntialiasedFontCheckbox.isSelected());
            }
        }

        // When the system checkbox is on, the text font saved below is whatever the picker shows,
        // which is the system UI font swapped in by SystemCheckboxListener.
        FontPrefs.setTextUseSystemFont(fSystemCheckbox.isSelected());
        FontPrefs.setCodeFont(fCodeFontPicker.getSelectedFont());
        FontPrefs.setTextFont(fTextFontPicker.getSelectedFont());
    }

    public PrefsHelp getHelp() {
        return new PrefsHelp(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_fonts_prefs");
    }

    public void doHelp() {
        PrefsHelp prefsHelp = getHelp();
        MLHelpServices.displayTopic(prefsHelp.getHelpMapPath(), prefsHelp.getHelpTopicKey());
    }

    public void dispose() {
    }

    /**
     * Keeps the text picker in step with the system-font checkbox: ticking it disables the picker
     * and shows the system UI font, and unticking it re-enables the picker with the saved manual
     * font.
     */
    private class SystemCheckboxListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            boolean selected = fSystemCheckbox.isSelected();

            // update text font picker accordingly
            fTextFontPicker.setEnabled(!selected);

            // update picker itself
            if (selected) {
                Font systemUIFont = FontUtils.getSystemUIFont();
                // cache font for restoring when turned off
                fTextFont = fTextFontPicker.getSelectedFont();
                fTextFontPicker.setSelectedFont(systemUIFont);
            }
            else {
                 fTextFontPicker.setSelectedFont(fTextFont);
            }
        }
    }
}
