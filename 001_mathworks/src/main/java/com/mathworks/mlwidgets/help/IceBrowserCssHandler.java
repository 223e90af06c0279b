/*
 * Handles browser requests for files under the local doc-center docroot by rendering the page
 * again with its stylesheet links rewritten. The base handler is given a filter that decides which
 * files match. handleMatchedFile reads the page source, rewrites each "/css/name.css" reference to
 * "/css/ice_name.css", and passes the new text to the renderer.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocRoot;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.FileRequestHandler;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlSourceReader;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.docconfig.LocalFileDocConfig;
import com.mathworks.mlwidgets.html.HTMLRenderer;

import java.io.File;
import java.io.FileFilter;

public class IceBrowserCssHandler extends FileRequestHandler {
    
    
    private final HTMLRenderer                  fRenderer;
    /**
     * Capture group 1 holds the stylesheet name: "/css/doc.css" becomes "/css/ice_doc.css".
     */
    private static final String                 CSS_REGEX = "/css/(.*)\\.css";

    public IceBrowserCssHandler(HTMLRenderer renderer)
    {
        super(new DocPageFilter());
        this.fRenderer = renderer;
    }

    private static class DocPageFilter implements FileFilter
    {
        public boolean accept(final File file)
        {
            // A new local configuration is built for every file tested.
            final DocRoot docRoot = new LocalFileDocConfig().getDocRoot();
            Url url = new FileUrl(file);
            return docRoot.isUnderDocRoot(url);
        }
    }

    protected boolean handleMatchedFile(BrowserRequest request, FileUrl match)
    {
        Url url = request.getUrl();
        // The source is read from the request URL, not from the matched file.
        String source = HtmlSourceReader.getSource(url.toString());
        String modifiedSource = source.replaceAll(CSS_REGEX, "/css/ice_$1.css");
        fRenderer.setHtmlText(url.toString(),modifiedSource,false);
        // Returns true after every rewrite and render.
        return true;
    }
}
