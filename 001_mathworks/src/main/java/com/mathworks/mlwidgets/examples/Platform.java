/*
 * Detects once, at class load, which of four platforms the process runs on; Windows splits by
 * bitness, and the result is null on any other system.
 */
package com.mathworks.mlwidgets.examples;

import com.mathworks.util.PlatformInfo;

enum Platform {
    WIN64,
    WIN32,
    MACI64,
    GLNXA64;

    private static final Platform PLATFORM;

    static {
        PLATFORM = determinePlatform();
    }

    private static Platform determinePlatform() {
        if(PlatformInfo.isWindows()) {
            return PlatformInfo.is64Bit() ? WIN64 : WIN32;
        }
        if(PlatformInfo.isLinux64()) {
            return GLNXA64;
        }
        if (PlatformInfo.isMacintosh()) {
            return MACI64;
        }
        return null;
    }

    static Platform getPlatform() {
        return PLATFORM;
    }
}
