// Stand-in for the platform's api classes (com.mathworks.matlabserver.connector.api), written from their callers.
package com.mathworks.matlabserver.connector.api;

/** Marks a static method that the connector runs when it reaches the phase. */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface ConnectorLifecycle {
    /** The phases of the connector. */
    enum Phase { CONNECTOR_STARTED, WORKER_STARTING, USER_LOGGED_IN, WORKER_STOPPING }

    Phase value();
}
