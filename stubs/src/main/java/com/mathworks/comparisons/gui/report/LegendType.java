// Stand-in for the comparison framework's legend kind (com.mathworks.comparisons.gui.report), written from its callers.
package com.mathworks.comparisons.gui.report;

public enum LegendType {
    NONE
}
