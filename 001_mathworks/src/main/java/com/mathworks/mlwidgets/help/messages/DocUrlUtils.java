package com.mathworks.mlwidgets.help.messages;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.LocaleDocUrlLocalizer;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.ConnectorHelpStaticContentManager;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.docconfig.LocalFileDocConfig;

import java.net.MalformedURLException;
import java.util.Locale;

/** 
 * A class of utility methods for doc URLs.
 */
public class DocUrlUtils {

    /**
     * Converts local connector help URLs to file URLs with the documentation
     * locale. Non-local documentation URLs are left unmodified.
     * 
     * @param docUrl The doc URL (local connector URL or full doc center URL)
     * @return The original URL unless it matches a local connector help pattern.
     * In the case of a local connector help URL, it is translated to corresponding 
     * doc root file URL with the desired locale.
     */
    public static String getDocUrlSourcePath(String docUrl) {
        if (docUrl.matches("http[s]?:\\/\\/localhost.*") 
                || docUrl.matches("http[s]?:\\/\\/127\\.0\\.0\\.1.*")) {
            // The `docUrl` is a local help connector URL, like
            // http[s]://localhost:{port}/help/symbol/plus.html.
            //
            // The route is first sanitized to the English route.
            //
            // The doc page URL is then transformed to a file URL under the
            // doc root using the DocRoot API.
            //
            // Lastly, we localize the doc page URL to result in a file URL with the
            // desired locale.
            final String urlWithEnglish = ConnectorHelpStaticContentManager
                    .sanitizeConnectorEnglishRoute(docUrl);
            
            // Convert the docUrl in a file URL and localize it to the current locale
            docUrl = convertDocLocationToFilePathWithLocale(urlWithEnglish);
        } 
        // The result is null when a local URL cannot be parsed or resolved to a doc page.
        return docUrl;
    }

    /**
     * Converts a local connector help URL into the corresponding file URL
     * under the doc root.
     * 
     * @param docUrl The doc URL (local connector or full doc center URL)
     * @return The original URL unless it matches a local connector help pattern.  
     * In the case of a local connector help URL, it is translated to the file URL
     * of the corresponding doc page.
     */
    public static String convertToUserVisibleDocUrl(String docUrl) {
        // Same match rule as getDocUrlSourcePath, but the file URL is not localized.
        if (docUrl.matches("http[s]?:\\/\\/localhost.*") 
                || docUrl.matches("http[s]?:\\/\\/127\\.0\\.0\\.1.*")) {
            // The `docUrl` is a local help connector URL.
            //
            // Sanitize it to the English route and convert it to a file location.
            final String sanitizedUrl = ConnectorHelpStaticContentManager
                    .sanitizeConnectorEnglishRoute(docUrl);
            docUrl = convertDocLocationToFilePath(sanitizedUrl);
            
        }
        return docUrl;
    }
    
    /**
     * Returns null when the location is malformed or the localizer gives null.
     */
    private static String convertDocLocationToFilePathWithLocale(String docLocation) {
        String filePathStr = null;
        try {
            Url url = Url.parse(docLocation);
            FileUrl fileUrl = convertDocUrlToFileUrl(url);
            // The locale comes from the documentation set language, not from the JVM default.
            final Locale docLocale = DocCenterDocConfig.getInstance().getDocumentationSet().getLanguage().getLocale();
            final LocaleDocUrlLocalizer docLocalizer = new LocaleDocUrlLocalizer(docLocale);
            Url localizedFileUrl = docLocalizer.localize(fileUrl);
            filePathStr = (localizedFileUrl != null) ? localizedFileUrl.toString() : null;
        }
        catch (MalformedURLException ex) {
            // no-op
        }
        return filePathStr;
    }

    private static String convertDocLocationToFilePath(String docLocation) {
        String filePathStr = null;
        try {
            Url url = Url.parse(docLocation);
            FileUrl fileUrl = convertDocUrlToFileUrl(url);
            // Null when the location resolves to no doc page.
            filePathStr = (fileUrl != null) ? fileUrl.toString() : null;
        }
        catch (MalformedURLException ex) {
            // no-op
        }
        return filePathStr;
    }

    private static FileUrl convertDocUrlToFileUrl(Url url) {

        // Check if we can translate our Url to file doc root directory,
        // and return the corresponding file:///<docroot> file url.

        final DocConfig connectorDocConfig = (DocConfig) DocCenterDocConfig.getInstance();
        // The URL is resolved with the connector config but rebuilt under the local file doc root,
        // so a server route maps to the same doc page on disk.
        DocPage docPage = connectorDocConfig.getDocUrlParser().resolve(url);
        if (docPage != null) {
            final DocConfig fileDocConfig = (DocConfig) LocalFileDocConfig.getDocContentRootConfig();
            DocRoot docRoot = fileDocConfig.getDocRoot();
            // The cast relies on the file doc config's root building file URLs.
            return (FileUrl) docRoot.buildDocPageUrl(docPage);
        }
        return null;
    }
}
