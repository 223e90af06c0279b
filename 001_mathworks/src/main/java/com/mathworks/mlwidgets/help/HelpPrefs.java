/*
 * Static facade over the help system's preferences: doc root and doc-center locations, locale,
 * product-filter selections, boolean prefs and the system-browser setting, mostly handed on to
 * DocCenterRoot, DocCenterLocalizationPrefs, DocCenterProductPrefs and InstalledProductUtils. Most
 * calls that touch Prefs or the settings tree first ask the dependency provider whether Matlab is
 * available. When it is not, setters and listener registration do nothing and getters return the
 * caller's default. A static block builds SETTINGS_MAP once at class load, so the help-settings
 * listener methods reach only the DocLanguage and DocLocation settings it managed to create.
 * Changing the doc root through setDocRoot notifies the registered DocRootListeners on the Swing
 * event dispatch thread.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocLocation;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.docconfig.LocalFileDocConfig;
import com.mathworks.mlwidgets.html.LanguageLocale;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingListener;
import com.mathworks.services.settings.SettingNameDuplicationException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Helper class for storing preferences relevant to the help system
 *
 */
public class HelpPrefs {

    // Preference names
    private static final String SHOW_HELP_BROWSER = "PopupShowsBrowser";
    private static final String SEARCH_STEMMING = "SearchStemming";

    /**
     * The doc-root, domain, release and web-root methods below all read and write this one shared
     * instance, so a value set through one caller is what every other caller of this class sees.
     */
    private static final DocCenterRoot DOC_CENTER_ROOT = new DocCenterRoot();
    /**
     * Gate checked before Prefs or the settings tree is touched. The default answers through
     * Matlab.isMatlabAvailable, so the result can differ from call to call as Matlab becomes
     * available.
     */
    private static HelpPrefsDependencyProvider s_DependencyProvider = new DefaultDependencyProvider();

    private static final String DOCSET_FILE = "docset.json";

    /**
     * Loaded once during class initialization; getHelpPreferencesName reads the label of the help
     * preferences area from it.
     */
    private static final ResourceBundle PREFS_BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    /**
     * Holds only static state and methods, so it is never instantiated.
     */
    private HelpPrefs() {
    }

    /**
     * Stores the root before notifying, so a listener that calls getDocRoot sees the new value;
     * the result is always true.
     */
    public static boolean setDocRoot(final String docRoot) {
        DOC_CENTER_ROOT.setDocRoot(docRoot);
        notifyDocRootListeners();

        return true;
    }


    /**
     * Filled by addDocRootChangeListeners and walked in insertion order by
     * notifyDocRootListenersMethod.
     */
    private static final List<DocRootListener> DOC_ROOT_LISTENERS = new LinkedList<DocRootListener>();

    /**
     * Off the event dispatch thread the notification is queued with invokeLater, so setDocRoot can
     * return before any listener has run.
     */
    private static void notifyDocRootListeners() {
        // Notifications should always trigger from the event dispatch thread
        if (SwingUtilities.isEventDispatchThread()) {
            notifyDocRootListenersMethod();
        } else {
            SwingUtilities.invokeLater(new NotifyDocRootListenerThread());
        }
    }

    private static void notifyDocRootListenersMethod() {
        for(DocRootListener listener : DOC_ROOT_LISTENERS) {
            listener.docRootChanged();
        }
    }

    /**
     * Runnable handed to invokeLater, so despite its name it runs on the event dispatch thread,
     * not on a thread of its own.
     */
    private static class NotifyDocRootListenerThread implements Runnable {
        public void run() {
            notifyDocRootListenersMethod();
        }
    }

    public static void addProduct(String productName) {
        ProductInfoUtils.addProduct(productName);
    }


    public static boolean setDocLocale(final Locale locale) {
        return DocCenterLocalizationPrefs.setDocLocale(locale);
    }

    public static Locale getDocLocale() {
        return DocCenterLocalizationPrefs.getDocLocale();
    }

    static synchronized boolean isDocInstalled() {
        return true;
    }

    /**
     * A locale qualifies only if it is non-null, LanguageLocale supports it and its matching
     * LanguageLocale passes the file check; for example, null returns false without touching the
     * file system.
     */
    public static boolean isLocalizedDocInstalled(final Locale locale) {
        return locale != null && 
               LanguageLocale.isSupported(locale) && 
               isLocalizedDocInstalled(LanguageLocale.getSupportedLanguageLocale(locale));
    }

    private static boolean isLocalizedDocInstalled(final LanguageLocale locale) {
        // Requires a non-null data root before the file check, because
        // isLocalizedDocCenterDocInstalled builds File objects from it.
        return locale != null && getDocDataRoot() != null && isLocalizedDocCenterDocInstalled(locale);
    }

