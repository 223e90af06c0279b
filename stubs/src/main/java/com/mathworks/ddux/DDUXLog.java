// Stand-in for the platform's usage-data log (com.mathworks.ddux), written from its callers.
package com.mathworks.ddux;

import java.util.Locale;
import java.util.Map;

/** Logs user interface events for usage data; hands each to ddux.logUIEvent (which records nothing unless collection is on). */
public class DDUXLog {
    private static final DDUXLog sInstance = new DDUXLog();
    private UIEventLog fMock;

    public static DDUXLog getInstance() {
        return sInstance;
    }

    /** Replaces the log by another (for tests); null restores it. */
    public void setMock(UIEventLog mock) {
        fMock = mock;
    }

    public void logUIEvent(String product, String scope, String id, ddux.ElementType element, ddux.EventType event, Map<String, String> data) {
        if (fMock != null) fMock.logUIEvent(product, scope, id, element, event, data);
        else ddux.logUIEvent(product, scope, id, element, event, data);
    }

    /** The element type of that name (any case), or null. */
    public static ddux.ElementType elementTypeStringToEnum(String s) {
        try {
            return s == null ? null : ddux.ElementType.valueOf(s.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The event type of that name (any case), or null. */
    public static ddux.EventType eventTypeStringToEnum(String s) {
        try {
            return s == null ? null : ddux.EventType.valueOf(s.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
