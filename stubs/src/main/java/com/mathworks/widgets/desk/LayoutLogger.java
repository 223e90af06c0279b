// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.util.List;

/** Logs the clients and groups of a layout to the usage log (a line on standard error here when asked for). */
public class LayoutLogger {
    public static void logLayout(Desktop desktop, List<DTClient> clients, List<DTGroup> groups, String event, String layout) {
        if (Boolean.getBoolean("com.mathworks.widgets.desk.logLayout")) {
            System.err.println("layout " + event + " " + layout + ": " + clients.size() + " clients, " + groups.size() + " groups");
        }
    }
}
