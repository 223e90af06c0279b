package com.mathworks.mde.desk;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab_login.LoginInfo;
import com.mathworks.matlab_login.MatlabLogin;
import com.mathworks.matlab_login.StatusUpdateListener;
import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmSession;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.services.lmgr.NativeLmgr;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.util.Log;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.webservices.urlmanager.UrlManager;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * Class {@code LoginStatusIndicator} display's the login button and the current
 * user Information at the right most of Home Tab in toolstrip
 * 
 */
public class LoginStatusIndicator {
    /**
     * Singleton slot; getInstance fills it on first call and getInstanceNoCreate returns it as is,
     * so it stays null until a toolstrip is passed in.
     */
    private static LoginStatusIndicator sInstance = null; // This will be initialized by
                                                          // LoginStatusIndicatorLoader.
    private static final int DEFAULT_LOGIN_LEVEL = 1; // Login depth variable
    /**
     * Resolved once when the class loads; every My Account link is built from this base.
     */
    private static String BASE_URL = WSEndPoints.getEndPointByKey(UrlManager.MATHWORKS_DOT_COM);
    /**
     * The two placeholders are filled by MessageFormat with the release string and the platform
     * arch string, in that order.
     */
    private static final String MY_ACCOUNT_URI = BASE_URL
            + "/ml_mymwa_mlsi_{0}_{1}";
    /**
     * Holds the last result of getLoginInfo; a failed lookup leaves the previous value in place,
     * and it stays null if none has ever succeeded.
     */
    private LoginInfo fLoginInfo;
    // Login Button
    private TSButton fLoginButton;
    // Drop down button showing the logged in user's display name
    private TSDropDownButton fStatusIndicatorButton;
    // MJPanel the will add the either the fLoginButton or the fStatusIndicatorButton
    private MJPanel fButtonPanel;
    // Logout Button
    private MJButton fLogoutButton;
    // This will have the details of the current user such as first and last name,
    // email id and My Account link.
    private TSLabel fFullNameLabel;
    /**
     * Text is set from the login info each time the user is found logged in; it starts empty.
     */
    private TSLabel fEmailIdLabel;
    private HyperlinkTextLabel fMyAccountLabel;
    // The toolstrip this indicator belongs to
    private Toolstrip fToolstrip;
    // The MVM instance used to evaluate MATLAB commands, fetched once MVM is initialized.
    private MVM fMVM;
    // Get the resolution Utils to set display properties.
    private ResolutionUtils fResolutionUtil;
    /**
     * Loaded when the class loads; every user-visible label below is read from this bundle by key,
     * so a missing key fails when that label is built.
     */
    private static ResourceBundle sMLRes = ResourceBundle
            .getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
    // This flag will be called for the first login button click event which will call the
    // initializeLoginServices function
    private boolean isInitializeLoginServicesCalled = false;
    // This flag will be is set to true after mvm is initialized
    private AtomicBoolean isMVMInitialized = new AtomicBoolean(false);
    // This flag will tell whether the matlab is a license with lnu identifier (On Prem)
    // or not
    private AtomicBoolean isLNUMatlab = new AtomicBoolean(false);

