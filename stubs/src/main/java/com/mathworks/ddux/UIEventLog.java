// Stand-in for the platform's UIEventLog (com.mathworks.ddux), written from its callers.
package com.mathworks.ddux;

/** Receives user interface events for usage data. */
public interface UIEventLog {
    void logUIEvent(String product, String scope, String id, ddux.ElementType element, ddux.EventType event, java.util.Map<String, String> data);
}
