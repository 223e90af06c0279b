// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import com.mathworks.util.Predicate;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** A tree of files and folders: the local disk, the inside of an archive, the open editor files. */
public interface FileSystem {
    FileSystemEntry getEntry(FileLocation location) throws IOException;

    InputStream getInputStream(FileLocation location) throws IOException;

    boolean exists(FileLocation location);

    FileSystemEntry followShortcutOrLink(FileSystemEntry file) throws IOException;

    FileList getList(FileLocation location) throws IOException;

    FileList search(FileLocation root, SearchCriteria criteria, Predicate<FileSystemEntry> recursionPredicate) throws IOException;

    boolean isReadOnly(FileLocation root);

    FileSystemTransaction createTransaction() throws IOException;

    String encodeName(String displayName);

    String decodeName(String encodedName);
}
