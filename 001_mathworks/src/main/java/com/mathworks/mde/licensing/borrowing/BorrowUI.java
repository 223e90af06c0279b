/*
 * A singleton for license borrowing. It reads a boolean setting that says whether the borrowing UI
 * is enabled, and it starts the borrowing UI by running a MATLAB command. Both public methods are
 * synchronized on the single instance.
 */
package com.mathworks.mde.licensing.borrowing;

import com.mathworks.jmi.Matlab;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingUtils;

public class BorrowUI {
    private BorrowUI() {
    }

    /**
     * The holder class loads, and so creates the instance, only on the first getInstance call.
     */
    private static class LazyHolder {
        static final BorrowUI instance = new BorrowUI();
    }

    public static BorrowUI getInstance() {
        return LazyHolder.instance;
    }

    public synchronized boolean isBorrowingEnabled() {
        Setting<Boolean> gui = SettingUtils.getSetting(SettingUtils.getSettingPath(new String[]{"matlab", "licensing"}), Boolean.class, "BorrowUIEnabled");

        boolean bdisplay = false;
        try {
            // Any failure, such as a missing or null setting, leaves the result false.
            bdisplay = gui.get();
        } catch (Throwable ignored) {
        }

        return bdisplay;
    }

    public synchronized void showGUI() {
        // Runs the command through MATLAB with output sent to the console.
        new Matlab().evalConsoleOutput("matlab.internal.licensing.borrowLicenses");
    }
}
