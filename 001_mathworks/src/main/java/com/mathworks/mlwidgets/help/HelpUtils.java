/*
 * Resolves help and documentation paths against the active documentation locale, which comes from
 * the doc-center locale preference and falls back to English when no language locale matches it.
 * Localizing a path first rewrites classic docroot paths into doc-center layout by renaming or
 * dropping directory segments and relocating map files. For non-English locales it then asks a
 * locale file locator for a translated file, which is kept only if it exists. Docroot and
 * student-version checks go through a dependency provider held in a synchronized static field. The
 * two filter classes and findLocalizedOrAlternateFile try a path, then its non-localized and
 * renamed-directory variants, until a filter accepts one.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.index.LocaleFileLocator;
import com.mathworks.helpsearch.index.LocalizedFileLocator;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.LanguageLocale;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility functions dealing with help-specific settings.
 */
public class HelpUtils
{
    private static final String RESDIR = "com.mathworks.mlwidgets.help.resources.";
    /**
     * Loaded during class initialization, so a missing bundle makes the class itself fail to
     * initialize.
     */
    private static final ResourceBundle RES =
        ResourceBundle.getBundle(RESDIR + "RES_HelpInfo");

    /**
     * Read through the synchronized getter and replaced only by the private setter.
     */
    private static HelpDependencyProvider sDependencyProvider = new DefaultDependencyProvider();

    public static LanguageLocale getLanguageLocale()
    {
        return getActiveLanguageLocale();
    }

    public static LanguageLocale getActiveLanguageLocale()
    {
        // fromLocale can give null for a locale with no matching LanguageLocale; English is used
        // then, so every locale query below gets a non-null value.
        LanguageLocale llocale = LanguageLocale.fromLocale(getActiveLocale());
        return llocale != null ? llocale : LanguageLocale.ENGLISH;
    }

    public static Locale getActiveLocale()
    {
        return DocCenterLocalizationPrefs.getDocLocale();
    }

    public static boolean isEnglish()
    {
        return getActiveLanguageLocale().isEnglish();
    }

    public static boolean isJapanese()
    {
        // Compared by reference against the JAPANESE constant.
        return getActiveLanguageLocale() == LanguageLocale.JAPANESE;
    }

    public static String getLocaleString()
    {
        return getActiveLanguageLocale().getLocaleString();
    }

    public static String getDocDirectoryName()
    {
        return ClassicHelpLanguageLocaleUtils.getDocDirectoryName(getActiveLanguageLocale());
    }

    public static String[] getDemosDirectoryName()
    {
        return ClassicHelpLanguageLocaleUtils.getDemosDirectoryName(getActiveLanguageLocale());
    }

    public static File getLocalizedFile(final File path)
    {
        // Null in gives null out.
        if (path == null) {
            return null;
        }

        // The canonical path is localized without query or target, since a File cannot carry them;
        // if localization finds nothing, the returned File names the canonical path.
        return new File(getLocalizedDocCenterFilename(getFilePath(path), false));
    }

    public static String getLocalizedFilename(final String filename)
    {
        // "about:blank" is not a file and passes through untouched.
        if (filename == null || filename.equals("about:blank")) {
            return filename;
        }
        return getLocalizedDocCenterFilename(filename, true);
    }

    /**
     * Returns the input string unchanged when it cannot be parsed or when no localized file
     * exists. It returns the doc-center form of the URL when localization is skipped or the URL is
     * not a file. Otherwise it returns the canonical path of the found file. For example,
     * ".../toolbox/foo/x.html" under the docroot becomes ".../foo/x.html" before the locator looks
     * for a translation.
     */
    private static String getLocalizedDocCenterFilename(final String filename, final boolean useQueryAndTarget)
    {
        final Url url = convertClassicDocPath(filename);
        if (url == null) {
            return filename;
        }
        // A URL carrying lang=en is returned in its converted doc-center form without a locale
        // lookup.
        if (!needsLocalization(url)) {
            return url.toString();
        }

        if (url.getType() != Url.UrlType.FILE) {
            return url.toString();
        }

        FileUrl fileUrl = (FileUrl)url;
        // English needs no locator lookup; only the existence check below still applies.
        if (!isEnglish()) {
            fileUrl = getLocalizedFile(fileUrl, getActiveLanguageLocale());
        }

        if (!isValidFile(fileUrl)) {
            return filename;
        }

        String result = getFilePath(fileUrl.getFile());
        // The regex matches one backslash, so Windows separators become "/" and the result reads
        // as a URL-style path.
        result = result.replaceAll("\\\\", "/");

        // Only string callers pass true; query first, then "#target", as in "a.html?x=1#sec".
        if (useQueryAndTarget) {
            final String query = fileUrl.getQueryString();
            if (query != null && !query.isEmpty()) {
                result += '?' + query;
            }
            final String target = fileUrl.getTarget();
            if (target != null && !target.isEmpty()) {
                result += '#' + target;
            }
        }

        return result;
    }

