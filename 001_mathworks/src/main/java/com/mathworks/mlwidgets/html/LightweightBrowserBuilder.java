package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.BrowserOptions;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.html.ProxySettings;
import com.mathworks.html.ZoomSettingsManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LightweightBrowserBuilder
{
    public static final String DEFAULT_TYPE_SETTING_KEY = "LightweightBrowserDefaultType";

    /**
     * Runs once when the class loads, before any builder exists, so every browser sees the zoom
     * manager and proxy settings.
     */
    static
    {
        // Install zoom settings manager
        ZoomSettingsManager.setInstance(new MatlabZoomSettingsManager());

        // Install proxy handling
        addProxyHandling();
    }

    /**
     * Tried in order by buildBrowser. An empty list means the type is looked up from the context
     * name at build time.
     */
    private final List<LightweightBrowserTypeBuilder> fTypeBuilders = new ArrayList<>();
    private final BrowserOptions fOptions = new BrowserOptions();

    /**
     * Creates a new LightweightBrowserBuilder using the type of browser given by
     * {@link LightweightBrowserTypeSettings#getTypeForBuilder(String)} for the context name.
     *
     * @see LightweightBrowserTypeSettings
     */
    public LightweightBrowserBuilder()
    {
        // An empty list defers the type choice to LightweightBrowserTypeSettings when buildBrowser
        // runs, so a context name set later still takes effect.
        this(Collections.<LightweightBrowserType>emptyList());
    }

    /**
     * Creates a new LightweightBrowserBuilder using the specified type of browser.
     *
     * @param eBrowserType the specified type of browser, which must not be null
     */
    public LightweightBrowserBuilder(LightweightBrowserType eBrowserType)
    {
        fTypeBuilders.add(getBuilderForType(eBrowserType));
    }

    /**
     * Creates a new LightweightBrowserBuilder using the types of browser specified in the list,
     * trying each in order until a browser is built.
     *
     * @param types the specified list of types,
     */
    public LightweightBrowserBuilder(List<LightweightBrowserType> types)
    {
        fTypeBuilders.addAll(getBuildersForTypes(types));
    }

    public LightweightBrowserBuilder(String sBrowserType)
    {
        // An unknown or null name gives an empty list, so this behaves like the no-argument
        // constructor.
        this(resolveBrowserTypeString(sBrowserType));
    }

    private static List<LightweightBrowserType> resolveBrowserTypeString(String sBrowserType)
    {
        try
        {
            // English case rules keep the uppercase conversion independent of the default locale;
            // "cef" becomes CEF.
            return Collections.singletonList(LightweightBrowserType.valueOf(sBrowserType.toUpperCase(Locale.ENGLISH)));
        }
        catch (Throwable ignore)
        {
            return Collections.emptyList();
        }
    }

    private static LightweightBrowserTypeBuilder getBuilderForType(LightweightBrowserType eBrowserType)
    {
        // A null type throws NullPointerException here. JXBROWSER_CHROMIUM and CEF both produce a
        // CEF builder.
        switch (eBrowserType)
        {
            case JXBROWSER_CHROMIUM:
            case CEF:
            {
                return new LightweightCefBrowserBuilder();
            }
            case DUMMY:
            // Any type without its own case gets a dummy builder.
            default:
            {
                return new DummyLightweightBrowserBuilder();
            }
        }
    }

    private static List<LightweightBrowserTypeBuilder> getBuildersForTypes(List<LightweightBrowserType> types)
    {
        List<LightweightBrowserTypeBuilder> builders = new ArrayList<>();
        for (LightweightBrowserType type : types)
        {
            builders.add(getBuilderForType(type));
        }
        return builders;
    }

    public static LightweightBrowser buildDefaultBrowser()
            throws BrowserCreationException
    {
        return new LightweightBrowserBuilder().buildBrowser();
    }

    /**
     * Set if zoom should be enabled or not.
     * @param bZoomEnabled true if zooming should be allowed
     * @return itself for chaining
     */
    public final LightweightBrowserBuilder setZoomEnabled(boolean bZoomEnabled)
    {
        fOptions.setZoomEnabled(bZoomEnabled);
        return this;
    }

    public final LightweightBrowserBuilder setContextName(String contextName)
    {
        fOptions.setContextName(contextName);
        return this;
    }

    /**
     * Set if MATLAB colon support should be enabled.
     *
     * @param bUseColonSupport true if colon support should be enabled
     * @return itself for chaining
     */
    public final LightweightBrowserBuilder setMatlabColonSupport(boolean bUseColonSupport)
    {
        fOptions.setMatlabColonSupport(bUseColonSupport);
        return this;
    }

    /**
     * Creates a LightweightBrowser, trying each type builder in turn. If none succeeds,
     * the first failure is thrown.
     *
     * @return a LightweightBrowser
     */
    public final LightweightBrowser buildBrowser()
            throws BrowserCreationException
    {
        BrowserCreationException exception = null;
        // The first successful builder wins. Later failures are dropped so the reported cause is
        // the earliest one.
        for (LightweightBrowserTypeBuilder builder : getAllTypeBuilders())
        {
            try
            {
                return builder.buildBrowser(fOptions);
            }
            catch (BrowserCreationException e)
            {
                if (exception == null)
                {
                    exception = e;
                }
            }
        }

        // Reached only when there were no builders to try.
        if (exception == null)
        {
            throw new BrowserCreationException(BrowserCreationException.Reason.INSTANTIATION_ERROR, new IllegalStateException("No browser type specified"));
        }

        throw exception;
    }

    private List<LightweightBrowserTypeBuilder> getAllTypeBuilders()
    {
        if (!fTypeBuilders.isEmpty())
        {
            return fTypeBuilders;
        }
        else
        {
            // Evaluated on every build, so a change to the type setting or context name affects
            // the next browser.
            return getBuildersForTypes(Collections.singletonList(
                    LightweightBrowserTypeSettings.getTypeForBuilder(fOptions.getContextName())));
        }
    }

    /**
     * Determines whether a dummy browser should be created
     * @return true if a dummy browser should be created
     */
    public static boolean isCreatingDummyBrowser()
    {
        return LightweightBrowserTypeSettings.isCreatingDummyBrowser();
    }

    /**
     * Creates a "dummy" LightweightBrowser.
     */
    public static DummyLightweightBrowser buildDummyLightweightBrowser()
    {
        return new DummyLightweightBrowser();
    }

    /**
     * Set the default lightweight browser type
     *
     * @param eBrowserType Type of browser (or null to reset to allow default determination)
     */
    public static void setDefaultType(LightweightBrowserType eBrowserType)
    {
        if (eBrowserType == null)
        {
            resetLightweightBrowserTypeSetting();
        }
        else
        {
            LightweightBrowserTypeSettings.setLightweightBrowserTypeSetting(eBrowserType);
        }
    }

    /**
     * Reset the lightweight browser type, to allow determination or choice of default browser
     */
    public static void resetLightweightBrowserTypeSetting()
    {
        LightweightBrowserTypeSettings.setLightweightBrowserTypeSetting(null);
    }

    /**
     * Initialize the proxy handling for browser using proxy settings from Matlab.
     */
    private static void addProxyHandling()
    {
        // Wrap in try/catch to avoid problems with proxy handling breaking all lw browser creation
        try
        {
            // A failure here leaves proxies unconfigured but never stops class loading.
            updateProxySettings(); // Set initial proxy settings
            addProxyListener(); // Update the proxy settings when the settings are changed by user
        }
        catch (Throwable ignore)
        {
        }
    }

    private static void updateProxySettings()
    {
        if (HTMLPrefs.getUseProxy())
        {
            String sProxyHost = HTMLPrefs.getProxyHost();
            String sProxyPort = HTMLPrefs.getProxyPort();
            String sProxyName = HTMLPrefs.getUseProxyAuthentication() ? HTMLPrefs.getProxyUsername() : null;
            String sProxyPassword = HTMLPrefs.getUseProxyAuthentication() ? HTMLPrefs.getProxyPassword() : null;
            // A null port becomes 0. A non-numeric port throws NumberFormatException; during
            // startup the caller swallows it, but from the listener it propagates.
            ProxySettings.configureProxy(sProxyHost, (sProxyPort == null) ? 0 : Integer.parseInt(sProxyPort),
                                         sProxyName, sProxyPassword);
            ProxySettings.setAuthenticationFailureHandler(new ProxyCredentialsDialog());
        }
        else
        {
            ProxySettings.clearProxySettings();
        }
    }

    private static void addProxyListener()
    {
        HTMLPrefs.addProxyListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateProxySettings();
            }
        });
    }

    /**
     * Defines the types of lightweight browser that can be created.
     */
    public enum LightweightBrowserType
    {

        JXBROWSER_CHROMIUM(new BrowserCreationHtmlTextHook()),
        CEF(new BrowserCreationHtmlTextHook()),

        /** A dummy lightweight browser type. */
        DUMMY(null);

        private final BrowserCreationHook iHook;
        /**
         * Mutable state on a shared enum constant, guarded by the synchronized method below.
         */
        private boolean iInitialized;

        LightweightBrowserType(final BrowserCreationHook hook)
        {
            this.iHook = hook;
            this.iInitialized = false;
        }

        /**
         * Runs the creation hook, if any, once before the first browser of this type is created.
         */
        public synchronized void beforeBrowserCreation()
        {
            // The hook runs at most once per type, and the flag is set even for DUMMY, which has
            // no hook.
            if (this.iHook != null && !iInitialized)
            {
                this.iHook.initialize();
            }
            iInitialized = true;
        }
    }

    interface LightweightBrowserTypeBuilder
    {
        LightweightBrowser buildBrowser(BrowserOptions options) throws BrowserCreationException;
    }
}
