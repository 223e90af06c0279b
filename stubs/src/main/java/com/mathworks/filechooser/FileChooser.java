// Stand-in for the platform's filechooser classes (com.mathworks.filechooser), written from their callers.
package com.mathworks.filechooser;

public class FileChooser {
    public FileChooser() { }
    public FileChooser(java.io.File directory) { }
    public java.lang.Object setMultiSelectionEnabled(boolean enabled) { return null; }
    public java.lang.Object setFileMustExist(boolean mustExist) { return null; }
    public java.lang.Object setAllowMacBundles(boolean allow) { return null; }
    public void setDialogTitle(java.lang.String title) {  }
    public java.lang.Object addChoosableFileFilters(java.util.List filters) { return null; }
    public int getState() { return 0; }
    public java.io.File[] getSelectedFiles() { return null; }
    public void showOpenDialog(java.awt.Component parent, javax.swing.event.ChangeListener listener) {  }
}