    private static boolean isLocalizedDocCenterDocInstalled(final LanguageLocale locale) {
        // For English the answer is whether the data root itself exists; for any other locale this
        // result is replaced by the existence of docCatalog/products/matlab_<locale
        // string>.properties under the data root.
        boolean pathExists = new File(getDocDataRoot()).exists();

        if (!locale.equals(LanguageLocale.ENGLISH)) {
            // Check for presence of locale-specific product file
            String localeSpecificFile =
                getDocDataRoot() +
                File.separator +
                "docCatalog" +
                File.separator +
                "products" +
                File.separator +
                "matlab_" + locale.getLocaleString() + ".properties";

            pathExists = new File(localeSpecificFile).exists();
        }

        return pathExists;
    }

    /**
     * Gets the URL root of the doc set.
     *
     * @return the static help root
     */
    public static String getDocRoot() {
        return DOC_CENTER_ROOT.getDocRoot();
    }

    /**
     * Returns the DocRootSetting data root when it is non-null and non-empty; otherwise falls back
     * to getDocRoot, so the local default is never what gets returned.
     */
    public static String getDocDataRoot() {
        final String DEFAULT_DATA_ROOT = "";
        String docDataPath =  DEFAULT_DATA_ROOT;
        final String DATA_ROOT = DocRootSetting.getInstance().getDocDataRoot();

        if (DATA_ROOT != null && !DATA_ROOT.isEmpty()) {
            docDataPath = DATA_ROOT;
        } else {
            return getDocRoot();
        }

        return docDataPath;
    }

    /**
     * DocCenter methods for setting and getting DocRoot and releaseID
     * @return The system root for where the docs are stored
     */
    public static String getDocCenterRoot() {
        return DOC_CENTER_ROOT.getContentDocRoot();
    }

    public static String getDocCenterWebRoot() {
        return DOC_CENTER_ROOT.getDocWebRoot();
    }

    /**
     * Goes through the same setDocCenterDomain call as setDocCenterDomain below, so the two
     * setters are interchangeable.
     */
    public static boolean setHelpEndPoint(String newDocRoot) {
        return DOC_CENTER_ROOT.setDocCenterDomain(newDocRoot);
    }

    public static String getHelpEndPoint() {
        return DOC_CENTER_ROOT.getHelpEndPoint();
    }

    public static boolean setDocCenterDomain(String newDocRoot)  {
        return  DOC_CENTER_ROOT.setDocCenterDomain(newDocRoot);
    }

    public static String getDocCenterDomain()  {
        return  DOC_CENTER_ROOT.getDocCenterDomain();
    }

    public static boolean setDocRelease(final String newRelease)  {
        return DOC_CENTER_ROOT.setDocRelease(newRelease);
    }

    public static String getDocRelease()  {
        return DOC_CENTER_ROOT.getDocRelease(); }


    public static void setDocCenterLocation( String docRoot){
        DocCenterLocalizationPrefs.setDocCenterLocation(docRoot);
    }

    public static void setDocCenterLocation(final DocLocation docLocationValue) {
        DocCenterLocalizationPrefs.setDocCenterLocation(docLocationValue);
    }

    public static DocLocation getDocCenterLocation() {
        return DocCenterLocalizationPrefs.getDocCenterLocation();
    }

    public static DocLocation getDocCenterLocationSilently() {
        return DocCenterLocalizationPrefs.getDocCenterLocation();
    }

    // Given a URL, return the local path of the installed doc page it points to.
    // Anything that is not a valid URL is treated as a filename.
    public static String replacePathWithInstalledDocPath(final String  path) {
        final String s1 = path;

        try {
            // This first parse only tests validity: a MalformedURLException sends the input to the
            // filename branch instead.
            Url.parse(s1);

            // Is a valid URL, so we'll check the DocCenter DocSet
            final DocConfig docConfig = new LocalFileDocConfig();
            // Resolves the URL to a DocPage and rebuilds that page's URL against the local-file
            // config's doc root; the result is cast to FileUrl so its file can be localized and
            // made absolute.
            final DocPage page = docConfig.getDocUrlParser().resolve(Url.parse(s1));
            final FileUrl url = (FileUrl) docConfig.getDocRoot().buildDocPageUrl(page);

            return HelpUtils.getLocalizedFile(url.getFile()).getAbsolutePath();
        } catch (MalformedURLException e) {
            //Not a valid URL.  Assume it's a filename
            return HelpUtils.getLocalizedFilename(s1);
        }
    }


