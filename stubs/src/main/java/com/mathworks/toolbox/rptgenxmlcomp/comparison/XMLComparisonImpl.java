// Stand-in for the XML comparison host's XML comparison (com.mathworks.toolbox.rptgenxmlcomp.comparison), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteComparisonCustomizer;

/** The host's XML comparison; a driver customizes how it is built. */
public class XMLComparisonImpl {
    public static class Builder {
        private RemoteComparisonCustomizer remoteComparisonCustomizer;

        public Builder setRemoteComparisonCustomizer(RemoteComparisonCustomizer customizer) {
            this.remoteComparisonCustomizer = customizer;
            return this;
        }

        public RemoteComparisonCustomizer getRemoteComparisonCustomizer() {
            return remoteComparisonCustomizer;
        }
    }
}
