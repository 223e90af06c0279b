/*
 * Holds a list of file entries with an optional source location. The list is copied on the way in
 * and on the way out, so callers cannot change which entries the group holds.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.util.List;
import java.util.Vector;

public class TransferFileGroup {
    
    private final List<FileSystemEntry> fDocuments;
    private final FileLocation fSourceLocation;
    
    public TransferFileGroup(FileLocation sourceLocation, List<FileSystemEntry> documents) {
        fSourceLocation = sourceLocation;
        // Copying means later changes to the caller's list do not reach this group.
        fDocuments = new Vector<>(documents);
    }
    
    public TransferFileGroup(List<FileSystemEntry> documents) {
        // The source stays null, so getSource returns null for groups built this way.
        this(null, documents);
    }
    
    public Vector<FileSystemEntry> getFiles() {
        return new Vector<>(fDocuments);
    }
    
    public FileLocation getSource() {
        return fSourceLocation;
    }
    
    /**
     * Stops at the first entry that is not real. An empty group yields true.
     */
    public boolean isAllReal() {
        for (FileSystemEntry file : fDocuments) {
            if (!file.isReal()) {
                return false;
            }
        }
        return true;
    }
    
}
