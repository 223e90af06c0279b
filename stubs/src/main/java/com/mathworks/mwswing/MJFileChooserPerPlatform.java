// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJFileChooserPerPlatform extends javax.swing.JFileChooser {

    private int fState = CANCEL_OPTION;


    public int getState() {
        return fState;
    }
    private boolean fFileMustExist;

    public void setFileMustExist(boolean mustExist) { fFileMustExist = mustExist; }

    /** With setFileMustExist, a chosen name that no file has is refused (the dialog stays open). */
    @Override
    public void approveSelection() {
        if (fFileMustExist) {
            java.io.File[] files = isMultiSelectionEnabled() ? getSelectedFiles() : new java.io.File[0];
            if (files.length == 0) files = new java.io.File[] {getSelectedFile()};
            for (java.io.File f : files) if (f == null || !f.exists()) return;
        }
        super.approveSelection();
    }
    public MJFileChooserPerPlatform() { }
    public MJFileChooserPerPlatform(java.io.File directory) { super(directory); }
    public MJFileChooserPerPlatform(java.lang.String directoryPath) { this(new java.io.File(directoryPath)); }
    public java.lang.Object setAllowMacBundles(boolean allow) { return null; }
    public java.lang.Object setIncludeFilterExtension(boolean include) { return null; }
    /** Adds each filter of the collection, in its order (none for no collection). */
    public void addChoosableFileFilters(java.lang.Object filters) {
        if (filters == null) return;
        for (Object f : (Iterable<?>) filters) super.addChoosableFileFilter((javax.swing.filechooser.FileFilter) f);
    }

    /** Shows the save dialog; getState then gives the choice too. */
    @Override
    public int showSaveDialog(java.awt.Component parent) { fState = super.showSaveDialog(parent); return fState; }
    public java.lang.Object addChangeListener(javax.swing.event.ChangeListener listener) { return null; }
    public void setFileFilterIndex(int index) {  }

    private int fFilterIndex = 1;

    /** The 1-based index of the chosen filter among the choosable ones. */
    public int getFileFilterIndex() {
        javax.swing.filechooser.FileFilter f = getFileFilter();
        javax.swing.filechooser.FileFilter[] all = getChoosableFileFilters();
        for (int i = 0; i < all.length; i++)
            if (all[i] == f) return i + 1;
        return fFilterIndex;
    }

    public java.util.List<javax.swing.filechooser.FileFilter> getChoosableFileFilterList() {
        return java.util.Arrays.asList(getChoosableFileFilters());
    }

    /** Shows the save dialog; when it closes, the listener is told and getState gives the choice. */
    public void showSaveDialog(java.awt.Component parent, javax.swing.event.ChangeListener listener) {
        fState = super.showSaveDialog(parent);
        if (listener != null) listener.stateChanged(new javax.swing.event.ChangeEvent(this));
    }
    public void addChoosableFileFilter(FilePatternFilter filter) { super.addChoosableFileFilter(FilePatternFilter.toFileFilter(filter)); }
    public void showOpenDialog(java.awt.Component parent, javax.swing.event.ChangeListener listener) { fState = super.showOpenDialog(parent); if (listener != null) listener.stateChanged(new javax.swing.event.ChangeEvent(this)); }

    /** A FileExtensionFilter is both kinds of filter; it is added as the Swing filter it is. */
    public void addChoosableFileFilter(FileExtensionFilter filter) { super.addChoosableFileFilter((javax.swing.filechooser.FileFilter) filter); }
}
