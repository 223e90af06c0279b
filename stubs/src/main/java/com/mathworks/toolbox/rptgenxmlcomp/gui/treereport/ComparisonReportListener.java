// Stand-in for the XML comparison host's report listener (com.mathworks.toolbox.rptgenxmlcomp.gui.treereport), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

/** Told of what happens in an XML comparison report. */
public interface ComparisonReportListener {
}
