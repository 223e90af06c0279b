// Stand-in for the platform's Dialogs (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class Dialogs {
    public static int showOptionalConfirmDialog(java.awt.Component a0, java.lang.String a1, java.lang.String a2, int a3, int a4, java.lang.String a5, int a6, boolean a7) { return 0; }
    public static int showSaveDirtyFile(java.lang.Object a0, java.lang.Object a1, java.lang.String a2) { return 0; }
}
