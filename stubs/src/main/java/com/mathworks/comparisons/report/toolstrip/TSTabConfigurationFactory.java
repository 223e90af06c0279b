// Stand-in for the comparison framework's tab layout factory (com.mathworks.comparisons.report.toolstrip), written from its callers.
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.toolstrip.factory.TSTabConfiguration;

public interface TSTabConfigurationFactory {
    TSTabConfiguration createConfiguration();
}
