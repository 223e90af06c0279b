package com.mathworks.mlwidgets.html;

/**
 * Decides whether the network is reachable by checking one configurable endpoint.
 */
public interface WebReachableStrategy {

    /**
     * Sets the endpoint that is used for network availability checks
     * @param endpoint new endpoint
     */
    void setEndpoint(String endpoint);

    /**
     * @return true if the endpoint is currently offline, false otherwise
     */
    boolean isOffline();
}
