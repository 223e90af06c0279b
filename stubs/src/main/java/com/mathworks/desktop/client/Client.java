// Stand-in for the platform's named clients (com.mathworks.desktop.client), written from its callers.
package com.mathworks.desktop.client;

/** Something with a name that a ClientCollection holds. */
public interface Client {
    String getName();
}
