/*
 * Keeps the HTML proxy settings and the maximum file size in public static fields, which are
 * loaded from Prefs when the class initializes. Each setter writes a changed value to its static
 * field and to Prefs, but it does not pass the value to the transport. A later setProxySettings
 * call does that: it copies the current static values into the shared transport client properties
 * and then notifies every registered proxy listener. The static initializer calls setProxySettings
 * once, after the field initializers have run.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.net.transport.MWTransportClientProperties;
import com.mathworks.net.transport.MWTransportClientPropertiesFactory;
import com.mathworks.services.Prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class HTMLPrefs 
{
	// preferences tags
    public static final String HTML = "HTML";
    /**
     * Each Prefs key used below is "HTML" followed by one of these tags, for example "HTML" +
     * USEPROXY gives "HTMLUseProxy".
     */
    public static final String USEPROXY = "UseProxy";
    public static final String PROXYHOST = "ProxyHost";
    public static final String PROXYPORT = "ProxyPort";
    public static final String USEPROXYAUTHENTICATION = "UseProxyAuthentication";
    public static final String PROXYUSERNAME = "ProxyUsername";
    public static final String PROXYPASSWORD = "ProxyPassword";
    public static final String MAXFILESIZE = "MaxFileSize";

    // statics for holding current preferences
    public static boolean sUseProxy = Prefs.getBooleanPref("HTMLUseProxy", false);
    public static String sProxyHost = Prefs.getStringPref("HTMLProxyHost", "");
    public static String sProxyPort = Prefs.getStringPref("HTMLProxyPort", "");
    public static boolean sUseProxyAuthentication = Prefs.getBooleanPref("HTMLUseProxyAuthentication", false);
    public static String sProxyUsername = Prefs.getStringPref("HTMLProxyUsername", "");
    public static String sProxyPassword = Prefs.getStringPref("HTMLProxyPassword", "");
    /**
     * This stays null until the first addProxyListener call. It then holds a HashSet, so a
     * listener that is added twice is kept and notified only once.
     */
    public static Collection<ActionListener> sProxyListeners = null;
        
    // Maximum file size, default 1.5e6.
    public static double sMaxFileSize = Prefs.getDoublePref("HTMLMaxFileSize", 1.5e6);

    /**
     * This runs after the field initializers above, so the transport receives the stored proxy
     * values. No listener can be registered yet, so none is notified at this point.
     */
    static
    	{
    	setProxySettings();
    	}
    
    public static void setMaxFileSize(double maxFileSize)
    	{
    	// Prefs is written only when the value actually changes, using an exact double comparison;
    	// setting the current value again does nothing.
    	if (maxFileSize != sMaxFileSize)
    		{
    		Prefs.setDoublePref("HTMLMaxFileSize", maxFileSize);
    		sMaxFileSize = maxFileSize;
    		}
    	}
    
    public static double getMaxFileSize()
    	{
        return sMaxFileSize;
    	}
    
    /*
     * Set the proxy settings into the transport client properties.
     */
    public static void setProxySettings()
        {
        MWTransportClientProperties props = MWTransportClientPropertiesFactory.create();
        // When the proxy is off, host and port are set to empty strings rather than left at
        // whatever the transport held before.
        if (sUseProxy)
            {
            props.setProxyHost(sProxyHost);
            props.setProxyPort(sProxyPort);
            }
        else
            {
            props.setProxyHost("");
            props.setProxyPort("");
            }
        // Credentials reach the transport only when both the proxy flag and the authentication
        // flag are set. Otherwise they are cleared, so turning the proxy off also drops the
        // username and password.
        if (sUseProxy && sUseProxyAuthentication)
            {
            props.setProxyUser(sProxyUsername);
            props.setProxyPassword(sProxyPassword);
            }
        else
            {
            props.setProxyUser("");
            props.setProxyPassword("");
            }
        // notify any listeners that preferences changed
        if (sProxyListeners != null)
            {
            Iterator<ActionListener> keys = sProxyListeners.iterator();
            while (keys.hasNext())
                {
                ActionListener listener = keys.next();
                // Every listener receives the same command string with the proxy host as the event
                // source. The event does not say which setting changed.
                listener.actionPerformed(new ActionEvent(sProxyHost, 0, "proxy pref changed"));
                }
            }
        }

    public static void addProxyListener(ActionListener listener)
        {
        // The set is created lazily on the first registration.
        if (sProxyListeners == null)
            sProxyListeners = new HashSet<ActionListener>();
        sProxyListeners.add(listener);
        }
    public static void removeProxyListener(ActionListener listener)
        {
        if (sProxyListeners != null)
            sProxyListeners.remove(listener);
        }

    public static void setUseProxy(boolean useProxy)
        {
        // The new value is stored and persisted only; setProxySettings must be called afterwards
        // for the transport and the listeners to see it. The other setters here work the same way.
        if (useProxy != sUseProxy)
            {
            sUseProxy = useProxy;
            Prefs.setBooleanPref("HTMLUseProxy", sUseProxy);
            }
        }
    public static boolean getUseProxy()
        {
        return sUseProxy;
        }

    public static void setUseProxyAuthentication(boolean useProxyAuthentication)
        {
        if (useProxyAuthentication != sUseProxyAuthentication)
            {
            sUseProxyAuthentication = useProxyAuthentication;
            Prefs.setBooleanPref("HTMLUseProxyAuthentication", sUseProxyAuthentication);
            }
        }
    public static boolean getUseProxyAuthentication()
        {
        return sUseProxyAuthentication;
        }

    public static void setProxyUsername(String proxyUsername)
        {
        // proxyUsername must not be null, because equals is called on it. The same holds for the
        // password, host and port setters.
        if (!proxyUsername.equals(sProxyUsername))
            {
            sProxyUsername = proxyUsername;
            Prefs.setStringPref("HTMLProxyUsername", sProxyUsername);
            }
        }
    public static String getProxyUsername()
        {
        return sProxyUsername;
        }

    public static void setProxyPassword(String proxyPassword)
        {
        if (!proxyPassword.equals(sProxyPassword))
            {
            sProxyPassword = proxyPassword;
            Prefs.setStringPref("HTMLProxyPassword", sProxyPassword);
            }
        }
    public static String getProxyPassword()
        {
        return sProxyPassword;
        }

    public static void setProxyHost(String proxyHost)
        {
        if (!proxyHost.equals(sProxyHost))
            {
            sProxyHost = proxyHost;
            Prefs.setStringPref("HTMLProxyHost", sProxyHost);
            }
        }
    public static String getProxyHost()
        {
        return sProxyHost;
        }

    public static void setProxyPort(String proxyPort)
        {
        if (!proxyPort.equals(sProxyPort))
            {
            sProxyPort = proxyPort;
            Prefs.setStringPref("HTMLProxyPort", sProxyPort);
            }
        }
    public static String getProxyPort()
        {
        return sProxyPort;
        }
}
