/*
 * Indexes tab models by tab name and, for a named tab, answers configuration and toolset lookups
 * or adds toolsets. Every operation goes through getTabModel, which throws
 * IllegalArgumentException for an unknown tab id.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Implementation of {@link ToolstripRepresentative}.
 * </p>
 */
public class ToolstripRepresentativeImpl implements ToolstripRepresentative {
    /**
     * The tab key set is fixed once built, while contributed toolsets change the TabModel objects
     * held here.
     */
    private final Map<String, TabModel> fTabModelMap;

    /**
     * <p>
     * Constructs a ToolstripRepresentative from the passed components.
     *
     * @param tabModels
     *            Tabs and their toolsets already constructed.
     */
    public ToolstripRepresentativeImpl(List<TabModel> tabModels) {
        fTabModelMap = createTabModelMap(tabModels);
    }

    @Override
    public TSTabConfiguration getTabConfiguration(String tabId) {
        return getTabModel(tabId).getTabConfiguration();
    }

    @Override
    public TSToolSet getToolSet(String tabId, String toolsetId) {
        return getTabModel(tabId).getToolSet(toolsetId);
    }

    @Override
    public void contributeToolsetToTab(String tabId, TSToolSet... toolSets) {
        final TabModel tabModel = getTabModel(tabId);

        // Each toolset is stored under its own name, so a toolset whose name already exists
        // replaces the earlier one in that tab.
        for (TSToolSet toolSet : toolSets) {
            tabModel.addToolSet(toolSet);
        }
    }

    /**
     * All three public methods use this lookup, so none of them returns null for a missing tab.
     */
    private TabModel getTabModel(String tabId) {
        final TabModel model = fTabModelMap.get(tabId);
        if (model == null) {
            throw new IllegalArgumentException("The tab '" + tabId + "' does not exist.");
        }
        return model;
    }

    private static Map<String, TabModel> createTabModelMap(List<TabModel> tabModels) {
        Map<String, TabModel> tabModelMap = new HashMap<String, TabModel>();
        for (TabModel tabModel : tabModels) {
            // If two models share a name only the later one is kept, and the list itself is not
            // retained.
            tabModelMap.put(tabModel.getName(), tabModel);
        }
        return tabModelMap;
    }
}
