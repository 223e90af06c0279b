/*
 * Catches browser requests for file: pages that lie inside a registered custom toolbox's doc or
 * example folder and sends the help panel to the custom-doc template page instead. That template
 * URL carries the page and toolbox folders as parameters. At construction the handler builds an
 * unmodifiable map from each toolbox help-location folder to its toolbox and content type, ordered
 * by DocPathComparator. handleRequest walks that map and the first entry that can express the page
 * relative to its folder wins. The built URL carries pagetype, pageexists, the folder and page for
 * the matching type, folders and landing pages of the toolbox's other types, and the original
 * query parameters.
 */
package com.mathworks.mlwidgets.help.addon;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPathComparator;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.HelpPathUtils;
import com.mathworks.helpsearch.FileHelpPathBuilder;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.helpsearch.product.ToolboxHelpLocation;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.FileUrl;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.RequestHandler;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.HelpUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class CustomDocRequestHandler implements RequestHandler
{

    private final HelpPanel fHelpPanel;
    private final FileUrl fTemplateUrl;
    /**
     * Built once in the constructor from the documentation set's custom toolboxes; later lookups
     * only read it.
     */
    private final Map<Path, CustomToolboxWrapper> fPathCustomToolboxWrapperMap;

    public CustomDocRequestHandler(final HelpPanel helpPanel,
                                   final DocConfig<FileUrl> docConfig)
    {
        fHelpPanel = helpPanel;
        final DocRoot<FileUrl> docRoot = docConfig.getDocRoot();
        fTemplateUrl = docRoot.buildGlobalPageUrl("templates/3pdoc.html");
        fPathCustomToolboxWrapperMap = buildCustomToolboxMap(docConfig
                .getDocumentationSet(), docRoot);
    }

    private static Map<Path, CustomToolboxWrapper> buildCustomToolboxMap(final DocumentationSet docSet,
                                                                         final DocRoot<FileUrl> docRoot)
    {
        // Iteration order, and so which folder getCustomToolboxPageUrl tries first, follows
        // DocPathComparator; when two folders compare equal, the later put replaces the earlier
        // one.
        final SortedMap<Path, CustomToolboxWrapper> pathCustomToolboxWrapperMap =
                new TreeMap<>(new DocPathComparator());

        // The raw double cast lets the result of getAllCustomToolboxes be iterated as
        // DocCustomToolbox elements without a compile-time check.
        for (final DocCustomToolbox docCustomToolbox : (List<DocCustomToolbox>) (List) docSet
                .getAllCustomToolboxes())
        {
            final Collection<PathContentTypeWrapper> pathContentTypeWrappers =
                    getPathContentTypeWrappers(docCustomToolbox.getToolboxHelpLocations(), docRoot);

            // A toolbox whose help locations resolve to no paths adds no entries, so its pages are
            // never redirected.
            if (pathContentTypeWrappers != null && !pathContentTypeWrappers.isEmpty()) {
                for (final PathContentTypeWrapper pathContentTypeWrapper : pathContentTypeWrappers)  {
                    final Path path = pathContentTypeWrapper.getPath();
                    final ToolboxContentType toolboxContentType =
                            pathContentTypeWrapper.getToolboxContentType();
                    final CustomToolboxWrapper customToolboxWrapper =
                            new CustomToolboxWrapper(docCustomToolbox, toolboxContentType);
                    pathCustomToolboxWrapperMap.put(path, customToolboxWrapper);
                }
            }
        }

        // Wrapped so the map cannot be changed after construction.
        return Collections.unmodifiableMap(pathCustomToolboxWrapperMap);
    }

    private static Collection<PathContentTypeWrapper> getPathContentTypeWrappers(
            final Iterable<ToolboxHelpLocation> helpLocations,
            final DocRoot<FileUrl> docRoot) {
        final Collection<PathContentTypeWrapper> pathContentTypeWrappers =
                new ArrayList<>();
        for (final ToolboxHelpLocation helpLoc : helpLocations) {
            final HelpLocation location = helpLoc.getHelpLocation();
            final ToolboxContentType contentType = helpLoc.getToolboxContentType();
            // Each help location is resolved against the doc root to a file URL, then to a local
            // folder and a Path.
            final FileUrl fileUrl = docRoot.buildHelpLocationUrl(location);
            final File docDirectory = fileUrl.getFile();
            // Locations for which HelpPathUtils gives no Path are skipped rather than stored with
            // a null key.
            final Path thisPath = HelpPathUtils.getPath(docDirectory);
            if (thisPath != null)
            {
                pathContentTypeWrappers.add(new PathContentTypeWrapper(thisPath,
                                                                       contentType));
            }
        }
        return pathContentTypeWrappers;
    }

    @Override
    public boolean handleRequest(final BrowserRequest request)
    {
        final Url url = request.getUrl();
        // Only file: URLs without a 3pcontent parameter are candidates; any other request returns
        // false and is left unhandled here.
        if ((url.getType() == Url.UrlType.FILE) &&
                (url.getParameterValue("3pcontent") == null))
        {
            final FileUrl customPageUrl = getCustomToolboxPageUrl((FileUrl) url);
            if (customPageUrl != null)
            {
                // The panel is pointed at the template URL instead, and true reports the request
                // as handled.
                fHelpPanel.setCurrentLocation(customPageUrl.toString());
                return true;
            }
        }
        return false;
    }

    private FileUrl getCustomToolboxPageUrl(final FileUrl fileUrl) {
        // Entries are tried in map order and the first non-null URL is returned; null means the
        // page is in no registered folder.
        for (final Map.Entry<Path, CustomToolboxWrapper> entry :  fPathCustomToolboxWrapperMap.entrySet()) {
            final Path path = entry.getKey();
            final CustomToolboxWrapper value = entry.getValue();
            final DocCustomToolbox docCustomToolbox = value.getDocCustomToolbox();
            final ToolboxContentType toolboxContentType = value.getToolboxContentType();
            final FileUrl toolboxUrl = getCustomToolboxPageUrl(fileUrl, docCustomToolbox,
                                                               path, toolboxContentType);

            if (toolboxUrl != null) {
                return toolboxUrl;
            }
        }
        return null;
    }

    private FileUrl getCustomToolboxPageUrl(final FileUrl fileUrl,
                                            final DocCustomToolbox docCustomToolbox,
                                            final Path path,
                                            final ToolboxContentType contentType)
    {
        // A null builder means no toolbox folder URL or no relative page URL could be built for
        // this folder, so the caller tries the next entry.
        final UrlBuilder<FileUrl> urlBuilder = createCustomToolboxUrl(path, fileUrl, contentType);
        if (urlBuilder != null) {
            // Add the toolbox's other content types to the url.
            addOtherTypesToToolboxUrl(urlBuilder, docCustomToolbox, contentType);
            return urlBuilder.toUrl();
        }
        return null;
    }

    private UrlBuilder<FileUrl> createCustomToolboxUrl(final Path path,
                                                      final FileUrl fileUrl,
                                                      final ToolboxContentType contentType) {
        final FileUrl toolboxUrl = buildToolboxFileUrl(path);
        if (toolboxUrl != null)
        {
            final Map<String, String> parameters = fileUrl.getParameters();
            final RelativeUrl relativeUrl = buildRelativeUrl(path, fileUrl);
            if (relativeUrl != null)
            {
                // Each redirect starts from the shared template URL, the same page
                // CustomDocPageChangedListener watches for.
                final UrlBuilder<FileUrl> urlBuilder = fTemplateUrl.toUrlBuilder();

                // The content type is lower-cased with Locale.ENGLISH, so EXAMPLE becomes
                // "example", which the page listener upper-cases back into the enum.
                urlBuilder.setParameter("pagetype",
                        new String[]{contentType.toString().toLowerCase(Locale.ENGLISH)});

                // Tells the template whether the requested file is actually on disk, as the string
                // "true" or "false".
                final String pageExists = fileUrl.getFile().exists() ? "true" : "false";
                urlBuilder.setParameter("pageexists", new String[]{pageExists});

                addCustomToolboxPage(urlBuilder, contentType, toolboxUrl, relativeUrl);
                // The original page's query parameters are added after the toolbox parameters have
                // been set.
                urlBuilder.addParameters(parameters);
                return urlBuilder;
            }
        }
        return null;
    }

    private static void addOtherTypesToToolboxUrl(final UrlBuilder<FileUrl> urlBuilder,
                                           final DocCustomToolbox docCustomToolbox,
                                           final ToolboxContentType contentType) {
        // Starts from all content types and removes the page's own, so only the other types are
        // visited; for a DOC page that leaves EXAMPLE, among any others the enum defines.
        final Set<ToolboxContentType> otherContentTypes = EnumSet.allOf(
                ToolboxContentType.class);
        otherContentTypes.remove(contentType);
        for (final ToolboxContentType otherContentType : otherContentTypes)
        {
            // A toolbox without a help location for a type contributes nothing for it; otherwise
            // the folder and its landing page are added, as though the landing page were the
            // current page of that type.
            final ToolboxHelpLocation helpLocation =
                    docCustomToolbox.getToolboxHelpLocation(otherContentType);
            if (helpLocation != null)
            {
                final FileUrl otherToolboxUrl = buildToolboxFileUrl(helpLocation.getHelpLocation());
                if (otherToolboxUrl != null) {
                    addCustomToolboxPage(urlBuilder, otherContentType, otherToolboxUrl,
                            RelativeUrl.fromString(helpLocation.getLandingPage()));
                }
            }
        }
    }

    private static void addCustomToolboxPage(final UrlBuilder<FileUrl> urlBuilder,
                                       final ToolboxContentType contentType,
                                       final FileUrl toolboxUrl,
                                       final RelativeUrl relativeUrl)    {
        // DOC and EXAMPLE set their own folder and page parameters, and any other content type
        // adds nothing; helpdir and exampledir are what the page listener later reads to find
        // helptoc.xml and demos.xml.
        switch (contentType)
        {
            case DOC:
                urlBuilder.setParameter("helpdir", new String[]{toolboxUrl.toString()});
                urlBuilder.setParameter("page", new String[]{relativeUrl.toString()});
                break;
            case EXAMPLE:
                urlBuilder.setParameter("exampledir", new String[]{toolboxUrl.toString()});
                urlBuilder.setParameter("examplepage", new String[]{relativeUrl.toString()});

                // Localized labels for the demos page are passed along so the template can show
                // them in the current language.
                urlBuilder.setParameter("productlink", new String[]{HelpUtils.getLocalizedString("demos.productlink")});
                urlBuilder.setParameter("mfile", new String[]{HelpUtils.getLocalizedString("demos.mfile")});
                urlBuilder.setParameter("mfiledesc", new String[]{HelpUtils.getLocalizedString("demos.mfiledesc")});
                urlBuilder.setParameter("model", new String[]{HelpUtils.getLocalizedString("demos.model")});
                urlBuilder.setParameter("modeldesc", new String[]{HelpUtils.getLocalizedString("demos.modeldesc")});
                urlBuilder.setParameter("video", new String[]{HelpUtils.getLocalizedString("demos.video")});
                urlBuilder.setParameter("videodesc", new String[]{HelpUtils.getLocalizedString("demos.videodesc")});
                urlBuilder.setParameter("mgui", new String[]{HelpUtils.getLocalizedString("demos.mgui")});
                urlBuilder.setParameter("mguidesc", new String[]{HelpUtils.getLocalizedString("demos.mguidesc")});
                urlBuilder.setParameter("uses", new String[]{HelpUtils.getLocalizedString("demos.uses")});

                // languageDir is the first demos directory name found under the example folder, or
                // an empty string if none exists there.
                urlBuilder.setParameter("languageDir", new String[]{getLanguageDir(toolboxUrl.getFile().getPath())});
                urlBuilder.setParameter("matlabroot", new String[]{Matlab.matlabRoot()});
                urlBuilder.setParameter("docroot", new String[]{HelpPrefs.getDocRoot()});
                break;
            default:
                break;
        }
    }

    // Returns the first demos directory name that exists under the given directory, or an empty string.
    private static String getLanguageDir(final String demosDir){
        // Names are tried in the order HelpUtils returns them; a null array or no existing folder
        // gives "".
        final String[] demosDirectoryNames = HelpUtils.getDemosDirectoryName();
        if (demosDirectoryNames != null) {
            for (final String demosDirectoryName : demosDirectoryNames) {
                final String fullDemosDir = demosDir + File.separator + demosDirectoryName;
                final File demosDirFile = new File(fullDemosDir);
                if (demosDirFile.exists()) {
                    return demosDirectoryName;
                }
            }
        }
        return "";
    }

    private static FileUrl buildToolboxFileUrl(final Path path) {
        return buildToolboxFileUrl(path.toFile());
    }

    private static FileUrl buildToolboxFileUrl(final HelpLocation helpLocation) {
        final File file = buildToolboxFile(helpLocation);
        return buildToolboxFileUrl(file);
    }

    private static File buildToolboxFile(final HelpLocation helpLocation) {
        // The help location builds its own path through FileHelpPathBuilder, and the result is
        // cast to File; a null result is handled by buildToolboxFileUrl.
        return (File) helpLocation.buildHelpPath(null, new FileHelpPathBuilder());
    }

    /**
     * A null file gives a null URL, which callers treat as no toolbox folder and skip.
     */
    private static FileUrl buildToolboxFileUrl(final File file) {
        FileUrl fileUrl = null;
        if (file != null)
        {
            fileUrl = new FileUrl(file);
        }
        return fileUrl;
    }

    /**
     * The page's parameters and target are removed from the base URL before the relative URL is
     * computed, and the target is then passed back in separately, so query parameters are added to
     * the template URL only once, in createCustomToolboxUrl.
     */
    private static RelativeUrl buildRelativeUrl(final Path customToolboxPath,
                                                final FileUrl fileUrl) {
        final String target = fileUrl.getTarget();
        final FileUrl baseUrl = getBaseFileUrl(fileUrl);
        return HelpPathUtils.getRelativeUrlFromPath(baseUrl, customToolboxPath,
                                                    Collections.<String, String[]>emptyMap(), target);
    }

    private static FileUrl getBaseFileUrl(final FileUrl fileUrl)  {
        final UrlBuilder<FileUrl> urlBuilder = fileUrl.toUrlBuilder();
        // Clearing both parameters and target leaves only the file location for the path
        // comparison.
        urlBuilder.setParameters(Collections.<String, String[]>emptyMap());
        urlBuilder.setTarget(null);
        return urlBuilder.toUrl();
    }

    /**
     * Map value pairing a toolbox with the content type of the folder used as its key, since one
     * toolbox can own both a doc and an example folder.
     */
    private static class CustomToolboxWrapper {

        private final DocCustomToolbox iDocCustomToolbox;
        private final ToolboxContentType iToolboxContentType;

        private CustomToolboxWrapper(final DocCustomToolbox docCustomToolbox,
                                     final ToolboxContentType toolboxContentType) {
            iDocCustomToolbox = docCustomToolbox;
            iToolboxContentType = toolboxContentType;
        }

        private DocCustomToolbox getDocCustomToolbox() {
            return iDocCustomToolbox;
        }

        private ToolboxContentType getToolboxContentType() {
            return iToolboxContentType;
        }
    }

    /**
     * Short-lived pair of a resolved folder path and its content type, used only while the map is
     * being built.
     */
    private static class PathContentTypeWrapper {

        private final Path iPath;
        private final ToolboxContentType iToolboxContentType;

        private PathContentTypeWrapper(final Path path,
                                       final ToolboxContentType toolboxContentType) {
            iPath = path;
            iToolboxContentType = toolboxContentType;
        }

        private Path getPath() {
            return iPath;
        }

        private ToolboxContentType getToolboxContentType() {
            return iToolboxContentType;
        }
    }
}
