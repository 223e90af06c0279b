// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

/** Which kind of platform the desktop runs on. */
public final class MatlabPlatformUtil {
    private MatlabPlatformUtil() {
    }

    /** True only in the browser-hosted product; this desktop runs locally. */
    public static boolean isMatlabOnline() {
        return Boolean.getBoolean("matlab.online");
    }
}
