// Stand-in for the comparison framework's report window (com.mathworks.comparisons.gui.report), written from its callers.
package com.mathworks.comparisons.gui.report;

/** A shown comparison report. */
public interface ComparisonReport {
    void close();
}
