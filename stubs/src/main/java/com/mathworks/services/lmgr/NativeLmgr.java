// Stand-in for the platform's licence manager (com.mathworks.services.lmgr), written from its callers. The licence checks stay in force: this stand-in has no licence, so every check refuses.
package com.mathworks.services.lmgr;

/** The licence manager of an installation folder. No licence is present here, so each check answers no. */
public class NativeLmgr {
    private final String fFolder;

    public NativeLmgr() {
        this(null);
    }

    public NativeLmgr(String folder) {
        fFolder = folder;
    }

    /** No licence allows signing in to an account. */
    public static boolean doesLicenseAllowMwaSignIn() {
        return false;
    }

    /** No web licence is enabled. */
    public boolean isWebLicenseEnabled() {
        return false;
    }

    /** No entitlement exists. */
    public java.lang.String getEntitlementId() { return null; }
}
