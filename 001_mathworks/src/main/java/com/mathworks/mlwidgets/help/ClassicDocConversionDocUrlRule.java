/*
 * Rewrites old-style documentation paths in content URLs to their current locations before
 * navigation. apply passes the URL to a PathConverter, which picks a doc config that matches the
 * URL kind (web or local file) and lets custom protocol URLs through unchanged. It then calls
 * convertClassicDocPath, which resolves the URL to a DocPage. For a page outside any doc set item,
 * that method runs the relative path through TO_REPLACE and then MAP_FILES_TO_REPLACE, and builds
 * a new global page URL only if the path changed.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.DocUrlType;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.html.UrlReplacer;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.docconfig.ConnectorDocConfig;

import java.net.MalformedURLException;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rule for converting any classic doc paths within URLs which are navigated to.
 */
public class ClassicDocConversionDocUrlRule implements DocUrlNavigationRule {

    /**
     * Map of keys to be replaced in URL paths to their replacements (null if the key should just
     * be removed). If there are multiple sub-strings which may need to be 
     * replaced in a path, this map should be iterated over in order of declaration. If any replacement value results them in the path
     * to start with a /, the / will be removed.
     */
    private static final Map<String, String> TO_REPLACE = new LinkedHashMap<String, String>();
    static {
        // Order matters, because removing toolbox first exposes techdoc at the start of the path.
        // For example, toolbox/techdoc/ref/plot.html becomes techdoc/ref/plot.html once the
        // leading slash is stripped, and then matlab/ref/plot.html.
        TO_REPLACE.put("toolbox", null);
        TO_REPLACE.put("techdoc", "matlab");
        TO_REPLACE.put("base", null);
        TO_REPLACE.put("physmod/drive", "physmod/sdl/drive");
        TO_REPLACE.put("physmod/mech", "physmod/sm/mech");
        TO_REPLACE.put("physmod/powersys", "physmod/sps/powersys");
    }

    /**
     * Map of the classic map file paths to strings that will be used to replace them. If any replacement value results them in the path
     * to start with a /, the / will be removed.
     */
    private static final Map<String, String> MAP_FILES_TO_REPLACE = new LinkedHashMap<String, String>();
    static {
        // These run after TO_REPLACE, so toolbox/mapfiles/ref.map first loses toolbox and then
        // becomes matlab/ref/matlab_ref.map.
        MAP_FILES_TO_REPLACE.put("mapfiles/creating_guis.map", "matlab/creating_guis/creating_guis.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/creating_plots.map", "matlab/creating_plots/creating_plots.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/matlab_env_csh.map", "matlab/env_csh/env_csh.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/learn_matlab.map", "matlab/learn_matlab/learn_matlab.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/matlab_env.map","matlab/matlab_env/matlab_env.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/matlab_prog.map","matlab/matlab_prog/matlab_prog.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/ref.map", "matlab/ref/matlab_ref.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/visualize.map", "matlab/visualize/matlab_visualize.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/control.map", "control/control.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/finderiv.map", "finderiv/helptargets.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/simulink.map","simulink/helptargets.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/stateflow.map","stateflow/stateflow.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/xpc.map", "xpc/xpc.map");
    }

    public <T extends Url> void apply(UrlBuilder<T> aUrlBuilder, DocUrlType aDocUrlType) {
        if (aDocUrlType == DocUrlType.CONTENT) {
            // Only CONTENT URLs are converted, and the result replaces just the base part of the
            // builder's URL.
            aUrlBuilder.rewrite(new PathConverter().transformUrl(aUrlBuilder.toUrl()), EnumSet.of(Url.UrlPart.BASE));
        }
    }

    private class PathConverter extends UrlReplacer {
        private final DocConfig<? extends Url> iDocConfig;

        {
            // Read once per converter through the overridable getDocConfig. apply creates a new
            // converter on each call, so the config is read again for every navigation.
            iDocConfig = getDocConfig();
        }

        protected WebUrl transformWebUrl(final WebUrl aUrl) {
            try {
                // Web URLs are resolved against a web config. A ConnectorDocConfig is used as it
                // is, and any other config is converted with toWebConfig.
                DocConfig webConfig = iDocConfig instanceof ConnectorDocConfig ? iDocConfig : iDocConfig.toWebConfig();
                return (WebUrl) convertClassicDocPath(webConfig, aUrl);
            } catch (final MalformedURLException e) {
                return aUrl;
            }
        }

        protected FileUrl transformFileUrl(final FileUrl aUrl) {
            return convertClassicDocPath(iDocConfig.toLocalConfig(), aUrl);
        }


        protected CustomProtocolUrl transformCustomProtocolUrl(CustomProtocolUrl aUrl) {
             return aUrl;  
        }

    }


    /**
     * Returns the input URL itself unless the page resolves, has no doc set item and has a
     * relative URL, and at least one replacement changes its path.
     */
    private static <T extends Url> T convertClassicDocPath(final DocConfig<T> docConfig, final T url) {
        final DocPage page = docConfig.getDocUrlParser().resolve(url);
        if (page != null && page.getDocSetItem() == null) {
            final RelativeUrl relativeUrl = page.getRelativeUrl();
            if (relativeUrl != null) {
                String path = relativeUrl.getRelativePath();
                final String originalPath = path;

                for (final Map.Entry<String, String> entry : TO_REPLACE.entrySet()) {
                    path = replaceDirectoryNameInPath(path, entry.getKey(), entry.getValue());
                }

                for (final Map.Entry<String, String> entry : MAP_FILES_TO_REPLACE.entrySet()) {
                    path = replaceDirectoryNameInPath(path, entry.getKey(), entry.getValue());
                }

                if (!path.equals(originalPath)) {
                    // The rewritten URL keeps the original URL's parameters and target.
                    final RelativeUrl newRelativeUrl = new RelativeUrl(path, url.getParameters(), url.getTarget());
                    return docConfig.getDocRoot().buildGlobalPageUrl(newRelativeUrl);
                }
            }
        }

        return url;
    }

    private static String replaceDirectoryNameInPath(final String path, final String dirName, final String newText) {
        final String fixedFile = path.replace('\\', '/');
        // Matches dirName only as a whole path segment, preceded by a slash or the start and
        // followed by a slash or the end. So toolbox matches in toolbox/x but not in mytoolbox/x.
        // Pattern.quote makes keys that contain slashes or dots literal.
        final Pattern pattern = Pattern.compile("(?<=/|^)" + Pattern.quote(dirName) + "(?=/|$)");
        final Matcher matcher = pattern.matcher(fixedFile);
        // Only the first match is replaced. Backslashes become slashes only when a match is found;
        // otherwise the input path is returned untouched.
        if (matcher.find()) {
            String replacement = newText != null ? newText : "";
            // Leading slashes left by an empty replacement are stripped, so
            // toolbox/simulink/a.html becomes simulink/a.html.
            return matcher.replaceFirst(replacement).replaceAll("^/+", "");
        } else {
            return path;
        }
    }

    public <T extends Url> void remove(UrlBuilder<T> aUrlBuilder, DocUrlType aDocUrlType) {
        // no-op
    }

    /**
     * Overridable hook for the doc config; the default is the shared DocCenterDocConfig.
     */
    protected DocConfig<? extends Url> getDocConfig() {
        return DocCenterDocConfig.getInstance();
    }
}
