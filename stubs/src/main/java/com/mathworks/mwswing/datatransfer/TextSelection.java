// Stand-in for the platform's drag-and-drop and clipboard helpers (com.mathworks.mwswing.datatransfer), written from its callers.
package com.mathworks.mwswing.datatransfer;

public class TextSelection {

    public static java.awt.datatransfer.Transferable getTransferable(String text) {
        return new java.awt.datatransfer.StringSelection(text);
    }
}
