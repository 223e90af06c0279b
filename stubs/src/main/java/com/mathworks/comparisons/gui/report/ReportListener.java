// Stand-in for the comparison framework's report listener (com.mathworks.comparisons.gui.report), written from its callers.
package com.mathworks.comparisons.gui.report;

/** Told of what happens in a report. */
public interface ReportListener {
}
