// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class NativeJava {

    /** The native page setup dialog does not exist in this stand-in: the settings come back unchanged. */
    public static String showPageSetupDialog(String plist) {
        return plist;
    }

    /** The native window handle of the component's window; 0 where windows have no such handle. */
    public static long hWndFromComponent(java.awt.Component component) {
        return 0L;
    }

    /** Finds the files under folder whose names match the glob pattern. */
    public static void findFilesWindows(String folder, String pattern, boolean recursive,
                                        com.mathworks.cfbutils.StatEntryReceiver receiver) {
        com.mathworks.cfbutils.NativeCfb.findFilesWindows(folder, pattern, recursive, receiver);
    }


    /** Changes an attribute of a file, as the chmod command takes it ("+w", "-w", "+x", ...). */
    public static void changeFileAttribute(String path, String attribute) {
        java.io.File f = new java.io.File(path);
        boolean on = attribute.startsWith("+");
        if (attribute.endsWith("w")) f.setWritable(on);
        else if (attribute.endsWith("r")) f.setReadable(on);
        else if (attribute.endsWith("x")) f.setExecutable(on);
    }

    /** Native windows are not managed by this stand-in: a native window handle has no title. */
    public static String getWindowTitle(long hwnd) {
        return "";
    }

    /** Native windows are not managed by this stand-in: nothing to minimize. */
    public static void setMinimized(long hwnd, boolean minimized) {
    }

    /** Native windows are not managed by this stand-in: nothing to focus. */
    public static void setfocus(long hwnd) {
    }

    /** Moves the file to the user's trash folder (~/.local/share/Trash/files); false when it can't. */
    public static boolean recycleFile(long hwnd, String path) {
        java.io.File f = new java.io.File(path);
        java.io.File trash = new java.io.File(System.getProperty("user.home"), ".local/share/Trash/files");
        trash.mkdirs();
        java.io.File target = new java.io.File(trash, f.getName());
        for (int i = 2; target.exists(); i++) target = new java.io.File(trash, f.getName() + "." + i);
        return f.renameTo(target);
    }
}
