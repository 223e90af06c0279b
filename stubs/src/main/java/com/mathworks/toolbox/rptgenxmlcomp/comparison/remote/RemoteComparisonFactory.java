// Stand-in for the XML comparison host's algorithm factory (com.mathworks.toolbox.rptgenxmlcomp.comparison.remote), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.remote;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;

public interface RemoteComparisonFactory {
    ComparisonAlgorithm createRemoteComparison();
}
