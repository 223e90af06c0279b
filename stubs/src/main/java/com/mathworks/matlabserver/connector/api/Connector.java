// Stand-in for the platform's com.mathworks.matlabserver.connector.api class Connector, written from its callers.
package com.mathworks.matlabserver.connector.api;

public class Connector {
    public static java.lang.String getUrl(java.lang.String a0) { return null; }
    public static void ensureServiceOn() {}
    public static java.lang.String getHttpsUrl(java.lang.String a0) { return null; }
    public static boolean isRunning() { return false; }
}
