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
    public SingleDocumentReportBuilder(java.lang.String docRoot, com.mathworks.helpsearch.product.DocumentationSet docSet, com.mathworks.helpsearch.index.LocaleFileLocator fileLocator, com.mathworks.help.helpui.search.index.DocCenterDomAdapter domAdapter) {
        fDocSet = docSet;
    }

    /** The report of the page at a path relative to the product's documentation folder. */
    public com.mathworks.helpsearch.index.report.SingleDocumentReport buildReport(com.mathworks.helpsearch.product.DocProduct product, java.lang.String relativePath) {
        DocCustomToolbox toolbox = null;
        for (DocCustomToolbox t : fDocSet.getAllCustomToolboxes()) {
            if (t.getShortName() != null && t.getShortName().equals(product.getShortName())) toolbox = t;
        }
        if (toolbox == null) {
            throw new IllegalArgumentException("No documentation is installed for " + product.getDisplayName());
        }
        return new SingleDocumentReport(new SingleDocumentHandler<Object>(null, toolbox, null, null, null, null).handleDocument(relativePath));
    }
}
