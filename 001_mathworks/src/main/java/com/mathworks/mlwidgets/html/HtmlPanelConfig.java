/*
 * Provides the support check and setup hook for a browser type that relies on a bundled XULRunner.
 * isSupported rejects only 64-bit Linux hosts whose release files identify RedHat or CentOS 5, or
 * SuSE before 11 SP1. initialize points the GRE_HOME system property at the platform's XULRunner
 * folder under the MATLAB root. In the factory's type enum, a type holding such a config runs
 * initialize at most once, inside beforeBrowserCreation.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HtmlPanelConfig extends BrowserTypeConfig {
    private static final Pattern RH5_PATTERN = Pattern.compile("\\d+"); //NON-NLS
    private static final Pattern SUSE_VERSION = Pattern.compile("VERSION\\s*=\\s*(\\d+)"); //NON-NLS
    private static final Pattern SUSE_PATCH = Pattern.compile("PATCHLEVEL\\s*=\\s*(\\d+)"); //NON-NLS

    @Override
    protected void initialize() {
        final File xulDir = getXulRunnerDir();

        // On platforms with no known folder, such as WIN64, GRE_HOME is left as it was.
        if (xulDir != null) {
            System.setProperty("GRE_HOME", xulDir.getAbsolutePath());
        }
    }

    /**
     * For example, on MACI64 the result is matlabroot/sys/jxbrowser/<lower-cased platform
     * string>/xulrunner/xulrunner15-mac.
     */
    private static File getXulRunnerDir() {
        final Platform platform = Platform.getPlatform();
        final String platformXulDir = getXulRunnerPlatformDir(platform);

        if (platformXulDir != null) {
            final File jxLocation = new File(Matlab.matlabRoot(), "sys/jxbrowser"); //NON-NLS

            final String platformDir = platform.toString().toLowerCase(Locale.ENGLISH);
            final String fullDir = String.format("%s/xulrunner/%s", platformDir, platformXulDir); //NON-NLS

            return new File(jxLocation, fullDir);
        } else return null;
    }

    /**
     * A null result means no bundled folder, and that stops getXulRunnerDir before any path is
     * built.
     */
    private static String getXulRunnerPlatformDir(final Platform platform) {
        switch (platform) {
            case WIN32: return "xulrunner15-windows"; //NON-NLS
            case WIN64: return null;
            case GLNXA64: return "xulrunner-linux-64"; //NON-NLS
            case MACI64: return "xulrunner15-mac"; //NON-NLS
            default: return null;
        }
    }

    /**
     * A missing or unreadable release file makes its detector return false, so hosts other than
     * the ones listed are reported as supported.
     */
    @Override
    protected boolean isSupported() {
        if (PlatformInfo.isLinux64()) {
            if (isRedHat5() || isSuSE11()) {
                return false;
            }
        }

        return true;
    }

    private static boolean isRedHat5() {
        boolean isRedHat = false;

        try {
            String releaseVer = readFile("/etc/redhat-release").toUpperCase();

            if (releaseVer.contains("RED HAT") || releaseVer.contains("CENTOS")) { //NON-NLS
                // Get the version number.
                final Matcher major = RH5_PATTERN.matcher(releaseVer);

                // The first run of digits is taken as the major version, so "CENTOS RELEASE 5.11
                // (FINAL)" gives 5 and matches, while "...RELEASE 6.4" gives 6 and does not.
                if (major.find()) {
                    final int ver = Integer.parseInt(major.group());

                    if (ver == 5) {
                        isRedHat = true;
                    }
                }
            }
        } catch (final IOException e) {
            // Do nothing.
        }

        return isRedHat;
    }

    private static boolean isSuSE11() {
        boolean isSuSE = false;

        try {
            String releaseVer = readFile("/etc/SuSE-release").toUpperCase();

            if (releaseVer.contains("SUSE")) {
                // Get the version number.
                final Matcher major = SUSE_VERSION.matcher(releaseVer);

                if (major.find()) {
                    final int majorVer = Integer.parseInt(major.group(1));

                    // Every major version below 11 matches, so VERSION = 10 is rejected just like
                    // 11 at patch level 0.
                    if (majorVer < 11) {
                        isSuSE = true;
                    } else if (majorVer == 11) {
                        // Within version 11, only PATCHLEVEL = 0 matches; PATCHLEVEL = 1 passes,
                        // and a file with no PATCHLEVEL line passes too.
                        final Matcher minor = SUSE_PATCH.matcher(releaseVer);

                        if (minor.find()) {
                            final int patchVer = Integer.parseInt(minor.group(1));

                            if (patchVer == 0) {
                                isSuSE = true;
                            }
                        }
                    }
                }
            }
        } catch (final IOException e) {
            // Do nothing.
        }

        return isSuSE;
    }

    private static String readFile(final String fileName) throws IOException {
        // The \A delimiter matches only at the start of input, so the single token returned is the
        // whole file.
        return new Scanner(new File(fileName)).useDelimiter("\\A").next();
    }
}
