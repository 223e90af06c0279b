/*
 * Holds the gallery base address, starting from the web-service endpoint plus a slash, and
 * replaces it on request while also saving the new value to preferences.
 */
package com.mathworks.mlwidgets.examples;

import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.services.Prefs;

public class ExampleGalleryDomain {
    private static final String DEFAULT_DOMAIN = WSEndPoints.getMathWorksEndPoint() + "/";
    private String fExampleGalleryDomain;

    public ExampleGalleryDomain() {
        fExampleGalleryDomain = DEFAULT_DOMAIN;
    }

    public boolean setExampleGalleryDomain(String domain) {
        if (domain == null)
            return false;
        else {
            // Forcing a trailing slash lets callers append a path directly; "host" becomes
            // "host/".
            if (!domain.endsWith("/"))
                domain += "/";
            fExampleGalleryDomain = domain;
            Prefs.setStringPref("ExamplesDomain", fExampleGalleryDomain);
            return true;
        }
    }

    String getExampleGalleryDomain() {
        return fExampleGalleryDomain;
    }
}
