// Stand-in for the platform's client classes (com.mathworks.matlabserver.workercommon.client), written from their callers.
package com.mathworks.matlabserver.workercommon.client;

public interface ClientServiceRegistryFactory {
    static java.lang.Object getClientServiceRegistryFacade() { return null; }
}
