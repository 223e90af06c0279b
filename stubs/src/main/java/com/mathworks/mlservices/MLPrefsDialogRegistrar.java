// Stand-in for the desktop services layer (com.mathworks.mlservices): the preferences dialog registrar, written from its callers.
package com.mathworks.mlservices;

/** Supplies the preferences dialog to MLPrefsDialogServices. */
public interface MLPrefsDialogRegistrar {
    MLPrefsDialog getMLPrefsDialog();
}
