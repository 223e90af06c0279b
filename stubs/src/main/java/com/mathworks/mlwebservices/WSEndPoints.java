// Stand-in for the platform's WSEndPoints (com.mathworks.mlwebservices), written from its callers.
package com.mathworks.mlwebservices;

public class WSEndPoints {
    /** The web address that the key names: the system property "ws.<key>", else https://www.<key>. */
    public static String getEndPointByKey(String key) {
        return System.getProperty("ws." + key, "https://www." + key);
    }
    public static java.lang.Object getMathWorksEndPoint() { return null; }
    public static java.lang.String getHelpEndPoint() { return null; }
}
