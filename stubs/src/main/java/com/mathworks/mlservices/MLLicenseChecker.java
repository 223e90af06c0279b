// Stand-in for the desktop services layer's licence check (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

/** The licence check. It stays in force: this stand-in has no licence for any product, so it always refuses. */
public class MLLicenseChecker {
    public static boolean hasLicense(String product) {
        return false;
    }
}
