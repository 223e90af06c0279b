// Stand-in for the comparison framework's event data (com.mathworks.comparisons.event.data), written from its callers.
package com.mathworks.comparisons.event.data;

/** Event data: swap the sides. */
public final class CEventDataSwapSides {
    private static final CEventDataSwapSides INSTANCE = new CEventDataSwapSides();

    private CEventDataSwapSides() { }

    public static CEventDataSwapSides getInstance() { return INSTANCE; }
}
