// Stand-in for the platform's capabilities classes (com.mathworks.capabilities), written from their callers.
package com.mathworks.capabilities;

/** What the client of an engine request can do; this desktop is a local client. */
public enum Capability {
    LocalClient
}
