// Stand-in for the comparison framework's report tab (com.mathworks.comparisons.report.toolstrip), written from its callers.
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.toolstrip.factory.TSTabConfiguration;

import java.util.List;

/** A tab of a report's toolstrip: its name, its layout and the tool sets it shows. */
public interface ToolstripTabConfiguration {
    String getTabName();

    TSTabConfiguration createTSTabConfiguration();

    List<ToolSetFactory> getToolSetFactories();
}
