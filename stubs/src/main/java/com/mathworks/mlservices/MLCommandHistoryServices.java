// Stand-in for the desktop services layer's Command History entry point (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

/** Static entry to the Command History service of the registrar com.mathworks.mde.cmdhist.CmdHistoryRegistrar. */
public class MLCommandHistoryServices {
    private static MLCommandHistory getService() {
        try {
            Object r = Class.forName("com.mathworks.mde.cmdhist.CmdHistoryRegistrar").getDeclaredConstructor().newInstance();
            return ((MLCommandHistoryRegistrar) r).getCommandHistory();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    public static String[] getAllHistory() {
        MLCommandHistory h = getService();
        return h != null ? h.getAllHistory() : new String[0];
    }

    public static void add(String command) {
        MLCommandHistory h = getService();
        if (h != null) h.add(command);
    }

    public static void removeAll() {
        MLCommandHistory h = getService();
        if (h != null) h.removeAll();
    }

    public static void save() {
        MLCommandHistory h = getService();
        if (h != null) h.save();
    }
}
