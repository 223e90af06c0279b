// Stand-in for the comparison framework's event data (com.mathworks.comparisons.event.data), written from its callers.
package com.mathworks.comparisons.event.data;

/** Event data: refresh the report. */
public final class CEventDataRefresh {
    private static final CEventDataRefresh INSTANCE = new CEventDataRefresh();

    private CEventDataRefresh() { }

    public static CEventDataRefresh getInstance() { return INSTANCE; }
}
