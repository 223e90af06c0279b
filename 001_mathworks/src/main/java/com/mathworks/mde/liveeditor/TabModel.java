package com.mathworks.mde.liveeditor;

import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Container to hold the configuration of a specific tab and all its toolsets.
 * </p>
 */
public class TabModel {
    private final TSTabConfiguration fTabConfig;
    private final Map<String, TSToolSet> fToolSetMap;

    /**
     * Null toolsets are skipped. If two toolsets share a name, the later one replaces the earlier.
     */
    public TabModel(TSTabConfiguration tabConfiguration, TSToolSet... toolSets) {
        fTabConfig = tabConfiguration;
        fToolSetMap = createToolSetMap(toolSets);
    }

    /**
     * @return Returns the name of the tab, which also serves as its key.
     */
    public String getName() {
        return fTabConfig.getName();
    }

    public TSTabConfiguration getTabConfiguration() {
        return fTabConfig;
    }

    /**
     * @return Returns the map of toolsets in this tab.
     *         Map is from the toolset name to the TSToolSet instances.
     */
    public Map<String, TSToolSet> getToolSetMap() {
        // The live map is returned, so changes made by callers affect this model.
        return fToolSetMap;
    }

    /**
     * @return Returns an array of the toolsets in this tab.
     */
    public TSToolSet[] getToolSetArray() {
        // Order follows HashMap iteration, not the order the toolsets were added.
        return fToolSetMap.values().toArray(new TSToolSet[0]);
    }

    public TSToolSet getToolSet(String id) {
        return fToolSetMap.get(id);
    }

    /**
     * Replaces any existing toolset with the same name; a null toolset throws
     * NullPointerException.
     */
    public void addToolSet(TSToolSet toolSet) {
        fToolSetMap.put(toolSet.getName(), toolSet);
    }

    private static Map<String, TSToolSet> createToolSetMap(TSToolSet... toolSets) {
        Map<String, TSToolSet> toolSetMap = new HashMap<String, TSToolSet>();
        for (TSToolSet toolSet : toolSets) {
            if (toolSet != null) {
                toolSetMap.put(toolSet.getName(), toolSet);
            }
        }
        return toolSetMap;
    }
}
