// Stand-in for the host engine's native window calls (com.mathworks.jmi.NativeWindows): there are no native windows beside Swing's here.
package com.mathworks.jmi;

public final class NativeWindows {
    private NativeWindows() {
    }

    /** There is no native window behind the handle; 0 reports that nothing is left to close. */
    public static int destroyWindow(long hwnd) {
        return 0;
    }

    /** Taskbar integration of one operating system only; nothing to set up here. */
    public static void windows7Initialize(long hwnd) {
    }
}
