// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Locations whose certificate errors a browser may ignore. */
public final class CertificateErrorRules {

    private static final List<UrlFilter> sFilters = new CopyOnWriteArrayList<UrlFilter>();

    private CertificateErrorRules() {
    }

    public static void addUrlFilter(UrlFilter filter) {
        sFilters.add(filter);
    }
}
