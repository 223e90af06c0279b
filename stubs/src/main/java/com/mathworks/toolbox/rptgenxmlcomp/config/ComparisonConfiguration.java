// Stand-in for the XML comparison host's comparison configuration (com.mathworks.toolbox.rptgenxmlcomp.config), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.config;

import java.net.URI;

/** The configuration of an XML comparison: where its configuration file is. */
public class ComparisonConfiguration {
    private final URI location;

    public ComparisonConfiguration(URI location) {
        this.location = location;
    }

    public URI getLocation() { return location; }
}
