// Stand-in for the platform's filechooser classes (com.mathworks.filechooser), written from their callers.
package com.mathworks.filechooser;

public class FileChooser {
    public FileChooser() { }
    public FileChooser(java.io.File a0) { }
    public java.lang.Object setMultiSelectionEnabled(boolean a0) { return null; }
    public java.lang.Object setFileMustExist(boolean a0) { return null; }
    public java.lang.Object setAllowMacBundles(boolean a0) { return null; }
    public void setDialogTitle(java.lang.String a0) {  }
    public java.lang.Object addChoosableFileFilters(java.util.List a0) { return null; }
    public int getState() { return 0; }
    public java.io.File[] getSelectedFiles() { return null; }
    public void showOpenDialog(java.awt.Component a0, javax.swing.event.ChangeListener a1) {  }
}
