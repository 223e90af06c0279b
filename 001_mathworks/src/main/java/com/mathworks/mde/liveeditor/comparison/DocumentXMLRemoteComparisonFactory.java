/*
 * Supplies the remote comparison entry point: each createRemoteComparison call returns a new
 * DocumentXMLComparisonAlgorithm, and this factory keeps no state of its own.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteComparisonFactory;

public class DocumentXMLRemoteComparisonFactory implements RemoteComparisonFactory {
    public ComparisonAlgorithm createRemoteComparison() {
        return new DocumentXMLComparisonAlgorithm();
    }
}
