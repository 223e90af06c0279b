// Stand-in for the platform's com.mathworks.helpsearch.index.report class SingleDocumentReport, written from its callers.
package com.mathworks.helpsearch.index.report;

public class SingleDocumentReport {
    public java.lang.String toHtml() { return null; }
}
