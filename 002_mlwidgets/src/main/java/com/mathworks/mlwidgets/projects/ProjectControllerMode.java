/*
 * Holds one static switch, true by default, that lets the controller skip every MATLAB call.
 */
package com.mathworks.mlwidgets.projects;

class ProjectControllerMode {

    private static boolean sMatlabAvailable = true;

    static boolean isMatlabAvailable() {
        return sMatlabAvailable;
    }

    static void setMatlabAvailable(boolean matlabAvailable) {
        sMatlabAvailable = matlabAvailable;
    }

}
