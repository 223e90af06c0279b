// Stand-in for the platform's account login (com.mathworks.matlab_login), written from its callers.
package com.mathworks.matlab_login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The account login. No account service is reachable from this stand-in: nobody is signed in, and logging out tells the listeners. */
public class MatlabLogin {
    private static final Map<String, StatusUpdateListener> sListeners = new ConcurrentHashMap<String, StatusUpdateListener>();

    public static void initializeLoginServices() {}

    public static java.lang.Object getLoginURLToBeLoadedInIFrame() { return null; }

    public static void addStatusUpdateListener(String id, StatusUpdateListener listener) {
        sListeners.put(id, listener);
    }

    /** Nobody is signed in. */
    public static LoginInfo isUserLoggedIn(int loginLevel, String service) {
        return new LoginInfo(false, "", "", "", "");
    }

    /** Signing out needs no confirmation. */
    public static boolean shouldLogout() {
        return true;
    }

    public static void logout() {
        for (StatusUpdateListener l : sListeners.values()) l.updateStatus();
    }
}
