// Stand-in for the platform's connector client registry (com.mathworks.matlabserver.workercommon.client): which kind of client the desktop is.
package com.mathworks.matlabserver.workercommon.client;

public interface ClientServiceRegistryFactory {
    /** The services of the connector client. */
    final class ClientServiceRegistryFacade {
        private final UserManager fUserManager = new UserManager();
        public UserManager getUserManager() { return fUserManager; }
    }
    /** The user of the client and the properties of the client type. */
    final class UserManager extends com.mathworks.matlabserver.internalservices.workersecurity.UserManager {
        private final java.util.Map<String, Object> fProperties = new java.util.HashMap<String, Object>();
        UserManager() { fProperties.put("TYPE", "desktop"); }
        public java.util.Map<String, Object> getClientTypeProperties() { return fProperties; }
    }
    ClientServiceRegistryFacade FACADE = new ClientServiceRegistryFacade();
    static ClientServiceRegistryFacade getClientServiceRegistryFacade() { return FACADE; }
}
