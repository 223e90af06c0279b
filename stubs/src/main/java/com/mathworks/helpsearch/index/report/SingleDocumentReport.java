// Stand-in for the platform's com.mathworks.helpsearch.index.report class SingleDocumentReport, written from its callers.
package com.mathworks.helpsearch.index.report;

import com.mathworks.helpsearch.index.DocumentTracker;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.search.IndexDocument;
import com.mathworks.search.SearchField;

import java.util.List;
import java.util.Map;

/** What the indexer made of one documentation page: its title, and the fields of its index documents or why it made none. */
public class SingleDocumentReport {
    private final DocumentTracker<?> fTracker;

    SingleDocumentReport(DocumentTracker<?> tracker) {
        fTracker = tracker;
    }

    public java.lang.String toHtml() {
        return "<html>\n<body>\n" + toHtmlFragment() + "</body>\n</html>";
    }

    /** The report without the page around it. */
    String toHtmlFragment() {
        DocumentationDocument doc = fTracker.getDocumentationDocument();
        StringBuilder html = new StringBuilder("<h1>Parse Report: ").append(escape(doc.getRelativePath())).append("</h1>\n");
        html.append("<div>Title: ").append(escape(doc.getTitle())).append("</div>\n");
        if (fTracker.getIndexDocuments().isEmpty()) {
            html.append("<div>Not indexed: ").append(escape(String.valueOf(fTracker.getFailureMessage()))).append("</div>\n");
        }
        for (IndexDocument<?> index : fTracker.getIndexDocuments().asList()) {
            html.append("<h2>Index document</h2>\n<table>\n");
            for (Map.Entry<SearchField<?>, List<String>> field : index.getFieldValues().entrySet()) {
                html.append("<tr><td>").append(escape(field.getKey().getFieldName())).append("</td><td>")
                        .append(escape(String.join(" | ", field.getValue()))).append("</td></tr>\n");
            }
            html.append("</table>\n");
        }
        return html.toString();
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
