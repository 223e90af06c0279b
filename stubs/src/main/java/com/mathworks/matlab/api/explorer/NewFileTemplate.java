// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import java.io.IOException;

/** A kind of new file that the "New" menu offers. */
public interface NewFileTemplate {
    String getName();

    String getDefaultFileName(FileSystem fileSystem, FileLocation folder);

    void writeDefaultContent(FileSystemTransaction transaction, FileLocation file) throws IOException;

    /** Writes the new file's content for that location to the writer. */
    void writeDefaultContent(java.io.Writer writer, FileLocation file);
}
