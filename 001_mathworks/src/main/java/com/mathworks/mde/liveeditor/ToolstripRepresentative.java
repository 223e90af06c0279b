package com.mathworks.mde.liveeditor;

import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

/**
 * <p>
 * API to access the tabs and toolsets of the live code toolstrip and to add toolsets to its tabs.
 * </p>
 */
public interface ToolstripRepresentative {

    /**
     * @param tabId
     *            Tab whose configuration definition should be fetched.
     * @return The {@link TSTabConfiguration} of the specified tab.
     */
    TSTabConfiguration getTabConfiguration(String tabId);

    /**
     * @param tabId
     *            Tab associated with the client's request where its toolset may be accessed.
     * @param toolsetId
     *            Specifies whose toolset should be fetched.
     * @return Fetches a specified toolset.
     */
    TSToolSet getToolSet(String tabId, String toolsetId);

    /**
     * <p>
     * Add additional toolsets to a tab.
     *
     * @param tabId
     *            Tab to modify with the new toolsets.
     * @param toolSets
     *            Toolset instances to add to the specified tab.
     */
    void contributeToolsetToTab(String tabId, TSToolSet... toolSets);
}
