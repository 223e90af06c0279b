// Stand-in for the comparison framework's report toolstrip (com.mathworks.comparisons.report.toolstrip), written from its callers.
package com.mathworks.comparisons.report.toolstrip;

import java.util.ArrayList;
import java.util.List;

/** The tabs of a report's toolstrip, in order. */
public class ToolstripConfiguration {
    private final List<ToolstripTabConfiguration> tabs = new ArrayList<ToolstripTabConfiguration>();

    public void addTab(ToolstripTabConfiguration tab) {
        tabs.add(tab);
    }

    public void removeTab(String name) {
        tabs.removeIf(tab -> tab.getTabName().equals(name));
    }

    /** The tab of the name, or null. */
    public ToolstripTabConfiguration getTabConfiguration(String name) {
        for (ToolstripTabConfiguration tab : tabs) {
            if (tab.getTabName().equals(name)) {
                return tab;
            }
        }
        return null;
    }
}
