package com.mathworks.mlwidgets.prefs;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJMultilineCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

/**
 * A UI component for the preference panel which allows the
 * usage data opt-in option to be visible and editable.
 */
public class DDUXPrefsSubPanel extends MJPanel {

    private static final String[] SETTINGS_ROOT = {"matlab", "ddux"};
    private static final String INSTALLATION_ID_KEY = "installationId";
    private static final String SETTINGS_GROUP_KEY = "settingsGroup";
    private static final String USAGE_DATA_OPT_IN_SHOWN_KEY = "shown";
    private static final String USAGE_DATA_OPT_IN_CHOSEN_KEY = "chosen";

    private MJMultilineCheckBox fHelpUsImproveCheckbox;
    private Setting<Boolean> fUsageDataOptInChosen;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    /**
     * Constructor creates the preference panel.
     */
    public DDUXPrefsSubPanel()
    {
        fHelpUsImproveCheckbox = new MJMultilineCheckBox(sRes.getString("gtlp.helpusimprove.message"), null, true, false);
        fHelpUsImproveCheckbox.setName("gtlp.helpusimprove.message");

        final String hyperlinkPlainText = MessageFormat.format(sRes.getString("gtlp.helpusimprove.link"),
                                                               InstutilResourceKeys.RELEASE.getString());
        final HyperlinkTextLabel dduxExamplePanelHyperlink = new HyperlinkTextLabel(hyperlinkPlainText,
                                                                                    new HyperlinkTextLabel.HyperlinkHandler() {
                                                                                        public void processHyperlink(String page)
                                                                                        {
                                                                                            Matlab matlab = new Matlab();
                                                                                            // The MATLAB web command with -browser opens the
                                                                                            // page in the system browser.
                                                                                            matlab.eval("web " + page + " -browser",
                                                                                                        (MatlabListener)null);
                                                                                        }
                                                                                    }
        );

        // construct panel background
        this.setBorder(BorderFactory.createTitledBorder(sRes.getString("gtlp.helpusimprovepanel")));
        this.setLayout(new MGridLayout(0, 1, 4, 2, 0x30000));
        this.add(fHelpUsImproveCheckbox);

        // construct example content panel
        MJPanel usageDataExamplePanel = new MJPanel();
        // A left inset of 25 indents the link under the checkbox text.
        usageDataExamplePanel.setBorder(BorderFactory.createEmptyBorder(0,25,0,0));

        MJPanel hyperlinkContainerPanel = new MJPanel(new BorderLayout());
        hyperlinkContainerPanel.add(dduxExamplePanelHyperlink.getComponent(), BorderLayout.WEST);

        usageDataExamplePanel.setLayout(new MGridLayout(0, 1, 4, 2, 0x30000));
        usageDataExamplePanel.add(hyperlinkContainerPanel);
        this.add(usageDataExamplePanel);

        // the whole panel stays hidden until init finds the option should be shown
        this.setVisible(false);
    }
    
  /**
   * Initialise the item to reflect the prefs file setting
   */
  public void init(){
	  //Look up the DDUX settings under the matlab:ddux SettingPath
      try {
		// A missing matlab/ddux root leaves the panel hidden instead of failing.
		init(new SettingPath(MvmContext.get(), SETTINGS_ROOT));
	} catch (SettingNotFoundException e) {
		//Just leave the panel invisible
	}
  }

  /**
   * Initialise the item to reflect the prefs file setting
   * @param rootPath a setting path rooted in matlab:ddux.
   */
  public void init(SettingPath rootPath)
  {
      try
      {
          //Obtain the DDUX settings group by looking in the given SettingPath for
          //a string setting called "settingsGroup" (or installationId,
          //see below).
          Setting<String> installationIdSetting;
          try
          {
              // The group key "settingsGroup" is preferred; "installationId" is read only when it
              // is missing.
              installationIdSetting = new Setting<String>(rootPath, String.class, SETTINGS_GROUP_KEY);
          }
          catch (SettingNotFoundException ex)
          {
              // Fall back to "installationId" if "settingsGroup" doesn't exist
              installationIdSetting = new Setting<String>(rootPath, String.class, INSTALLATION_ID_KEY);
          }

          String dduxSettingsGroupStr = installationIdSetting.get();
          // The stored string names the child path that holds the shown and chosen settings.
          SettingPath dduxSettingsGroup = new SettingPath(rootPath, dduxSettingsGroupStr);

          // Determine whether we should show the option.
          Setting<Boolean> usageDataOptInShown = new Setting<Boolean>(dduxSettingsGroup, Boolean.class, USAGE_DATA_OPT_IN_SHOWN_KEY);
          Boolean usageDataOptInShownValue = usageDataOptInShown.get();
          // A missing (null) shown value counts as false, so the panel stays hidden.
          if (usageDataOptInShownValue != null && usageDataOptInShownValue)
          {
              // Get current data collection setting and use that to update checkbox.
              fUsageDataOptInChosen = new Setting<Boolean>(dduxSettingsGroup, Boolean.class, USAGE_DATA_OPT_IN_CHOSEN_KEY);
              fHelpUsImproveCheckbox.getCheckBox().setSelected(fUsageDataOptInChosen.get());
              this.setVisible(true);
          }
      }
      catch (IllegalArgumentException ex) { /* leave invisible */ }
      catch (SettingNotFoundException ex) { /* leave invisible */ }
      catch (SettingTypeException ex) { throw new RuntimeException(ex); }
  }

    /**
     * Get the Checkbox if using MVM and constructing a settings page listener
     * @return single checkbox for usage data collection opt-in
     */
  public JCheckBox getHelpUsImproveCheckbox(){
		return fHelpUsImproveCheckbox.getCheckBox();
	}

    public void commitChanges()
    {
        try
        {
            if (fUsageDataOptInChosen != null)
            {
                // Writes whatever the checkbox shows, whether or not the user changed it.
                fUsageDataOptInChosen.set(fHelpUsImproveCheckbox.getCheckBox().isSelected());
            }
        }
        catch (SettingNotFoundException ex) { /* Do nothing */ }
        catch (SettingException ex) { throw new RuntimeException(ex); }
    }
}
