// Stand-in for the platform's widget library (com.mathworks.widgets): a combo box of files with a "Browse" entry; the chosen files are kept in a preference.
package com.mathworks.widgets;

public class FileComboBox extends javax.swing.JPanel {
    /** Told what the user chose. */
    public interface FileChosenCallback {
        boolean saveAs(java.io.File file);
        boolean acceptChange(Object previousSelection, Object selection);
        boolean fileChosen(java.io.File file);
        void otherItemChosen(Object item);
    }

    /** Shows file entries by name. */
    public static class FilenameCellRenderer extends javax.swing.DefaultListCellRenderer {
    }

    private final javax.swing.JComboBox<Object> fComboBox = new javax.swing.JComboBox<Object>();
    private final FileChosenCallback fCallback;
    private int fNewFileStart;
    private Object fPrevious;

    public FileComboBox() { this(null, new Object[0]); }

    public FileComboBox(FileChosenCallback callback, Object[] fixedItems) {
        super(new java.awt.BorderLayout());
        fCallback = callback;
        for (Object o : fixedItems) fComboBox.addItem(o);
        add(fComboBox, java.awt.BorderLayout.CENTER);
        fPrevious = fComboBox.getSelectedItem();
        fComboBox.addActionListener(e -> {
            Object sel = fComboBox.getSelectedItem();
            if (sel == fPrevious || fCallback == null) return;
            if (!fCallback.acceptChange(fPrevious, sel)) { fComboBox.setSelectedItem(fPrevious); return; }
            if (sel instanceof java.io.File) fCallback.fileChosen((java.io.File) sel); else fCallback.otherItemChosen(sel);
            fPrevious = sel;
        });
    }

    /** Lets a subclass add filters to the chooser of "Browse". */
    protected void prepareChooser(com.mathworks.mwswing.MJFileChooserPerPlatform chooser) { }

    public void setRenderer(FilenameCellRenderer renderer) { fComboBox.setRenderer(renderer); }
    public void setNewFileStartPosition(int position) { fNewFileStart = position; }
    public javax.swing.JComboBox<Object> getComboBox() { return fComboBox; }
    public java.io.File getSelectedFile() { Object o = fComboBox.getSelectedItem(); return o instanceof java.io.File ? (java.io.File) o : null; }
    public Object getSelectedItem() { return fComboBox.getSelectedItem(); }
    public void setSelectedItem(Object item) { fPrevious = item; fComboBox.setSelectedItem(item); }

    public void addFilesFromPrefs(String key) {
        String list = com.mathworks.services.Prefs.getStringPref(key, "");
        for (String f : list.split(java.io.File.pathSeparator)) if (!f.isEmpty()) fComboBox.addItem(new java.io.File(f));
    }

    public void saveFilesToPrefs(String key) {
        StringBuilder b = new StringBuilder();
        for (int i = fNewFileStart; i < fComboBox.getItemCount(); i++) {
            Object o = fComboBox.getItemAt(i);
            if (o instanceof java.io.File) { if (b.length() > 0) b.append(java.io.File.pathSeparator); b.append(((java.io.File) o).getPath()); }
        }
        com.mathworks.services.Prefs.setStringPref(key, b.toString());
    }

    private javax.swing.JButton fSaveAsButton;

    /** Adds the files of a path-separated list. */
    public void addFileList(String list) {
        if (list == null) return;
        for (String f : list.split(java.io.File.pathSeparator)) if (!f.isEmpty()) fComboBox.addItem(new java.io.File(f));
    }

    /** The files the user added (after the fixed items), path-separated. */
    public String getFileListAsString() {
        StringBuilder b = new StringBuilder();
        for (int i = fNewFileStart; i < fComboBox.getItemCount(); i++) {
            Object o = fComboBox.getItemAt(i);
            if (o instanceof java.io.File) { if (b.length() > 0) b.append(java.io.File.pathSeparator); b.append(((java.io.File) o).getPath()); }
        }
        return b.toString();
    }

    /** The "Save As" button: it asks for a file, adds it to the list and selects it. */
    public javax.swing.JButton getSaveAsButton() {
        if (fSaveAsButton == null) {
            fSaveAsButton = new javax.swing.JButton("Save As...");
            fSaveAsButton.addActionListener(e -> {
                com.mathworks.mwswing.MJFileChooserPerPlatform chooser = new com.mathworks.mwswing.MJFileChooserPerPlatform();
                prepareChooser(chooser);
                if (chooser.showSaveDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
                    java.io.File file = chooser.getSelectedFile();
                    fComboBox.addItem(file);
                    fComboBox.setSelectedItem(file);
                }
            });
            add(fSaveAsButton, java.awt.BorderLayout.EAST);
        }
        return fSaveAsButton;
    }
}
