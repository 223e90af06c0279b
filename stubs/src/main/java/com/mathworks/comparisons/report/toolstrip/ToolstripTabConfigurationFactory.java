// Stand-in for the comparison framework's report tab factory (com.mathworks.comparisons.report.toolstrip), written from its callers.
package com.mathworks.comparisons.report.toolstrip;

public interface ToolstripTabConfigurationFactory {
    ToolstripTabConfiguration createConfiguration();
}
