// Stand-in for the platform's com.mathworks.helpsearch.index.report class DocumentReportObserver, written from its callers.
package com.mathworks.helpsearch.index.report;

public class DocumentReportObserver implements com.mathworks.helpsearch.index.IndexerObserver {
    public DocumentReportObserver() {}
    public DocumentReportObserver(java.lang.String a0) {}
    public java.lang.String toHtml() { return null; }
}
