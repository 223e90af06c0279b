/*
 * Maps the running operating system, as reported by PlatformInfo, to one constant computed once
 * when the enum initializes; getPlatform returns that constant, or null when no branch matches.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.util.PlatformInfo;

// our available platforms
enum Platform {
    WIN64,
    WIN32,
    MACI64,
    GLNXA64;

    private static final Platform PLATFORM = determinePlatform();

    private static Platform determinePlatform() {
        if (PlatformInfo.isWindows()) {
            if (PlatformInfo.is64Bit()) {
                return WIN64;
            }

            return WIN32;
        }
        if (PlatformInfo.isLinux64()) return GLNXA64;
        if (PlatformInfo.isMacintosh()) return MACI64;

        return null;
    }

    static Platform getPlatform() {
        return PLATFORM;
    }
}
