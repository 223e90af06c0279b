/*
 * Replies to a browser message carrying the current help page location with a JSON object of two
 * strings: a MATLAB command that opens the installed copy of the page, and the page's web URL. The
 * location is parsed and mapped to a user-visible URL through the doc configuration's navigation
 * rules plus a CSH link rule. It is swapped for the custom doc URL when it is a template page,
 * then resolved to a DocPage kept in fCurrentDocPage. Both output strings are computed from that
 * field, so setAddresses must run before the getters. A missing or empty location gets a bare
 * Object reply.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.JsonString;
import com.mathworks.html.FileUrl;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.CshLinkHandleDocUrlRule;
import com.mathworks.mlwidgets.help.CustomDocUrlHandler;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Receive the help location and report its installed and web addresses
 */
public class AddressLocatorHandler implements BrowserMessageHandler {
    private static final String CURRENT_HELP_LOCATION = "currhelplocation";
    /**
     * Shared between setAddresses and the address getters; null until a location resolves, and
     * kept on this instance between requests.
     */
    private DocPage fCurrentDocPage = null;

    @Override
    public void handle(final HtmlRequestMessage htmlRequestMessage,
                       final BrowserMessageResponseListener browserMessageResponseListener) {
        String locationUrl = "";
        final Map<String, String> dataMap = htmlRequestMessage.getDataMap();
        if (dataMap.containsKey(CURRENT_HELP_LOCATION)) {
            locationUrl = dataMap.get(CURRENT_HELP_LOCATION);
            // A null or empty value is treated like a missing key, so the requester is still
            // answered with a bare Object.
            if (locationUrl != null && !locationUrl.isEmpty()) {
                browserMessageResponseListener.publishResponse(htmlRequestMessage,
                        handleHelpLocationRequest(locationUrl));
            } else {
                browserMessageResponseListener.publishResponse(htmlRequestMessage, new Object());
            }
        } else {
            browserMessageResponseListener.publishResponse(htmlRequestMessage, new Object());
        }
    }

    /**
     * Return json with installed and web command url for the given location
     *
     * @param currentPath current html text url we are currently viewing
     * @return json object with installed and web address corresponding to the currently viewed page
     */
    @NotNull
    protected JsonObject handleHelpLocationRequest(String currentPath) {
        // Must run first, because it sets fCurrentDocPage, which both property values below read.
        setAddresses(currentPath);
        JsonObject locationJson = new JsonObject();
        // Example: the landing page gives "doc"; a page whose relative URL from the doc root
        // prints as "matlab/ref/plot.html" gives "web(fullfile(docroot, 'matlab/ref/plot.html'))".
        locationJson.addJsonProperty("installedlocation", new JsonString(getInstalledWebCommand()));
        locationJson.addJsonProperty("weblocation", new JsonString(getWebAddressStr()));
        return locationJson;
    }

    private void setAddresses(String locationUrl) {
        try {
            // A malformed location ends the method through the caught exception and leaves
            // fCurrentDocPage as it was.
            final Url parsedUrl = Url.parse(locationUrl);
            final Collection<DocUrlNavigationRule> rules = DocCenterDocConfig.getInstance().getDocUrlNavigationRules();
            // Copying into a LinkedHashSet keeps the configured rule order, appends the CSH rule
            // last, and does not add it again if an equal rule is already present.
            final Set<DocUrlNavigationRule> set = new LinkedHashSet<DocUrlNavigationRule>(rules);
            set.add(new CshLinkHandleDocUrlRule(CshLinkHandleDocUrlRule.HelpCshLinkClickHandleType.CSH));
            // The rule array turns the parsed location into a user-visible URL, which the Url
            // overload then resolves to a page.
            setAddresses(DocRoot.getUserVisibleUrl(DocCenterDocConfig.getInstance(), parsedUrl, set.toArray(new DocUrlNavigationRule[0])));
        } catch (MalformedURLException ignore) {
        }
    }

