// Stand-in for the platform's connector user manager (com.mathworks.matlabserver.internalservices.workersecurity), written from its callers.
package com.mathworks.matlabserver.internalservices.workersecurity;

/** The signed-in user of the connector and the products that user is entitled to: none without a licence service. */
public class UserManager {
    /** The products of an entitlement. */
    public static class EntitledProducts {
        public String[] getEntitledProducts() { return new String[0]; }
    }

    public EntitledProducts getEntitledProducts() {
        return new EntitledProducts();
    }
}
