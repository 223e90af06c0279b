// Stand-in for the platform's add-on manager (com.mathworks.addons_common), written from its callers.
package com.mathworks.addons_common;

/** An installed add-on. */
public class InstalledAddon {
    private final String fIdentifier;

    public InstalledAddon(String identifier) { fIdentifier = identifier; }

    public String getIdentifier() { return fIdentifier; }
}
