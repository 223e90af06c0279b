// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/** A batch of changes to one FileSystem; close() ends it. */
public interface FileSystemTransaction {
    FileSystem getSystem();

    OutputStream getOutputStream(FileLocation location) throws IOException;

    void createDirectory(FileLocation location) throws IOException;

    void copy(FileLocation source, FileLocation destination) throws IOException;

    void move(FileLocation source, FileLocation destination) throws IOException;

    void delete(FileLocation location, boolean recycle) throws IOException;

    void delete(Component parent, List<FileLocation> files, boolean recycle,
                Predicate<FileSystemEntry> genericConfirmation, AsyncReceiver<FileLocation> output) throws IOException;

    void setPermissions(FileLocation location, long mode) throws IOException;

    void close() throws IOException;
}
