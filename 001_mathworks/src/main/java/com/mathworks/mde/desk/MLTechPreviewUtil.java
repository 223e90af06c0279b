/*
 * Adds a tech-preview button to the desktop's quick access bar and keeps it in step with the
 * EnableJSDTechPreview setting. initialize must run first: it stores the container and toolstrip,
 * and outside MATLAB Online it forces the Light theme for the session. It then asks for an opt-in
 * notification when the setting has no user-level value, registers a listener on the setting, and
 * shows the button if the setting is already true. The listener shows the button when the setting
 * turns true; when it turns false, it resets the startup UseWebUI setting and removes the button.
 * Clicking the button checks for an add-on on a background thread and then either starts the new
 * desktop or opens the add-on explorer.
 */
package com.mathworks.mde.desk;

import com.mathworks.matlab.environment.context.Util;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class MLTechPreviewUtil {

    /**
     * fToolstrip and fQuickAccessBarContainer are null until initialize runs, and showButton's
     * queued work dereferences both, so initialize must come first.
     */
    private Toolstrip fToolstrip;
    private MJPanel fQuickAccessBarContainer;
    private JSDTechPreviewButton jsdButton;
    private ActionListener jsdButtonListener;
    /**
     * Wrapper panel that holds the button; this one instance is what gets added to and removed
     * from the quick access bar.
     */
    private JComponent fPanel = new MJPanel(new BorderLayout(0,0));
    protected static final ResourceBundle sMLRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop"); //$NON-NLS-1$
    private MLTechPreviewDduxLogger dduxLogger = new MLTechPreviewDduxLogger();
    /**
     * initialize sets this to false and showButton sets it to true; only initialize reads it.
     */
    private Boolean buttonShowing;

    public void initialize(MJPanel quickAccessBarContainer, Toolstrip toolstrip){
        fQuickAccessBarContainer = quickAccessBarContainer;
        fToolstrip = toolstrip;
        // Non-opaque, so the container paints no background of its own.
        fQuickAccessBarContainer.setOpaque(false);
        buttonShowing = false; 

        try {
            // exclude cloud
            if(!Util.isMATLABOnline()) {
                // force MATLAB light theme
                SettingPath settingPath = SettingUtils.getSettingPath(new String[] {"matlab", "appearance"});
                // Both theme keys are written at session level under the matlab.appearance path.
                SettingUtils.getSetting(settingPath, String.class, "CurrentTheme").set("Light", SettingLevel.SESSION);
                SettingUtils.getSetting(settingPath, String.class, "MATLABTheme").set("Light", SettingLevel.SESSION);
            }

            // check for presence of user's setting
            Boolean techPreviewSettingExists = doesTechPreviewSettingHavePersonalValue();

            // add a settings listener
            initializeTechPreviewSettingsListener();

            // show the opt-in dialog if the user hasn't previously set the client
            if (!techPreviewSettingExists){
                // Runs only when no user-level value exists, so a user who has already chosen is
                // not asked again; this instance is passed to the requestor.
                new MLTechPreviewNotificationRequestor().requestNotification(this);
            }

            // in case setting already exists, and is set, set up the tech preview button here
            if(!buttonShowing && getTechPreviewSettingValue()){
                // The listener is registered before this check, so if it has already shown the
                // button, buttonShowing prevents a second add.
                showButton();
            }

        } catch (Exception ex) {
            // An exception at any step is logged and not rethrown, and the steps after it are
            // skipped.
            Log.logException(ex);
        }
    }

    /**
     * Returns true only when the setting holds a value at user level; a value at another level
     * alone gives false, and any error also gives false.
     */
    private Boolean doesTechPreviewSettingHavePersonalValue(){
        Boolean val = false;
        try{
			val = SettingUtils.getSetting(SettingUtils
					.getSettingPath(new String[] { "matlab", "desktop" }), Boolean.class,
							"EnableJSDTechPreview").isSet(SettingLevel.USER);
		} catch(Exception e){
			Log.logException(e);
        }

        return val;
    }

    /**
     * Reads the setting's current value; on error the exception is logged and false is returned,
     * so the button stays hidden.
     */
    private Boolean getTechPreviewSettingValue() {
        Boolean val = false;
        try{
			val = SettingUtils.getSetting(SettingUtils
					.getSettingPath(new String[] { "matlab", "desktop" }), Boolean.class,
							"EnableJSDTechPreview").get();
		} catch(Exception e){
			Log.logException(e);
        }

        return val;
    }

    /**
     * The container change is queued to the Swing event thread, while buttonShowing is set at once
     * on the calling thread, before the button is actually added.
     */
    public void showButton(){
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run(){
                JComponent button = getButton();
                fQuickAccessBarContainer.add(button,BorderLayout.WEST);
                // Revalidates the toolstrip so its layout takes in the new child.
                fToolstrip.getComponent().revalidate();
            }
        });
        buttonShowing = true;
    }

    private void initializeTechPreviewSettingsListener() {
		// Uses the same setting path and key as the two reader methods above.
		final Setting techPreviewSetting = SettingUtils
				.getSetting(SettingUtils.getSettingPath(new String[] { "matlab", "desktop" }),
						Boolean.class, "EnableJSDTechPreview");
        SettingAdapter techPreviewSettingAdapter = new SettingAdapter() {
            @Override
            public void settingChanged(SettingChangeEvent e) {
                try {
                    if ((Boolean) techPreviewSetting.get()) {
                        // user opted in to tech preview, log DDUX, show button in MATLAB
                        dduxLogger.logDDUX("installed");
                        showButton();
                    } else {
                        // opted out, set setting back to disabled and notifiy DDUX (and hide button if this isn't first pass)
                        SettingUtils.getSetting(SettingUtils.getSettingPath(new String[] { "startup" }), String.class,"UseWebUI")
                                .set("disabled", SettingLevel.USER);
                        dduxLogger.logDDUX("uninstalled");
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // getButton builds the button if needed and returns the same
                                // fPanel that showButton added; if the panel was never added,
                                // Swing's remove does nothing.
                                fQuickAccessBarContainer.remove(getButton());
                                fToolstrip.getComponent().revalidate();
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Errors are logged here rather than passed back to the settings framework.
                    Log.logException(ex);
                }
            }
        };
        try {
            // If registration fails, the error is logged and the button stops following later
            // setting changes.
            techPreviewSetting.addListener(techPreviewSettingAdapter);
        } catch (Exception ex) {
            Log.logException(ex);
        }
    }

    /**
     * Builds the button and its click action once, on the first call, and places the button in
     * fPanel; fPanel is returned even if construction threw, so callers always get a component.
     */
    private JComponent getButton() {
        if (jsdButton == null) {
            try {
                jsdButtonListener = new RestartForTechPreviewAction();
                jsdButton = new JSDTechPreviewButton();
                jsdButton.addActionListener(jsdButtonListener);
                fPanel.add(jsdButton,BorderLayout.CENTER);
            } catch (Exception e) {
                Log.logException(e);
            }
        }
        return fPanel;
    }

    private class RestartForTechPreviewAction extends MJAbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Runs on a new single-thread daemon executor, so add-on detection and request
            // submission stay off the Swing event thread.
            ThreadUtils.newSingleDaemonThreadExecutor("JSD Tech Preview Button Callback").submit(new Runnable(){
                @Override
				public void run() {
					boolean installed = new MLTechPreviewAddOnDetector().detectAddOn();
                    MatlabExecutor executor = MvmContext.get().getExecutor();
                    // If the add-on is installed, the start function is called by name with no
                    // arguments; otherwise a command is evaluated that opens the add-on explorer.
                    if (installed) {
                        executor.submit(new MatlabFevalRequest("webdesktop.internal.NewDesktop.start"));
                    } else {
                        executor.submit(new MatlabEvalRequest("matlab.internal.addons.launchers.showExplorer(\"ErrorRecovery\", \"identifier\", \"ML_JAVASCRIPT_DESKTOP\")"));
                    }
                }
            });

        }
    }
}