    private void setAddresses(Url locationUrl) {
        final CustomDocUrlHandler handler = new CustomDocUrlHandler(locationUrl);
        // For a template page, the handler's custom doc URL replaces the location before the page
        // is resolved.
        if (handler.isTemplatePage()) {
            locationUrl = handler.getCustomDocUrl();
        }
        fCurrentDocPage = getDocPageForLocation(locationUrl);
    }

    private DocPage getDocPageForLocation(Url fileLocation) {
        return DocCenterDocConfig.getInstance().getDocUrlParser().resolve(fileLocation);
    }

    public DocPage getDocPage() {
        return fCurrentDocPage;
    }

    private WebUrl getWebAddress() {
        DocCenterDocConfig<WebUrl> webDocConfig = null;
        try {
            // If the web configuration can't be built, the null config makes getPageAddress return
            // null, and the web address becomes an empty string.
            webDocConfig = DocCenterDocConfig.getInstance().toWebConfig();
        } catch (MalformedURLException ignore) {
        }
        return getPageAddress(webDocConfig);
    }

    /**
     * Return Web url string for the page
     *
     * @return Empty string if help page location is unavailable
     */
    private String getWebAddressStr() {
        if (fCurrentDocPage == null) {
            return "";
        }
        // The landing page skips the custom toolbox check that other pages go through.
        if (isLandingPage(DocCenterDocConfig.getInstance(), fCurrentDocPage)) {
            final Url url = getWebAddress();
            return url != null ? url.toString() : "";
        } else {
            // Other pages get a web URL only when they are not under a custom toolbox path.
            final Url url = isWebAddressSupported() ? getWebAddress() : null;
            return url != null ? url.toString() : "";
        }
    }

    private boolean isWebAddressSupported() {
        return (fCurrentDocPage != null) &&
                !isCustomToolbox();
    }

    private boolean isCustomToolbox() {
        // A page without a relative URL is never treated as a custom toolbox page.
        return (fCurrentDocPage.getRelativeUrl() != null) &&
                (isCustomToolboxPath(fCurrentDocPage.getRelativeUrl().getRelativePath()));
    }

    private boolean isCustomToolboxPath(String relativePath) {
        final String[] splitPath = relativePath.split("/");
        // Example: "3ptoolbox/mytb/index.html" splits into three parts with "3ptoolbox" first, so
        // it matches; a bare "3ptoolbox" gives length 1 and does not.
        return (splitPath.length > 1) && splitPath[0].equals("3ptoolbox");
    }

    private <T extends Url> T getPageAddress(final DocConfig<T> config) {
        if ((fCurrentDocPage != null) && (config != null)) {
            // The same page maps to a local or a web URL depending on which config's doc root
            // builds it.
            return config.getDocRoot().buildDocPageUrl(fCurrentDocPage);
        }
        return null;
    }

    private String getInstalledWebCommand() {
        if (fCurrentDocPage == null) {
            return "";
        } else if (isLandingPage(DocCenterDocConfig.getInstance(), fCurrentDocPage)) {
            return "doc";
        }
        final RelativeUrl relativeUrl = fCurrentDocPage.getRelativeUrlFromDocRoot();
        // A page with no relative URL from the doc root gives an empty command.
        return relativeUrl != null ? "web(fullfile(docroot, '" + relativeUrl.toString() + "'))" : "";
    }

    private static <T extends Url> boolean isLandingPage(final DocConfig<T> config, final DocPage docPage) {
        final Url shortUrl = config.getDocRoot().buildGlobalLandingPageUrl();
        final Url fullUrl = config.getDocRoot().buildDocPageUrl(docPage);
        final java.util.EnumSet<Url.UrlPart> differentUrlParts = shortUrl.diffTo(fullUrl);
        // The page counts as the landing page whenever the BASE part of its full URL does not
        // differ from the global landing page URL, whatever other parts differ.
        return !differentUrlParts.contains(Url.UrlPart.BASE);
    }

    private FileUrl getInstalledAddress() {
        return getPageAddress(DocCenterDocConfig.getInstance().toLocalConfig());
    }

    private DocPage getDocPageForLocation(final String fileLocation) {
        try {
            return getDocPageForLocation(Url.parse(fileLocation));
        } catch (final MalformedURLException e) {
            return null;
        }
    }
}
