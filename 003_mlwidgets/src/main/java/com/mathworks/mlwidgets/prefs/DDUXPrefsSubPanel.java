/*
 * Shows a titled panel with a usage-data opt-in checkbox and a hyperlink label, and ties the
 * checkbox to a boolean setting under the matlab/ddux settings path. The panel starts hidden. init
 * reads the "shown" flag and, only when it is true, finds a per-installation node named by the
 * stored installationId, loads "chosen" into the checkbox and makes the panel visible.
 * commitChanges writes the checkbox state back. It writes nothing unless init found that setting
 * first, so init must run before commitChanges for a change to persist.
 */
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

public class DDUXPrefsSubPanel extends MJPanel
{    
    private static final String[] SETTINGS_ROOT = { "matlab", "ddux" };

    
    private static final String INSTALLATION_ID_KEY = "installationId";
    private static final String USAGE_DATA_OPT_IN_SHOWN_KEY = "shown";
    private static final String USAGE_DATA_OPT_IN_CHOSEN_KEY = "chosen";
    
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    private MJMultilineCheckBox fHelpUsImproveCheckbox;
    
    /**
     * Stays null until init finds that the opt-in was shown; commitChanges treats null as the
     * signal to skip writing.
     */
    private Setting<Boolean> fUsageDataOptInChosen;
    
    public DDUXPrefsSubPanel()
    {
        fHelpUsImproveCheckbox = new MJMultilineCheckBox(sRes.getString("gtlp.helpusimprove.message"), null, true, false);
        fHelpUsImproveCheckbox.setName("gtlp.helpusimprove.message");
        String message = MessageFormat.format(sRes.getString("gtlp.helpusimprove.link"), InstutilResourceKeys.RELEASE.getString());
        // A clicked link is passed to MATLAB's web command with the -browser option, so it opens
        // outside the desktop.
        HyperlinkTextLabel label = new HyperlinkTextLabel( message, new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(String url) {
                new Matlab().eval("web " + url + " -browser", (MatlabListener)null);
            }
        });
        
        setBorder(BorderFactory.createTitledBorder(sRes.getString("gtlp.helpusimprovepanel")));
        
        setLayout(new MGridLayout(0, 1, 4, 2, 196608));
        
        add(fHelpUsImproveCheckbox);
        
        MJPanel mjLabelPnl = new MJPanel();
        mjLabelPnl.setBorder(BorderFactory.createEmptyBorder(0,25,0,0));
        MJPanel labelPnl = new MJPanel(new BorderLayout());
        labelPnl.add(label.getComponent(), BorderLayout.WEST);
        mjLabelPnl.setLayout(new MGridLayout(0, 1, 4, 2, 196608));
        mjLabelPnl.add(labelPnl);
        add(mjLabelPnl);
        
        // The panel is shown only once init confirms that the opt-in prompt was shown to the user.
        setVisible(false);
    }
    
    public void init()
    {
        try {
            // A missing settings node is swallowed, so the panel just stays hidden.
            SettingPath mvmContext = new SettingPath(MvmContext.get(), SETTINGS_ROOT);
            init(mvmContext);
        } catch (SettingNotFoundException e) {
        }
        
    }
    
    public void init(SettingPath mvmContext)
    {
        try {
            Setting<Boolean> usageDataOptInShownSetting = new Setting<Boolean>(mvmContext, Boolean.class, USAGE_DATA_OPT_IN_SHOWN_KEY);
            Boolean shown = usageDataOptInShownSetting.get();
            // The null check comes before unboxing; a flag that is absent or false leaves the
            // panel hidden and fUsageDataOptInChosen null.
            if (shown != null && shown) {
                Setting<String> installationIdSetting = new Setting<String>(mvmContext, String.class, INSTALLATION_ID_KEY);
                // The chosen flag lives one level below the ddux root, in a child node named by
                // the installation id, for example matlab/ddux/<installationId>/chosen.
                SettingPath dduxContext = new SettingPath(mvmContext, installationIdSetting.get());
                fUsageDataOptInChosen = new Setting<Boolean>(dduxContext, Boolean.class, USAGE_DATA_OPT_IN_CHOSEN_KEY);
                fHelpUsImproveCheckbox.getCheckBox().setSelected(fUsageDataOptInChosen.get());
                setVisible(true);
            }
        } catch (SettingNotFoundException e) { 
        } catch (SettingTypeException e) {
            // A setting of the wrong type is rethrown as unchecked, unlike a missing setting,
            // which is ignored.
            throw new RuntimeException(e);
        }
    }
    
    public JCheckBox getHelpUsImproveCheckbox()
    {
        return fHelpUsImproveCheckbox.getCheckBox();
    }
    
    public void commitChanges()
    {
        try {
            // Being non-null means init found the per-installation setting, so only then is there
            // a target to write.
            if (fUsageDataOptInChosen != null) {            
                fUsageDataOptInChosen.set(fHelpUsImproveCheckbox.getCheckBox().isSelected());
            }
        } catch (SettingNotFoundException e) {
        } catch (SettingException e) {            
            throw new RuntimeException(e);
        }
    }
}
