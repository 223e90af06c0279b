// Stand-in for the platform's com.mathworks.helpsearch.index.report class SingleDocumentReportBuilder, written from its callers.
package com.mathworks.helpsearch.index.report;

public class SingleDocumentReportBuilder {
    public SingleDocumentReportBuilder() {}
    public SingleDocumentReportBuilder(java.lang.String a0, com.mathworks.helpsearch.product.DocumentationSet a1, com.mathworks.helpsearch.index.LocaleFileLocator a2, com.mathworks.help.helpui.search.index.DocCenterDomAdapter a3) {}
    public com.mathworks.helpsearch.index.report.SingleDocumentReport buildReport(com.mathworks.helpsearch.product.DocProduct a0, java.lang.String a1) { return null; }
}
