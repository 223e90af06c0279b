// Stand-in for the platform's address-bar plug-in API (com.mathworks.addressbar_api), written from its callers.
package com.mathworks.addressbar_api;

import java.awt.Image;
import java.nio.file.Path;

/** A plug-in root of the address bar (a folder shown under a friendly name, e.g. a cloud drive). */
public interface AddressBarAPI {
    boolean isEnabled();

    String getDisplayName();

    boolean hasIcon();

    Image getIcon();

    Path getLocation();
}
