// Stand-in for the platform's find classes (com.mathworks.widgets.find), written from their callers.
package com.mathworks.widgets.find;

public class FindClientRegistry {
    public static void unregister(java.lang.String a0) {  }
    public static void register(java.lang.String a0, com.mathworks.widgets.find.FindClientInterface a1, java.lang.String[] a2, boolean a3) {  }

    private static final java.util.Map<FindClientInterface, String[]> sClients = new java.util.LinkedHashMap<FindClientInterface, String[]>();

    /** Registers a client that the find dialog can search, with the titles it shows for it. */
    public static synchronized void register(FindClientInterface client, String[] titles, boolean useAsDefault) {
        sClients.put(client, titles);
    }

    public static synchronized void unregister(FindClientInterface client) {
        sClients.remove(client);
    }
}
