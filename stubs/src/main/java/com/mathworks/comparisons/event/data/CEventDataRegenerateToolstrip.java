// Stand-in for the comparison framework's event data (com.mathworks.comparisons.event.data), written from its callers.
package com.mathworks.comparisons.event.data;

/** Event data: build the toolstrip again. */
public final class CEventDataRegenerateToolstrip {
    private static final CEventDataRegenerateToolstrip INSTANCE = new CEventDataRegenerateToolstrip();

    private CEventDataRegenerateToolstrip() { }

    public static CEventDataRegenerateToolstrip getInstance() { return INSTANCE; }
}