    private static String getFilePath(File file)
    {
        String result;
        try {
            // Canonical form resolves ".." and links; on an IOException the absolute path is used,
            // without that resolution.
            result = file.getCanonicalPath();
        } catch (IOException e) {
            result = file.getAbsolutePath();
        }

        return result;
    }

    /**
     * Turns the Url into a string, with file paths canonicalized and query and target kept, runs
     * it through getLocalizedFilename, and reparses only if the string changed. Web and
     * custom-protocol URLs are stringified as they are.
     */
    public static Url getLocalizedUrl(final Url url)
    {
        if (!needsLocalization(url)) {
            return url;
        }

        UrlTransformer visitor = new UrlTransformer<String>()
        {
            @Override
            protected String transformWebUrl(WebUrl url)
            {
                return url.toString();
            }

            @Override
            protected String transformFileUrl(FileUrl url)
            {
                StringBuilder buffer = new StringBuilder(getFilePath(url.getFile()));
                final String query = url.getQueryString();
                if (query != null && !query.isEmpty()) {
                    buffer.append('?').append(query);
                }
                final String target = url.getTarget();
                if (target != null && !target.isEmpty()) {
                    buffer.append('#').append(target);
                }
                return buffer.toString();
            }

            @Override
            protected String transformCustomProtocolUrl(CustomProtocolUrl url)
            {
                return url.toString();
            }
        };

        final String urlString = (String)visitor.transformUrl(url);
        final String localizedUrlString = getLocalizedFilename(urlString);

        // An unchanged string returns the same Url object, so nothing is reparsed.
        if (localizedUrlString.equals(urlString)) {
            return url;
        } else {
            try {
                return Url.parse(localizedUrlString);
            } catch (MalformedURLException e) {
                // A localized string that no longer parses falls back to the original URL.
                return url;
            }
        }
    }

    private static boolean needsLocalization(Url url)
    {
        String language = url.getParameterValue("lang");
        // Only an explicit lang=en, in any case such as "EN", skips localization; a missing lang
        // or any other value needs it.
        if (language == null || !language.equalsIgnoreCase("en")) {
            return true;
        }
        return false;
    }

    /**
     * Insertion order is the order of application, and a null value removes the segment entirely.
     * Because "toolbox" is stripped first, ".../toolbox/physmod/mech/x.html" becomes
     * ".../physmod/mech/x.html" and then ".../physmod/sm/mech/x.html".
     */
    private static final Map<String, String> HELP_DIRECTORIES_TO_REPLACE =
        new LinkedHashMap<String, String>();
    static {
        HELP_DIRECTORIES_TO_REPLACE.put("toolbox", null);
        HELP_DIRECTORIES_TO_REPLACE.put("techdoc", "matlab");
        HELP_DIRECTORIES_TO_REPLACE.put("base", null);
        HELP_DIRECTORIES_TO_REPLACE.put("physmod/drive", "physmod/sdl/drive");
        HELP_DIRECTORIES_TO_REPLACE.put("physmod/mech", "physmod/sm/mech");
        HELP_DIRECTORIES_TO_REPLACE.put("physmod/powersys", "physmod/sps/powersys");
    }

