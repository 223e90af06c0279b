// Stand-in for the XML comparison host's configuration argument (com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import java.net.URI;

/** The configuration file of the comparison rules. */
public class ConfigurationComparisonArgument extends ComparisonArgument<URI> {
    public ConfigurationComparisonArgument(URI configuration) {
        super(configuration);
    }
}
