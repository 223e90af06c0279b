// Stand-in for the platform's account login (com.mathworks.matlab_login), written from its callers.
package com.mathworks.matlab_login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The account login. No account service is reachable from this stand-in: nobody is signed in, and logging out tells the listeners. */
public class MatlabLogin {
    private static final Map<String, StatusUpdateListener> sListeners = new ConcurrentHashMap<String, StatusUpdateListener>();

    public static void initializeLoginServices() {}

    /** The login page, relative to the connector root. */
    public static java.lang.String getLoginURLToBeLoadedInIFrame() { return "toolbox/matlab/login/web/index.html"; }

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