    // Initialize the class data
    private LoginStatusIndicator(Toolstrip toolstrip) {
        // Only the login button, the drop-down button and the two labels are built here; the popup
        // and its listeners wait for setupLoginButtonAndUI after the connector is running.
        fToolstrip = toolstrip;
        // Setup the login button
        fLoginButton = new TSButton(sMLRes
                .getString("LoginStatusIndicator.LoginButton.Label"));
        // Component names give tests and accessibility tools a stable handle, so keep them
        // unchanged.
        fLoginButton.setName("LoginStatusIndicator:LoginButton");
        // Setup the status indicator drop down button
        fStatusIndicatorButton = new TSDropDownButton();
        fStatusIndicatorButton.setName("LoginStatusIndicator:LoginStatusDropDownButton");
        // setup default foreground colour
        fLoginButton.setForeground(Color.WHITE);
        // Both buttons start white; disableLoginButton switches the login button to light gray and
        // enableLoginButton restores white.
        fStatusIndicatorButton.setForeground(Color.WHITE);
        // Set the font size
        setFontProperties(fLoginButton, 12, false);
        // Encapsulate the login button inside a JPanel with padding 5
        fButtonPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        // Set padding to 5px for left and right side
        fButtonPanel.setBorder(BorderFactory.createEmptyBorder(0,
                fResolutionUtil.scaleSize(5), 0, fResolutionUtil.scaleSize(5)));
        // Non-opaque so the toolstrip background shows around the buttons.
        fButtonPanel.setOpaque(false);
        // Set visible the login button in the JPanel
        fButtonPanel.add(fLoginButton);
        // Starts empty; updateStatusIndicatorInformation fills in first and last name.
        fFullNameLabel = new TSLabel("");
        fFullNameLabel.setName("LoginStatusIndicator:FullNameLabel");
        fEmailIdLabel = new TSLabel("");
        fEmailIdLabel.setName("LoginStatusIndicator:EmailIdLabel");
    }

