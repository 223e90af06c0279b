// Stand-in for the desktop services layer (com.mathworks.mlservices): the preferences dialog service, written from its callers.
package com.mathworks.mlservices;

/** The preferences dialog as a service. */
public interface MLPrefsDialog {
    void showPrefsDialog();
    void showPrefsDialog(String area);
    void showLastPrefsDialog(String area);
    void registerPanel(String id, String className, boolean isPlugin) throws ClassNotFoundException;
    void unregisterPanel(String id, String className);
}
