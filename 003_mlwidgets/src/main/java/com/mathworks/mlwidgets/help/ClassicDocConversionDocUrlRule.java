/*
 * Rewrites content URLs that point into the old documentation layout so they resolve to current
 * locations. apply acts only on content URLs: a PathConverter picks the web or local doc config by
 * URL kind, and convertClassicDocPath resolves the URL under the doc root. For pages in no doc
 * set, the relative path passes through the directory renames and then the map file renames, in
 * insertion order. A changed path is rebuilt as a global page URL that keeps the original
 * parameters and target. remove does nothing, so the rewrite only goes one way.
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

import java.net.MalformedURLException;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts paths so that URLs that resolve to classic docsets are resolved to their new location.
 */
public class ClassicDocConversionDocUrlRule
        implements DocUrlNavigationRule
{
    /**
     * Directory renames applied in order, where a null value deletes the segment. LinkedHashMap
     * keeps insertion order, and each step sees the result of the earlier ones. For example,
     * "toolbox/techdoc/ref/plot.html" first becomes "techdoc/ref/plot.html", then
     * "matlab/ref/plot.html".
     */
    private static final Map<String, String> TO_REPLACE = new LinkedHashMap<String, String>();

    static
    {
        TO_REPLACE.put("toolbox", null);
        TO_REPLACE.put("techdoc", "matlab");
        TO_REPLACE.put("base", null);
        TO_REPLACE.put("physmod/drive", "physmod/sdl/drive");
        TO_REPLACE.put("physmod/mech", "physmod/sm/mech");
        TO_REPLACE.put("physmod/powersys", "physmod/sps/powersys");
    }

    /**
     * Map file paths moved to their new homes, matched with the same whole-segment rule as the
     * directories. For example, "mapfiles/ref.map" becomes "matlab/ref/matlab_ref.map".
     */
    private static final Map<String, String> MAP_FILES_TO_REPLACE = new LinkedHashMap<String, String>();

    static
    {
        MAP_FILES_TO_REPLACE.put("mapfiles/creating_guis.map", "matlab/creating_guis/creating_guis.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/creating_plots.map", "matlab/creating_plots/creating_plots.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/matlab_env_csh.map", "matlab/env_csh/env_csh.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/learn_matlab.map", "matlab/learn_matlab/learn_matlab.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/matlab_env.map", "matlab/matlab_env/matlab_env.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/matlab_prog.map", "matlab/matlab_prog/matlab_prog.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/ref.map", "matlab/ref/matlab_ref.map");
        MAP_FILES_TO_REPLACE.put("mapfiles/visualize.map", "matlab/visualize/matlab_visualize.map");
        // control
        MAP_FILES_TO_REPLACE.put("mapfiles/control.map", "control/control.map");
        // finderiv
        MAP_FILES_TO_REPLACE.put("mapfiles/finderiv.map", "finderiv/helptargets.map");
        // simulink
        MAP_FILES_TO_REPLACE.put("mapfiles/simulink.map", "simulink/helptargets.map");
        // stateflow
        MAP_FILES_TO_REPLACE.put("mapfiles/stateflow.map", "stateflow/stateflow.map");
        // xpc
        MAP_FILES_TO_REPLACE.put("mapfiles/xpc.map", "xpc/xpc.map");
    }

    public <T extends Url> void apply(UrlBuilder<T> urlBuilder, DocUrlType type)
    {
        // Other URL types are left as they are.
        if (type == DocUrlType.CONTENT)
        {
            // A new PathConverter is made on each call, so it reads the doc config current at that
            // moment.
            T newUrl = (T) new PathConverter().transformUrl(urlBuilder.toUrl());
            urlBuilder.rewrite(newUrl, EnumSet.of(Url.UrlPart.BASE));
        }
    }

    public <T extends Url> void remove(UrlBuilder<T> urlBuilder, DocUrlType type)
    {
        // Do nothing
    }

    /**
     * Dispatches by URL kind. Web URLs are converted against the web view of the doc config, file
     * URLs against the local view, and custom protocol URLs pass through unchanged.
     */
    private class PathConverter
            extends UrlReplacer
    {
        private final DocConfig<? extends Url> iDocConfig;

        private PathConverter()
        {
            iDocConfig = getDocConfig();
        }

        protected WebUrl transformWebUrl(WebUrl url)
        {
            try
            {
                // If building the web configuration throws MalformedURLException, the URL is
                // returned unconverted.
                return convertClassicDocPath(iDocConfig.toWebConfig(), url);
            }
            catch (MalformedURLException e)
            {
                return url;
            }
        }

        protected FileUrl transformFileUrl(FileUrl url)
        {
            return convertClassicDocPath(iDocConfig.toLocalConfig(), url);
        }

        protected CustomProtocolUrl transformCustomProtocolUrl(CustomProtocolUrl url)
        {
            return url;
        }
    }

    private static <T extends Url> T convertClassicDocPath(DocConfig<T> docConfig, T url)
    {
        // Only pages under the doc root that belong to no doc set are rewritten.
        DocPage page = toDocPageUnderDocRoot(docConfig, url);
        if (page != null && page.getDocSetItem() == null)
        {
            // A page without a relative URL is returned unchanged.
            RelativeUrl relativeUrl = page.getRelativeUrl();
            if (relativeUrl != null)
            {
                String relativePath = relativeUrl.getRelativePath();
                String newPath = relativePath;
                for (Map.Entry<String, String> entry : TO_REPLACE.entrySet())
                {
                    newPath = replaceDirectoryNameInPath(newPath, entry.getKey(), entry.getValue());
                }

                for (Map.Entry<String, String> entry : MAP_FILES_TO_REPLACE.entrySet())
                {
                    newPath = replaceDirectoryNameInPath(newPath, entry.getKey(), entry.getValue());
                }

                // newPath differs from the original only when some rule matched, because a path is
                // rewritten, and its backslashes turned to slashes, only on a match.
                if (!newPath.equals(relativePath))
                {
                    RelativeUrl newRelativeUrl = new RelativeUrl(newPath, url.getParameters(), url.getTarget());
                    return docConfig.getDocRoot().buildGlobalPageUrl(newRelativeUrl);
                }
            }
        }

        return url;
    }

    /**
     * Resolve a page from the current documentation center to a {@link DocPage object}.
     *
     * This is just a delegation to {@link DocUrlParser#resolveUnderDocRoot(Url)}.
     *
     * @param docConfig The documentation configuration for the current documentation center.
     * @param urlOnPage A URL on the page to 'resolve' to a {@link DocPage}.
     * @param <T> Either a {@link com.mathworks.html.WebUrl} or a {@link com.mathworks.html.FileUrl}.
     *
     * @return a {@link DocPage object} that resolves that page.
     */
    protected static <T extends Url> DocPage toDocPageUnderDocRoot(DocConfig<T> docConfig, T urlOnPage)
    {
        return docConfig.getDocUrlParser().resolveUnderDocRoot(urlOnPage);
    }

    /**
     * Replaces the first occurrence of oldName as whole path segments. The lookbehind needs a
     * slash or the start, and the lookahead a slash or the end, so "techdoc" matches in
     * "a/techdoc/b" but not in "a/techdocs/b". Backslashes become forward slashes only when a
     * match is found; otherwise the input is returned as given. A null newName deletes the segment
     * and leading slashes are stripped, so "base/x.html" gives "/x.html" and then "x.html".
     */
    private static String replaceDirectoryNameInPath(String path, String oldName, String newName)
    {
        final String onlyForwardSlashes = path.replace('\\', '/');
        Pattern directoryInPath = Pattern.compile("(?<=/|^)" + Pattern.quote(oldName) + "(?=/|$)");
        Matcher p = directoryInPath.matcher(onlyForwardSlashes);
        if (p.find())
        {
            path = p.replaceFirst(newName != null ? newName : "");
            path = path.replaceAll("^/+", ""); // get rid of leading slashes
        }
        return path;
    }

    /**
     * Subclasses may override this to supply another configuration; PathConverter reads it once,
     * when it is created.
     */
    protected DocConfig<? extends Url> getDocConfig()
    {
        return DocCenterDocConfig.getInstance();
    }
}
