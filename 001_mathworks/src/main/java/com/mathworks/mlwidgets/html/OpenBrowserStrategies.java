/*
 * Holds at most one open-browser strategy per id in an EnumMap; adding with an existing id
 * replaces the earlier strategy, and looking up an id with no registered strategy returns null.
 */
package com.mathworks.mlwidgets.html;

import java.util.EnumMap;
import java.util.Map;

public class OpenBrowserStrategies {
    private final Map<OpenBrowserStrategyId, OpenBrowserStrategy> fOpenBrowserStrategyMap;

    public OpenBrowserStrategies() {
        fOpenBrowserStrategyMap = new EnumMap<>(OpenBrowserStrategyId.class);
    }

    public void addOpenBrowserStrategy(OpenBrowserStrategyId id, OpenBrowserStrategy openBrowserStrategy) {
        fOpenBrowserStrategyMap.put(id, openBrowserStrategy);
    }

    public OpenBrowserStrategy getOpenBrowserStrategy(OpenBrowserStrategyId id) {
        return fOpenBrowserStrategyMap.get(id);
    }
}
