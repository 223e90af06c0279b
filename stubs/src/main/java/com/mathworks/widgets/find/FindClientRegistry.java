// Stand-in for the platform's find classes (com.mathworks.widgets.find), written from their callers.
package com.mathworks.widgets.find;

public class FindClientRegistry {
    public static void unregister(java.lang.String name) {  }
    public static void register(java.lang.String name, com.mathworks.widgets.find.FindClientInterface client, java.lang.String[] scopes, boolean ignored) {  }
    /** Registers a named find client; the last flag is not used by this stand-in. */
    public static void register(String name, FindClientInterface client, String[] titles, boolean useAsDefault, boolean searchOnOpen) {
        register(name, client, titles, useAsDefault);
    }

    private static final java.util.Map<FindClientInterface, String[]> sClients = new java.util.LinkedHashMap<FindClientInterface, String[]>();

    /** Registers a client that the find dialog can search, with the titles it shows for it. */
    public static synchronized void register(FindClientInterface client, String[] titles, boolean useAsDefault) {
        sClients.put(client, titles);
    }

    public static synchronized void unregister(FindClientInterface client) {
        sClients.remove(client);
    }
}
