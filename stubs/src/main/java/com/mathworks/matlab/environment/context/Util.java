// Stand-in for the platform's environment context (com.mathworks.matlab.environment.context), written from its callers.
package com.mathworks.matlab.environment.context;

/** Facts about where the program runs. */
public class Util {
    /** This desktop runs on the user's machine, not in the online service. */
    public static boolean isMATLABOnline() {
        return false;
    }
}