    public static boolean isInstalledProductSelected(final String installedProductName) {
        final Set<ProductIdentifier> selectedInstalledProducts = getSelectedInstalledProducts();
        // An unknown name gives a null identifier and so false; otherwise the answer is membership
        // in the installed products selected in the filter.
        final ProductIdentifier identifier = ProductIdentifier.get(installedProductName);
        return identifier != null && selectedInstalledProducts.contains(identifier);
    }

    @Deprecated
    public static boolean isDocCenterProductFilterEnabled() {
        // The filter counts as enabled exactly when not every installed product is selected.
        return !getProductFilterModel().areAllProductsSelected(ProductFilterModel.InstalledState.INSTALLED);
    }

    /**
     * Returns the installed products selected in the product filter.
     */
    public static Set<ProductIdentifier> getSelectedInstalledProducts() {
        return getProductFilterModel().getSelectedProducts(ProductFilterModel.InstalledState.INSTALLED);
    }

    /**
     * Every product-filter query in this class reads the one model kept by DocCenterProductPrefs,
     * so they all reflect the same current selection.
     */
    private static ProductFilterModel getProductFilterModel() {
        return DocCenterProductPrefs.getProductFilterModel();
    }

    public static boolean isUninstalledProductSelected(final String uninstalledProductName) {
        final ProductIdentifier identifier = ProductIdentifier.get(uninstalledProductName);
        final Set<ProductIdentifier> selectedUninstalledProducts = getSelectedUninstalledProducts();
        return identifier != null && selectedUninstalledProducts.contains(identifier);
    }


    /**
     * Returns the uninstalled products selected in the product filter.
     */
    public static Set<ProductIdentifier> getSelectedUninstalledProducts() {
        return getProductFilterModel().getSelectedProducts(ProductFilterModel.InstalledState.UNINSTALLED);
    }



    public static boolean isShowUninstalledProducts() {
        // Uninstalled products are shown only when the filter's installed state is ALL.
        return getProductFilterModel().getInstalledState() == ProductFilterModel.InstalledState.ALL;
    }

    /**
     * Returns the base codes of the installed products selected in the product filter.
     */
    public static Collection<String> getSelectedBaseCodes() {
        return getProductFilterModel().getSelectedBaseCodes();
    }

    /**
     * @return True if third-party documentation opens in the help browser (the default).
     */
    public static boolean isShow3pDocInHelpBrowser() {
        // The pref is stored as HelpShow3pDocInHelpBrowser; true is returned when it is unset or
        // Matlab is unavailable.
        return getBooleanPref("HelpShow3pDocInHelpBrowser", true);
    }


    static void setShowHelpBrowserPreference(final boolean value) {
        // Written and read under the key HelpPopupShowsBrowser; the getter below defaults to
        // false.
        setBooleanPref("HelpPopupShowsBrowser", value);
    }

    static boolean getShowHelpBrowserPreference() {
        return getBooleanPref("HelpPopupShowsBrowser", false);
    }


    /**
     * @return True if search stemming is enabled (the default).
     */
    public static boolean isSearchStemming() {
        // The default of true also applies whenever Matlab is unavailable.
        return getBooleanPref("HelpSearchStemming", true);
    }


    /**
     * @param b True to enable search stemming.
     */
    public static void setSearchStemming(boolean b) {
        setBooleanPref("HelpSearchStemming", b);
    }


    // *************************************************
    // PreferenceListener Handling
    // *************************************************
    public static void addPrefsListeners(final PrefListener prefListener, final String... prefs) {
        // Without Matlab the listener is silently not registered, so the caller gets no callbacks;
        // with it, each pref name is registered separately.
        if(s_DependencyProvider.isMatlabAvailable()){
            for(final String pref: prefs){
                Prefs.addListener(prefListener, pref);
            }
        }
    }


    // *************************************************
    // HelpSettings Handling
    // *************************************************
    private static final Map<String, Setting<String>> SETTINGS_MAP = new HashMap<String, Setting<String>>();

    static {
        //The HelpSettings path is ("matlab" "desktop" "help")
        final SettingPath sHelpSettingsPath = getSettingPath("matlab", "desktop", "help");
        // A setting goes into SETTINGS_MAP only when getSetting built it; without Matlab or after
        // a SettingException the key stays absent, and the listener methods then skip that name.
        Setting<String> sHelpSettings = getSetting(sHelpSettingsPath, String.class, "DocLanguage");
        if (null != sHelpSettings) {
            SETTINGS_MAP.put("DocLanguage", sHelpSettings);
        }

        //The PrivateHelpSettings path is ("matlab" "help" )
        final SettingPath sPrivateHelpSettingsPath = getSettingPath("matlab", "help");
        // DocLocation lives under matlab/help, not under the matlab/desktop/help path used for
        // DocLanguage.
        sHelpSettings = getSetting(sPrivateHelpSettingsPath, String.class, "DocLocation");
        if (null != sHelpSettings) {
            SETTINGS_MAP.put("DocLocation", sHelpSettings);
        }
    }