    /**
     * Applied after the directory renames and only to ".map" paths; each key must appear as whole
     * segments, so ".../mapfiles/ref.map" becomes ".../matlab/ref/matlab_ref.map".
     */
    private static final Map<String, String> HELP_MAPFILES_TO_REPLACE = new LinkedHashMap<String, String>();
    static {
        HELP_MAPFILES_TO_REPLACE.put("mapfiles/creating_guis.map", "matlab/creating_guis/creating_guis.map");
        HELP_MAPFILES_TO_REPLACE.put("mapfiles/creating_plots.map", "matlab/creating_plots/creating_plots.map");
        HELP_MAPFILES_TO_REPLACE.put("mapfiles/matlab_env_csh.map", "matlab/env_csh/env_csh.map");
        HELP_MAPFILES_TO_REPLACE.put("mapfiles/learn_matlab.map", "matlab/learn_matlab/learn_matlab.map");
        HELP_MAPFILES_TO_REPLACE.put("mapfiles/matlab_env.map", "matlab/matlab_env/matlab_env.map");
        HELP_MAPFILES_TO_REPLACE.put("mapfiles/matlab_prog.map", "matlab/matlab_prog/matlab_prog.map");
        HELP_MAPFILES_TO_REPLACE.put("mapfiles/ref.map", "matlab/ref/matlab_ref.map");
        HELP_MAPFILES_TO_REPLACE.put("mapfiles/visualize.map", "matlab/visualize/matlab_visualize.map");
        HELP_MAPFILES_TO_REPLACE.put("mapfiles/control.map", "control/control.map");
        HELP_MAPFILES_TO_REPLACE.put("mapfiles/finderiv.map", "finderiv/helptargets.map");
        HELP_MAPFILES_TO_REPLACE.put("mapfiles/simulink.map", "simulink/helptargets.map");
        HELP_MAPFILES_TO_REPLACE.put("mapfiles/stateflow.map", "stateflow/stateflow.map");
        HELP_MAPFILES_TO_REPLACE.put("mapfiles/xpc.map", "xpc/xpc.map");
    }

    /**
     * Convert a file path/URL to a doccenter path/URL if appropriate.
     * In reality what we're doing here is stripping out the components of the classic docroot
     * path and returning what we hope is the corresponding doccenter path.
     *
     * If the path is not under the docroot, it is parsed unchanged.
     *
     * @param classicDocPath the classic file path/URL
     * @return the doccenter equivalent path/URL
     */
    public static Url convertClassicDocPath(String classicDocPath)
    {
        // Paths outside the docroot, or paths that fail to parse, keep the input string and are
        // handed to parseSilently unchanged.
        String newPath = classicDocPath;
        Url fileUrl = getUrlUnderDocroot(classicDocPath);
        if (fileUrl != null) {
            // Replacements work on the parsed URL's string form, not on the raw input.
            newPath = fileUrl.toString();
            for (Map.Entry<String, String> entry : HELP_DIRECTORIES_TO_REPLACE.entrySet()) {
                newPath = replaceDirectoryNameInPath(newPath, entry.getKey(), entry.getValue());
            }
            // Tests the raw input, so "x.map?a=1" does not count as a map file.
            if (classicDocPath.endsWith(".map")) {
                for (Map.Entry<String, String> entry : HELP_MAPFILES_TO_REPLACE.entrySet()) {
                    newPath = replaceDirectoryNameInPath(newPath, entry.getKey(), entry.getValue());
                }
            }
        }

        return Url.parseSilently(newPath);
    }

