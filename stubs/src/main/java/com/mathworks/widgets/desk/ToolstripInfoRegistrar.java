// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import com.mathworks.toolstrip.factory.TSRegistry;

/** Adds tab configurations and tool sets to the toolstrip registry. */
public interface ToolstripInfoRegistrar {
    void registerToolstripInfo(TSRegistry registry);
}
