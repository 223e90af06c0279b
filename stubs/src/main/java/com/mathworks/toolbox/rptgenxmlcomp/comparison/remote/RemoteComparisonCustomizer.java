// Stand-in for the XML comparison host's algorithm customizer (com.mathworks.toolbox.rptgenxmlcomp.comparison.remote), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.remote;

/** Gives the XML comparison the factory of its algorithm. */
public interface RemoteComparisonCustomizer {
    RemoteComparisonFactory getComparisonFactory();
}
