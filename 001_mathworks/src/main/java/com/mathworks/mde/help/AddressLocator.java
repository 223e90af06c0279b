/*
 * Resolves the help browser's current location into a DocPage once, at construction, through the
 * current doc config's URL parser, and keeps it as the shared state for every getter. From that
 * single page it rebuilds the same page's address under the web or the installed doc root, and
 * produces a command string that reopens it. isValidLocation resolves any other location the same
 * way and rejects a few page names. A null page, from an unparsable or unresolved location, makes
 * the address getters return null and the command getter return "".
 */
package com.mathworks.mde.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.html.FileUrl;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;

import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Set;

public class AddressLocator {

    /**
     * Last path segments that isValidLocation rejects; filled once in the static block when the
     * class loads.
     */
    private static final Set<String> INVALID_LOCATIONS = new HashSet<String>();

    private final HelpLocatorInfoProvider fHelpInfoProvider;

    private DocPage fCurrentDocPage = null;

    static {
        INVALID_LOCATIONS.add("begin_here.html");
        INVALID_LOCATIONS.add("nofunc.html");
        INVALID_LOCATIONS.add("3pdoc.html");
    }

    public AddressLocator(final HelpLocatorInfoProvider infoProvider) {
        fHelpInfoProvider = infoProvider;
        // Runs during construction, so the provider must already answer getCurrentLocation and
        // getCurrentDocConfig.
        setAddresses(fHelpInfoProvider.getCurrentLocation());
    }

    private void setAddresses(final String location) {
        // A malformed location leaves fCurrentDocPage unchanged, which at construction means it
        // stays null.
        try {
            setAddresses(Url.parse(location));
        } catch(final MalformedURLException mue) {
            /* ignore */
        }
    }

    void setAddresses(final Url url) {
        // Overwrites the current page with whatever the resolver returns for this url.
        fCurrentDocPage = getDocPageForLocation(url);
    }

    private DocPage getDocPageForLocation(final String location) {
        try {
            return getDocPageForLocation(Url.parse(location));
        }
        catch (final MalformedURLException e) {
            return null;
        }
    }

    private DocPage getDocPageForLocation(final Url url) {
        // Resolving always goes through the current config's parser, whichever config later builds
        // the address.
        return fHelpInfoProvider.getCurrentDocConfig().getDocUrlParser().resolve(url);
    }

    public DocPage getDocPage() {
        return fCurrentDocPage;
    }

    public WebUrl getWebAddress() {
        return getPageAddress(fHelpInfoProvider.getWebDocConfig());
    }

    public FileUrl getInstalledAddress() {
        return getPageAddress(fHelpInfoProvider.getLocalDocConfig());
    }

    private <T extends Url>  T getPageAddress(final DocConfig<T> config) {
        // The page must be resolved and the config present; otherwise the caller gets null.
        if (fCurrentDocPage != null && config != null) {
            return config.getDocRoot().buildDocPageUrl(fCurrentDocPage);
        }
        return null;
    }

    public String getInstalledWebCommand() {
        if (fCurrentDocPage == null) {
            return "";
        }

        // Landing page gives "doc"; otherwise a relative path such as "matlab/ref/plot.html" gives
        // web(fullfile(docroot, 'matlab/ref/plot.html')).
        if (isLandingPage(fHelpInfoProvider.getCurrentDocConfig(), fCurrentDocPage)) {
            return "doc";
        }

        final RelativeUrl relativeUrlFromDocRoot = fCurrentDocPage.getRelativeUrlFromDocRoot();
        if (relativeUrlFromDocRoot != null) {
            return "web(fullfile(docroot, '" + relativeUrlFromDocRoot.toString() + "'))";
        }
        return "";
    }

    private static <T extends Url> boolean isLandingPage(final DocConfig<T> docConfig, final DocPage docPage) {
        // The page counts as the landing page when its URL and the global landing URL differ in no
        // BASE part.
        return !docConfig.getDocRoot().buildGlobalLandingPageUrl().diffTo(docConfig.getDocRoot().buildDocPageUrl(docPage)).contains(Url.UrlPart.BASE);
    }

    public boolean isValidLocation(final String location) {
        final DocPage docPage = getDocPageForLocation(location);
        if(docPage != null) {
            final String locationSegment = docPage.getRelativeUrl().getRelativePath();
            // For "matlab/nofunc.html" the last segment is "nofunc.html", found in the set, so the
            // result is false; a path of only slashes splits to no segments and counts as valid.
            final String[] segments = locationSegment.split("/");
            return segments.length == 0 || !INVALID_LOCATIONS.contains(segments[segments.length - 1]);
        }
        return false;
    }

    public static interface HelpLocatorInfoProvider {
        public String getCurrentLocation();
        public DocConfig<? extends Url> getCurrentDocConfig();
        public DocConfig<FileUrl> getLocalDocConfig();
        public DocConfig<WebUrl> getWebDocConfig();
    }
}
