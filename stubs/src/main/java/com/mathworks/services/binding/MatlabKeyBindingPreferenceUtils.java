// Stand-in for the platform's MatlabKeyBindingPreferenceUtils (com.mathworks.services.binding), written from its callers.
package com.mathworks.services.binding;

public class MatlabKeyBindingPreferenceUtils {

    /** The file of that name in the preferences folder. */
    public static java.io.File resolveToPrefDir(String fileName) {
        return new java.io.File(com.mathworks.services.Prefs.getPropertyDirectory(), fileName);
    }
}
