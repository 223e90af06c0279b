/*
 * Keeps the HTML browser's preferences: proxy values cached in static fields and loaded once at
 * class initialization, plus file size, system browser, tab maximum, external link and find panel
 * values read from the preference store on each call. Every read and write goes through private
 * helpers that touch Prefs only when Matlab.isMatlabAvailable() is true; otherwise reads return
 * the caller's default and writes are dropped. The proxy setters only update the cache and the
 * stored preference, so setProxySettings must be called afterwards to push the cached values into
 * the transport client properties and notify proxy listeners. A Boolean setting decides whether
 * external sites go to the system browser, and a listener on it prints a warning when it is turned
 * off.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.SystemBrowserLauncher;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.net.transport.MWTransportClientProperties;
import com.mathworks.net.transport.MWTransportClientPropertiesFactory;
import com.mathworks.services.Prefs;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public class HTMLPrefs
{
    /**
     * Proxy cache, filled in the static block and kept in step with the stored preferences by the
     * matching setters.
     */
    private static boolean sUseProxy;
    private static String sProxyHost;
    private static String sProxyPort;
    private static boolean sUseProxyAuthentication;
    private static String sProxyUsername;
    private static String sProxyPassword;
    /**
     * A HashSet, so a listener added twice is stored and notified once.
     */
    private static Collection<ActionListener> sProxyListeners;

    private static final String HTML = "HTML";
    private static final String USEPROXY = "UseProxy";
    private static final String PROXYHOST = "ProxyHost";
    private static final String PROXYPORT = "ProxyPort";
    private static final String USEPROXYAUTHENTICATION = "UseProxyAuthentication";
    private static final String PROXYUSERNAME = "ProxyUsername";
    private static final String PROXYPASSWORD = "ProxyPassword";
    private static final String MAXFILESIZE = "MaxFileSize";
    private static final String SYSTEM_BROWSER ="SystemBrowser";
    private static final String SYSTEM_BROWSER_OPTIONS ="SystemBrowserOptions";
    private static final String BROWSER_TAB_MAXIMUM = "BrowserTabMaximum";
    private static final String EXTERNAL_LINK_IS_OK = "ExternalLinkIsOk";
    private static final String FIND_PANEL_TYPE = "FindPanel";
    private static final Setting<Boolean> SYSTEM_BROWSER_FOR_EXTERNAL_SITES;

    /**
     * Static block loads the proxy preferences, applies them, installs the system browser strategy
     * and sets up the external sites setting.
     */
    static
    {
        sUseProxy = getBooleanPref("HTMLUseProxy", false);
        sProxyHost = getStringPref("HTMLProxyHost", "");
        sProxyPort = getStringPref("HTMLProxyPort", "");
        sUseProxyAuthentication = getBooleanPref("HTMLUseProxyAuthentication", false);
        sProxyUsername = getStringPref("HTMLProxyUsername", "");
        sProxyPassword = getStringPref("HTMLProxyPassword", "");

        // The set is created before setProxySettings runs, so that call sees an empty set here and
        // notifies no one.
        sProxyListeners = new HashSet<ActionListener>();
        setProxySettings();
        // Every later system browser launch that relies on the default strategy uses this
        // MATLAB-specific one.
        SystemBrowserLauncher.setDefaultStrategy(new MatlabSystemBrowserStrategy());
        final SettingPath settingPath = getSettingPath("matlab", "web");
        // Without MATLAB, getSettingPath and getSetting both return null, so the field stays null
        // and no listener is attached.
        SYSTEM_BROWSER_FOR_EXTERNAL_SITES = getSetting(settingPath, Boolean.class, "RedirectExternalSites");
        if (SYSTEM_BROWSER_FOR_EXTERNAL_SITES != null) {
            addSystemBrowserSettingListener();
        }
    }

    private HTMLPrefs()
    {
    }

    /**
     * Any Throwable from registering, reading the setting or calling into MATLAB is swallowed, so
     * neither class initialization nor the settings callback fails because of the warning.
     */
    private static void addSystemBrowserSettingListener() {
        try {
            SYSTEM_BROWSER_FOR_EXTERNAL_SITES.addListener(new SettingAdapter() {
                @Override
                public void settingChanged(SettingChangeEvent settingChangeEvent) {
                    try {
                        // The warning is printed only when the new value is false; switching the
                        // setting back to true is silent.
                        if (!SYSTEM_BROWSER_FOR_EXTERNAL_SITES.get()) {
                            String systemBrowserWarning = HTMLUtils.sRes.getString("prefs.web_browser_security_warning");
                            new MatlabMCR().fevalConsoleOutput("warning", new Object[]{systemBrowserWarning});
                        }
                    } catch (Throwable ignored) {
                    }
                }
            });
        } catch (Throwable ignored) {
        }
    }

    public static void setMaxFileSize(double max)
    {
        setDoublePref("HTMLMaxFileSize", max);
    }

    public static double getMaxFileSize()
    {
        // Falls back to 1.5e6 when the preference is absent or MATLAB is not available.
        return getDoublePref("HTMLMaxFileSize", 1.5e6);
    }


    public static void setProxySettings()
    {
        // The properties are rebuilt from the cache on each call, so the latest setter values take
        // effect only here.
        final MWTransportClientProperties properties = MWTransportClientPropertiesFactory.create();

        // With the proxy turned off, host and port are cleared to empty strings rather than left
        // at earlier values.
        if (sUseProxy)
        {
            properties.setProxyHost(sProxyHost);
            properties.setProxyPort(sProxyPort);
        }
        else
        {
            properties.setProxyHost("");
            properties.setProxyPort("");
        }

        // Credentials apply only when both flags are set; for example, proxy on with
        // authentication off gives a host and port but an empty user and password.
        if (sUseProxy && sUseProxyAuthentication)
        {
            properties.setProxyUser(sProxyUsername);
            properties.setProxyPassword(sProxyPassword);
        }
        else
        {
            properties.setProxyUser("");
            properties.setProxyPassword("");
        }

        // Notify listeners so they can update to the current proxy settings.
        if (sProxyListeners != null) {
            for (ActionListener listener : sProxyListeners) {
                // Each listener gets a new event whose source is the cached proxy host string,
                // with id 0.
                listener.actionPerformed(new ActionEvent(sProxyHost,0, "proxy pref changed"));
            }
        }
    }
    
    public static void addProxyListener(ActionListener proxyListener){
        sProxyListeners.add(proxyListener);
    }
    
    public static void removeProxyListener(ActionListener proxyListener){
        if (sProxyListeners != null) {
            sProxyListeners.remove(proxyListener);
        }
    }

    public static void setUseProxy(boolean useProxy)
    {
        // An unchanged value returns early, so the preference store is not written; none of these
        // setters calls setProxySettings.
        if (useProxy == sUseProxy)
            return;

        sUseProxy = useProxy;
        setBooleanPref("HTMLUseProxy", sUseProxy);
    }

    public static boolean getUseProxy()
    {
        return sUseProxy;
    }

    public static void setUseProxyAuthentication(boolean useProxyAuthentication)
    {
        if (useProxyAuthentication == sUseProxyAuthentication)
            return;

        sUseProxyAuthentication = useProxyAuthentication;
        setBooleanPref("HTMLUseProxyAuthentication", sUseProxyAuthentication);
    }

    public static boolean getUseProxyAuthentication()
    {
        return sUseProxyAuthentication;
    }

    public static void setProxyUsername(String username)
    {
        // equals is called on the argument, so username must not be null; the same holds for the
        // other string setters.
        if (username.equals(sProxyUsername))
            return;

        sProxyUsername = username;
        setStringPref("HTMLProxyUsername", sProxyUsername);
    }

    public static String getProxyUsername()
    {
        return sProxyUsername;
    }

    public static void setProxyPassword(String password)
    {
        if (password.equals(sProxyPassword))
            return;

        sProxyPassword = password;
        setStringPref("HTMLProxyPassword", sProxyPassword);
    }

    public static String getProxyPassword()
    {
        return sProxyPassword;
    }

    public static void setProxyHost(String proxyhost)
    {
        if (proxyhost.equals(sProxyHost))
            return;

        sProxyHost = proxyhost;
        setStringPref("HTMLProxyHost", sProxyHost);
    }

    public static String getProxyHost()
    {
        return sProxyHost;
    }

    public static void setProxyPort(String proxyport)
    {
        if (proxyport.equals(sProxyPort))
            return;

        sProxyPort = proxyport;
        setStringPref("HTMLProxyPort", sProxyPort);
    }

    public static String getProxyPort()
    {
        return sProxyPort;
    }

    public static void setSystemBrowser(String systemBrowser)
    {
        // Compared against the stored preference rather than a cache, since the system browser
        // values are never cached.
        if (systemBrowser.equals(getSystemBrowserFromPref()))
            return;

        setStringPref("HTMLSystemBrowser", systemBrowser);
    }

    public static String getSystemBrowser()
    {
        return getSystemBrowserFromPref();
    }

   private static String getSystemBrowserFromPref()
   {
       // The fixed default browser name is used when nothing is stored or MATLAB is not available.
       return getStringPref("HTMLSystemBrowser", "firefox");
   }

    public static void setSystemBrowserOptions(String options)
    {
        if (options.equals(getSystemBrowserOptionsFromPref()))
            return;

        setStringPref("HTMLSystemBrowserOptions", options);
    }

    public static String getSystemBrowserOptions()
    {
        return getSystemBrowserOptionsFromPref();
    }

   private static String getSystemBrowserOptionsFromPref()
   {
       return getStringPref("HTMLSystemBrowserOptions", "");
   }

   public static void setBrowserTabMaximum(int tabMax)
   {
       // A maximum is at least 1.
       if (tabMax <= 0)
           tabMax = 1;

       // No upper bound is applied; for example, -5 is stored as 1 and 500 is stored unchanged.
       setIntegerPref("HTMLBrowserTabMaximum", tabMax);
   }

   public static int getBrowserTabMaximum()
   {
       // Defaults to 30 tabs.
       return getIntegerPref("HTMLBrowserTabMaximum", 30);
   }

   public static boolean isExternalLinkIsOk()
   {
       return(getExternalLinkIsOkFromPref());
   }

   public static void setExternalLinkIsOk(boolean externalLinkIsOk)
   {
       if (externalLinkIsOk == getExternalLinkIsOkFromPref())
           return;

       setBooleanPref("HTMLExternalLinkIsOk", externalLinkIsOk);
   }

   private static boolean getExternalLinkIsOkFromPref()
   {
       // External links are not allowed unless the preference has been set to true.
       return getBooleanPref("HTMLExternalLinkIsOk", false);
   }

    public static void setUseSmallFindPanel(boolean useSmallFindPanel)
    {
        // Stored as one of two strings rather than a boolean, so useSmallFindPanel must compare
        // against the same "small" value.
        if (useSmallFindPanel)
        {
            setStringPref("HTMLFindPanel", "small");
        }
        else
        {
            setStringPref("HTMLFindPanel", "dialog");
        }
    }

    static boolean useSmallFindPanel()
    {
        // An absent preference counts as small; any stored string other than "small" selects the
        // dialog.
        return(getStringPref("HTMLFindPanel", "small").equals("small"));
    }

    private static void removePref(final String prefName)
    {
        if (Matlab.isMatlabAvailable() && Prefs.exists(prefName))
            Prefs.remove(prefName);
    }

    private static void setDoublePref(final String prefName, final double prefValue)
    {
        if (Matlab.isMatlabAvailable())
            Prefs.setDoublePref(prefName, prefValue);
    }

    private static double getDoublePref(final String prefName, final double defaultValue)
    {
        if (Matlab.isMatlabAvailable())
            return Prefs.getDoublePref(prefName, defaultValue);

        return defaultValue;
    }

    private static void setBooleanPref(final String prefName, final boolean prefValue)
    {
        if (Matlab.isMatlabAvailable())
            Prefs.setBooleanPref(prefName, prefValue);
    }

    private static boolean getBooleanPref(final String prefName, final boolean defaultValue)
    {
        if (Matlab.isMatlabAvailable())
            return Prefs.getBooleanPref(prefName, defaultValue);
        
        return defaultValue;
    }

    private static void setStringPref(final String prefName, final String prefValue)
    {
        if (Matlab.isMatlabAvailable())
            Prefs.setStringPref(prefName, prefValue);
    }

    private static String getStringPref(final String prefName, final String defaultValue)
        {
        if (Matlab.isMatlabAvailable())
            return Prefs.getStringPref(prefName, defaultValue);

        return defaultValue;
    }

    private static void setIntegerPref(final String prefName, final int prefValue)
    {
        if (Matlab.isMatlabAvailable())
            Prefs.setIntegerPref(prefName, prefValue);
    }

    private static int getIntegerPref(final String prefName, final int defaultValue)
    {
        if (Matlab.isMatlabAvailable())
            return Prefs.getIntegerPref(prefName, defaultValue);

        return defaultValue;
    }

    private static SettingPath getSettingPath(final String... prefName)
    {
        if (Matlab.isMatlabAvailable())
        {
            try
            {
                // The path starts from a root SettingPath and adds each name in order, here
                // "matlab" then "web".
                return new SettingPath(new SettingPath(), prefName);
            }
            catch (SettingException e)
            {
                // Thrown during class initialization, this surfaces as an
                // ExceptionInInitializerError and leaves the class unusable.
                throw new IllegalArgumentException(e);
            }
        }
        return null;
    }

    private static <T> Setting<T> getSetting(SettingPath prefName, Class<T> prefType, String settingName)
    {
        if (Matlab.isMatlabAvailable())
        {
            try
            {
                // The Setting binds the path, the value type and the leaf name; the caller passes
                // Boolean.class and "RedirectExternalSites".
                return new Setting<T>(prefName, prefType, settingName);
            }
            catch (SettingException e)
            {
                throw new IllegalArgumentException(e);
            }
        }
        return null;
    }

    public static void setSystemBrowserForExternalSites(@NotNull Boolean externalSite) {
        // Nothing is written when MATLAB is not available, and a SettingException on write is
        // ignored, leaving the previous value.
        if (Matlab.isMatlabAvailable() && externalSite != isSystemBrowserForExternalSites()) {
            try {
                SYSTEM_BROWSER_FOR_EXTERNAL_SITES.set(externalSite);
            } catch (SettingException ignored) {
            }
        }
    }

    public static Boolean isSystemBrowserForExternalSites() {
        // Defaults to true, so external sites go to the system browser when the setting is absent
        // or cannot be read.
        Boolean redirectOutside = true;
        if (SYSTEM_BROWSER_FOR_EXTERNAL_SITES != null) {
            try {
                redirectOutside = SYSTEM_BROWSER_FOR_EXTERNAL_SITES.get();
            } catch (SettingException ignored) {
            }
        }
        return redirectOutside;
    }
}
