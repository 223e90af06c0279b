// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class PlatformInfo {
    public static boolean isUnix() { return !isWindows(); }
    public static boolean isMacintosh() { return System.getProperty("os.name", "").toLowerCase().startsWith("mac"); }
    public static boolean isWindows() { return System.getProperty("os.name", "").toLowerCase().startsWith("windows"); }
    public static boolean is64Bit() { return System.getProperty("os.arch", "").contains("64"); }
    public static boolean isLinux64() { return isLinux() && System.getProperty("os.arch", "").contains("64"); }
    public static boolean isLinux() { return System.getProperty("os.name", "").toLowerCase().startsWith("linux"); }
    /**
     * These three are always false in this stub, unlike the platform, which checks the running
     * system.
     */
    public static boolean isMacOSLeopardOrLater() { return false; }
    public static boolean isMacOSXLeopard() { return false; }
    public static boolean isWindowsClassicAppearance() { return false; }

    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    public static boolean isSolaris() {
        return OS.startsWith("sunos") || OS.startsWith("solaris");
    }

    public static boolean isXWindows() {
        return isUnix() && !isMacintosh();
    }

    public static boolean isIntelMac() {
        return isMacintosh() && !System.getProperty("os.arch", "").startsWith("ppc");
    }

    /** The major OS version on Windows (0 elsewhere). */
    public static int getVersion() {
        if (!isWindows()) return 0;
        try {
            return Integer.parseInt(System.getProperty("os.version", "0").split("\\.")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean useWindowsXPAppearance() {
        return isWindows() && javax.swing.UIManager.getLookAndFeel() != null && javax.swing.UIManager.getLookAndFeel().getClass().getName().contains("Windows");
    }

    public static boolean isWindowsModernAppearance() {
        return useWindowsXPAppearance();
    }

    public static boolean isWindowsVistaAndAbove() {
        return isWindows() && !System.getProperty("os.version", "").startsWith("5.");
    }

    public static boolean isWindowsXP() {
        return isWindows() && System.getProperty("os.version", "").startsWith("5.");
    }

    public static boolean isWindowsXPAppearance() {
        return isWindowsXP();
    }

    public static boolean isWindows64() { return isWindows() && System.getProperty("os.arch", "").contains("64"); }

    /** The running Java is version 9 or later. */
    public static boolean isVersion9AndAbove() {
        return Runtime.version().feature() >= 9;
    }

    /** The running Java is version 17 or later. */
    public static boolean isVersion17() {
        return Runtime.version().feature() >= 17;
    }

    /** The look of the platform's windows: 0 when the Windows look is in use, 1 otherwise. */
    /** The platform's number in this stand-in: 0 Windows, 1 Mac, 2 another Unix. */
    public static int getPlatform() { return isWindows() ? 0 : isMacintosh() ? 1 : 2; }
    public static int getAppearance() { return isWindows() ? 0 : 1; }
}
