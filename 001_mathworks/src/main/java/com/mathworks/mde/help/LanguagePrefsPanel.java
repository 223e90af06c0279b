/*
 * Builds the help preferences section where the user picks either the default help language or
 * English for documentation, and reports that choice as a Locale. The constructor reads the saved
 * doc locale once to preselect a button. getComponent exposes the built panel, and
 * getSelectedLocale reads the button state later. The default button's label and the locale
 * returned for it both come from the shared DocCenterLocale's default help locale.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.help.DocCenterLocalizationPrefs;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.BorderLayout;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

class LanguagePrefsPanel {
  /**
   * Shared by getDefaultLanguageText and getSelectedLocale, so the default button's label and the
   * locale it returns come from the same getDefaultLocaleForHelp source.
   */
  private static final DocCenterLocale DOC_CENTER_LOCALE = new DocCenterLocale();
  
  private MJPanel fLanguagePrefsPanel;
  /**
   * Only the English button is kept as a field: the two buttons share one group, so "not English"
   * is enough for getSelectedLocale to mean the default language.
   */
  private MJRadioButton fEnglishButton;
  
  
  LanguagePrefsPanel() {
    fLanguagePrefsPanel = new MJPanel();
    fLanguagePrefsPanel.setLayout(new BorderLayout());
    
    final MJMultilineLabel languageLabel = new MJMultilineLabel(HelpUtils.getLocalizedString("prefs.language.label"));
    languageLabel.setName("HelpLanguageLabel");

    // select the English-language button only if the Doc Center preference is set to English;
    // if an error is encountered finding the user's doc locale, the default button is selected
    final boolean selectCurrentLocale = !shouldSelectEnglish();
    
    final ButtonGroup buttonGroup = new ButtonGroup();
    final String currentLocaleButtonText = getDefaultLanguageText();
    final MJRadioButton defaultButton;
    defaultButton = new MJRadioButton(currentLocaleButtonText);
    defaultButton.setName("HelpLanguageDefaultButton");
    // The two setSelected calls use opposite values, so exactly one button starts selected.
    defaultButton.setSelected(selectCurrentLocale);
    buttonGroup.add(defaultButton);
    
    fEnglishButton = new MJRadioButton(HelpUtils.getLocalizedString("prefs.language.english"));
    fEnglishButton.setName("HelpLanguageEnglishButton");
    fEnglishButton.setSelected(!selectCurrentLocale);
    buttonGroup.add(fEnglishButton);

    // Column 1 is a 2dlu indent and every component sits in column 2. The rows hold the label, a
    // 3dlu gap, the default button, and then the English button directly below it.
    final PanelBuilder panelBuilder = new PanelBuilder(new FormLayout("2dlu, pref", "pref, 3dlu, pref, pref"));
    final CellConstraints cc = new CellConstraints();
    panelBuilder.add(languageLabel, cc.xy(2,  1));
    panelBuilder.add(defaultButton, cc.xy(2,  3));
    panelBuilder.add(fEnglishButton, cc.xy(2, 4));
    
    final JPanel panel = panelBuilder.getPanel();
    panel.getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString("prefs.language.title"));
    panelBuilder.setBorder(BorderFactory.createTitledBorder(HelpUtils.getLocalizedString("prefs.language.title")));
    
    fLanguagePrefsPanel.add(panel);
  }

  /**
   * Locale.equals also compares country and variant, so a stored locale such as en_US gives false
   * and preselects the default button. Any exception, including one from a null locale, also gives
   * false.
   */
  private static boolean shouldSelectEnglish() {
    boolean selectEnglish = false;
    try {
      final Locale userDocLocale = DocCenterLocalizationPrefs.getDocLocale();
      selectEnglish = userDocLocale.equals(Locale.ENGLISH);
    } catch (Exception e) {
      // could not find user doc locale, so don't select English
    }
    return selectEnglish;
  }
  
  private static String getDefaultLanguageText() {
    final Locale defaultLanguageLocale = DOC_CENTER_LOCALE.getDefaultLocaleForHelp();
    // A default locale of ja_JP becomes the key prefs.language.ja_jp. Lowercasing with English
    // rules keeps the key independent of the platform default locale's case mapping.
    final String defaultLanguageLocaleKey = defaultLanguageLocale.toString().toLowerCase(Locale.ENGLISH);
    String buttonLabelText;
    try {
      buttonLabelText = HelpUtils.getLocalizedString("prefs.language." + defaultLanguageLocaleKey);
    } catch (MissingResourceException e) {
      // Used when no label exists for that locale's key.
      buttonLabelText = HelpUtils.getLocalizedString("prefs.language.default_language");
    }
    return buttonLabelText;
  }
  
  JComponent getComponent() {
    return fLanguagePrefsPanel;
  }
  
  Locale getSelectedLocale() {
    Locale selectedLocale;
    // fEnglishButton is assigned in the constructor, so after construction the result depends only
    // on its selection.
    if (fEnglishButton != null && fEnglishButton.isSelected()) {
      selectedLocale = Locale.ENGLISH;
    } else {
      // default to native language
      selectedLocale = DOC_CENTER_LOCALE.getDefaultLocaleForHelp();
    }
    return selectedLocale;
  }
}
