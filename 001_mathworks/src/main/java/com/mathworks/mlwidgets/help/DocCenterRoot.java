/*
 * Gives the help content root, either a local docroot path or a web URL, depending on the doc
 * center location preference. The local docroot is the saved setting or the default under the
 * MATLAB root, normalized the same way in both cases. The web root and the help end point are
 * built from the domain with WebUrl and UrlBuilder. If building fails, the same layout is made by
 * joining strings. The domain and release are read and written through a provider chosen when the
 * object is built. Setters check and normalize their input and report failure as false.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocLocation;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.html.UrlBuilder;
import com.mathworks.html.WebUrl;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves the documentation roots: the installed docroot, and the doc web root built
 * from the doc center domain and the doc release.
 *
 * The domain and release are read from the "matlab.help" settings "DocCenterDomain" and
 * "DocRelease" when MATLAB is available, and otherwise kept in memory. Without a stored
 * value, defaults are used.
 */
public class DocCenterRoot  {

    /**
     * Path segment placed between "help" and the release in the web root.
     */
    private static final String RELEASES_DIRECTORY = "releases";
    /**
     * Computed once at class load from the installer's release string, run through
     * ReleaseNameParser. The in-memory provider returns it when no release has been set.
     */
    private static final String DEFAULT_DOC_RELEASE = initDocRelease();
    /**
     * Computed once at class load, so Matlab.matlabRoot is called during class initialization.
     */
    private static final String DEFAULT_DOCROOT = initDocRoot();

    private final DependencyProvider fDependencyProvider;

    /**
     * Chooses the settings-backed or in-memory provider based on whether MATLAB is available when
     * this constructor runs.
     */
    DocCenterRoot() {
        this(getDependencyProvider());
    }

    private DocCenterRoot(final DependencyProvider dependencyProvider) {
        fDependencyProvider = dependencyProvider;
    }

    /**
     * Builds a root with a fixed domain and release and no settings. A null for either value means
     * its default.
     */
    private DocCenterRoot(final String docDomain, final String docRelease) {
        this(new InMemoryDependencyProvider(docDomain, docRelease));
    }

    private static String initDocRelease() {
        return getCorrectedDocRelease(InstutilResourceKeys.RELEASE.getString());
    }

    private static String getCorrectedDocRelease(final String release) {
        return new ReleaseNameParser(release).parseReleaseName();
    }

    String getContentDocRoot() {
        final DocLocation location = DocCenterLocalizationPrefs.getDocCenterLocation();
        // WEB gives a URL with a trailing slash, INSTALLED gives a file path, and any other
        // constant gives null.
        switch (location) {
        case WEB:
            return getDocWebRoot();
        case INSTALLED:
            return getDocRoot();
        default:
            return null;
        }
    }

    /**
     * If a docroot setting is saved, it overrides the default docroot,
     * which is matlabroot/help .
     *
     * @return the content docroot.
     */
    String getDocRoot() {
        final String prefsDocroot = DocRootSetting.getInstance().getDocroot();

        // An empty saved value counts as unset and selects the default docroot.
        return prefsDocroot.isEmpty() ? DEFAULT_DOCROOT : prefsDocroot;
    }

    private static String initDocRoot() {
        return sanitizeDocroot(Matlab.matlabRoot() + File.separator + "help");
    }

    private static String sanitizeDocroot(final String docroot) {
        // This check only runs when assertions are enabled. It requires a non-null local path, not
        // a web address.
        assert docroot != null && !HelpBrowserUtils.isWebAddress(docroot);

        String result = HTMLUtils.getCanonicalFilepath(docroot);

        // Ensure that paths use forward slashes.
        if (PlatformInfo.isWindows()) {
            // For example, a canonical path with backslash separators comes out with forward
            // slashes.
            result = result.replace('\\', '/');
        }

        // Collapse multiple leading slashes into one.
        if (PlatformInfo.isLinux()) {
            // Linux only: "//a/help" becomes "/a/help". A single leading slash is left as it is.
            result = result.replaceFirst("^//+", "/");
        }

        return result;
    }

