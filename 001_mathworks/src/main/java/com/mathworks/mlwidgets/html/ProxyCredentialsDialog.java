/*
 * Handles a proxy authentication failure by asking the user for a username and password in an
 * OK/Cancel dialog and passing the result to a listener. onFailure only schedules a
 * ProxyCredentialsRunnable on the Swing event thread. That runnable builds a CredentialsPanel,
 * shows it, stores accepted credentials through HTMLPrefs and reports them to the listener, or
 * reports null on cancel. InitialFocusListener puts keyboard focus in the username field once the
 * panel is shown.
 */
package com.mathworks.mlwidgets.html;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.ProxyAuthenticationFailureHandler;
import com.mathworks.html.ProxyCredentials;
import com.mathworks.html.ProxySettings;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class ProxyCredentialsDialog implements ProxyAuthenticationFailureHandler {

    public void onFailure(Component browserComp, ProxySettings settings, HtmlDataListener<ProxyCredentials> listener) {
        // The work is deferred with invokeLater so the dialog is built on the event dispatch
        // thread whatever thread reported the failure; onFailure returns at once and the listener
        // is called later.
        SwingUtilities.invokeLater(new ProxyCredentialsRunnable(browserComp, settings, listener));
    }

    private static class ProxyCredentialsRunnable implements Runnable {

        private final Component iBrowserComp;
        private final ProxySettings iSettings;
        private final HtmlDataListener<ProxyCredentials> iListener;

        private ProxyCredentialsRunnable(Component browserComp,
                                         ProxySettings settings,
                                         HtmlDataListener<ProxyCredentials> listener) {
            iBrowserComp = browserComp;
            iSettings = settings;
            iListener = listener;
        }

        public void run() {
            if (iBrowserComp != null) {
                // The browser component is made unfocusable while the dialog is open so it cannot
                // hold keyboard focus; the finally block restores it even if building or showing
                // the dialog throws.
                iBrowserComp.setFocusable(false);
            }
            try {
                CredentialsPanel panel = new CredentialsPanel(iSettings.getHost(), iSettings.getPort());
                String title = HTMLUtils.sRes.getString("proxy.auth.title");
                // showConfirmDialog blocks until the dialog closes; both Cancel and closing the
                // window give a status other than OK_OPTION and take the else branch.
                int status = MJOptionPane.showConfirmDialog(iBrowserComp, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
                if (status == JOptionPane.OK_OPTION) {
                    ProxyCredentials credentials = panel.getCredentials();
                    // The preferences are written before the listener is called, so the stored
                    // settings already hold the new credentials when the listener runs.
                    updateProxyPrefs(credentials);
                    iListener.dataRetrieved(credentials);
                }
                else {
                    // A null result tells the listener the user declined; the preferences are left
                    // unchanged on this path.
                    iListener.dataRetrieved(null);
                }
            } finally {
                if (iBrowserComp != null) {
                    iBrowserComp.setFocusable(true);
                }
            }
        }

        /**
         * With credentials, turns proxy authentication on and stores the username and password;
         * with null, turns it off. In both cases setProxySettings is called last, after the
         * individual values are stored.
         */
        private static void updateProxyPrefs(ProxyCredentials credentials) {
            if (credentials == null) {
                HTMLPrefs.setUseProxyAuthentication(false);
            }
            else {
                HTMLPrefs.setUseProxyAuthentication(true);
                HTMLPrefs.setProxyUsername(credentials.getUsername());
                HTMLPrefs.setProxyPassword(credentials.getPassword());
            }
            HTMLPrefs.setProxySettings();
        }
    }

    private static class CredentialsPanel extends MJPanel {
        private final MJTextField iUsernameField;
        private final JPasswordField iPasswordField;

        private CredentialsPanel(String host, int port) {
            iUsernameField = new MJTextField();
            iUsernameField.addAncestorListener(new InitialFocusListener());
            iPasswordField = new JPasswordField();
            // Three columns: label, a 3dlu gap, then a growing field column. Content goes in rows
            // 1, 3, 5 and 7; the even rows are spacers, with a wider 7dlu gap before the username
            // row.
            setLayout(new FormLayout("p,3dlu,p:grow", "p,3dlu,p,7dlu,p,3dlu,p"));
            CellConstraints constraints = new CellConstraints();
            // The resource text is formatted with "host:port" as its only argument; for example,
            // host proxy.local and port 8080 pass "proxy.local:8080".
            String text1 = new MessageFormat(HTMLUtils.sRes.getString("proxy.auth.text1")).format(new Object[]{host + ":" + port});
            add(new JLabel(text1), constraints.xyw(1, 1, 3));
            String text2 = HTMLUtils.sRes.getString("proxy.auth.text2");
            add(new JLabel(text2), constraints.xyw(1, 3, 3));
            String usernameLabel = HTMLUtils.sRes.getString("proxy.username.label");
            add(new JLabel(usernameLabel), constraints.xy(1, 5));
            add(iUsernameField, constraints.xy(3, 5));
            String passwordLabel = HTMLUtils.sRes.getString("proxy.password.label");
            add(new JLabel(passwordLabel), constraints.xy(1, 7));
            add(iPasswordField, constraints.xy(3, 7));
        }

        private ProxyCredentials getCredentials() {
            // getPassword returns a char array, which is copied into a String for
            // ProxyCredentials; empty fields yield empty strings rather than null.
            return new ProxyCredentials(iUsernameField.getText(), new String(iPasswordField.getPassword()));
        }
    }


    // Set the focus on the first component
    private static class InitialFocusListener implements AncestorListener {

        /**
         * ancestorAdded fires when the field joins a displayed hierarchy, which happens as the
         * dialog opens, so the user can type the username at once.
         */
        public void ancestorAdded(AncestorEvent event) {
            JComponent component = event.getComponent();
            component.requestFocus();
        }

        public void ancestorRemoved(AncestorEvent event) {
            // Do nothing
        }

        public void ancestorMoved(AncestorEvent event) {
            // Do nothing
        }
    }
}
