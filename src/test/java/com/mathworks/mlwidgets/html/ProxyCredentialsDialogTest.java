/*
 * Runs a small HTTP proxy on the loopback address. It answers 200 only when a request carries the
 * expected Basic Proxy-Authorization header, and otherwise answers 407 with a Basic challenge. One
 * test stores proxy preferences without credentials, starts a thread that fills in and confirms
 * the credentials dialog, then connects through the proxy and expects success and a saved user.
 * The other test presses the web preferences' Test Connection button with a wrong password and
 * then a right one. tearDown turns the proxy preferences off, applies them and closes the server
 * socket, which ends the proxy's loop.
 */
package com.mathworks.mlwidgets.html;

import static org.junit.Assert.assertEquals;

import com.mathworks.html.ProxySettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * when the proxy refuses a request for want of credentials, the user is asked for them in
 * the proxy credentials dialog, and the request goes through with what the user enters.
 */
public class ProxyCredentialsDialogTest {

    /**
     * Set by startProxy. It stays null when a test never starts the proxy, and tearDown then has
     * nothing to close.
     */
    private ServerSocket fProxy;

    @After
    public void tearDown() throws Exception {
        HTMLPrefs.setUseProxy(false);
        HTMLPrefs.setUseProxyAuthentication(false);
        HTMLPrefs.setProxySettings();
        ProxySettings.clearProxySettings();
        if (fProxy != null) {
            fProxy.close();
        }
    }

    /** A proxy on this machine that asks for Basic credentials alice/secret. */
    private int startProxy() throws Exception {
        // Port 0 lets the system pick a free port, which is returned below. The socket listens on
        // loopback only and queues up to 10 connections.
        fProxy = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        final String expected = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8));
        // Serves one connection at a time until the socket closes. Each reply says Connection:
        // close and its socket is closed after it, so every request needs a new connection.
        Thread t = new Thread(() -> {
            while (!fProxy.isClosed()) {
                try (Socket s = fProxy.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    boolean authorized = false;
                    // Reads the request headers up to the blank line that ends them; any body is
                    // not read.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        // The whole header line must match, ignoring case: "Proxy-Authorization: "
                        // followed by the expected value built above.
                        if (line.equalsIgnoreCase("Proxy-Authorization: " + expected)) {
                            authorized = true;
                        }
                    }
                    OutputStream out = s.getOutputStream();
                    String body = authorized ? "through" : "denied";
                    String head = authorized ? "HTTP/1.1 200 OK\r\n"
                            : "HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"test\"\r\n";
                    // The body is ASCII, so its character count equals the byte count sent as
                    // Content-Length.
                    out.write((head + "Content-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body)
                            .getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                } catch (Exception e) {
                    // closed
                }
            }
        });
        // A daemon thread, so a thread still blocked in accept cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return fProxy.getLocalPort();
    }

    private static <T extends Component> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the credentials dialog, types the user's answer and presses OK. */
    private static void answerDialog(String user, String password) {
        // Runs apart from the test thread, because that thread will be waiting inside the request
        // while the dialog is up. It gives up after 20 s.
        Thread t = new Thread(() -> {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                final boolean[] done = new boolean[1];
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            // A showing dialog with a password field is taken as the credentials
                            // dialog. Its first text field in depth-first order gets the user, and
                            // its first button is pressed as OK.
                            if (w instanceof JDialog && w.isShowing() && find(w, JPasswordField.class) != null) {
                                find(w, JTextField.class).setText(user);
                                find(w, JPasswordField.class).setText(password);
                                find(w, JButton.class).doClick();
                                done[0] = true;
                            }
                        }
                    });
                    // Stops after the first dialog it answers; otherwise it looks again 100 ms
                    // later.
                    if (done[0]) {
                        return;
                    }
                    Thread.sleep(100);
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    // the proxy credentials prompt
    @Test
    public void refusedProxyRequestAsksTheUserAndRetries() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        int port = startProxy();
        // The proxy preferences, as the web preferences panel stores them; the lightweight
        // browsers' proxy handling applies them.
        HTMLPrefs.setUseProxy(true);
        HTMLPrefs.setProxyHost("localhost");
        HTMLPrefs.setProxyPort(String.valueOf(port));
        // Authentication starts off, so the user name and the flag checked below can only come
        // from the dialog's answer.
        HTMLPrefs.setUseProxyAuthentication(false);
        HTMLPrefs.setProxySettings();
        new LightweightBrowserBuilder();
        // Started before the request, because the request blocks the test thread until the proxy
        // answers.
        answerDialog("alice", "secret");

        // A .invalid host never resolves, so a 200 can only come from the local proxy.
        HttpURLConnection c = (HttpURLConnection) new URL("http://web.example.invalid/page.html").openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("alice", HTMLPrefs.getProxyUsername());
        assertEquals(true, HTMLPrefs.getUseProxyAuthentication());
        c.disconnect();
    }

    // the web preferences' Test Connection sends a request through the proxy with the user and password typed, and reports a refusal as a failure
    @Test
    public void testConnectionReportsWhatTheProxyAnswers() throws Exception {
        int port = startProxy();
        HTMLPrefs.setUseProxy(true);
        HTMLPrefs.setProxyHost("localhost");
        HTMLPrefs.setProxyPort(String.valueOf(port));
        HTMLPrefs.setUseProxyAuthentication(true);
        HTMLPrefs.setProxyUsername("alice");
        // The stored password is wrong, so the first Test Connection is refused with 407.
        HTMLPrefs.setProxyPassword("wrong");
        HTMLPrefs.setProxySettings();
        String[] results = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            // Everything runs in one event-thread task. doClick runs the button's action at once,
            // so each result is read straight after its click.
            Container panel = com.mathworks.mde.webbrowser.WebPrefsPanel.createPrefsPanel(new java.awt.Dimension(650, 600));
            JButton test = named(panel, JButton.class, "TestConnectionButton");
            // The result text is taken to be the second component in the button's parent.
            javax.swing.text.JTextComponent result = (javax.swing.text.JTextComponent) test.getParent().getComponent(1);
            test.doClick();
            results[0] = result.getText();
            // Only the typed password changes between the two clicks.
            named(panel, JPasswordField.class, "ProxyPasswordTextField").setText("secret");
            test.doClick();
            results[1] = result.getText();
        });
        assertEquals("Connection failed.", results[0]);
        assertEquals("Connection succeeded. The settings are saved.", results[1]);
    }

    /**
     * Like find, but the component's name must also equal name; returns null when nothing matches.
     */
    private static <T extends Component> T named(Component c, Class<T> type, String name) {
        if (type.isInstance(c) && name.equals(c.getName())) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = named(child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
