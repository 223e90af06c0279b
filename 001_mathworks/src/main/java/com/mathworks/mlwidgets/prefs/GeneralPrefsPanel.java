/*
 * Builds the General preferences page: a random number generator section, a startup working folder
 * section, a file deletion section, a toolbox cache section, an optional usage-data sub-panel and,
 * when the current system locale has installed language files, a language choice section. Callers
 * get the page from createPrefsPanel, which keeps the newest instance in a static field;
 * validatePrefsPanel and commitPrefsChanges then act on that instance. Controls are filled from
 * stored settings and Prefs when the page is built. Nothing is written back until savePrefs runs,
 * through commitPrefsChanges(true), except that setToolboxCache writes at once and updates the
 * live page.
 */
package com.mathworks.mlwidgets.prefs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.AdjacentButton;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.services.Prefs;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.PromptingTextField;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GeneralPrefsPanel extends MJPanel {

    // NB: Random number generator prefs
    public static final SettingPath rngSettingsGroup = new SettingPath("matlab", "general", "randomnumbers");

    /**
     * Stored algorithm and seed that the combo box and spinner start from; both are written back
     * in savePrefs.
     */
    Setting<String> fRngAlgorithmSetting = createStringSetting(rngSettingsGroup, "DefaultAlgorithm");
    Setting<Double> fRngSeedSetting = createDoubleSetting(rngSettingsGroup, "DefaultSeed");

    /**
     * Choices offered in the algorithm combo box. The constructor selects the stored algorithm by
     * matching its text against these entries.
     */
    private static final String[] RNG_NAMES = new String[] {"twister", "simdTwister", "combRecursive",
        "multFibonacci", "threefry", "philox"};

    private MJComboBox fRngAlgorithmChoice;
    private MJSpinner fRngSeedSpinner;

    // NB: Prefs for GeneralPrefsPanel
    private MJCheckBox fUsePathCache;
    private MJButton fUpdatePathCache;
    private static final boolean DEFAULT_TOOLBOX_CACHE = true;
    private MJRadioButton fRecycle;
    private MJRadioButton fPermanent;

    // NB: Panel for Startup Preferences
    private MJPanel startupGroupBox;
    /**
     * These controls are static, so each construction replaces them, and listeners from any
     * instance read the most recently built ones.
     */
    public static MJRadioButton fCustomFolder;
    public static MJRadioButton fLastFolder;
    public static PromptingTextField fCustomFolderTextField;
    private AdjacentButton fFolderBrowseButton;
    private ButtonGroup startupExclusiveGroup;

    /**
     * Startup choice as read from the stored setting by the latest constructor run;
     * returnSelectedRadio reads these flags, not the live radio buttons.
     */
    private static Boolean isCustomFolderSelected = null;
    private static Boolean isLastFolderSelected = null;

    // NB: Common variables
    public static final SettingPath matlabNode = new SettingPath("matlab");

    // NB: Prefs for General->Files panel
    Setting<Boolean> deleteSetting = createBooleanSetting(matlabNode, "DeleteFilesPermanently");

    // NB: Prefs for General->Language panel
    Setting<String> G11nLangSetting = createStringSetting(matlabNode, "G11nLanguagePref");
    /**
     * Field initializers run before the constructor body, so this starts from the stored language
     * preference; the English radio listener then updates it and savePrefs writes it out.
     */
    private boolean bValG11nLangPrefEnglish = isG11nLangPrefENGLISH();

    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
        "com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    /**
     * Shared MATLAB bridge used to run the recycle and rehash commands; set up once in the static
     * initializer.
     */
    private static Matlab sMatlab;
    private static ResourceBundle sRes;
    /**
     * The page that the static entry points act on; replaced by each createPrefsPanel call.
     */
    private static GeneralPrefsPanel sPrefsPanel;
    /**
     * One listener object serves the cache check box, the update button and the asynchronous
     * rehash completion.
     */
    private GPListener fGPListener;

    private DDUXPrefsSubPanel fDduxSubPanel;

    static {
        sMatlab = new Matlab();
        sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
        sPrefsPanel = null;
    }

    /**
     * Each of these three helpers wraps a typed Setting handle and rethrows SettingException
     * unchecked, so field initializers can call them.
     */
    private static Setting<Boolean> createBooleanSetting(SettingPath path, String key) {
        try {
            return new Setting<Boolean>(path, Boolean.class, key);
        }
        catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    private static Setting<Double> createDoubleSetting(SettingPath path, String key) {
        try {
            return new Setting<Double>(path, Double.class, key);
        }
        catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    private static Setting<String> createStringSetting(SettingPath path, String key) {
        try {
            return new Setting<String>(path, String.class, key);
        }
        catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads a string from the "workingfolder" child of the given path rather than from the path
     * itself. For example, matlabNode with "CustomFolderPath" reads
     * matlab/workingfolder/CustomFolderPath.
     */
    public static String getStringSettingValue(SettingPath path, String key) {
        try {
            SettingPath path1 = new SettingPath(path, "workingfolder");
            final Setting<String> stringSetting = new Setting<String>(path1, String.class, key);
            return stringSetting.get();
        }
        catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes to the same "workingfolder" child node that getStringSettingValue reads from.
     */
    private static void setStringSettingValue(SettingPath path, String key, String value) {
        try {
            SettingPath path1 = new SettingPath(path, "workingfolder");
            final Setting<String> stringSetting = new Setting<String>(path1, String.class, key);
            stringSetting.set(value);
        }
        catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps the boolean cache preference to a level: 0 when it is switched off, 1 otherwise, and 1
     * also when the preference was never stored.
     */
    public static int getToolboxCacheLevel() {
        if (!Prefs.getBooleanPref("GeneralUseToolboxCache", true)) {
            return 0;
        }
        return 1;
    }

    /**
     * Stores the preference at once. If a page exists, it also syncs that page's check box and
     * update button so the open page matches the new value.
     */
    public static void setToolboxCache(final boolean setTC) {
        Prefs.setBooleanPref("GeneralUseToolboxCache", setTC);
        if (sPrefsPanel != null) {
            sPrefsPanel.fUsePathCache.setSelected(setTC);
            sPrefsPanel.enablePathCacheItems();
        }
    }

    private GeneralPrefsPanel() {
        setName("GeneralPrefsPanel");
        final MJPanel rngPanel = new MJPanel();
        rngPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("gtlp.rng.title")));
        // Single-column grid: the description label goes above the name and seed grid.
        rngPanel.setLayout(new MGridLayout(0, 1, 4, 2, 196608));
        rngPanel.add(new MJMultilineLabel(sRes.getString("gtlp.rng.description")));

        // nb: Create controls for the two components
        final MJPanel rngGridPanel = new MJPanel(new MGridLayout(2, 2, 4, 2, 196608));
        rngPanel.add(rngGridPanel);

        final MJLabel rngNameLabel = new MJLabel(sRes.getString("gtlp.rng.namelabel"));
        rngNameLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        fRngAlgorithmChoice = new MJComboBox(RNG_NAMES);
        fRngAlgorithmChoice.setSelectedIndex(0);
        fRngAlgorithmChoice.setName("RNGNameCombo");
        rngGridPanel.add(rngNameLabel);
        rngGridPanel.add(fRngAlgorithmChoice);

        final MJLabel rngSeedLabel = new MJLabel(sRes.getString("gtlp.rng.seedlabel"));
        rngSeedLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        // Seed range runs from 0 to the largest unsigned 32-bit value, in steps of 1.
        fRngSeedSpinner = new MJSpinner(new SpinnerNumberModel(0.0, 0.0, 4294967295.0, 1.0));
        // Rounds any typed fraction to a whole number, so 3.6 becomes 4.0. Setting the rounded
        // value fires this listener again, but the number model fires only when the value changes,
        // so the second pass stops.
        fRngSeedSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                final MJSpinner sourceOfEvent = (MJSpinner) e.getSource();
                sourceOfEvent.setValue((double) Math.round((Double) sourceOfEvent.getValue()));
            }
        });
        rngGridPanel.add(rngSeedLabel);
        rngGridPanel.add(fRngSeedSpinner);

        // nb: Set the controls to their initial values
        try {
            // Setting the spinner value also runs the rounding listener above. If the stored
            // algorithm is not one of the combo entries, the first entry selected earlier stays
            // selected.
            fRngSeedSpinner.setValue(fRngSeedSetting.get());
            fRngAlgorithmChoice.setSelectedItem(fRngAlgorithmSetting.get());
        }
        catch (SettingException e1) {
            throw new RuntimeException(e1);
        }

        fUsePathCache = new MJCheckBox(sRes.getString("gtlp.usetoolboxcache"));
        fUsePathCache.setName("gtlp.usetoolboxcache");
        fUpdatePathCache = new MJButton(sRes.getString("gtlp.updatetoolboxcache"));
        fUpdatePathCache.setName("gtlp.updatetoolboxcache");
        fUpdatePathCache.setActionCommand("UpdateCache");
        fGPListener = new GPListener();
        fUpdatePathCache.addActionListener(fGPListener);
        // The check box is set before the item listener is attached, so this initial value does
        // not trigger a listener call.
        fUsePathCache.setSelected(Prefs.getBooleanPref("GeneralUseToolboxCache", true));
        enablePathCacheItems();
        fUsePathCache.addItemListener(fGPListener);

        MJPanel toolboxPanel = new MJPanel();
        toolboxPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("gtlp.toolboxcachepanel")));
        MJPanel tmpPanel = new MJPanel();
        tmpPanel.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));
        MJPanel tmpPanel2 = new MJPanel(new BorderLayout());
        tmpPanel2.add(fUpdatePathCache, BorderLayout.WEST);

        toolboxPanel.setLayout(new MGridLayout(0, 1, 4, 2, 196608));
        tmpPanel.setLayout(new MGridLayout(0, 1, 4, 2, 196608));

        toolboxPanel.add(fUsePathCache);
        tmpPanel.add(tmpPanel2);
        toolboxPanel.add(tmpPanel);

        // The sub-panel is built and initialised here, but it is added to the page only if it
        // reports itself visible.
        fDduxSubPanel = new DDUXPrefsSubPanel();
        fDduxSubPanel.init();

        final MJPanel deletePanel = new MJPanel(new BorderLayout());
        deletePanel.setLayout(new MGridLayout(0, 1, 4, 2, 196608));
        deletePanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("gtlp.deletepanel")));
        String recycledescription = "";
        // Picks the explanation label and recycle-option text by platform: Windows, then
        // Macintosh, otherwise the Unix text.
        if (PlatformInfo.isWindows()) {
            final MJMultilineLabel recyclelabel = new MJMultilineLabel(sRes.getString("gtlp.explanation.windows"));
            deletePanel.add(recyclelabel);
            recycledescription = sRes.getString("gtlp.recycle.windows");
        }
        else {
            final MJLabel nonwinrecyclelabel = new MJLabel(sRes.getString("gtlp.explanation.macunix"));
            deletePanel.add(nonwinrecyclelabel);
            if (PlatformInfo.isMacintosh()) {
                recycledescription = sRes.getString("gtlp.recycle.macintosh");
            }
            else {
                recycledescription = sRes.getString("gtlp.recycle.unix");
            }
        }
        fRecycle = new MJRadioButton(recycledescription);
        fRecycle.setName("gtlp.recycle.platform");
        fPermanent = new MJRadioButton(sRes.getString("gtlp.recycle.permanent"));
        fPermanent.setName("gtlp.recycle.permanent");
        deletePanel.add(fRecycle);
        deletePanel.add(fPermanent);
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(fRecycle);
        buttonGroup.add(fPermanent);
        // The stored flag means "delete permanently": true selects the permanent option and false
        // selects the recycle option. The button group keeps exactly one selected.
        try {
            if (deleteSetting.get()) {
                fPermanent.setSelected(true);
            }
            else {
                fRecycle.setSelected(true);
            }
        }
        catch (SettingException e) {
            throw new RuntimeException(e);
        }

        // An empty stored value counts as "last folder", so with no saved choice the last-folder
        // option starts selected. Any other unknown value leaves both options unselected.
        final String folderOption = getStringSettingValue(matlabNode, "InitialWorkingFolder");
        // NB: Default system settings
        isCustomFolderSelected = folderOption.equals("custom_folder");
        isLastFolderSelected = (folderOption.equals("") || folderOption.equals("last_folder"));

        // NB: Startup Group panel
        startupGroupBox = new MJPanel(new GridBagLayout());
        startupGroupBox.setBorder(BorderFactory.createTitledBorder(sRes.getString("gtlp.startuppanel")));

        fLastFolder = new MJRadioButton(sRes.getString("gtlp.lastfolderoption"), isLastFolderSelected);
        fLastFolder.setName("gtlp.lastfolderoption");
        fCustomFolder = new MJRadioButton("", isCustomFolderSelected);
        fCustomFolder.setName("gtlp.customfolderoption");
        fCustomFolderTextField = new PromptingTextField(sRes.getString("gtlp.placeholder"));
        // The path field and browse button are enabled only while the custom option is selected;
        // BuiltinItemListener keeps them in step afterwards.
        fCustomFolderTextField.setEnabled(fCustomFolder.isSelected());
        fCustomFolderTextField.setName("CustomFolderTextField");
        String customPathName = getStringSettingValue(matlabNode, "CustomFolderPath");
        // A saved path is shown only if it still exists on disk, so a deleted folder leaves the
        // field showing its placeholder.
        if (new File(customPathName).exists()) {
            fCustomFolderTextField.setText(customPathName);
        }

        fFolderBrowseButton = new AdjacentButton(sRes.getString("gtlp.folderbrowsebutton"), fCustomFolderTextField);
        fFolderBrowseButton.addActionListener(new FileChooserButtonListener());
        fFolderBrowseButton.setName("InstallFolderBrowseButton");
        fFolderBrowseButton.setEnabled(fCustomFolder.isSelected());

        // Create item listener for groupbox and associate it with radio buttons
        final BuiltinItemListener builtinItemListener = new BuiltinItemListener();

        fCustomFolder.addItemListener(builtinItemListener);
        fLastFolder.addItemListener(builtinItemListener);

        // Create GridBagConstraint object for sub-panels
        final GridBagConstraints c = new GridBagConstraints();
        // Grid layout of the startup box: row 0 holds the description across four columns, row 2
        // the last-folder option, and row 3 the custom option, the path field (column 1, the only
        // column that stretches) and the browse button (column 2).
        c.anchor = GridBagConstraints.WEST;

        // Panel with label text
        final int TABLE_PAD = 4;
        final int LABEL_BOT_PAD = 3;
        c.weightx = 0.0;
        c.gridheight = 1;
        c.gridwidth = TABLE_PAD;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 0, LABEL_BOT_PAD, TABLE_PAD);
        startupGroupBox.add(new MJMultilineLabel(
           sRes.getString("gtlp.explanation.startupdescription")), c);

        // Spacer
        c.gridwidth = TABLE_PAD - 1;
        c.gridy = 1;
        c.gridx = 0;
        c.gridwidth = c.REMAINDER;
        c.weightx = 0.0;

        // LastFolder RadioButton
        c.gridy = 2;
        c.gridx = 0;
        c.weightx = 0.0;
        c.gridwidth = c.REMAINDER;
        startupGroupBox.add(fLastFolder, c);
        c.insets = new Insets(0, 0, LABEL_BOT_PAD, 0);

        // Custom Folder Text-box and Browse Button
        c.gridx = 0;
        c.gridy = 3;
        // TABLE_PAD / TABLE_PAD is 1, so the custom option takes a single column and the path
        // field starts at column 1.
        c.gridwidth = TABLE_PAD / TABLE_PAD;
        c.weightx = 0.0;
        startupGroupBox.add(fCustomFolder, c);

        c.insets = new Insets(0, 0, LABEL_BOT_PAD, TABLE_PAD);
        c.gridx = TABLE_PAD / TABLE_PAD;
        c.gridy = 3;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        startupGroupBox.add(fCustomFolderTextField, c);

        c.gridx = 2;
        c.gridy = 3;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        startupGroupBox.add(fFolderBrowseButton, c);

        // Grouping the two options makes selecting one deselect the other; each change fires
        // BuiltinItemListener on both buttons.
        startupExclusiveGroup = new ButtonGroup();
        startupExclusiveGroup.add(fCustomFolder);
        startupExclusiveGroup.add(fLastFolder);

        // main panel
        final int NUM_TABS = 7;
        // The page stacks its sections in a single column with room for seven rows; the usage-data
        // and language sections are added only when their conditions hold.
        setLayout(new MGridLayout(NUM_TABS, 1, TABLE_PAD, LABEL_BOT_PAD, 131072));
        add(rngPanel);
        add(startupGroupBox);
        add(deletePanel);
        add(toolboxPanel);
        if (fDduxSubPanel.isVisible()) {
            add(fDduxSubPanel);
        }

        // The language section appears only when locale files exist for the system locale (see
        // IsLanguageAvailable). The other-language label is looked up by that locale, for example
        // "g11nlanguagepref.ja_JP".
        if (IsLanguageAvailable()) {
            final ButtonGroup bgG11nLang = new ButtonGroup();
            final String srkey = "g11nlanguagepref." + getSysLocale().toString();
            MJRadioButton jrbLang = new MJRadioButton(sRes.getString(srkey), !isG11nLangPrefENGLISH());
            MJRadioButton jrbEnglish = new MJRadioButton(sRes.getString("g11nlanguagepref.en_US"), isG11nLangPrefENGLISH());
            bgG11nLang.add(jrbEnglish);
            bgG11nLang.add(jrbLang);

            MJPanel jpLangOptions = new MJPanel();
            jpLangOptions.setLayout(new MGridLayout(4, 1, TABLE_PAD, LABEL_BOT_PAD, 131072));

            final MJLabel lInfo = new MJLabel(sRes.getString("g11nlanguagepref.info"));
            jpLangOptions.add(lInfo);

            // Add other-language before English, so it'll appear above English in UI
            jpLangOptions.add(jrbLang);
            jpLangOptions.add(jrbEnglish);
            final HyperlinkTextLabel hlHelp = new HyperlinkTextLabel(sRes.getString("g11nlanguagepref.helplang"), new HyperlinkTextLabel.HyperlinkHandler() {
                @Override
                public void processHyperlink(String url) {
                    // The hyperlink opens the preferences dialog at the page named by the
                    // "button.help" resource.
                    MLPrefsDialogServices.showPrefsDialog(sRes.getString("button.help"));
                }
            });
            jpLangOptions.add(hlHelp.getComponent());

            MJPanel languageGroupBox = new MJPanel();
            languageGroupBox.setBorder(BorderFactory.createTitledBorder(sRes.getString("g11nlanguagepref.title")));
            languageGroupBox.setLayout(new MGridLayout(0, 1, 4, 2, 196608));
            languageGroupBox.add(jpLangOptions);
            add(languageGroupBox);

            final FormLayout warng_layout = new FormLayout("pref, pref", "pref");
            final MJPanel warng_panel = new MJPanel(warng_layout);
            final CellConstraints warng_cc = new CellConstraints();
            final MJLabel infoMsg = new MJLabel (RESOURCE.getString("jmpp.info.label"),
                    DialogIcon.INFO_32x32.getIcon(), SwingConstants.CENTER);

            // The notice shows only when the current UI language and the stored preference
            // disagree, for example a Japanese UI with English preferred.
            if (isUI_ENGLISH() == isG11nLangPrefENGLISH()) {
                infoMsg.setVisible(false);
            }
            else {
                infoMsg.setVisible(true);
            }

            // This subclass replaces BuiltinItemListener's behaviour entirely, so it never touches
            // the folder controls. It records the choice for savePrefs and shows the notice
            // whenever the selection differs from the current UI language.
            jrbEnglish.addItemListener(new BuiltinItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                        bValG11nLangPrefEnglish = true;
                        if (isUI_ENGLISH()) {
                            infoMsg.setVisible(false);
                        }
                        else {
                            infoMsg.setVisible(true);
                        }
                    }
                    else {
                        bValG11nLangPrefEnglish = false;
                        if (isUI_ENGLISH()) {
                            infoMsg.setVisible(true);
                        }
                        else {
                            infoMsg.setVisible(false);
                        }
                    }
                }
            });

            warng_panel.add(infoMsg, warng_cc.xy(1, 1));
            add(warng_panel);
        }
    }

    /**
     * Reports the startup choice loaded at the latest construction: "custom" takes precedence,
     * then "last", otherwise "default". Changes made on the page since then are not reflected.
     */
    public static  String  returnSelectedRadio()
    {
        String returnStr = "default";

        if (isCustomFolderSelected) {
            returnStr = "custom";
        }
        else if (isLastFolderSelected) {
            returnStr = "last";
        }

        return returnStr;
    }
    /**
     * Each call builds a fresh page from stored settings, and that page becomes the one that
     * validation and commit act on.
     */
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new GeneralPrefsPanel();
        return sPrefsPanel;
    }

    /**
     * Enables or disables the path field and browse button from the custom option's state. It is
     * attached to both radio buttons, so either one changing keeps them in step.
     */
    private class BuiltinItemListener implements ItemListener {

        @Override
        public void itemStateChanged(final ItemEvent e) {
            final Boolean x_flag = fCustomFolder.isSelected();
            fCustomFolderTextField.setEnabled(x_flag);
            fFolderBrowseButton.setEnabled(x_flag);
        }
    }

    /**
     * Saves only when the caller asks to apply and a page has been built; otherwise nothing is
     * written.
     */
    public static void commitPrefsChanges(final boolean applySettings) {
        if (applySettings && sPrefsPanel != null) {
            sPrefsPanel.savePrefs();
        }
    }

    /**
     * Opens a folder-only chooser, starting from the typed path if that folder exists. The field
     * is updated only on approval with a non-null selection.
     */
    private class FileChooserButtonListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent v) {
            final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
            File selectedFolder = new File(fCustomFolderTextField.getText());
            if (selectedFolder.exists()) {
                fileChooser.setCurrentDirectory(selectedFolder);
            }
            fileChooser.setDialogTitle(sRes.getString("gtlp.startuppaneldialog"));
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.showOpenDialog(GeneralPrefsPanel.this);
            if (fileChooser.getState() == JFileChooser.APPROVE_OPTION) {
                final File folder = fileChooser.getSelectedFile();
                if (folder != null) {
                    fCustomFolderTextField.setText(folder.getAbsolutePath());
                }
            }
        }

    }

    /**
     * Passes when no page exists; otherwise the page's own check decides.
     */
    public static synchronized boolean validatePrefsPanel() {
        return sPrefsPanel == null || sPrefsPanel.validateOptions();
    }

    /**
     * Only the custom-folder choice is checked: a path that does not exist on disk shows an error
     * dialog over the startup box and returns false. The last-folder choice always passes.
     */
    private boolean validateOptions() {
        boolean valid = true;
        String errorText = null;
        final String currentFolder = fCustomFolderTextField.getText();
        final File f = new File(currentFolder);
        if (fCustomFolder.isSelected()) {
            if (!f.exists()) {
                errorText = MessageFormat.format(sRes.getString("startup.error.invalid.path"), currentFolder);
                valid = false;
            }
            if (errorText != null) {
                MJOptionPane.showMessageDialog(startupGroupBox, errorText, sRes.getString("startup.error.title"),
                        JOptionPane.ERROR_MESSAGE);
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Writes every section back: the RNG choice, with the seed rounded again to a whole number,
     * the cache preference, the startup folder, the language, the delete behaviour and the
     * usage-data sub-panel.
     */
    private void savePrefs() {
        try {
            fRngAlgorithmSetting.set((String) fRngAlgorithmChoice.getSelectedItem());
            fRngSeedSetting.set((double) Math.round((Double) fRngSeedSpinner.getValue()));
        }
        catch (SettingException e1) {
            throw new RuntimeException(e1);
        }

        Prefs.setBooleanPref("GeneralUseToolboxCache", fUsePathCache.isSelected());

        // NB: Save preferences for Startup options panel
        setStringSettingValue(matlabNode, "CustomFolderPath", fCustomFolderTextField.getText());
        if (fCustomFolder.isSelected()) {
            setStringSettingValue(matlabNode, "InitialWorkingFolder", "custom_folder");
        } else if (fLastFolder.isSelected()) {
            setStringSettingValue(matlabNode, "InitialWorkingFolder", "last_folder");
        } else {
            setStringSettingValue(matlabNode, "InitialWorkingFolder", "");
        }

        // The language is written only when the language section was shown, since
        // bValG11nLangPrefEnglish changes only through that section's radio button.
        if (IsLanguageAvailable()) {
            //We need to set the preference and need to set the language.
            setG11nLanguage (bValG11nLangPrefEnglish);
        }

        try {
            // Because the stored flag means "permanent", it equals the recycle selection only when
            // the user changed the option. For example, stored true (permanent) with recycle now
            // selected runs "recycle on" and stores false; an unchanged choice runs nothing.
            if (deleteSetting.get() == fRecycle.isSelected()) {
                if (fRecycle.isSelected()) {
                    sMatlab.evalNoOutput("recycle on");
                }
                else {
                    sMatlab.evalNoOutput("recycle off");
                }
                deleteSetting.set(!fRecycle.isSelected());
            }
        }
        catch (SettingException e1) {
            throw new RuntimeException(e1);
        }

        fDduxSubPanel.commitChanges();
    }

    /**
     * Shows a wait cursor and runs the rehash asynchronously; GPListener.completed restores the
     * cursor when MATLAB finishes.
     */
    private void rehashToolboxCache() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        sMatlab.eval("rehash toolboxcache;", fGPListener);
    }

    private class GPListener implements ItemListener, CompletionObserver, ActionListener {

        @Override
        public void itemStateChanged(ItemEvent itemEvent) {
            enablePathCacheItems();
        }

        /**
         * Called when the rehash finishes: restores the normal cursor, and warns if the execution
         * status of the result is non-zero.
         */
        @Override
        public void completed(final int n, final Object o) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            if (Matlab.getExecutionStatus(n) != 0) {
                MJOptionPane.showMessageDialog(fUsePathCache, sRes.getString("gtlpcd.createfailed"), sRes.getString("gtlpcd.title"), JOptionPane.WARNING_MESSAGE);
            }
        }

        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            // Only the update button's "UpdateCache" command triggers a rehash.
            if (actionEvent.getActionCommand().equals("UpdateCache")) {
                rehashToolboxCache();
            }
        }
    }

    /**
     * The update button is usable only while the cache check box is selected.
     */
    private void enablePathCacheItems() {
        fUpdatePathCache.setEnabled(fUsePathCache.isSelected());
    }

    /**
     * Returns the help map file and the topic id for this page.
     */
    public static String[] getHelpInfo() {
        return new String[] { MLHelpServices.getMapfileName("matlab", "helptargets"), "matlab_env_general_prefs" };
    }

    /**
     * Checks for a locale.txt under the MATLAB root for the system locale, for example
     * <root>/sys/g11n/ja_JP/matlab/locale.txt.
     */
    private static boolean IsLanguageAvailable() {
        String f = Matlab.matlabRoot() + "/sys/g11n/" + getSysLocale().toString() + "/matlab/locale.txt";
        File tf = new File(f);
        if (tf.exists()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * True only when the JVM default locale is exactly en_US, ignoring case; en_GB or plain en
     * give false.
     */
    private static boolean isUI_ENGLISH() {
       if (Locale.getDefault().toString().equalsIgnoreCase("en_US")) {
         return true;
       }
       else {
         return false;
       }
    }

    /**
     * Compares the setting's string form, as "key=value", to "G11nLanguagePref=en_US", ignoring
     * case. An empty stored value therefore means the other language.
     */
    private static boolean isG11nLangPrefENGLISH() {
       if (SettingUtils.getSetting(matlabNode, String.class, "G11nLanguagePref").toString().equalsIgnoreCase("G11nLanguagePref=en_US")) {
         return true;
       }
       else {
         return false;
       }
    }

    /**
     * English is stored as "en_US" and the other language as an empty string, matching what
     * isG11nLangPrefENGLISH tests for.
     */
    private void setG11nLanguage(boolean bEnglishSelected) {
        try {
            if (bEnglishSelected) {
                G11nLangSetting.set("en_US");
            }
            else {
                G11nLangSetting.set("");
            }
        }
        catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Built from the user.language and user.country system properties rather than
     * Locale.getDefault(), so it can differ from the UI locale that isUI_ENGLISH checks. A missing
     * country gives a locale with an empty country part.
     */
    private static Locale getSysLocale() {
      String langStr = System.getProperty("user.language");
      String countryStr = System.getProperty("user.country", "");
      return new Locale(langStr, countryStr);
    }
}
