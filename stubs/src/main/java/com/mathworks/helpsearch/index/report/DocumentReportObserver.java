// Stand-in for the platform's com.mathworks.helpsearch.index.report class DocumentReportObserver, written from its callers.
package com.mathworks.helpsearch.index.report;

import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.index.DocumentTracker;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.search.SearchField;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/** Watches a crawl for one page: the crawled pages that link to it, and what the indexer made of it. */
public class DocumentReportObserver implements com.mathworks.helpsearch.index.IndexerObserver<SearchField> {
    private String fRelPath;
    private final List<String> fLinkedFrom = new ArrayList<String>();
    private DocumentTracker<SearchField> fPage;

    public DocumentReportObserver() {}
    public DocumentReportObserver(java.lang.String relativePath) { fRelPath = relativePath; }

    @Override
    public void endDocument(DocumentTracker<SearchField> tracker) {
        DocumentationDocument doc = tracker.getDocumentationDocument();
        if (doc.getRelativePath().equals(fRelPath)) {
            fPage = tracker;
        } else if (linksToPage(doc)) {
            fLinkedFrom.add(doc.getRelativePath());
        }
    }

    /** Whether the page holds a link whose target, read from the page's folder, is the watched page. */
    private boolean linksToPage(DocumentationDocument doc) {
        HelpLocation location = doc.getDocSetItem() == null ? null : doc.getDocSetItem().getHelpLocation();
        if (location == null || location.getDirectory() == null) {
            return false;
        }
        final URI page = URI.create(doc.getRelativePath().replace(" ", "%20"));
        final boolean[] found = new boolean[1];
        try (Reader in = new InputStreamReader(new FileInputStream(new File(location.getDirectory(), doc.getRelativePath())), StandardCharsets.UTF_8)) {
            new ParserDelegator().parse(in, new HTMLEditorKit.ParserCallback() {
                @Override public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                    Object href = t == HTML.Tag.A ? a.getAttribute(HTML.Attribute.HREF) : null;
                    if (href != null) {
                        try {
                            found[0] |= fRelPath.equals(page.resolve(href.toString().replace(" ", "%20")).getPath());
                        } catch (IllegalArgumentException e) {
                            // a link that is no address leads nowhere
                        }
                    }
                }
            }, true);
        } catch (Exception e) {
            return false;
        }
        return found[0];
    }

    public java.lang.String toHtml() {
        StringBuilder html = new StringBuilder("<html>\n<body>\n<h1>Crawl Report: ")
                .append(SingleDocumentReport.escape(fRelPath)).append("</h1>\n");
        html.append("<h2>Linked from ").append(fLinkedFrom.size()).append(" pages</h2>\n<ul>\n");
        for (String from : fLinkedFrom) {
            html.append("<li>").append(SingleDocumentReport.escape(from)).append("</li>\n");
        }
        html.append("</ul>\n");
        html.append(fPage == null ? "<div>The crawl did not reach the page.</div>\n" : new SingleDocumentReport(fPage).toHtmlFragment());
        return html.append("</body>\n</html>").toString();
    }
}
