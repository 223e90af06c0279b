// Stand-in for the platform's com.mathworks.helpsearch.index.report class SingleDocumentReportBuilder, written from its callers.
package com.mathworks.helpsearch.index.report;

import com.mathworks.helpsearch.index.SingleDocumentHandler;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;

/** Parses one page of a product's documentation as the indexer does and reports what it made of it. */
public class SingleDocumentReportBuilder {
    private DocumentationSet fDocSet;
    public SingleDocumentReportBuilder() {}
    public SingleDocumentReportBuilder(java.lang.String a0, com.mathworks.helpsearch.product.DocumentationSet a1, com.mathworks.helpsearch.index.LocaleFileLocator a2, com.mathworks.help.helpui.search.index.DocCenterDomAdapter a3) {
        fDocSet = a1;
    }

    /** The report of the page at a path relative to the product's documentation folder. */
    public com.mathworks.helpsearch.index.report.SingleDocumentReport buildReport(com.mathworks.helpsearch.product.DocProduct a0, java.lang.String a1) {
        DocCustomToolbox toolbox = null;
        for (DocCustomToolbox t : fDocSet.getAllCustomToolboxes()) {
            if (t.getShortName() != null && t.getShortName().equals(a0.getShortName())) toolbox = t;
        }
        if (toolbox == null) {
            throw new IllegalArgumentException("No documentation is installed for " + a0.getDisplayName());
        }
        return new SingleDocumentReport(new SingleDocumentHandler<Object>(null, toolbox, null, null, null, null).handleDocument(a1));
    }
}