    /**
     * Called once the connector is running. It registers for status changes first, so a change
     * during the first lookup still reaches updateLoginStatusIndicator.
     */
    public void initialSetupAfterConnector() {
        MatlabLogin.addStatusUpdateListener("StatusIndicator",
                new StatusUpdateListener() {
                    public void updateStatus() {
                        updateLoginStatusIndicator();
                    }
                });
        // Set the flag to determine the need to skip the login services in case of LNU
        // matlab
        setIsLNUMatlab();
        // Get the loginInfo object on a background thread and then call the setup login
        // button and UI
        Thread checkUserLoginThread = new Thread(new Runnable() {
            public void run() {
                // Runs on a background thread so the login lookup does not block the Swing event
                // thread.
                final LoginInfo loginInfo = getLoginInfo(DEFAULT_LOGIN_LEVEL);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Builds the popup on the event thread, before the first switch between
                        // the login button and the drop-down button.
                        setupLoginButtonAndUI();
                        // If the lookup has never succeeded, loginInfo is null and this call
                        // throws on the event thread.
                        checkAndUpdateLoginButtons(loginInfo.getLogInStatus());
                    }
                });
            }
        }, "initialSetupAfterConnector Thread");
        // Set the thread as daemon
        checkUserLoginThread.setDaemon(true);
        // Daemon, so a slow login lookup never keeps the JVM alive at shutdown.
        checkUserLoginThread.start();
    }

    /**
     * This function will set the ther actionlistener loginbutton and logout button and
     * the UI of the statusIndicator popup button.
     */
    private void setupLoginButtonAndUI() {
        // One popup is built for the life of the indicator; hidePopupMenu finds it again through
        // getComponentPopupMenu.
        final MJPopupMenu popup = new MJPopupMenu();
        popup.setBorder(BorderFactory.createLineBorder(new Color(128, 128, 128)));
        // Fixed popup size of 245 by 123 scaled units; at 200% scaling this is 490 by 246 pixels.
        popup.setPreferredSize(new Dimension(fResolutionUtil.scaleSize(245),
                fResolutionUtil.scaleSize(123)));
        popup.setName("LoginStatusIndicator:LoginStatusIndicatorPopupMenu");
        TSPanel toolstripDocumentsPanel = new TSPanel();
        toolstripDocumentsPanel.setLayout(new GridBagLayout());
        final GridBagConstraints labelsConstraints = new GridBagConstraints();
        // Set padding to 10px on every side
        toolstripDocumentsPanel.setBorder(BorderFactory.createEmptyBorder(
                fResolutionUtil.scaleSize(10), fResolutionUtil.scaleSize(10),
                fResolutionUtil.scaleSize(10), fResolutionUtil.scaleSize(10)));
        toolstripDocumentsPanel
                .setName("LoginStatusIndicator:LoginStatusIndicatorPanel");
        // All rows share one constraints object, so each row must reset any field the previous row
        // changed.
        labelsConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        labelsConstraints.fill = GridBagConstraints.HORIZONTAL;
        labelsConstraints.weightx = 1.0;
        labelsConstraints.weighty = 0;
        labelsConstraints.gridx = 0;
        labelsConstraints.insets = new Insets(0, 0, 0, 0);
        labelsConstraints.gridy = 0;
        // Replaces the zero insets set just above: a 2 unit gap below the full name, then 9 units
        // below the email.
        labelsConstraints.insets = new Insets(0, 0, fResolutionUtil.scaleSize(2), 0);
        // Set the font size
        setFontProperties(fFullNameLabel, 12, true);
        toolstripDocumentsPanel.add(fFullNameLabel, labelsConstraints);
        labelsConstraints.gridy = 1;
        labelsConstraints.insets = new Insets(0, 0, fResolutionUtil.scaleSize(9), 0);
        // Set the font size
        setFontProperties(fEmailIdLabel, 12, false);
        toolstripDocumentsPanel.add(fEmailIdLabel, labelsConstraints);
        labelsConstraints.gridy = 2;
        // Create the hyperlink for the MyAccount
        String release = InstutilResourceKeys.RELEASE.getString();
        String archString = new PlatformImpl().getArchString();
        // For example, release R and arch A give BASE_URL + "/ml_mymwa_mlsi_R_A".
        final String formattedUri = MessageFormat.format(MY_ACCOUNT_URI, release,
                archString);
        // The label shows the link as HTML; a click is sent to the handler below instead of being
        // followed directly.
        String uriLabel = "<html><a href=\"" + formattedUri + "\">"
                + sMLRes.getString("LoginStatusIndicator.StatusButtonPopup.MyAccount.Label")
                + "</a></html>";
        // The URL given to the handler is ignored; the precomputed formattedUri is always opened.
        fMyAccountLabel = new HyperlinkTextLabel(uriLabel, new HyperlinkTextLabel.HyperlinkHandler() {
                    public void processHyperlink(String url) {
                        // Call the web command to open the link in a new web browser
                        executeMVMEvalCommand("web('" + formattedUri + "', '-browser')");
                        // Hide the popup menu
                        popup.setVisible(false);
                    }
                }, false, "LoginStatusIndicator:MyAccountLabel",
                sMLRes.getString("LoginStatusIndicator.StatusButtonPopup.MyAccount.AccessibilityLabel"));
        // Row 2. Rows 3 and 4, the separator and the logout button, are added only when
        // getIsLNUMatlab is false.
        toolstripDocumentsPanel.add(fMyAccountLabel.getComponent(),
                labelsConstraints);
        // Only show the logout separator if the matlab is not LNU
        if (!getIsLNUMatlab()) {
            // Center the separator and let rows 3 and 4 take the spare height, so the logout
            // button sits at the bottom.
            labelsConstraints.anchor = GridBagConstraints.CENTER;
            labelsConstraints.gridy = 3;
            labelsConstraints.weighty = 1;
            labelsConstraints.insets = new Insets(0, 0, 0, 0);
            JSeparator horizontalLine = new JSeparator();
            horizontalLine.setSize(fResolutionUtil.scaleSize(245),
                    fResolutionUtil.scaleSize(1));
            toolstripDocumentsPanel.add(horizontalLine, labelsConstraints);
            // setup the logout button
            fLogoutButton = new MJButton(sMLRes
                    .getString("LoginStatusIndicator.StatusButtonPopup.LogoutButton.Label"));
            fLogoutButton.setName("LoginStatusIndicator:LogoutOutButton");
            // Initialize the logout button dimensions
            fLogoutButton.setSize(fResolutionUtil.scaleSize(160),
                    fResolutionUtil.scaleSize(22));
            labelsConstraints.gridy = 4;
            labelsConstraints.weighty = 1;
            // weightx 0 stops the logout button stretching horizontally with the labels.
            labelsConstraints.weightx = 0;
            labelsConstraints.anchor = GridBagConstraints.PAGE_END;
            labelsConstraints.insets = new Insets(0, 0, 0, 0);
            toolstripDocumentsPanel.add(fLogoutButton, labelsConstraints);
            // fLogoutButton stays null if this branch is skipped.
            fLogoutButton.addActionListener(getLogoutButtonActionListener());
        }
        // Setting the popup as the component popup lets hidePopupMenu close it from elsewhere.
        fStatusIndicatorButton.setComponentPopupMenu(popup);
        popup.add(toolstripDocumentsPanel);
        fStatusIndicatorButton.setPopupListener(new PopupListener() {
            public void onPopupEvent(JComponent button, PopupCallback callback) {
                callback.show(popup);
            }
        });
        // setup the MATLAB function to be called when the login button is clicked
        fLoginButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Login services are started lazily on the first click, only once per instance;
                // the flag is read and written on the event thread.
                if (!isInitializeLoginServicesCalled) {
                    MatlabLogin.initializeLoginServices();
                    isInitializeLoginServicesCalled = true;
                }
                // Call the static method that shows the login window
                executeMVMEvalCommand("internal.matlab.desktop.login.LoginCefWindow.show");
            }
        });
    }

    /**
     * Creates and returns logout button actionlistener
     * 
     * @return
     */
    private ActionListener getLogoutButtonActionListener() {
        // Exceptions from the dialog or from logout are swallowed so a failed logout never breaks
        // the event thread.
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // When MatlabLogin.shouldLogout is true, logout happens at once; otherwise the
                    // user must confirm.
                    if (!MatlabLogin.shouldLogout()) {
                        // Logic to show the confirmation popup dialog
                        MJPanel panel = new MJPanel();
                        panel.setLayout(new GridLayout(0, 1));
                        panel.add(new MJLabel(sMLRes
                                .getString("LoginStatusIndicator.LogoutConfirmationDialog.FirstMessage.Label")));
                        // Add yes and no buttons
                        String[] confirmationButtonOptions = new String[] {
                                sMLRes.getString("LoginStatusIndicator.LogoutConfirmationDialog.YesButton.Label"),
                                sMLRes.getString("LoginStatusIndicator.LogoutConfirmationDialog.NoButton.Label") };
                        // Hide the popup menu
                        hidePopupMenu();
                        // No parent component is given, so the dialog is not attached to a
                        // particular window.
                        int result = MJOptionPane.showOptionDialog(null, // Empty
                                panel, // Adding message
                                null, // Empty title
                                MJOptionPane.YES_NO_OPTION, // default type
                                MJOptionPane.WARNING_MESSAGE, null, // default icon
                                confirmationButtonOptions, // Custom buttons
                                confirmationButtonOptions[0]);
                        // If user clicked the "Yes" button, logout
                        if (result == MJOptionPane.YES_OPTION) {
                            // Any other result, including closing the dialog, leaves the user
                            // logged in.
                            logout();
                        }
                    } else {
                        logout();
                    }
                } catch (Exception ex) {
                    // exceptions during logout are ignored
                }
            }
        };
    }

    /**
     * Refreshes the indicator when the MatlabLogin status changes
     */
    public void updateLoginStatusIndicator() {
        // Called by the status listener, possibly off the event thread; the lookup runs on the
        // calling thread and only the UI switch moves to the event thread.
        final LoginInfo loginInfo = getLoginInfo(DEFAULT_LOGIN_LEVEL);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Throws if no login lookup has ever succeeded, because loginInfo is then null.
                checkAndUpdateLoginButtons(loginInfo.getLogInStatus());
            }
        });
    }

    /**
     * This method checks whether user is logged in or not.
     */
    private void checkAndUpdateLoginButtons(boolean isUserLoggedIn) {
        // If the user is logged in, remove the fLoginButton from the fButtonPanel and add
        // the
        // fStatusIndicatorButton. Else perform the opposite operation.
        if (isUserLoggedIn) {
            // call the matlab command function to hide the login window.
            executeMVMEvalCommand("internal.matlab.desktop.login.LoginCefWindow.hide");
            // Remove before add, so the panel holds exactly one of the two buttons; removing a
            // child that is not present does nothing.
            fButtonPanel.remove(fLoginButton);
            fButtonPanel.add(fStatusIndicatorButton);
            fButtonPanel.revalidate();
            fButtonPanel.repaint();
            // update the statusIndicator
            updateStatusIndicatorInformation();
        } else {
            // Re-enables the login button after logout if something disabled it during login.
            if (!fLoginButton.isEnabled()) {
                enableLoginButton();
            }
            // Close the popup menu freshly on every login post logout event
            hidePopupMenu();
            // switch the visibility of buttons in the button panel
            fButtonPanel.remove(fStatusIndicatorButton);
            // The panel is revalidated and repainted so the swapped button shows at once.
            fButtonPanel.add(fLoginButton);
            fButtonPanel.revalidate();
            fButtonPanel.repaint();
        }
    }

    /**
     * This function update the statusIndicatorButton, fFullNameLabel and the fEmailLabel
     * details
     */
    private void updateStatusIndicatorInformation() {
        // Get the LogIn Info object
        LoginInfo userInfo = getLoginInfo(DEFAULT_LOGIN_LEVEL);
        // These values are concatenated directly, so null values would show up as "null" in the
        // labels.
        String firstName = userInfo.getFirstName(), lastName = userInfo.getLastName(), emailAddr = userInfo
                .getEmailAddress();
        // Tooltip is the resource prefix, a space, then the first name only.
        fStatusIndicatorButton.setToolTipText(sMLRes
                .getString("LoginStatusIndicator.StatusButton.TooltipText") + " "
                + firstName);
        // The labels live in the popup and are shown the next time it opens.
        fFullNameLabel.setText(firstName + " " + lastName);
        fEmailIdLabel.setText(emailAddr);
        // trim the display name if it has more than 15 characters.
        String toolstripString = userInfo.getDisplayName();
        // Names over 15 characters keep 13 characters plus an ellipsis, so 14 are shown; for
        // example, a 20 character name shows its first 13 characters followed by the ellipsis.
        if (toolstripString.length() > 15) {
            // Throws if getDisplayName returns null.
            toolstripString = toolstripString.substring(0, 13) + "\u2026";
        }
        fStatusIndicatorButton.setText(toolstripString);
        // Set the font size
        setFontProperties(fStatusIndicatorButton, 12, false);
    }

    /**
     * This method returns loginInfo object
     */
    private LoginInfo getLoginInfo(int loginLevel) {
        // On failure the exception is logged and the previous fLoginInfo is returned, which may be
        // stale or null.
        try {
            fLoginInfo = MatlabLogin.isUserLoggedIn(loginLevel, "StartUpService");
        } catch (Exception e) {
            Log.logException(e);
        }
        // The result is also cached in fLoginInfo, so this call writes to shared state from
        // whatever thread calls it.
        return fLoginInfo;
    }

    /**
     * The eval call on mvm throws a timeout error if the MVM is not initialized. This
     * method will check if the mvm is initialized or not. If not it will call the eval
     * after adding a listener
     */
    private void executeMVMEvalCommand(String command) {
        // If this is the first mvm request
        if (!getIsMVMInitialized()) {
            // Before MVM is ready the command is deferred to the first input request event, when
            // MVM is waiting for input.
            MvmListener inputRequestListener;
            inputRequestListener = new MvmListener<IqmInputRequestEvent>() {
                public void mvmChanged(IqmInputRequestEvent event) {
                    // Marking MVM as initialized also fetches fMVM, so the eval below has an
                    // instance.
                    setIsMVMInitialized(true);
                    // Each deferred command has its own one-shot listener, so several commands
                    // queued before MVM is ready each run once.
                    fMVM.eval(command);
                    // Once the eval call is performed on the MVM, remove this listener
                    MvmSession.getEventMgr().removeMvmListener(this,
                            IqmInputRequestEvent.class);
                }
            };
            // Add the listener to MvmSession
            MvmSession.getEventMgr().addMvmListener(inputRequestListener,
                    IqmInputRequestEvent.class);
        } else {
            // fMVM was set when the flag became true in setIsMVMInitialized.
            fMVM.eval(command);
        }
    }

    /**
     * Also called by the loader when the first input request arrives; the MVM instance is fetched
     * once and reused.
     */
    public void setIsMVMInitialized(boolean isIntialized) {
        if (fMVM == null) {
            // fMVM is set before the flag is raised, so a caller that sees the flag true finds
            // fMVM already set.
            fMVM = MvmContext.get();
        }
        // Passing false clears the flag but keeps the fetched MVM instance.
        isMVMInitialized.set(isIntialized);
    }

    public boolean getIsMVMInitialized() {
        return isMVMInitialized.get();
    }

    /**
     * This method will check if the MATLAB instance is licensed under LNU identifier or
     * not
     */
    private void setIsLNUMatlab() {
        // Platform specific bin folder of the MATLAB installation
        File licenseFile = FileUtils.getFile(Matlab.matlabRoot(), "bin",
                new PlatformImpl().getArchString());
        // Any failure, including native load errors, is logged and leaves the flag false, so the
        // logout section is still shown.
        try {
            // get a native lmgr object for the platform bin folder
            NativeLmgr lnuNativeLMGRObject = new NativeLmgr(
                    licenseFile.getCanonicalPath());
            // Based on the result, the mwa login option will get enabled or not
            isLNUMatlab.set(lnuNativeLMGRObject.isWebLicenseEnabled());
        } catch (Throwable e) {
            // Throwable is caught so that errors from the native library do not stop setup.
            Log.logThrowable(e);
        }
    }

    /**
     * @return true, if the matlab is licensed with the LNU
     */
    private boolean getIsLNUMatlab() {
        // Only read after setIsLNUMatlab has run in initialSetupAfterConnector, because
        // setupLoginButtonAndUI runs after it.
        return isLNUMatlab.get();
    }

    /**
     * Reset to white so the button looks enabled again.
     */
    public void enableLoginButton() {
        fLoginButton.setEnabled(true);
        // setup default foreground colour
        fLoginButton.setForeground(Color.WHITE);
    }

    public void disableLoginButton() {
        fLoginButton.setEnabled(false);
        // setup disabled foreground colour
        fLoginButton.setForeground(Color.LIGHT_GRAY);
    }

    /**
     * @return component that has to be added on the Toolstrip under Home tab
     */
    public JComponent getComponent() {
        // The panel swaps between the login button and the drop-down button; callers keep this one
        // component.
        return fButtonPanel;
    }

    /**
     * Sets a scaled plain or bold font of the given size on the component
     * 
     * @param component
     */
    public void setFontProperties(JComponent component, int fontSize, boolean isBold) {
        // The size is scaled for screen resolution, so 12 becomes 24 at 200% scaling; style is
        // plain unless isBold.
        Font labelFont = component.getFont().deriveFont(Font.PLAIN,
                fResolutionUtil.scaleSize(fontSize));
        if (isBold) {
            labelFont = component.getFont()
                    .deriveFont(Font.BOLD, fResolutionUtil.scaleSize(fontSize));
        }
        component.setFont(labelFont);
    }

    private void hidePopupMenu() {
        // Safe to call before setupLoginButtonAndUI, when no popup is set yet.
        if (fStatusIndicatorButton != null
                && fStatusIndicatorButton.getComponentPopupMenu() != null) {
            fStatusIndicatorButton.getComponentPopupMenu().setVisible(false);
        }
    }

    public static LoginStatusIndicator getInstanceNoCreate() {
        return sInstance;
    }

    /**
     * Lazy and unsynchronized; the toolstrip is used only on the first call, and later arguments
     * are ignored.
     */
    public static LoginStatusIndicator getInstance(Toolstrip toolstrip) {
        if (sInstance == null) {
            sInstance = new LoginStatusIndicator(toolstrip);
        }
        return sInstance;
    }

    private void logout() {
        // Logout runs off the event thread; the UI changes later through the status update
        // listener.
        new Thread(new Runnable() {
            public void run() {
                try {
                    MatlabLogin.logout();
                } catch (Exception exception) {
                    // catching the exceptions at this level as we don't want the
                    // exceptions to be visible from here
                }
            }
        }).start();
    }
}