    private static Url getUrlUnderDocroot(String cand)
    {
        try {
            final Url url = Url.parse(cand);
            // Null means the path is outside the docroot as the provider judges it.
            return getDependencyProvider().isUrlUnderDocroot(url) ? url : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private static boolean isValidFile(FileUrl fileUrl)
    {
        // A null URL is invalid; otherwise only existence is tested, so a directory also passes.
        return fileUrl == null ? false : fileUrl.getFile().exists();
    }

    private static FileUrl getLocalizedFile(FileUrl url, LanguageLocale languageLocale)
    {
        // The locale is normalized through correctLocale before the locator sees it.
        Locale locale = correctLocale(languageLocale.getLocale());
        return getLocalizedFile(url, locale);
    }

    private static Locale correctLocale(Locale locale)
    {
        LanguageLocale ll = LanguageLocale.fromLocale(locale);
        // Locales with no matching LanguageLocale pass through unchanged.
        return ll == null ? locale : ll.getLocaleForLangLocaleString();
    }

    private static FileUrl getLocalizedFile(FileUrl url, Locale locale)
    {
        LocalizedFileLocator fileLocator = new LocaleFileLocator(locale);
        File original = url.getFile();
        File localized = fileLocator.findLocalizedFile(original);
        // A new URL is built only when the locator found a different file; otherwise the same URL
        // object is returned.
        if (!localized.equals(original)) {
            UrlBuilder newUrl = UrlBuilder.fromFile(localized);

            // Parameters and target are copied so the localized URL keeps the query and anchor of
            // the original.
            Map parameters = url.getParameters();
            if (parameters != null) {
                newUrl.setParameters(parameters);
            }
            newUrl.setTarget(url.getTarget());

            return (FileUrl)newUrl.toUrl();
        }
        return url;
    }

    public static String getAlternateLanguagePath(String path)
    {
        LanguageLocale locale = getActiveLanguageLocale();
        // Strips the active locale's suffix from the path.
        return convertToNonLocalizedPath(locale, path);
    }

    public static String removeLocalizedPath(String path)
    {
        LanguageLocale locale = getActiveLanguageLocale();
        // Strips the active locale's suffix from the path.
        return convertToNonLocalizedPath(locale, path);
    }

    static String convertToNonLocalizedPath(LanguageLocale languageLocale, String source)
    {
        // Every occurrence of "_" + locale string + "." becomes "."; with a locale string L,
        // "page_L.html" becomes "page.html".
        final String localePortion = "_" + getLocaleString() + ".";
        return source.replace(localePortion, ".");
    }

    public static String getMapfileName(String mapfileDir, String fileName)
    {
        String mapfile;
        // Null or empty fileName gives the directory itself.
        if (fileName == null || fileName.isEmpty()) {
            mapfile =  mapfileDir;
        } else {
            // Only the last segment of fileName is kept, after backslashes are normalized: dir
            // "/d" and "a\\b\\c.map" give "/d/c.map".
            mapfile =  fileName.replace('\\', '/');
            int i = mapfile.lastIndexOf('/');
            if (i >= 0) {
                mapfile = mapfile.substring(i + 1);
            }
            mapfile = mapfileDir + "/" + mapfile;
        }

        return mapfile;
    }

    public static boolean isDocInstalled()
    {
        return HelpPrefs.isDocInstalled();
    }

    public static String getInputFilename(final String base, final String filename, final String studentFilename)
    {
        // Joined without a separator, so base must end with one.
        final String path = base + filename;
        final String studentPath = base + studentFilename;

        String result = null;

        // The student file is preferred; the plain path is used when the student file does not
        // exist.
        if (getDependencyProvider().isStudentVersion()) {
            result = getLocalizedFilename(studentPath);
            // getLocalizedFilename returns its input when nothing localized is found, so existence
            // has to be checked here before the student file is used.
            if (result != null && !HTMLUtils.doesFileExist(result)) {
                result = null;
            }
        }

        if (result == null) {
            result = getLocalizedFilename(path);
        }

        return result;
    }

    public static String getLocalizedString(final String key)
    {
        // An unknown key makes ResourceBundle throw MissingResourceException.
        return RES.getString(key);
    }

    /**
     * Builds a candidate path from a directory, optionally normalized to a slash-terminated
     * prefix, plus a relative file path, and accepts it if that file exists. Each accept call
     * overwrites the recorded path, so getAcceptedPath reports only the most recent call. For
     * example, "C:\\doc", "a.html" and conversion on give "C:/doc/a.html".
     */
    private static class FileExistsFilter implements LocalizationFilter
    {
        private String iAcceptedPath;
        private String iRelativePathToFile;
        private boolean iConvertPathToUrlPrefix = false;

        FileExistsFilter()
        {
        }

        FileExistsFilter(String relativePathToFile, boolean convertToUrlPrefix)
        {
            iRelativePathToFile = relativePathToFile;
            iConvertPathToUrlPrefix = convertToUrlPrefix;
        }

        public boolean accept(String candidateDir)
        {
            String path = candidateDir;
            if (iConvertPathToUrlPrefix) {
                path = HelpUtils.convertPathToUrlPrefix(path);
            }
            if (iRelativePathToFile != null) {
                path = path + iRelativePathToFile;
            }

            if (HTMLUtils.doesFileExist(path)) {
                iAcceptedPath = path;
                return true;
            } else {
                iAcceptedPath = null;
                return false;
            }
        }

        public String getAcceptedPath()
        {
            return iAcceptedPath;
        }
    }

    private static boolean isUnderDocroot(String path, String docroot)
    {
        // The comparison mode is chosen by whether the platform is Unix.
        return StringUtils.startsWith(path, docroot, 0, PlatformInfo.isUnix());
    }

    static boolean isUnderDocroot(String cand)
    {
        String docroot = getDependencyProvider().getDocRoot();
        // Only the candidate is normalized here; the default provider already returns the docroot
        // with forward slashes.
        cand = cand.replace("\\", "/");
        return isUnderDocroot(cand, docroot);
    }

    public static String convertPathToUrlPrefix(String cand)
    {
        // "C:\\doc" becomes "C:/doc/"; a path that already ends with "/" keeps a single slash.
        cand = cand.replace('\\','/');
        if (!cand.endsWith("/")) {
            cand = cand + "/";
        }
        return cand;
    }

    /**
     * Accepts a candidate directory that is a prefix of the stored path and records the remainder:
     * stored "/d/a/b.html" with candidate "/d/" gives "a/b.html". A null path is stored as "".
     */
    static class RelativePathFilter implements LocalizationFilter
    {
        private String iAcceptedPath;
        private String iPath;

        RelativePathFilter(String path)
        {
            iPath = path != null ? path : "";
        }

        public boolean accept(String candidateDir)
        {
            boolean result;
            if (StringUtils.startsWith(iPath, candidateDir, 0, PlatformInfo.isUnix())) {
                result = true;
                iAcceptedPath = iPath.substring(candidateDir.length());
            } else {
                result = false;
                iAcceptedPath = null;
            }
            return result;
        }

        public String getAcceptedPath()
        {
            return iAcceptedPath;
        }
    }

    // If path is in a classic docroot directory, look for
    // localized and alternate-language documentation in the corresponding doccenter directory
    // as well.
    //
    static String findLocalizedOrAlternateFile(String path, LocalizationFilter filter)
    {
        String result = null;
        if (path != null && filter != null) {
            // The path as given, with its own locale variants, is tried before any renamed
            // directory.
            result = findLocalizedOrAlternateFileForPath(path, filter);
            if (result != null) {
                return result;
            }

            // Each rename is applied to the original path on its own, not chained, in map order;
            // the first variant a filter accepts wins.
            for (Map.Entry<String, String> entry: HELP_DIRECTORIES_TO_REPLACE.entrySet()) {
                result = convertPathAndFindLocalizedOrAlternate(path, filter, entry.getKey(), entry.getValue());
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    private static String convertPathAndFindLocalizedOrAlternate(String path,
                                                                 LocalizationFilter filter,
                                                                 String dirName,
                                                                 String replacement)
    {
        String myPath = replaceDirectoryNameInPath(path, dirName, replacement);
        // A variant equal to the input, ignoring case, means no segment matched; it is skipped
        // because it was already tried above.
        if (!path.equalsIgnoreCase(myPath)) {
            return findLocalizedOrAlternateFileForPath(myPath, filter);
        }
        return null;
    }

    // Replaces the first whole path segment named dirName; the path is returned unchanged if there is none.
    static String replaceDirectoryNameInPath(String path, String dirName, String replacement)
    {
        // When a segment matches, the result uses forward slashes throughout; when none matches,
        // the original path is returned with its backslashes.
        String pathMod = path.replace('\\', '/');
        // The lookahead requires the segment to end at "/" or at the end of the path, so "techdoc"
        // does not match "techdocs"; the name is quoted, so any characters in it are matched
        // literally.
        Pattern matchOnDirRequired = Pattern.compile("/" + Pattern.quote(dirName) + "(?=/|$)");
        Matcher matcher = matchOnDirRequired.matcher(pathMod);
        boolean matched = matcher.find();
        if (matched) {
            pathMod = matcher.replaceFirst(replacement != null ? "/" + replacement : "");
        } else {
            pathMod = path;
        }
        return pathMod;        
    }

    private static String findLocalizedOrAlternateFileForPath(final String path,
                                                              LocalizationFilter filter)
    {
        if (path == null || filter == null) {
            return null;
        }

        // The filter decides acceptance and stores the result that getAcceptedPath returns.
        if (filter.accept(path)) {
            return filter.getAcceptedPath();
        }

        // Next the path is tried with the active locale suffix removed.
        String alternatePath = HelpUtils.getAlternateLanguagePath(path);
        if (alternatePath != null && filter.accept(alternatePath)) {
            return filter.getAcceptedPath();
        }

        if (!isEnglish()) {
            alternatePath = HelpUtils.convertToNonLocalizedPath(LanguageLocale.ENGLISH,
                                                                alternatePath);
            if (alternatePath != null && filter.accept(alternatePath)) {
                return filter.getAcceptedPath();
            }
        }

        return null;
    }

    /**
     * Docroot from the help services with forward slashes, the student flag from Matlab, and
     * docroot membership against the doc-center configuration.
     */
    public static class DefaultDependencyProvider implements HelpDependencyProvider
    {
        public String getDocRoot()
        {
            return MLHelpServices.getDocRoot().replace("\\", "/");
        }

        public boolean isStudentVersion()
        {
            return Matlab.isStudentVersion();
        }

        public boolean isUrlUnderDocroot(final Url url)
        {
            try {
                return isUrlUnderDocCenterDocroot(url);
            } catch (MalformedURLException e) {
                // A malformed URL counts as outside the docroot.
                return false;
            }
        }

        private static boolean isUrlUnderDocCenterDocroot(final Url url) throws MalformedURLException
        {
            final DocConfig local = DocCenterDocConfig.getInstance();
            // Both the local and the web docroot are checked, so local file URLs and web URLs both
            // count.
            DocRoot [] roots = { local.toLocalConfig().getDocRoot(), local.toWebConfig().getDocRoot() };
            for (final DocRoot docRoot : roots) {
                if (docRoot.isUnderDocRoot(url)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Synchronized with the getter so that a replaced provider is visible to other threads.
     */
    private static synchronized void setDependencyProvider(final HelpDependencyProvider dependencyProvider)
    {
        sDependencyProvider = dependencyProvider;
    }

    static synchronized HelpDependencyProvider getDependencyProvider()
    {
        return sDependencyProvider;
    }

    /**
     * The three environment queries HelpUtils needs, gathered so they can be swapped together.
     */
    public interface HelpDependencyProvider
    {
        String getDocRoot();

        boolean isStudentVersion();

        boolean isUrlUnderDocroot(final Url url);
    }

    /**
     * Returns a help location as a full path or URL: a URL or an absolute path unchanged, a path
     * relative to the help root with the documentation root in front.
     */
    public static String getPrefixForHtmlPath(String location)
    {
        if (location == null || location.indexOf(':') > 1 || new File(location).isAbsolute()) {
            return location;
        }
        return new File(HelpPrefs.getDocRoot(), location).getPath();
    }

    /**
     * Returns a localized documentation path with its language folder (for example "ja")
     * removed: the path of the English page.
     */
    public static String getEnglishFallback(String path)
    {
        String languageDir = getDocDirectoryName();
        // An empty or null directory name means there is no language folder to strip.
        if (languageDir == null || languageDir.isEmpty()) {
            return path;
        }
        // Only the first segment, bounded by separators on both sides, is removed: with "ja",
        // "/d/ja/x.html" becomes "/d/x.html".
        return path.replaceFirst("[/\\\\]" + Pattern.quote(languageDir) + "(?=[/\\\\])", "");
    }

    /**
     * Returns the full path of a page in a product's classic help folder.
     */
    public static String getProductHelpPage(HelpInfoItem helpInfoItem, String page)
    {
        // The page is appended straight to the item's URL prefix; the joined string is then
        // treated as relative or absolute.
        return getPrefixForHtmlPath(helpInfoItem.getUrlPrefix() + page);
    }

    /**
     * Returns the file names a topic map may have: the name as given and, without an extension,
     * the name with ".map".
     */
    public static java.util.List<String> getPossibleMapFileNames(String mapFileName)
    {
        // "ref.map" gives ["ref.map"]; "ref" gives ["ref.map", "ref"], with the ".map" form first.
        // Both lists are fixed in size.
        if (mapFileName.endsWith(".map")) {
            return java.util.Collections.singletonList(mapFileName);
        }
        return java.util.Arrays.asList(mapFileName + ".map", mapFileName);
    }
}
