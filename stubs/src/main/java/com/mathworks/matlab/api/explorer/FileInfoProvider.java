// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

/** An extension that supplies the decorations (icon, type, description...) of the files it applies to. */
public interface FileInfoProvider {
    boolean isApplicable(FileSystemEntry file);

    void configureDecorations(FileSystemEntry file, FileDecorators decorators, FileDecorations decorations);
}
