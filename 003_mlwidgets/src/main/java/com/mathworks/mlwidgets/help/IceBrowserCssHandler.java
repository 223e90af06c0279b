/*
 * Handles only requests for files that DocPageFilter places under the current doc root. For each
 * such request it reads the page source from the request URL, renames the stylesheet paths, and
 * pushes the text into the renderer, then reports the request as handled.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.FileRequestHandler;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlSourceReader;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.html.HTMLRenderer;

import java.io.File;
import java.io.FileFilter;

/**
 * Loads a doc page found under the doc root and rewrites its stylesheet
 * references so that <tt>/css/name.css</tt> becomes <tt>/css/ice_name.css</tt>
 * before handing the source to the renderer.
 */
public class IceBrowserCssHandler extends FileRequestHandler {
    private final HTMLRenderer fRenderer;
    /**
     * The group captures the stylesheet's base name, including any subfolders, so
     * /css/sub/site.css becomes /css/ice_sub/site.css.
     */
    private static final String CSS_REGEX = "/css/(.*)\\.css";

    public IceBrowserCssHandler(HTMLRenderer renderer) {
        super(new DocPageFilter());
        fRenderer = renderer;
    }

    private static class DocPageFilter implements FileFilter {
        public boolean accept(final File file) {
            return DocCenterDocConfig.getInstance().getDocRoot().isUnderDocRoot(new FileUrl(file));
        }
    }

    @Override
    protected boolean handleMatchedFile(BrowserRequest request, FileUrl matchingFileUrl) {
        final Url requestUrl = request.getUrl();
        final String source = HtmlSourceReader.getSource(requestUrl.toString());
        final String modifiedSource = source.replaceAll(CSS_REGEX, "/css/ice_$1.css");
        fRenderer.setHtmlText(requestUrl.toString(), modifiedSource, false);
        return true;
    }

}