    /**
     * Sanitize and save the doc root.
     *
     * @param docroot
     */
    void setDocRoot(final String docroot) {
        // Same normalization as the default docroot, so saved and default values share one form.
        final String sanitizedDocroot = sanitizeDocroot(docroot);

        DocRootSetting.getInstance().setDocroot(sanitizedDocroot);
    }

    /**
     * @return the doc web root
     */
    String getDocWebRoot() {
        // getDocCenterDomain already adds the trailing slash.
        final String docCenterDomain = getDocCenterDomain();

        try {
            final UrlBuilder builder = new WebUrl(docCenterDomain).toUrlBuilder();

            builder.append("help", RELEASES_DIRECTORY, getDocRelease());

            return ensureTrailingSlash(builder.toString());
        } catch (final Throwable t) {
            // Fallback when parsing or building throws. It gives the same layout by plain joining
            // and adds a slash after the domain only if one is missing.
            final StringBuilder webRoot = new StringBuilder(docCenterDomain);
            if (!docCenterDomain.endsWith("/")) {
                webRoot.append("/");
            }
            webRoot.append("help/").append(RELEASES_DIRECTORY).append("/");
            webRoot.append(getDocRelease()).append("/");

            return webRoot.toString();
         }
    }

    private static boolean isValidWebAddress(final String address) {
        return address != null && HelpBrowserUtils.isWebAddress(address);
    }

    /**
     * @return the doc center help end point, including the trailing slash
     */
    String getHelpEndPoint() {
        final String docCenterDomain = fDependencyProvider.getDocCenterDomain();

        try {
            final UrlBuilder urlBuilder = new WebUrl(docCenterDomain).toUrlBuilder();

            return ensureTrailingSlash(urlBuilder.append("help").toString());
        } catch (final Throwable t) {
            final StringBuilder helpEndPoint = new StringBuilder(docCenterDomain);
            if (!docCenterDomain.endsWith("/")) {
                helpEndPoint.append("/");
            }

            return helpEndPoint.append("help/").toString();
        }
    }

