// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing): the file chooser, written from its callers.
package com.mathworks.mwswing;

/** A file chooser. */
public class MJFileChooser extends javax.swing.JFileChooser {
    public MJFileChooser() {
    }

    public MJFileChooser(String currentDirectory) {
        super(currentDirectory);
    }

    public MJFileChooser(java.io.File currentDirectory) {
        super(currentDirectory);
    }
}