    /**
     * Names missing from SETTINGS_MAP are skipped and any exception from addListener is swallowed,
     * so the caller cannot tell whether registration happened.
     */
    public static void addHelpSettingsListeners(final SettingListener l, final String... settings) {
        if(s_DependencyProvider.isMatlabAvailable()){
            for(final String sName: settings){
                if (null != SETTINGS_MAP.get(sName)) {
                    try {
                        SETTINGS_MAP.get(sName).addListener(l);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }


    /**
     * Builds a path from the settings root through the given sections, such as matlab → desktop →
     * help; null comes back on a SettingException or when Matlab is unavailable.
     */
    private static SettingPath getSettingPath(final String... sectionNames) {
        if(s_DependencyProvider.isMatlabAvailable()){
            try {
                final SettingPath rootPath = new SettingPath();
                return new SettingPath(rootPath, sectionNames);
            } catch(final SettingException e) {
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Returns null instead of throwing, so the static block can test each setting and leave out
     * the ones that failed.
     */
    private static <T> Setting<T> getSetting(final SettingPath settingPath, final Class<T> classType, final String settingName) {
        if(s_DependencyProvider.isMatlabAvailable()){
            try {
                return new Setting<T>(settingPath, classType, settingName);
            } catch(final SettingException e) {
                return null;
            }
        }else{
            return null;
        }
    }

    //
    //  DocRoot Listeners
    //
    public static void addDocRootChangeListeners(final DocRootListener listener) {
        // The list does not check for duplicates, so a listener added twice is notified twice.
        if(s_DependencyProvider.isMatlabAvailable()){
            DOC_ROOT_LISTENERS.add(listener);
        }
    }

    /**
     * Without Matlab nothing is removed, mirroring addPrefsListeners, which registers nothing in
     * that case.
     */
    public static void removePrefsListeners(final PrefListener l, final String... prefs) {
        if(s_DependencyProvider.isMatlabAvailable()){
            for(final String pref: prefs){
                Prefs.removeListener(l, pref);
            }
        }
    }

    /**
     * Unknown names are skipped and errors from removeListener are swallowed, as in
     * addHelpSettingsListeners.
     */
    public static void removeHelpSettingsListeners(final SettingListener l, final String... settings) {
        if(s_DependencyProvider.isMatlabAvailable()){
            for (final String sName: settings) {
                if (null!=SETTINGS_MAP.get(sName)) {
                    try {
                        SETTINGS_MAP.get(sName).removeListener(l );
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    public static void removeDocRootChangeListeners(final DocRootListener listener) {
        if(s_DependencyProvider.isMatlabAvailable()){
            // List.remove drops only the first occurrence, so a listener added twice needs two
            // removals.
            DOC_ROOT_LISTENERS.remove(listener);
        }
    }



    /**
     * Without Matlab the write is dropped, and a later read gets the caller's default.
     */
    private static void setBooleanPref(final String name, final boolean value) {
        if(s_DependencyProvider.isMatlabAvailable()){
            Prefs.setBooleanPref(name, value);
        }
    }

    private static boolean getBooleanPref(final String name, final boolean defaultValue) {
        return s_DependencyProvider.isMatlabAvailable() ? Prefs.getBooleanPref(name, defaultValue) : defaultValue;
    }

    private static void setStringPref(final String name, final String value) {
        if(s_DependencyProvider.isMatlabAvailable()){
            Prefs.setStringPref(name, value);
        }
    }

    private static String getStringPref(final String name, final String defaultValue) {
        return s_DependencyProvider.isMatlabAvailable() ? Prefs.getStringPref(name, defaultValue) : defaultValue;
    }


    /**
     * These synchronized statics share the HelpPrefs class lock, so calls to them run one at a
     * time.
     */
    public static synchronized Collection<DocProduct> getInstalledDocProducts() {
        return InstalledProductUtils.getInstalledDocProducts();
    }

    public static synchronized Collection<ProductIdentifier> getInstalledProducts() {
        return InstalledProductUtils.getInstalledProducts();
    }

    public static synchronized Collection<ProductIdentifier> getUninstalledProducts() {
        return InstalledProductUtils.getUninstalledProducts();
    }

    public static boolean isInstalledDocProductSelected(final DocProduct docProduct) {
        // Uses the documentation set of the shared DocCenterDocConfig instance, cast to DocConfig
        // to reach getDocumentationSet.
        return isInstalledDocProductSelected(docProduct, ((DocConfig) DocCenterDocConfig.getInstance()).getDocumentationSet());
    }

    public static boolean isInstalledDocProductSelected(final DocProduct docProduct,
                                                        final DocumentationSet docSet) {
        // A null product or doc set counts as not selected.
        if (docProduct == null || docSet == null) {
            return false;
        }

        // A new MLProductFilter is built on each call from the doc set and the current filter
        // model, so the answer follows the latest selections.
        return new MLProductFilter(docSet, getProductFilterModel()).isProductEnabled(docProduct);
    }

    /**
     * Default provider, backed by Matlab.isMatlabAvailable()
     */
    private static class DefaultDependencyProvider implements HelpPrefsDependencyProvider {
        @Override
        public boolean isMatlabAvailable() {
            // Reports whatever Matlab.isMatlabAvailable returns at the moment of the call.
            return Matlab.isMatlabAvailable();
        }
    }

    private static synchronized void setDependencyProvider(final HelpPrefsDependencyProvider dependencyProvider)  {
        HelpPrefs.s_DependencyProvider = dependencyProvider;
    }

    private static synchronized HelpPrefsDependencyProvider getDependencyProvider()  {
        return HelpPrefs.s_DependencyProvider;
    }

    /**
     * Dependency injection interface
     */
    public interface HelpPrefsDependencyProvider{
        /**
         * The one check the gated methods in this class depend on; implementations decide whether
         * Prefs and settings may be used.
         */
        boolean isMatlabAvailable();
    }

    /**
     * Determine whether to force the use of a system browser for all help
     *
     * @return if help should always use the system browser
     */
    public static boolean isUsingSystemBrowser() {
        try {
            // Passing force=false means reading never creates the setting; a missing setting or
            // any Throwable reads as false.
            Setting<Boolean> useSystemBrowserSetting = getUseSystemBrowserSetting(false);
            return useSystemBrowserSetting == null ? false : useSystemBrowserSetting.get();
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Set whether to force the use of a system browser for all help
     *
     * @param useSystemBrowser whether to use system browser
     */
    public static void setUseSystemBrowser(boolean useSystemBrowser) {
        // Stores at session level, since userLevel is false.
        setUseSystemBrowser(useSystemBrowser, false);
    }

    /**
     * Set whether to force the use of a system browser for all help and store the setting at user or
     * session level.
     *
     * @param useSystemBrowser whether to use system browser
     * @param userLevel whether to store at user level
     */
    public static void setUseSystemBrowser(boolean useSystemBrowser, boolean userLevel) {
        try {
            // Creation is forced only when turning the option on; turning it off while the setting
            // does not exist yields null and nothing is written, and readers then see the same
            // false.
            Setting<Boolean> useSystemBrowserSetting = getUseSystemBrowserSetting(useSystemBrowser);
            if (useSystemBrowserSetting != null) {
                SettingLevel level = userLevel ? SettingLevel.USER : SettingLevel.SESSION;
                useSystemBrowserSetting.set(useSystemBrowser, level);
                // Help services are reset only after the value has been stored at the chosen
                // level.
                MLHelpServices.reset();
            }
        } catch (Throwable ex) {
            // Ignore exceptions
        }
    }

    private static Setting<Boolean> getUseSystemBrowserSetting(boolean force)
        throws SettingNotFoundException, SettingTypeException, SettingNameDuplicationException, SettingValidationException, SettingAccessException {
        // Looks for UseSystemBrowser among the children of matlab/help; if it is absent, it is
        // added with a FALSE default when force is set, and null is returned otherwise.
        final SettingPath sSettingsPath = new SettingPath(new SettingPath(), new String[]{"matlab", "help"});
        if (! Arrays.asList(sSettingsPath.getChildNames()).contains("UseSystemBrowser")) {
            if (force) {
                return sSettingsPath.addSetting(new Setting<Boolean>("UseSystemBrowser", Boolean.FALSE));
            } else {
                return null;
            }
        } else {
            return new Setting<Boolean>(sSettingsPath, "UseSystemBrowser");
        }
    }

    /**
     * Get help preferences name
     * @return preferences name
     */
    public static String getHelpPreferencesName() {
        try {
            // A missing key, any error or an empty label all fall back to "Help".
            String name = PREFS_BUNDLE.getString("area.help");
            return name.isEmpty() ? "Help" : name;
        } catch (Throwable ex) {
            return "Help";
        }
    }

}
