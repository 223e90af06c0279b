/*
 * Gives the remote XML comparison a new DocumentXMLRemoteComparisonFactory on each call,
 * completing the chain that starts in DocumentXMLComparisonDriver.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteComparisonCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteComparisonFactory;

/**
 * The comparison customizer for a comparison of document.xml files
 * 
 */
public class DocumentXMLRemoteComparisonCustomizer implements RemoteComparisonCustomizer {
    @Override
    public RemoteComparisonFactory getComparisonFactory() {
        return new DocumentXMLRemoteComparisonFactory();
    }
}
