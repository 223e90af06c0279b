// Stand-in for the platform's named clients (com.mathworks.desktop.client), written from its callers.
package com.mathworks.desktop.client;

/** Something with a name that a ClientCollection holds. */
public interface Client {
    /** The attribute key of a client's title. */
    com.mathworks.desktop.attr.Attribute<String> TITLE = new com.mathworks.desktop.attr.Attribute<String>("Title", String.class);

    String getName();
}