    /**
     * A parse failure or a provider exception returns false and leaves the stored domain
     * unchanged.
     */
    boolean setDocCenterDomain(String domain) {
        try {
            final WebUrl docCenterDomain = new WebUrl(domain);

            fDependencyProvider.setDocCenterDomain(getDomainOnlyUrl(docCenterDomain).toString());

            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    String getDocCenterDomain() {
        // Callers always get a trailing slash, whichever provider is in use.
        return ensureTrailingSlash(fDependencyProvider.getDocCenterDomain());
    }

    boolean setDocRelease(String docRelease) {
        if (docRelease == null) {
            return false;
        }

        // The release is normalized before it is checked, so the check applies to the parser's
        // output.
        final String correctedDocRelease = getCorrectedDocRelease(docRelease);

        // Only "R20" followed by two digits and then "a" or "b" is stored. Anything else returns
        // false without touching the provider.
        if (isValidDocRelease(correctedDocRelease)) {
            try {
                fDependencyProvider.setDocRelease(correctedDocRelease);

                return true;
            } catch (Throwable t) {
                return false;
            }
        }

        return false;
    }

    private static boolean isValidDocRelease(final CharSequence release) {
        // The pattern is compiled again on every call.
        Pattern validDocRelease = Pattern.compile("^R20\\d\\d[ab]$");
        Matcher matcher = validDocRelease.matcher(release);

        return matcher.matches();
    }

    String getDocRelease() {
        return fDependencyProvider.getDocRelease();
    }

// GETTING/SETTING HELPER METHODS //////////////////////////////////////////////////////////////////
    public interface DependencyProvider {
        String getDocCenterDomain();

        String getDocRelease();

        void setDocCenterDomain(String docCenterDomain) throws Exception;

        void setDocRelease(String docRelease) throws Exception;
    }

    /**
     * Chosen once per DocCenterRoot instance, not once for the class.
     */
    private static DependencyProvider getDependencyProvider() {
        if (Matlab.isMatlabAvailable()) {
            return new SettingsDependencyProvider();
        } else {
            return new InMemoryDependencyProvider();
        }
    }

    private static class SettingsDependencyProvider implements DependencyProvider {
        /**
         * Never written to, so it only supplies the defaults when a setting is empty or
         * unreadable.
         */
        private final DependencyProvider iInMemoryProvider = new InMemoryDependencyProvider();

        @Override
        public String getDocCenterDomain() {
            final String docCenterDomain = getSettingString("DocCenterDomain");

            return docCenterDomain == null ? iInMemoryProvider.getDocCenterDomain() : docCenterDomain;
        }

        @Override
        public String getDocRelease() {
            final String docRelease = getSettingString("DocRelease");

            return docRelease == null ? iInMemoryProvider.getDocRelease() : docRelease;
        }

        @Override
        public void setDocCenterDomain(final String docCenterDomain) throws Exception {
            setSettingString("DocCenterDomain", docCenterDomain);
        }

        @Override
        public void setDocRelease(final String docRelease) throws Exception {
            setSettingString("DocRelease", docRelease);
        }

    // SETTING HELPERS
        private static String getSettingString(String key) {
            try {
                final String settingString = getHelpSetting(key).get();

                // An empty string counts as unset, so the caller falls back to the default.
                return settingString.isEmpty() ? null : settingString;
            } catch (Throwable t) {
                // Missing or unreadable setting: fall back to the default.
            }

            return null;
        }

        private static void setSettingString(String key, String value) throws Exception {
            // Always writes at SESSION level, whatever the caller wants.
            getHelpSetting(key).set(value, SettingLevel.SESSION);
        }

        private static Setting<String> getHelpSetting(String key) throws SettingNotFoundException, SettingTypeException {
            // Path built from the root settings path through "matlab" and then "help". The key
            // names the String setting below it, and the Setting constructor may throw if the
            // setting is not found or is not a String.
            final SettingPath mathworksPrefix = new SettingPath();
            final SettingPath matlabHelpString = new SettingPath(mathworksPrefix, "matlab", "help");

            return new Setting<String>(matlabHelpString, String.class, key);
        }
    }

    static class InMemoryDependencyProvider implements DependencyProvider {
        /**
         * Null means unset, and the getters then return the defaults. These fields have no
         * synchronization.
         */
        private String iDocDomain;

        private String iDocRelease;

        InMemoryDependencyProvider() {
            this(null, null);
        }

        InMemoryDependencyProvider(final String docDomain, final String docRelease) {
            iDocDomain = docDomain;
            iDocRelease = docRelease;
        }

        @Override
        public String getDocCenterDomain() {
            // The default domain is worked out again on each call while the field is unset.
            return iDocDomain == null ? getDefaultDocDomain() : iDocDomain;
        }

        @Override
        public String getDocRelease() {
            return iDocRelease == null ? DEFAULT_DOC_RELEASE : iDocRelease;
        }

        @Override
        public void setDocCenterDomain(String docCenterDomain) {
            iDocDomain = docCenterDomain;
        }

        @Override
        public void setDocRelease(String docRelease) {
            iDocRelease = docRelease;
        }

        private static String getDefaultDocDomain() {
            try {
                // The default is the help web service end point cut down to its domain. Any
                // failure here returns the fixed fallback address.
                final String helpEndPoint = WSEndPoints.getHelpEndPoint();
                final WebUrl helpEndPointUrl = new WebUrl(helpEndPoint);

                return getDomainOnlyUrl(helpEndPointUrl).toString();
            } catch (Throwable t) {
                // fail safe: hard-coded version:
                return "https://www.mathworks.com";
            }
        }
    }

    /**
     * Keeps the port as given, so -1, meaning none, adds no port, and the path is set to empty.
     */
    private static WebUrl getDomainOnlyUrl(final WebUrl docCenterDomain) throws MalformedURLException {
        final URL domainUrl = docCenterDomain.toURL();
        final URL hostUrl = new URL(domainUrl.getProtocol(), domainUrl.getHost(), domainUrl.getPort(), "");

        return new WebUrl(hostUrl);
    }

    private static String ensureTrailingSlash(final String addressToCheck) {
        return addressToCheck.endsWith("/") ? addressToCheck : addressToCheck + "/";
    }
}
