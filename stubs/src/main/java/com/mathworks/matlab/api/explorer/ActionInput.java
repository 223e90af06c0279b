// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import java.util.List;

import javax.swing.JComponent;

/** What an action works on: the selected entries, the current folder, the component. */
public interface ActionInput {
    List<FileSystemEntry> getSelection();

    FileSystemEntry[] getSelectionArray();

    FileSystemEntry getLocation();

    JComponent getComponent();

    boolean isSearching();
}
