// Stand-in for the platform's file-system access layer for the Current Folder (com.mathworks.cfbutils), written from its callers.
package com.mathworks.cfbutils;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** True for a macOS bundle folder (an application or package shown as one file). */
    public static boolean isANativeMacPackage(File file) {
        if (!file.isDirectory()) {
            return false;
        }
        String name = file.getName().toLowerCase();
        return name.endsWith(".app") || name.endsWith(".bundle") || name.endsWith(".framework")
                || name.endsWith(".pkg") || name.endsWith(".plugin");
    }
}
