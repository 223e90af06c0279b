// Stand-in for the comparison framework's close veto (com.mathworks.comparisons.gui.report), written from its callers.
package com.mathworks.comparisons.gui.report;

/** Asked before a report closes. */
public interface UICloseVeto {
    boolean canClose();
}
