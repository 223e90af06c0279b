// Stand-in for the platform's FileComboBox (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class FileComboBox {
    public static class FileChosenCallback {
    }
    public static class FilenameCellRenderer {
    }
    public FileComboBox() { }
    public FileComboBox(com.mathworks.widgets.FileComboBox.FileChosenCallback a0, java.lang.Object[] a1) { }
    public void setRenderer(com.mathworks.widgets.FileComboBox.FilenameCellRenderer a0) {  }
    public void setNewFileStartPosition(int a0) {  }
    public java.lang.Object getComboBox() { return null; }
    public java.io.File getSelectedFile() { return null; }
    public java.lang.Object getSelectedItem() { return null; }
    public void setSelectedItem(java.lang.Object a0) {  }
    public java.lang.Object addFilesFromPrefs(java.lang.Object a0) { return null; }
    public java.lang.Object saveFilesToPrefs(java.lang.Object a0) { return null; }
}
