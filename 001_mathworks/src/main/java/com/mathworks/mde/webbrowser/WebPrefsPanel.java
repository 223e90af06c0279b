/*
 * Builds the web preferences panel. It holds HTTP proxy host and port, optional proxy
 * authentication and a connection test, plus the system browser command and options on X Windows,
 * all seeded from HTMLPrefs. The static callbacks createPrefsPanel, validatePrefsPanel,
 * commitPrefsChanges and getHelpInfo work on the instance last stored in sPrefsPanel, so a panel
 * must be created before validation or commit can act on it. Item listeners on both checkboxes
 * recompute which controls are enabled. The test button validates, saves, then runs a proxy test
 * on the calling thread and shows the outcome.
 */
package com.mathworks.mde.webbrowser;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.html.HTMLPrefs;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.net.transport.ProxyTestThread;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.MaskFormatter;

public class WebPrefsPanel extends MJPanel {

    private static final String RESDIR = "com.mathworks.mde.webbrowser.resources.";
    static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_WebBrowser");

    /**
     * Panel built by the latest createPrefsPanel call; while it is null, validation passes and
     * commit writes nothing.
     */
    private static WebPrefsPanel sPrefsPanel = null;

    // HTTP Proxy Server controls
    private MJTextField fProxyHostField;

    /**
     * Port entry, restricted to digits by a mask when the formatter can be built; its text is
     * trimmed wherever it is read.
     */
    private MJFormattedTextField fProxyPortField;

    private MJCheckBox fUseProxyCheckbox;

    private MJLabel fProxyHostLabel;

    private MJLabel fProxyPortLabel;

    private MJTextField fProxyUsernameField;

    private JPasswordField fProxyPasswordField;

    private MJCheckBox fUseProxyAuthenticationCheckbox;

    private MJLabel fProxyUsernameLabel;

    private MJLabel fProxyPasswordLabel;

    private MJButton fTestConnectionButton;

    private MJMultilineLabel fTestConnectionResult;
    
    private MJTextField fSystemBrowserTextField;

    private MJTextField fSystemBrowserOptions;

    /**
     * maxSize.width is used only to bound the wrapping width of the multiline labels.
     */
    private WebPrefsPanel(Dimension maxSize) {

        // Create the HTTP Proxy Server panel
        MJPanel proxyOptionPanel = new MJPanel(new MGridLayout(0, 1, 4, 6,
                                               196608, Integer.valueOf(0),
                                               null));
        proxyOptionPanel.setBorder(new EmptyBorder(4, 4, 4, 4));

        fUseProxyCheckbox = new MJCheckBox(sRes.getString("prefs.proxyoption"));
        fUseProxyCheckbox.setName("ProxyCheckbox");
        fUseProxyCheckbox.setSelected(HTMLPrefs.getUseProxy());
        // Both checkboxes get their own ProxyItemListener, and each listener re-runs
        // enableDisableOptions on any state change.
        fUseProxyCheckbox.addItemListener(new ProxyItemListener());
        proxyOptionPanel.add(fUseProxyCheckbox);

        MJPanel proxyHostPanel = new MJPanel(new MGridLayout(0, 2, 4, 3,
                                             196608, Integer.valueOf(0), null));
        proxyHostPanel.setBorder(new EmptyBorder(0, 20, 4, 4));

        String proxyHost = HTMLPrefs.getProxyHost();
        fProxyHostField = new MJTextField();
        fProxyHostField.setName("ProxyHostFieldTextField");
        fProxyHostField.setColumns(20);
        fProxyHostField.setText(proxyHost);
        fProxyHostLabel = new MJLabel(sRes.getString("prefs.proxyhost"));
        proxyHostPanel.add(fProxyHostLabel);
        proxyHostPanel.add(fProxyHostField);

        String proxyPort = HTMLPrefs.getProxyPort();
        try {
            // Each of the seven '#' positions accepts one digit, and setValidCharacters limits
            // input to 0-9. If the mask cannot be parsed, the field is built without a formatter
            // and accepts any text, which validateOptions then checks.
            MaskFormatter formatter = new MaskFormatter("#######");
            formatter.setValidCharacters("0123456789");
            fProxyPortField = new MJFormattedTextField(formatter);
        } catch (ParseException e) {
            fProxyPortField = new MJFormattedTextField();
        }
        // On focus loss the edited text is committed rather than reverted.
        fProxyPortField.setFocusLostBehavior(JFormattedTextField.COMMIT);
        fProxyPortField.setName("ProxyPortTextField");
        fProxyPortField.setColumns(7);
        fProxyPortField.setText(proxyPort);
        fProxyPortLabel = new MJLabel(sRes.getString("prefs.proxyport"));
        proxyHostPanel.add(fProxyPortLabel);
        proxyHostPanel.add(fProxyPortField);

        MJPanel proxyPanel = new MJPanel(new MGridLayout(5, 1, 4, 6,
                                         196608, Integer.valueOf(0), null));
        proxyPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("prefs.proxy")));
        proxyPanel.add(proxyOptionPanel);
        proxyPanel.add(proxyHostPanel);

        MJPanel proxyAuthenticationOptionPanel = new MJPanel(new MGridLayout(0, 1, 4, 6,
                196608, Integer.valueOf(0), null));
        proxyAuthenticationOptionPanel.setBorder(new EmptyBorder(4, 24, 4, 4));

        fUseProxyAuthenticationCheckbox = new MJCheckBox(sRes.getString("prefs.proxyauthenticationoption"));
        fUseProxyAuthenticationCheckbox.setName("ProxyAuthenticationCheckbox");
        fUseProxyAuthenticationCheckbox.setSelected(HTMLPrefs.getUseProxyAuthentication());
        fUseProxyAuthenticationCheckbox.addItemListener(new ProxyItemListener());
        proxyAuthenticationOptionPanel.add(fUseProxyAuthenticationCheckbox);

        MJPanel proxyAuthenticationPanel = new MJPanel(new MGridLayout(0, 2, 4, 3,
                196608, Integer.valueOf(0), null));
        proxyAuthenticationPanel.setBorder(new EmptyBorder(0, 40, 4, 4));

        String proxyUsername = HTMLPrefs.getProxyUsername();
        fProxyUsernameField = new MJTextField();
        fProxyUsernameField.setName("ProxyUsernameFieldTextField");
        fProxyUsernameField.setColumns(20);
        fProxyUsernameField.setText(proxyUsername);
        fProxyUsernameLabel = new MJLabel(sRes.getString("prefs.proxyusername"));
        proxyAuthenticationPanel.add(fProxyUsernameLabel);
        proxyAuthenticationPanel.add(fProxyUsernameField);

        String proxyPassword = HTMLPrefs.getProxyPassword();
        fProxyPasswordField = new JPasswordField();
        fProxyPasswordField.setName("ProxyPasswordTextField");
        fProxyPasswordField.setColumns(20);
        fProxyPasswordField.setText(proxyPassword);
        fProxyPasswordLabel = new MJLabel(sRes.getString("prefs.proxypassword"));
        proxyAuthenticationPanel.add(fProxyPasswordLabel);
        proxyAuthenticationPanel.add(fProxyPasswordField);

        proxyPanel.add(proxyAuthenticationOptionPanel);
        proxyPanel.add(proxyAuthenticationPanel);

        // The test row is built here so that fTestConnectionButton and fTestConnectionResult exist
        // before enableDisableOptions touches them.
        proxyPanel.add(createTestConnectionPanel(maxSize));

        // Runs after every proxy control exists, so the initial enabled states match the checkbox
        // values loaded from HTMLPrefs.
        enableDisableOptions();

        // Make the tab panel and add the HTTP Proxy Server panel
        setLayout(new MGridLayout(3, 1, 8, 8,
                                  131072));

        add(proxyPanel);
        // The system browser fields are created only on X Windows and stay null elsewhere;
        // savePrefs repeats the same platform check before reading them.
        if (PlatformInfo.isXWindows()) {
            
            MJPanel sysBrowser = new MJPanel(new BorderLayout(5, 5));
            sysBrowser.setBorder(new EmptyBorder(4, 4, 4, 4));
            sysBrowser.setBorder(BorderFactory.createTitledBorder(sRes.getString("prefs.system_browser_group")));

            MJPanel sysBrowserContent = new MJPanel(new BorderLayout(5, 5));
            MJMultilineLabel sysBrowserDescription = new MJMultilineLabel(sRes.getString("prefs.system_browser"), true);
            sysBrowserDescription.setBorder(new EmptyBorder(0, 4, 0, 0));
            // Wrap width is the maximum width less 12; for example, a width of 500 gives 488.
            sysBrowserDescription.setMaxWidth(maxSize.width - 12);
            sysBrowserContent.add(sysBrowserDescription, BorderLayout.NORTH);

            fSystemBrowserTextField = new MJTextField(HTMLPrefs.getSystemBrowser(), 10);
            fSystemBrowserOptions = new MJTextField(HTMLPrefs.getSystemBrowserOptions(), 10);
            
            MJPanel browserCommand = new MJPanel(new BorderLayout(5, 5));
            browserCommand.add(new MJLabel(sRes.getString("prefs.command")), BorderLayout.WEST);
            browserCommand.add(fSystemBrowserTextField, BorderLayout.CENTER);
            
            MJPanel commandOptions = new MJPanel(new BorderLayout(5, 5));
            commandOptions.add(new MJLabel(sRes.getString("prefs.options")), BorderLayout.WEST);
            commandOptions.add(fSystemBrowserOptions, BorderLayout.CENTER);
            
            MJPanel systemBrowserBlock = new MJPanel(new GridLayout(1, 2, 10, 10));
            systemBrowserBlock.setBorder(new EmptyBorder(4, 4, 4, 4));
            systemBrowserBlock.add(browserCommand);
            systemBrowserBlock.add(commandOptions);
            
            sysBrowserContent.add(systemBrowserBlock, BorderLayout.CENTER);
            sysBrowser.add(sysBrowserContent, BorderLayout.CENTER);
            this.add(sysBrowser);
        }
    }

    private MJPanel createTestConnectionPanel(Dimension maxSize) {
        MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEFT));

        fTestConnectionButton = new MJButton(sRes.getString("prefs.test_connection"));
        fTestConnectionButton.setName("TestConnectionButton");
        fTestConnectionButton.addActionListener(new ProxyTestListener());
        
        fTestConnectionResult = new MJMultilineLabel();
        // Result text wraps within what remains beside the button. For example, a max width of 500
        // and a button preferred width of 120 give 500 - 12 - 120 - 20 = 348.
        fTestConnectionResult.setMaxWidth(maxSize.width - 12 - fTestConnectionButton.getPreferredSize().width - 20);
        fTestConnectionResult.setLineWrap(true);
        fTestConnectionResult.setWrapStyleWord(true);

        panel.add(fTestConnectionButton);
        panel.add(fTestConnectionResult);
        return panel;
    }

    private class ProxyTestListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Validates the instance held in sPrefsPanel. On failure a warning dialog is shown,
            // and neither the prefs nor the result text change.
            if (validatePrefsPanel()) {
                // The current field values are written to HTMLPrefs before the test thread is
                // created.
                savePrefs();
                ProxyTestThread thread = new ProxyTestThread();
                boolean success = false;
                try {
                    // Silence the test thread outputs
                    Logger silentLogger = Logger.getLogger("SilentLogger");
                    silentLogger.setLevel(Level.OFF);
                    thread.setLogger(silentLogger);

                    // Run the test on the current thread
                    thread.run();
                    success = thread.isSuccess();
                } catch (Exception ignored) { }
                // Success shows the success text followed by a warning message; anything else
                // shows the failure text.
                if (success) {
                    fTestConnectionResult.setText(sRes.getString("prefs.success") + " " +
                                                  sRes.getString("prefs.successwarningmsg"));
                } else {
                    fTestConnectionResult.setText(sRes.getString("prefs.failure"));
                }
            }
        }
    }

    private class ProxyItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            enableDisableOptions();
        }
    }

    /**
     * Host, port, their labels, the authentication checkbox and the test controls follow the proxy
     * checkbox alone. Username and password need both checkboxes selected: with the proxy off and
     * authentication still checked, they are disabled.
     */
    private void enableDisableOptions() {
        boolean useProxy = fUseProxyCheckbox.isSelected();

        fProxyHostField.setEnabled(useProxy);
        fProxyPortField.setEnabled(useProxy);
        fProxyHostLabel.setEnabled(useProxy);
        fProxyPortLabel.setEnabled(useProxy);

        fUseProxyAuthenticationCheckbox.setEnabled(useProxy);
        boolean useProxyAuthentication = useProxy && 
                fUseProxyAuthenticationCheckbox.isSelected();

        fProxyUsernameField.setEnabled(useProxyAuthentication);
        fProxyPasswordField.setEnabled(useProxyAuthentication);
        fProxyUsernameLabel.setEnabled(useProxyAuthentication);
        fProxyPasswordLabel.setEnabled(useProxyAuthentication);
        
        fTestConnectionButton.setEnabled(useProxy);
        fTestConnectionResult.setEnabled(useProxy);
    }

    /**
     * This is the static callback function to create the static instance of this panel.
     *
     * @return the panel to be shown in the preferences dialog.
     */
    public static MJPanel createPrefsPanel(Dimension maxSize) {
        // Every call builds a fresh panel that reloads values from HTMLPrefs and replaces the
        // stored one.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new WebPrefsPanel(maxSize);
        return sPrefsPanel;
    }

    /**
     * Static callback that saves the preferences of the current panel when the
     * dialog was saved. If the dialog was not saved, no preferences are changed.
     *
     * @param changesMade whether the dialog was saved
     */
    public static void commitPrefsChanges(boolean changesMade) {
        // Saves only when the dialog reports changes and a panel has been created.
        if (changesMade && sPrefsPanel != null) {
            sPrefsPanel.savePrefs();
        }
    }

    /**
     * Writes the proxy settings to the preferences if any of them changed, and
     * on X Windows the system browser settings.
     */
    private void savePrefs() {
        // The six proxy values are rewritten only when at least one differs from the stored prefs.
        // The port is compared trimmed, and the password is compared as a String built from the
        // field's char array.
        if (HTMLPrefs.getUseProxy() != fUseProxyCheckbox.isSelected() ||
                !HTMLPrefs.getProxyHost().equals(fProxyHostField.getText()) ||
                !HTMLPrefs.getProxyPort().equals(fProxyPortField.getText().trim()) ||
                HTMLPrefs.getUseProxyAuthentication() != fUseProxyAuthenticationCheckbox.isSelected() ||
                !HTMLPrefs.getProxyUsername().equals(fProxyUsernameField.getText()) ||
                !HTMLPrefs.getProxyPassword().equals(new String(fProxyPasswordField.getPassword()))) {
            HTMLPrefs.setUseProxy(fUseProxyCheckbox.isSelected());
            HTMLPrefs.setProxyHost(fProxyHostField.getText());
            HTMLPrefs.setProxyPort(fProxyPortField.getText().trim());
            HTMLPrefs.setUseProxyAuthentication(fUseProxyAuthenticationCheckbox.isSelected());
            HTMLPrefs.setProxyUsername(fProxyUsernameField.getText());
            HTMLPrefs.setProxyPassword(new String(fProxyPasswordField.getPassword()));
            // Called once, after all six proxy values are stored.
            HTMLPrefs.setProxySettings();
        }
        // On X Windows both system browser values are written on every save, changed or not.
        if (PlatformInfo.isXWindows()) {
            HTMLPrefs.setSystemBrowser(fSystemBrowserTextField.getText());
            HTMLPrefs.setSystemBrowserOptions(fSystemBrowserOptions.getText());
        }
    }

    /**
     * This method is a static callback for validation.
     * @return returns true if the panel passes validation, false otherwise.
     */
    public static boolean validatePrefsPanel() {
        // sPrefsPanel is null when the panel has not been created
        return (sPrefsPanel == null || sPrefsPanel.validateOptions());
    }

    /**
     * A valid panel will have a proxy host and a numeric value for the HTTP Proxy
     * Server Port when a proxy is used.
     *
     * @return    Is valid web panel.
     */
    private boolean validateOptions() {
        boolean valid = true;

        // Host problems add 1 and port problems add 2, so the sum 0-3 selects exactly one dialog.
        // For example, an empty host plus port "abc" gives 3 and the no_input message.
        int errorCode = 0;
        // Without the proxy option, the host and port are not checked and the panel is always
        // valid.
        if (fUseProxyCheckbox.isSelected()) {
		    // Only an exactly empty host fails; a host of only spaces passes.
		    if (fProxyHostField.getText().equals("")) {
		        errorCode++;
		        valid = false;
		    }

            // Trimming drops the mask's placeholder spaces, so "8080   " parses as 8080, while a
            // blank field becomes "" and fails to parse.
            String portString = fProxyPortField.getText().trim();
            try {
                int port = Integer.parseInt(portString);
                // Out-of-range values are rethrown as NumberFormatException so they share the
                // parse-failure path; 70000, for example, adds 2.
                if (port > 65535 || port < 0) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                errorCode += 2;
                valid = false;
            }
        }

        // The warning dialog is shown before valid is returned to the caller.
        switch (errorCode) {
        case 0:
            break;
        case 1:
            // Proxy host is empty
            MJOptionPane.showMessageDialog(this, sRes.getString("prefs.empty_string"),
                                           sRes.getString("prefs.error_title"), MJOptionPane.WARNING_MESSAGE);
            break;
        case 2:
            // Port is not an integer
            MJOptionPane.showMessageDialog(this, sRes.getString("prefs.integer_required"),
                                           sRes.getString("prefs.error_title"), MJOptionPane.WARNING_MESSAGE);
            break;
        case 3:
            // Neither is good
            MJOptionPane.showMessageDialog(this, sRes.getString("prefs.no_input"),
                                           sRes.getString("prefs.error_title"), MJOptionPane.WARNING_MESSAGE);
            break;
        }

        return valid;
    }

    /**
     * @return the html map file for this panel, and the target in the map file to goto
     */
    public static String[] getHelpInfo() {
        // Returns two entries: the help map file name from MLHelpServices and the target id within
        // that map.
        return new String[] {MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_web_prefs"};
    }
}
